package com.velvara.nas_phone.device.photo_back;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;

import com.mm.db.Device;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.manager.download.NAS_SqlTool;
import com.velvara.nas_phone.manager.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * D19: the phone's images are offered as albums (one per folder); the chosen folders are stored
 * for the device in the form the photo backup compares paths with.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoBackupSelectAlbumActivityTest {

    /** MediaStore's image table: the _data of each file in PATHS. */
    public static class Images extends ContentProvider {
        static final ArrayList<String> PATHS = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            for (String path : PATHS) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static String image(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        assertTrue(file.createNewFile());
        return file.getAbsolutePath();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    @Test
    public void storesTheChosenAlbumFolder() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        File camera = new File(app.getFilesDir(), "DCIM/Camera");
        File shots = new File(app.getFilesDir(), "Pictures/Shots");
        Images.PATHS.clear();
        Images.PATHS.addAll(Arrays.asList(image(camera, "a.jpg"), image(shots, "b.jpg"), image(camera, "c.jpg")));
        Robolectric.setupContentProvider(Images.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Device device = new Device();
        device.setIp("SN0001");
        LoginManager.getInstance().setCurrentDevice(device);

        PhotoBackupSelectAlbumActivity activity = Robolectric.buildActivity(PhotoBackupSelectAlbumActivity.class).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.activity_photo_backup_album_gridview);
        await(new Callable<Boolean>() {
            public Boolean call() { return grid.getAdapter().getCount() == 2; }
        });
        PhotoAlbum album = (PhotoAlbum) grid.getAdapter().getItem(0);
        assertEquals("Camera", album.getName());
        assertEquals(2, album.getPhotos().size());

        shadowOf(grid).performItemClick(0);
        activity.findViewById(R.id.activity_photo_backup_album_confirm).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() { return !NAS_SqlTool.getInstance(app).getBackupAlbumInfos("SN0001").isEmpty(); }
        });
        assertEquals(Arrays.asList(camera.getAbsolutePath()), NAS_SqlTool.getInstance(app).getBackupAlbumInfos("SN0001"));
    }
}
