/*
 * Works out and creates the app's working folders under an NAS directory, using external storage
 * when it is mounted and the app's internal files directory otherwise, and measures free space and
 * folder sizes. Each folder getter checks the storage state itself, builds its path, creates any
 * missing directories with mkdirs, and returns the absolute path. getDownloadFileSize passes the
 * path from getDownloadFoldPath to the recursive getFileSize.
 */
package com.velvara.nas_phone.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class CacheUtils {
    /**
     * @discription 日志标签
     */
    private static final String TAG = "CacheUtils";

    public static boolean isSDCardEnable() {
        //判断SD卡是否存在
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String getSDCardPath() {
        // The path ends with File.separator, so the prefix test in getFreeBytes matches only paths
        // inside this directory, not the bare directory path without a slash.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    /**
     * 获取剩余空间（单位：Byte）
     */
    public static long getFreeBytes(String path) {
        // 如果是sd卡的下的路径，则获取sd卡可用大小
        if (path.startsWith(getSDCardPath())) {
            // Free space is measured for the whole external volume, not for the given subfolder.
            path = getSDCardPath();
        } else {// 如果是内部存储的路径，则获取内存存储的可用大小
            // Any path that is not under external storage is measured against the data directory's
            // volume, whatever that path is.
            path = Environment.getDataDirectory().getAbsolutePath();
        }

        StatFs sf = new StatFs(path);

        long blockSize = sf.getBlockSize();
        // Four blocks are held back from the count. For example, 1000 available blocks of 4096
        // bytes gives 996 * 4096 = 4079616 bytes; with fewer than four blocks free the result is
        // negative.
        long availCount = sf.getAvailableBlocks() - 4L;
        return availCount * blockSize;
    }

    /**
     * 获取SD卡剩余空间
     *
     * @return long 单位byte
     */
    public static long SDCardLeft() {
        // Returns -1 rather than 0 when external storage is not mounted, so a missing card can be
        // told apart from a full one.
        if (isSDCardEnable()) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(sdcardDir.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        }
        return -1;
    }

    /**
     * 获取分享文件夹
     */
    public static String getShareFoldPath(Context context) {
        File floder;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //SD卡存在
            String sdCache = Environment.getExternalStorageDirectory().getAbsolutePath() + "/NAS/share";

            floder = new File(sdCache);
        } else {
            //内存存储
            String internalCache = context.getFilesDir() + "/NAS/share";
            floder = new File(internalCache);
        }

        if (!floder.exists()) {
            // The result of mkdirs is not checked, so the returned path is given even if the
            // folder could not be created.
            floder.mkdirs();
        }
        return floder.getAbsolutePath();
    }

    /**
     * 获取缓存文件夹
     */
    public static String getCacheFoldPath(Context context) {
        File floder;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //SD卡存在
            String sdCache = Environment.getExternalStorageDirectory().getAbsolutePath() + "/NAS";

            floder = new File(sdCache);
        } else {
            //内存存储
            String internalCache = context.getFilesDir() + "/NAS";
            floder = new File(internalCache);
        }

        if (!floder.exists()) {
            floder.mkdirs();
        }
        return floder.getAbsolutePath();
    }

    /**
     * 获取下载文件夹
     */
    public static String getDownloadFoldPath(Context context, String savePath) {
        File floder;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //SD卡存在
            String sdCache = Environment.getExternalStorageDirectory().getAbsolutePath() + "/NAS/download/" + savePath;
            floder = new File(sdCache);
        } else {
            //内存存储
            String internalCache = context.getFilesDir() + "/NAS/download/" + savePath;
            floder = new File(internalCache);
        }
        if (!floder.exists()) {
            floder.mkdirs();
        }
        return floder.getAbsolutePath();
    }

    /**
     * 获取下载文件夹
     */
    public static String getDownloadFoldPath(Context context) {
        File floder;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //SD卡存在
            String sdCache = Environment.getExternalStorageDirectory().getAbsolutePath() + "/NAS/download";

            floder = new File(sdCache);
        } else {
            //内存存储
            String internalCache = context.getFilesDir() + "/NAS/download";
            floder = new File(internalCache);
        }

        if (!floder.exists()) {
            floder.mkdirs();
        }
        return floder.getAbsolutePath();
    }

    /**
     * 获取下载文件夹大小
     *
     * @return 单位byte
     */
    public static long getDownloadFileSize(Context context) {
        // Going through getDownloadFoldPath also creates the download folder if it is missing, so
        // a fresh folder reports 0.
        File file = new File(getDownloadFoldPath(context.getApplicationContext()));
        if (file != null) {
            LogUtil.d(CacheUtils.class, "getDownloadFileSize file:" + file + "--size:" + getFileSize(file));
            // The tree is walked twice, once for the log line and once for the returned value.
            return getFileSize(file);
        }
        return 0;
    }

    /**
     * 获取文件目录的文件大小
     *
     * @param f File  Object
     * @return File Size
     */
    public static long getFileSize(File f) {
        long size = 0;
        // listFiles returns null for a plain file or an unreadable directory, so such input yields
        // 0 rather than the file's own length.
        File flist[] = f.listFiles();
        if (flist != null && flist.length >= 1) {
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    // Recurses into subdirectories; only file lengths are summed. For example,
                    // a.txt of 10 bytes plus sub/b.txt of 5 bytes gives 15.
                    size = size + getFileSize(flist[i]);

                } else {
                    size = size + flist[i].length();
                }
            }
        }
        return size;
    }

    /**
     * 获取上传文件夹
     */
    public static String getUploadFoldPath(Context context) {
        File floder;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //SD卡存在
            String sdCache = Environment.getExternalStorageDirectory().getAbsolutePath() + "/NAS/upload";

            floder = new File(sdCache);
        } else {
            //内存存储
            String internalCache = context.getFilesDir() + "/NAS/upload";
            floder = new File(internalCache);
        }

        if (!floder.exists()) {
            floder.mkdirs();
        }
        return floder.getAbsolutePath();
    }
}
