package com.velvara.nas_phone.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velvara.nas_phone.manager.login.LoginManager;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class Utils {

    /**
     * Text of a NUL-terminated UTF-8 reply buffer (everything before the first 0 byte).
     */
    public static String byteArray2String(byte[] byteArray) {
        return StringUtility.byteArray2String(byteArray);
    }

    /**
     * Prefix that turns a NAS path into a URL on the current device: http://{baseIp}:{port}/
     */
    public static String getPrePath() {
        LoginManager loginManager = LoginManager.getInstance();
        return "http://" + loginManager.getBaseIp() + ":" + loginManager.getP2PPort() + "/";
    }

    /**
     * Length of a file, or the total length of the files under a folder; 0 when it does not exist.
     */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isDirectory()) {
            return CacheUtils.getFileSize(file);
        }
        return file.length();
    }

    /**
     * True when the name ends with one of the endings, ignoring case.
     */
    public static boolean checkEndsWithInStringArray(String checkItsEnd, String[] fileEndings) {
        if (checkItsEnd == null || fileEndings == null) {
            return false;
        }
        String name = checkItsEnd.toLowerCase(Locale.ENGLISH);
        for (String aEnd : fileEndings) {
            if (aEnd != null && name.endsWith(aEnd.toLowerCase(Locale.ENGLISH))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Extension without the dot ("a/b.txt" gives "txt"); the whole name when it has none.
     */
    public static String getExtensionName(String filename) {
        if (filename != null && filename.length() > 0) {
            int dot = filename.lastIndexOf('.');
            if (dot > -1 && dot < filename.length() - 1) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }

    public static boolean checkExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean checkIsDirectory(String path) {
        return path != null && new File(path).isDirectory();
    }

    /**
     * Adds every file under dir (recursively) whose name ends with suffix to list and returns the
     * list; null when dir is not a readable folder.
     */
    public static List<File> getSuffixFile(List<File> list, String dir, String suffix) {
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                getSuffixFile(list, file.getAbsolutePath(), suffix);
            } else if (file.getName().toLowerCase(Locale.ENGLISH).endsWith(suffix.toLowerCase(Locale.ENGLISH))) {
                list.add(file);
            }
        }
        return list;
    }

    /**
     * True when the phone's active network is a mobile (not Wi-Fi) one.
     */
    public static boolean isIn4G(Context context) {
        NetworkInfo info = NetWorkUtils.getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Duration in ms as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String timeParse(long duration) {
        long seconds = duration / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes, secs);
    }
}
