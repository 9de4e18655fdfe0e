/*
 * Robolectric tests of one album's screen against a logged-in fixture whose Trip album holds three
 * photos on two days and a sub-album Beach with one photo. The grid lists sub-album rows first,
 * then a date header before each day's photos, so Trip opens as six rows: Beach, 2024-05-01, a, b,
 * 2024-04-20, c. Edit mode hides the sub-album row, shifting those positions down by one: in it,
 * row 1 is a and row 4 is c. Each test opens the screen with the intent the album list would send,
 * waits for the row count, then selects, taps, downloads or deletes and checks intents, files on
 * phone or device, and toasts.
 */
package com.velvara.nas_phone.photo.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvara.nas_phone.NasFixture;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.bean.AlbumList;
import com.velvara.nas_phone.bean.PhotoBean;
import com.velvara.nas_phone.device.photo_back.PhotoBackupSelectAlbumActivity;
import com.velvara.nas_phone.manager.GetDataManager;
import com.velvara.nas_phone.photo.image.ImageActivity;
import com.velvara.nas_phone.photo.image.WeakDataHolder;
import com.velvara.nas_phone.util.CacheUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;

/**
 * One album's screen (a tap in the album list): M4 its sub-albums and photos by date, M6 download
 * selected photos (to the phone's download folder or a local album chosen there, D20), M7 delete selected
 * photos (done when the device's removal alarm comes back).
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own logged-in fixture.
     */
    @Rule
    public final NasFixture fixture = new NasFixture().loggedIn();

    @Before
    public void setUp() throws Exception {
        // The modification times decide the grouping: a (12:00) and b (09:00) fall on 2024-05-01,
        // with the later a listed first, and c on 2024-04-20.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        fixture.put("lv/MultiMedia/Photo/Trip/a.jpg", "photo a").setLastModified(day.parse("2024-05-01 12:00").getTime());
        fixture.put("lv/MultiMedia/Photo/Trip/b.jpg", "photo b").setLastModified(day.parse("2024-05-01 09:00").getTime());
        fixture.put("lv/MultiMedia/Photo/Trip/c.jpg", "photo c").setLastModified(day.parse("2024-04-20 10:00").getTime());
        // x keeps its default time; Beach's screen therefore has two rows, a header and x.
        fixture.put("lv/MultiMedia/Photo/Trip/Beach/x.jpg", "photo x");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The album as the album list (or the parent album's sub-album rows) hands it on. */
    private static Intent album(String parent, String name) {
        // Looks up the album among the first 15 entries under parent and wraps it under
        // "AlbumList"; a missing name fails the test with that name as message.
        for (AlbumList album : GetDataManager.getInstance().getAlbumList(parent, 0, 15).params.list) {
            if (album.getName().equals(name)) {
                return new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class).putExtra("AlbumList", album);
            }
        }
        throw new AssertionError(name);
    }

    /**
     * The controller is returned so a test can drive the lifecycle; the wait needs the adapter to
     * exist and hold exactly rows items.
     */
    private static ActivityController<PhotoActivity> open(Intent intent, int rows) throws Exception {
        ActivityController<PhotoActivity> controller = Robolectric.buildActivity(PhotoActivity.class, intent).setup();
        RecyclerView grid = grid(controller.get());
        NasFixture.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == rows);
        return controller;
    }

    private static RecyclerView grid(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.activity_photo_recyclerview);
    }

    private static String text(Activity activity, int position, int id) {
        return ((TextView) NasFixture.row(grid(activity), position).findViewById(id)).getText().toString();
    }

    /** Taps on this screen closer than half a second apart count as one. */
    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void showsSubAlbumsThenPhotosByDateAndOpensThem() throws Exception {
        // Beach comes first, then the 2024-05-01 header at row 1 and the 2024-04-20 header at row
        // 4.
        PhotoActivity activity = open(album("/", "Trip"), 6).get();
        assertEquals("Beach", text(activity, 0, R.id.item_photo_album_name));
        assertEquals("2024-05-01", text(activity, 1, R.id.item_photo_date));
        assertEquals("2024-04-20", text(activity, 4, R.id.item_photo_date));

        // Row 5 is c; the viewer gets open_type 1001 and a position, while the photo list itself
        // is stored in WeakDataHolder under "2".
        NasFixture.row(grid(activity), 5).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1001, viewer.getIntExtra("open_type", 0));
        @SuppressWarnings("unchecked")
        ArrayList<PhotoBean> photos = (ArrayList<PhotoBean>) WeakDataHolder.getInstance().getData("2");
        // The position indexes that stored list, and it points at c's path on the device.
        assertEquals("/lv/MultiMedia/Photo/Trip/c.jpg", photos.get(viewer.getIntExtra("position", -1)).getOriginalPath());

        // Row 0, Beach, opens another photo screen for the sub-album's path.
        NasFixture.row(grid(activity), 0).performClick();
        Intent sub = shadowOf(activity).getNextStartedActivity();
        assertEquals("/lv/MultiMedia/Photo/Trip/Beach", ((AlbumList) sub.getParcelableExtra("AlbumList")).getPath());
    }

    /** Leaving edit mode by Back brings the sub-album row back, and it still opens its album. */
    @Test
    public void backOutOfEditModeKeepsTheSubAlbums() throws Exception {
        PhotoActivity activity = open(album("/", "Trip"), 6).get();
        // Edit mode drops the Beach row, 6 to 5; Back leaves edit mode, brings all 6 rows back,
        // and row 0 still opens Beach.
        activity.findViewById(R.id.activity_photo_choice).performClick();
        assertEquals(5, grid(activity).getAdapter().getItemCount());
        activity.onBackPressed();
        assertEquals(6, grid(activity).getAdapter().getItemCount());
        NasFixture.row(grid(activity), 0).performClick();
        Intent sub = shadowOf(activity).getNextStartedActivity();
        assertEquals("/lv/MultiMedia/Photo/Trip/Beach", ((AlbumList) sub.getParcelableExtra("AlbumList")).getPath());
    }

    /** Every photo selected by the long-press that starts edit mode counts as all: select-all clears. */
    @Test
    public void longPressSelectingEveryPhotoMakesSelectAllClear() throws Exception {
        // Beach shows a header and x; a long press on x starts edit mode with x already selected,
        // so the title counts 1.
        PhotoActivity activity = open(album("/lv/MultiMedia/Photo/Trip", "Beach"), 2).get();
        NasFixture.row(grid(activity), 1).performLongClick();
        TextView title = (TextView) activity.findViewById(R.id.activity_photo_name);
        assertEquals(activity.getString(R.string.selct_pic_count, "1"), title.getText().toString());
        // x is every photo there, so select all works as clear and the count falls to 0.
        NasFixture.tap(activity.findViewById(R.id.activity_photo_select_all));
        assertEquals(activity.getString(R.string.selct_pic_count, "0"), title.getText().toString());
    }

    /**
     * Enters edit mode, taps the row, then waits a second so the next tap is not dropped.
     */
    private static void select(PhotoActivity activity, int position) {
        NasFixture.tap(activity.findViewById(R.id.activity_photo_choice));
        NasFixture.row(grid(activity), position).performClick();
        later();
    }

    @Test
    public void downloadsSelectedPhotosToTheDownloadFolderOrAChosenAlbum() throws Exception {
        PhotoActivity activity = open(album("/", "Trip"), 6).get();
        select(activity, 1);
        // The download button opens a popup; the popup_save_to_nas option downloads a into the
        // phone's photo download folder, 7 bytes for "photo a".
        activity.findViewById(R.id.activity_photo_download).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.popup_save_to_nas).performClick();
        File saved = new File(CacheUtils.getDownloadFoldPath(activity, "photo"), "a.jpg");
        NasFixture.waitFor(() -> saved.length() == 7);

        // Row 4 is c; the popup_save_to_photo option asks for a local album instead.
        select(activity, 4);
        activity.findViewById(R.id.activity_photo_download).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_save_to_photo).performClick();
        // the phone's albums: one folder of images
        File camera = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/Camera");
        // One image file under DCIM/Camera is inserted through the NasFixture.Media provider
        // registered as "media", so the chooser finds one album.
        NasFixture.write(new File(camera, "p.jpg"), "phone photo");
        Robolectric.setupContentProvider(NasFixture.Media.class, "media");
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DATA, new File(camera, "p.jpg").getPath());
        activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        // The chooser is the activity that option started; it is built from that intent and its
        // grid must list one album.
        Intent choose = shadowOf(activity).getNextStartedActivity();
        PhotoBackupSelectAlbumActivity albums = Robolectric.buildActivity(PhotoBackupSelectAlbumActivity.class, choose).setup().get();
        GridView phoneAlbums = (GridView) albums.findViewById(R.id.activity_photo_backup_album_gridview);
        NasFixture.waitFor(() -> phoneAlbums.getAdapter() != null && phoneAlbums.getAdapter().getCount() == 1);
        // D20: a tap on a phone album returns it as the target
        shadowOf(phoneAlbums).performItemClick(0);
        // The tap finishes the chooser; its result is handed back by hand, and c's 7 bytes land in
        // the camera folder as c.jpg.
        assertTrue(albums.isFinishing());
        shadowOf(activity).receiveResult(choose, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
        File chosen = new File(camera, "c.jpg");
        NasFixture.waitFor(() -> chosen.length() == 7);
    }

    /** Also after the screen was paused (as by the viewer or a permission prompt). */
    @Test
    public void deletesSelectedPhotosWhenTheDeviceReportsTheRemoval() throws Exception {
        ActivityController<PhotoActivity> controller = open(album("/", "Trip"), 6);
        // Pausing and resuming before anything is selected checks that the delete still completes
        // after the screen was paused.
        controller.pause().resume();
        PhotoActivity activity = controller.get();
        // Row 4 in edit mode is c, which is selected and deleted through the confirm dialog.
        select(activity, 4);
        activity.findViewById(R.id.activity_photo_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_confirm).performClick();
        NasFixture.waitFor(() -> activity.getString(R.string.file_deleting).equals(ShadowToast.getTextOfLatestToast()));
        // The grid settles at four rows once c is gone from the device.
        NasFixture.waitFor(() -> grid(activity).getAdapter().getItemCount() == 4);
        assertEquals(activity.getString(R.string.delete_sucess), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(fixture.nas.getRoot(), "lv/MultiMedia/Photo/Trip/c.jpg").exists());

        // After a delete, Back finishes the screen with RESULT_OK.
        NasFixture.tap(activity.findViewById(R.id.activity_photo_back));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
