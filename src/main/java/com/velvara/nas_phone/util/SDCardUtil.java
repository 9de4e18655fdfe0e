package com.velvara.nas_phone.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SDCardUtil {
    /** Below this much free space the card counts as full for recording. */
    public static final long MIN_FREE_BYTES = 10L * 1024 * 1024;

    /** External storage root, without a trailing separator. */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean isSDCardUseable() {
        return CacheUtils.isSDCardEnable();
    }

    /** Free bytes on external storage; -1 when it is not mounted. */
    public static long SDCardLeft() {
        return CacheUtils.SDCardLeft();
    }

    /** True when the card is mounted and has at least MIN_FREE_BYTES free. */
    public static boolean checkSDCard() {
        return SDCardLeft() >= MIN_FREE_BYTES;
    }

    /**
     * Paths for a new recording in dir (created if missing): [0] the .dav video, [1] the .jpg
     * picture that stands for it; both share one base name, yyyyMMddHHmmssSSS.
     */
    public static String[] createRecordPath(String dir) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String name = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH).format(new Date());
        return new String[]{new File(folder, name + ".dav").getAbsolutePath(),
                new File(folder, name + ".jpg").getAbsolutePath()};
    }

    /**
     * Asks the media scanner to index the files under the app's download folder, so that files
     * downloaded from the NAS show up in the media lists.
     */
    public static void scanFile(Context context) {
        List<String> paths = new ArrayList<>();
        collectFiles(new File(CacheUtils.getDownloadFoldPath(context)), paths);
        if (!paths.isEmpty()) {
            MediaScannerConnection.scanFile(context.getApplicationContext(), paths.toArray(new String[0]), null, null);
        }
    }

    private static void collectFiles(File dir, List<String> paths) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collectFiles(file, paths);
            } else {
                paths.add(file.getAbsolutePath());
            }
        }
    }
}
