/*
 * Scans MediaStore's external images on a new thread, newest first by date added, and groups their
 * paths into albums keyed by parent folder, then hands all albums to the callback as one list. The
 * LinkedHashMap keeps albums in the order their first, newest image was met, so the folder with
 * the latest image comes first and each album's photos stay newest first. Only the application
 * context is held by the thread.
 */
package com.velvara.nas_phone.device.photo_back;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.velvara.nas_phone.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Reads the phone's images from MediaStore and groups them by their parent folder, newest first.
 */
public class ImageModel {

    /**
     * Receives the albums on the loading thread; callers post to the UI thread themselves.
     */
    public interface DataCallback {
        void onSuccess(ArrayList<PhotoAlbum> dirs);
    }

    public static void loadImageForSDCard(final Context context, final DataCallback callback) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                LinkedHashMap<String, PhotoAlbum> albums = new LinkedHashMap<>();
                Cursor cursor = appContext.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA},
                        null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
                if (cursor != null) {
                    // Only the DATA column was requested, so its index is looked up once, before
                    // the loop.
                    int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(dataIndex);
                        // Entries whose file is gone are not shown.
                        if (path == null || path.lastIndexOf("/") <= 0 || !new File(path).isFile()) {
                            continue;
                        }
                        // For /sdcard/DCIM/Camera/a.jpg the folder path is /sdcard/DCIM/Camera,
                        // with no trailing slash, and the album name is Camera. The lastIndexOf >
                        // 0 check above skips paths such as a.jpg or /a.jpg that have no parent
                        // folder.
                        String folderPath = path.substring(0, path.lastIndexOf("/"));
                        PhotoAlbum album = albums.get(folderPath);
                        if (album == null) {
                            album = new PhotoAlbum(folderPath.substring(folderPath.lastIndexOf("/") + 1), folderPath);
                            albums.put(folderPath, album);
                        }
                        album.getPhotos().add(new Photo(path));
                    }
                    cursor.close();
                }
                LogUtil.d(ImageModel.class, "loadImageForSDCard albums:" + albums.size());
                // If the query returned no cursor, the callback still gets a new, empty list.
                if (callback != null) {
                    callback.onSuccess(new ArrayList<>(albums.values()));
                }
            }
        }).start();
    }
}
