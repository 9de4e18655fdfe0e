package com.velvara.nas_phone.device.photo_back;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.velvara.nas_phone.NasFixture;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.manager.download.NAS_SqlTool;
import com.velvara.nas_phone.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * D18 the photo-backup settings screen, D20 a phone album as download target and D21 the
 * background backup to the device's Photo folder.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoBackupTest {

    /** MediaStore's image table: path, size and the time (in seconds) each image was added. */
    public static class Images extends ContentProvider {
        static final ArrayList<Object[]> ROWS = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "_size", "date_added"});
            synchronized (ROWS) {
                for (Object[] row : ROWS) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private NasFixture fixture;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        fixture = new NasFixture(tmp.newFolder("nas"));
        fixture.login();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A photo in the phone's album folder, listed in MediaStore as added now. */
    private static File photo(File album, String name) throws Exception {
        File f = new File(album, name);
        NasFixture.write(f, "jpeg bytes of " + name);
        synchronized (Images.ROWS) {
            Images.ROWS.add(new Object[]{f.getAbsolutePath(), f.length(), System.currentTimeMillis() / 1000});
        }
        return f;
    }

    @Test
    public void settingsSwitchBackupOnAndOffAndFollowItsProgress() throws Exception {
        PhotoBackupService service = Robolectric.buildService(PhotoBackupService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PhotoBackupService.class), service.onBind(null));
        PhotoBackupActivity activity = Robolectric.buildActivity(PhotoBackupActivity.class).setup().get();
        TextView time = (TextView) activity.findViewById(R.id.activity_photo_backup_time);
        assertEquals("Not backed up yet", time.getText().toString());

        activity.findViewById(R.id.activity_photo_backup_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceUtils.getAutoBackUp("photo_backup"));
        Intent started = shadowOf(app).getNextStartedService();
        while (!started.getComponent().getClassName().equals(PhotoBackupService.class.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals(PhotoBackupService.ACTION_PHOTO_BACKUP_START, started.getAction());
        assertEquals(1, started.getIntExtra("type", 0));
        app.sendBroadcast(new Intent(PhotoBackupService.ACTION_PHOTO_BACKUPING_PROGRESS).putExtra(PhotoBackupService.LEFT_COUNT, 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Backing up, 2 left", time.getText().toString());

        // switched off through the bound service, which reports the run complete
        PreferenceUtils.putString("last_backup_photo_time", "2024-01-31 18:05:09");
        activity.findViewById(R.id.activity_photo_backup_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferenceUtils.getAutoBackUp("photo_backup"));
        assertEquals("Last backup: 2024-01-31 18:05:09", time.getText().toString());

        activity.findViewById(R.id.activity_photo_backup_floder_rl_next).performClick();
        assertEquals(PhotoBackupSelectAlbumActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void tappedAlbumIsReturnedAsDownloadTarget() throws Exception {
        Images.ROWS.clear();
        Robolectric.setupContentProvider(Images.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final File camera = tmp.newFolder("DCIM", "Camera");
        photo(camera, "a.jpg");
        final PhotoBackupSelectAlbumActivity albums = Robolectric.buildActivity(PhotoBackupSelectAlbumActivity.class,
                new Intent(app, PhotoBackupSelectAlbumActivity.class).putExtra("open_type", "type_download")).setup().get();
        final GridView grid = (GridView) albums.findViewById(R.id.activity_photo_backup_album_gridview);
        await(new Callable<Boolean>() {
            public Boolean call() { return grid.getAdapter() != null && grid.getAdapter().getCount() == 1; }
        });
        shadowOf(grid).performItemClick(0);
        assertTrue(albums.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(albums).getResultCode());
        assertEquals(camera.getAbsolutePath(), shadowOf(albums).getResultIntent().getStringExtra("download_custom_path"));
    }

    @Test
    public void backupUploadsTheAlbumAndThenPhotosAddedLater() throws Exception {
        Images.ROWS.clear();
        Robolectric.setupContentProvider(Images.class, "media");
        File camera = tmp.newFolder("DCIM", "Camera");
        final File a = photo(camera, "a.jpg");
        photo(tmp.newFolder("Other"), "x.jpg");
        NAS_SqlTool.getInstance(app).insertBackupAlbum(NasFixture.SERIAL, camera.getAbsolutePath());
        final File nasAlbum = new File(fixture.nas.getRoot(), "lv/MultiMedia/Photo/" + android.os.Build.MODEL);

        Robolectric.buildService(PhotoBackupService.class,
                new Intent(PhotoBackupService.ACTION_PHOTO_BACKUP_START).putExtra("type", 1)).create().startCommand(0, 1);
        await(new Callable<Boolean>() {
            public Boolean call() { return NAS_SqlTool.getInstance(app).getBackupedPhotos(NasFixture.SERIAL).size() == 1; }
        });
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(nasAlbum, "a.jpg").toPath()));
        assertEquals(1, nasAlbum.list().length);

        // the one-minute poll picks up a photo taken since
        final File b = photo(camera, "b.jpg");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        await(new Callable<Boolean>() {
            public Boolean call() { return new File(nasAlbum, "b.jpg").isFile() && NAS_SqlTool.getInstance(app).getBackupedPhotos(NasFixture.SERIAL).size() == 2; }
        });
        assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(nasAlbum, "b.jpg").toPath()));
    }
}
