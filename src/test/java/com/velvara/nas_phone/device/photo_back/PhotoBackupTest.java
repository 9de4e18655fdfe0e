/*
 * Tests photo backup with a logged-in NasFixture, an active Wi-Fi network and the fixture's media
 * provider registered before each test. photo writes a real file under external storage and
 * inserts a MediaStore row for it, and album creates the folders those files go in. The settings
 * test binds the real PhotoBackupService, toggles backup and drives the status text with
 * broadcasts. The album test checks the per-device rows NAS_SqlTool keeps. The two service tests
 * start the service directly and count uploads by backed-up rows and by files under the NAS root's
 * Photo folder, named after the phone model. settle lets real time pass while idling the main
 * looper, so work on other threads and its posted callbacks both get to run.
 */
package com.velvara.nas_phone.device.photo_back;

import static com.velvara.nas_phone.NasFixture.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvara.nas_phone.NasFixture;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.manager.download.NAS_SqlTool;
import com.velvara.nas_phone.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/**
 * D18 the photo-backup settings screen, D19 the backup albums and D21 the background backup to the
 * device's Photo folder (D20, the same album screen as a download target: PhotoActivityTest). The
 * phone's images are NasFixture.Media rows.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoBackupTest {
    /**
     * Stored albums and backed-up photos for the logged-in device are looked up by
     * NasFixture.SERIAL.
     */
    @Rule
    public final NasFixture fixture = new NasFixture().loggedIn();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network set as active for every test in this class.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Registers NasFixture.Media under the media authority, so MediaStore inserts and queries
        // go to it.
        Robolectric.setupContentProvider(NasFixture.Media.class, "media");
    }

    /** A phone album folder. */
    private static File album(String path) {
        File dir = new File(Environment.getExternalStorageDirectory(), path);
        // mkdirs returns false when the folder already exists, so its result is not checked.
        dir.mkdirs();
        return dir;
    }

    /** A photo in the phone's album folder, listed in MediaStore as added now. */
    private File photo(File album, String name) throws Exception {
        File f = new File(album, name);
        NasFixture.write(f, "jpeg bytes of " + name);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, f.getAbsolutePath());
        row.put(MediaStore.Images.Media.SIZE, f.length());
        // DATE_ADDED is in seconds, so the milliseconds are divided by 1000.
        row.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return f;
    }

    /** The picture of an album's selection mark. */
    private static Bitmap mark(GridView grid, int position) {
        // A null convertView makes the adapter build a fresh row, so the mark shows the adapter's
        // current selection.
        ImageView mark = (ImageView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.photo_album_select);
        return ((BitmapDrawable) mark.getDrawable()).getBitmap();
    }

    @Test
    public void settingsSwitchBackupOnAndOffAndFollowItsProgress() throws Exception {
        // The service is created by hand and its binder registered, so the activity's bindService
        // connects to this very instance.
        PhotoBackupService service = Robolectric.buildService(PhotoBackupService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PhotoBackupService.class), service.onBind(null));
        PhotoBackupActivity activity = Robolectric.buildActivity(PhotoBackupActivity.class).setup().get();
        TextView time = (TextView) activity.findViewById(R.id.activity_photo_backup_time);
        assertEquals("Not backed up yet", time.getText().toString());

        activity.findViewById(R.id.activity_photo_backup_toggle).performClick();
        // Idling runs the work the toggle posted before the preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceUtils.getAutoBackUp("photo_backup"));
        Intent started = shadowOf(app).getNextStartedService();
        // Other services may have been started first, and the loop skips past them. A null before
        // the backup service's intent would end the test with an exception.
        while (!started.getComponent().getClassName().equals(PhotoBackupService.class.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals(PhotoBackupService.ACTION_PHOTO_BACKUP_START, started.getAction());
        assertEquals(1, started.getIntExtra("type", 0));
        // A progress broadcast with LEFT_COUNT 2 must turn into the text Backing up, 2 left.
        app.sendBroadcast(new Intent(PhotoBackupService.ACTION_PHOTO_BACKUPING_PROGRESS).putExtra(PhotoBackupService.LEFT_COUNT, 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Backing up, 2 left", time.getText().toString());

        // switched off through the bound service, which reports the run complete
        PreferenceUtils.putString("last_backup_photo_time", "2024-01-31 18:05:09");
        // The last backup time is stored before switching off, and the text then shows it after
        // Last backup:.
        activity.findViewById(R.id.activity_photo_backup_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferenceUtils.getAutoBackUp("photo_backup"));
        assertEquals("Last backup: 2024-01-31 18:05:09", time.getText().toString());

        // The folder row opens album selection for a result.
        activity.findViewById(R.id.activity_photo_backup_floder_rl_next).performClick();
        assertEquals(PhotoBackupSelectAlbumActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** D19: the phone's images as albums, one per folder; the chosen folder is stored for the device, other devices' albums stay. */
    @Test
    public void chosenAlbumIsStoredForTheDevice() throws Exception {
        // The storage permission is granted before the album screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Two photos in DCIM/Camera and one in Pictures/Shots give two albums, one per folder. The
        // Camera album must hold 2 photos.
        File camera = album("DCIM/Camera");
        photo(camera, "a.jpg");
        photo(album("Pictures/Shots"), "b.jpg");
        photo(camera, "c.jpg");
        PhotoBackupSelectAlbumActivity activity = Robolectric.buildActivity(PhotoBackupSelectAlbumActivity.class).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.activity_photo_backup_album_gridview);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        // The album order is not fixed, so the Camera album's position is found first. With two
        // albums, the other one is at 1 - position.
        int position = "Camera".equals(((PhotoAlbum) grid.getAdapter().getItem(0)).getName()) ? 0 : 1;
        PhotoAlbum album = (PhotoAlbum) grid.getAdapter().getItem(position);
        assertEquals("Camera", album.getName());
        assertEquals(2, album.getPhotos().size());

        // A row for another device is stored before confirming, to check that saving this device's
        // choice leaves it alone.
        NAS_SqlTool.getInstance(app).insertBackupAlbum("other-nas", "/sdcard/Other");
        shadowOf(grid).performItemClick(position);
        // the chosen album's mark looks other than the one left out
        assertFalse(mark(grid, position).sameAs(mark(grid, 1 - position)));
        // The saved row is waited for rather than read at once.
        activity.findViewById(R.id.activity_photo_backup_album_confirm).performClick();
        waitFor(() -> !NAS_SqlTool.getInstance(app).getBackupAlbumInfos(NasFixture.SERIAL).isEmpty());
        // The stored value is the album folder's absolute path, not its display name.
        assertEquals(Arrays.asList(camera.getAbsolutePath()), NAS_SqlTool.getInstance(app).getBackupAlbumInfos(NasFixture.SERIAL));
        assertEquals(Arrays.asList("/sdcard/Other"), NAS_SqlTool.getInstance(app).getBackupAlbumInfos("other-nas"));
    }

    @Test
    public void backupUploadsTheAlbumAndThenPhotosAddedLater() throws Exception {
        File camera = album("DCIM/Camera");
        final File a = photo(camera, "a.jpg");
        photo(album("Other"), "x.jpg");
        NAS_SqlTool.getInstance(app).insertBackupAlbum(NasFixture.SERIAL, camera.getAbsolutePath());
        // Uploads are expected under lv/MultiMedia/Photo in the NAS root, in a folder named after
        // Build.MODEL.
        final File nasAlbum = new File(fixture.nas.getRoot(), "lv/MultiMedia/Photo/" + android.os.Build.MODEL);

        // startCommand(0, 1) passes flags 0 and start id 1.
        Robolectric.buildService(PhotoBackupService.class,
                new Intent(PhotoBackupService.ACTION_PHOTO_BACKUP_START).putExtra("type", 1)).create().startCommand(0, 1);
        // One row and one file: the photo in Other lies outside the chosen album and is not
        // uploaded, and the upload matches the source byte for byte.
        waitFor(() -> NAS_SqlTool.getInstance(app).getBackupedPhotos(NasFixture.SERIAL).size() == 1);
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(nasAlbum, "a.jpg").toPath()));
        assertEquals(1, nasAlbum.list().length);

        // the one-minute poll picks up a photo taken since
        final File b = photo(camera, "b.jpg");
        // Advancing the main looper by 60 s fires the poll without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor(() -> new File(nasAlbum, "b.jpg").isFile() && NAS_SqlTool.getInstance(app).getBackupedPhotos(NasFixture.SERIAL).size() == 2);
        assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(nasAlbum, "b.jpg").toPath()));
    }

    /** Lets the service's threads and its handler run for a while. */
    private static void settle(long millis) throws Exception {
        // Real time must pass for the service's threads, while idle runs what they post to the
        // main looper. At 50 ms per pass, settle(1000) makes about 20 passes.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A start that the service's end, a stop or a second start follows at once: nothing is
     * uploaded after the end or the stop, a double start uploads each photo once, and the
     * one-minute poll runs once however often backup was started.
     */
    @Test
    public void quickStartsStopsAndEndUploadEachPhotoAtMostOnce() throws Exception {
        File camera = album("DCIM/Camera");
        photo(camera, "a.jpg");
        NAS_SqlTool.getInstance(app).insertBackupAlbum(NasFixture.SERIAL, camera.getAbsolutePath());
        Intent start = new Intent(PhotoBackupService.ACTION_PHOTO_BACKUP_START).putExtra("type", 1);
        // Created, started and destroyed at once: a start followed at once by the service's end.
        Robolectric.buildService(PhotoBackupService.class, start).create().startCommand(0, 1).destroy();
        settle(1000);
        // A second instance receives a stop, start id 2, right after its start.
        ServiceController<PhotoBackupService> service = Robolectric.buildService(PhotoBackupService.class, start).create().startCommand(0, 1);
        service.withIntent(new Intent(PhotoBackupService.ACTION_PHOTO_BACKUP_STOP)).startCommand(0, 2);
        // an upload, were one started, ends well within this
        settle(3000);
        // Neither the destroyed run nor the stopped one left a backed-up row.
        assertTrue(NAS_SqlTool.getInstance(app).getBackupedPhotos(NasFixture.SERIAL).isEmpty());

        // Moves main-looper time on by 10 s before the double start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Two starts in a row, ids 3 and 4, on the same instance.
        service.withIntent(start).startCommand(0, 3).startCommand(0, 4);
        waitFor(() -> !NAS_SqlTool.getInstance(app).getBackupedPhotos(NasFixture.SERIAL).isEmpty());
        // settle gives a second upload of the same photo time to finish, if one were under way,
        // before the count of one is checked.
        settle(1000);
        assertEquals(1, NAS_SqlTool.getInstance(app).getBackupedPhotos(NasFixture.SERIAL).size());
        // one poll is pending, not one for each start
        assertEquals(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime(), shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime());
    }
}
