package com.velvara.nas_phone.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Size of Glide's disk cache, the folder main.MyGlideModule gives Glide (<external>/NAS/nas_phone).
 */
public class GlideCacheUtil {
    private static GlideCacheUtil instance;

    public static synchronized GlideCacheUtil getInstance() {
        if (instance == null) {
            instance = new GlideCacheUtil();
        }
        return instance;
    }

    public File getCacheDir() {
        return new File(Environment.getExternalStorageDirectory() + "/NAS/nas_phone");
    }

    /** The cache's total size as text, e.g. "12.50MB". */
    public String getCacheSize(Context context) {
        return UIUtility.sizeToShow(Utils.getFileSize(getCacheDir()));
    }
}
