package com.velvara.nas_phone.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Pattern;

public class UIUtility {
    /**
     * Two clicks closer together than this count as one double click.
     */
    private static final long FAST_CLICK_MS = 500;
    private static long lastClickTime = -FAST_CLICK_MS;

    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    /**
     * True when the previous call was less than FAST_CLICK_MS ago (and the clock moved on since).
     * Every call counts as a click.
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        long delta = time - lastClickTime;
        lastClickTime = time;
        return delta > 0 && delta < FAST_CLICK_MS;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Bytes as text: "512B", "1.50KB", "2.25MB", "1.00GB".
     */
    public static String sizeToShow(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.ENGLISH, "%.2f%s", value, units[unit]);
    }

    /**
     * Bytes per second as text, e.g. "1.20MB/s".
     */
    public static String speedToShow(long bytesPerSecond) {
        return sizeToShow(bytesPerSecond) + "/s";
    }

    public static String formetFileSize(long size) {
        return sizeToShow(size);
    }

    /**
     * Text of a NUL-terminated byte buffer from the SDK.
     */
    public static String bytesToString(byte[] bytes) {
        return StringUtility.byteArray2String(bytes);
    }

    /**
     * Seconds as "mm:ss" (minutes go past 59 for long tracks).
     */
    public static String timeIntMToMM(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Enables or disables the view and dims it while disabled.
     */
    public static void setEnabled(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1.0f : 0.5f);
    }

    public static void setSelected(boolean selected, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setSelected(selected);
            }
        }
    }

    /**
     * The activity's content root, for popups shown over the whole screen.
     */
    public static View getRootView(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    public static int getWidthPixels(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Dotted IPv4 address, each part 0-255.
     */
    public static boolean validateIP(String ip) {
        return ip != null && IPV4.matcher(ip).matches();
    }

    /**
     * Dims a view to half opacity and keeps it so.
     */
    public static Animation changeAlpha() {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.5f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Makes sure the settings can be read when a screen is the first thing the process opens.
     */
    public static void checkInit(Activity activity) {
        PreferenceUtils.init(activity);
    }

    /**
     * Creates the folder path (under parent when given); true when it exists afterwards.
     */
    public static boolean createFilePath(File parent, String path) {
        File dir = parent == null ? new File(path) : new File(parent, path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Writes the bitmap as a JPEG to path, creating the folder; false when it cannot be written.
     */
    public static boolean saveBitmapToSDCard(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            LogUtil.e(UIUtility.class, "saveBitmapToSDCard " + path + ": " + e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
