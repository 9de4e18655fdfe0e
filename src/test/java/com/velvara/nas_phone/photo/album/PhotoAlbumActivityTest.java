/*
 * Robolectric tests drive the album screen against a logged-in NasFixture whose device tree holds
 * two common albums (Family, Trip) and two people (p1, p2) under _People. Each test builds the
 * activity, waits in list() until the adapter reaches the expected count, then taps views and
 * checks the started intents, the folders on the fixture's device root, or the latest toast. Any
 * tap that follows another tap too closely goes through later() first. The delete test also moves
 * the album screen through a photo screen and back before deleting, so the delete runs after that
 * lifecycle order.
 */
package com.velvara.nas_phone.photo.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.velvara.nas_phone.NasFixture;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.bean.AlbumList;
import com.velvara.nas_phone.photo.album.album_face.AlbumFaceActivity;
import com.velvara.nas_phone.photo.photo.PhotoActivity;

import org.junit.After;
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
import java.time.Duration;

/**
 * The album screen (home's Photo tile): M1 browse the common and people albums, M2 create an
 * album, M3 delete albums (done when the device's removal alarm comes back).
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumActivityTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own logged-in fixture, and
     * its nas root is where the folder checks look.
     */
    @Rule
    public final NasFixture fixture = new NasFixture().loggedIn();

    @Before
    public void setUp() throws Exception {
        // These four files yield two common albums and one people root with two children, the
        // counts list() waits for below.
        fixture.put("lv/MultiMedia/Photo/Family/d.jpg", "jpeg");
        fixture.put("lv/MultiMedia/Photo/Trip/a.jpg", "jpeg");
        fixture.put("lv/MultiMedia/Photo/_People/p1/e.jpg", "jpeg");
        fixture.put("lv/MultiMedia/Photo/_People/p2/f.jpg", "jpeg");
        // Both storage permissions are granted on the shadow application before any test builds an
        // activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Loading is asynchronous, so this waits until the list has an adapter with exactly count
     * rows, then populates the rows so clicks and child views work.
     */
    private static ListView list(PhotoAlbumActivity activity, int id, int count) throws Exception {
        ListView list = (ListView) activity.findViewById(id);
        // The null check is needed because the adapter may only be attached once the first load
        // ends.
        NasFixture.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        shadowOf(list).populateItems();
        return list;
    }

    /**
     * Rows are AlbumList beans, so the name of the Trip row is "Trip", taken from
     * /lv/MultiMedia/Photo/Trip.
     */
    private static String name(ListView list, int position) {
        return ((AlbumList) list.getAdapter().getItem(position)).getName();
    }

    @Test
    public void listsCommonAlbumsAndPeopleAndOpensThem() throws Exception {
        PhotoAlbumActivity activity = Robolectric.buildActivity(PhotoAlbumActivity.class).setup().get();
        // Family sorts before Trip, so they sit at positions 0 and 1.
        ListView common = list(activity, R.id.activity_photo_album_listview, 2);
        assertEquals("Family", name(common, 0));
        assertEquals("Trip", name(common, 1));

        // The people tab shows one row, a root album whose childAlbumList holds p1 and p2.
        NasFixture.tap(activity.findViewById(R.id.activity_photo_album_face));
        ListView people = list(activity, R.id.activity_photo_album_face_listview, 1);
        AlbumList root = (AlbumList) people.getAdapter().getItem(0);
        assertEquals(2, root.childAlbumList.size());
        // The tab tap just happened, so the row click must wait or it would be dropped.
        later();
        shadowOf(people).performItemClick(0);
        Intent face = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumFaceActivity.class.getName(), face.getComponent().getClassName());
        // The people row hands on the _People root itself under the key "album", not a single
        // person.
        assertEquals("/lv/MultiMedia/Photo/_People", ((AlbumList) face.getParcelableExtra("album")).getPath());

        // Back on the common tab, Trip opens PhotoActivity under a different key, "AlbumList".
        NasFixture.tap(activity.findViewById(R.id.activity_photo_album_common));
        later();
        shadowOf(common).performItemClick(1);
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("/lv/MultiMedia/Photo/Trip", ((AlbumList) album.getParcelableExtra("AlbumList")).getPath());
    }

    /** Taps on these screens closer than half a second apart count as one. */
    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Opens the create dialog from the title view, types the name and confirms; the latest dialog
     * is read right after the tap that shows it.
     */
    private static void create(PhotoAlbumActivity activity, String name) {
        NasFixture.tap(activity.findViewById(R.id.activity_photo_album_create_album_title));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_create_common_account)).setText(name);
        dialog.findViewById(R.id.dialog_create_common_confirm).performClick();
    }

    @Test
    public void createsAnAlbumAndRefusesATakenName() throws Exception {
        PhotoAlbumActivity activity = Robolectric.buildActivity(PhotoAlbumActivity.class).setup().get();
        list(activity, R.id.activity_photo_album_listview, 2);

        // The spaces are trimmed: " Party " becomes "Party", sorts between Family and Trip at
        // position 1, and a folder of that name is made on the device.
        create(activity, " Party ");
        ListView common = list(activity, R.id.activity_photo_album_listview, 3);
        assertEquals("Party", name(common, 1));
        assertTrue(new File(fixture.nas.getRoot(), "lv/MultiMedia/Photo/Party").isDirectory());

        // Trip already exists, so the screen refuses it with the name_existed toast.
        create(activity, "Trip");
        NasFixture.waitFor(() -> activity.getString(R.string.name_existed).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** After an album was visited (its screen took over and stopped the alarms) the delete still ends. */
    @Test
    public void deletesSelectedAlbumsWhenTheDeviceReportsTheRemoval() throws Exception {
        // The controller is kept so the test can pause and resume this screen by hand.
        ActivityController<PhotoAlbumActivity> albums = Robolectric.buildActivity(PhotoAlbumActivity.class).setup();
        PhotoAlbumActivity activity = albums.get();
        ListView common = list(activity, R.id.activity_photo_album_listview, 2);
        later();
        // Tapping Trip starts the photo screen; pausing the album screen mirrors it being covered.
        shadowOf(common).performItemClick(1);
        albums.pause();
        // The photo screen is built from the very intent the tap started, backed out of and paused
        // before the album screen resumes, and only then stopped and destroyed, as Android orders
        // it when returning.
        ActivityController<PhotoActivity> photos = Robolectric.buildActivity(PhotoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        photos.get().findViewById(R.id.activity_photo_back).performClick();
        photos.pause();
        albums.resume();
        photos.stop().destroy();

        // Choice enters selection mode, Family at position 0 is selected, and the delete dialog is
        // confirmed.
        NasFixture.tap(activity.findViewById(R.id.activity_photo_album_choice));
        shadowOf(common).performItemClick(0);
        NasFixture.tap(activity.findViewById(R.id.activity_photo_album_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_album_confirm).performClick();
        NasFixture.waitFor(() -> activity.getString(R.string.file_deleting).equals(ShadowToast.getTextOfLatestToast()));
        // Each poll advances the main looper by 200 ms so work posted on the main thread can run
        // until Family leaves the list.
        NasFixture.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return common.getAdapter().getCount() == 1;
        });
        // Once the list is down to one row the success toast has replaced the deleting one, Trip
        // has moved to position 0 and the Family folder is gone from the device.
        assertEquals(activity.getString(R.string.delete_sucess), ShadowToast.getTextOfLatestToast());
        assertEquals("Trip", name(common, 0));
        assertFalse(new File(fixture.nas.getRoot(), "lv/MultiMedia/Photo/Family").exists());
    }
}
