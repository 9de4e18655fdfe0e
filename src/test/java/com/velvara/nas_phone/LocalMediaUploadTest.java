package com.velvara.nas_phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;
import android.widget.TextView;

import com.velvara.nas_phone.bean.AlbumList;
import com.velvara.nas_phone.manager.GetDataManager;
import com.velvara.nas_phone.music.MusicActivity;
import com.velvara.nas_phone.music.UploadLocalMusicActivity;
import com.velvara.nas_phone.photo.photo.PhotoActivity;
import com.velvara.nas_phone.photo.photo.UploadLocalPhotoActivity;
import com.velvara.nas_phone.video.ui.UploadLocalVideoActivity;
import com.velvara.nas_phone.video.ui.VideoMainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/**
 * Uploads from the phone's media library: M8 photos into an album, M13 music, M17 videos. The
 * phone's MediaStore is NasFixture.Media.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaUploadTest {

    @Rule
    public final NasFixture fixture = new NasFixture().loggedIn();

    @Before
    public void phoneMedia() {
        // Uses the "media" authority of the MediaStore URIs, so the inserts in media() reach the
        // fixture's provider; it has to be registered before any row is inserted.
        Robolectric.setupContentProvider(NasFixture.Media.class, "media");
    }

    private static void grantStorage() {
        // The upload screens only get their list with these grants;
        // checkAllBeforeTheListIsThereSelectsNothing leaves this out.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A media row for a phone file with the given text (null: a row whose file is gone). */
    private File media(Uri table, String name, String text, long taken) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "phone/" + name);
        // With null text no file is written, so the row points at a missing file. The "gone" rows
        // in the photo and video tests are of this kind, and those screens list 2 of their 3 rows.
        if (text != null) {
            NasFixture.write(file, text);
        }
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("title", name);
        row.put("_display_name", name);
        // The size is the text length, or 10 for a missing file, so even the "gone" row has a
        // nonzero size.
        row.put("_size", text == null ? 10 : text.length());
        // In the photo test new.jpg has 2 and old.jpg 1. A click on item 1 uploads old.jpg, so the
        // list shows the newest first.
        row.put("datetaken", taken);
        // 61000 ms, shown in the video grid as "01:01".
        row.put("duration", 61000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, row);
        return file;
    }

    /** Taps on these screens closer than half a second apart count as one. */
    private static void tap(Activity activity, int id) {
        NasFixture.tap(activity.findViewById(id));
    }

    /** The screen a tap on the given view of a media screen starts, set up. */
    private static <T extends Activity> T startedBy(Activity from, int id, Class<T> type) {
        tap(from, id);
        // getNextStartedActivity hands over the intent the tap queued, so the screen is built with
        // the extras the source screen put in it.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static <T extends Activity> T loaded(T activity, int listId, int count) throws Exception {
        AbsListView list = (AbsListView) activity.findViewById(listId);
        // The list fills after setup, so this waits for exactly count items. populateItems then
        // lays out the rows so item clicks have views to reach.
        NasFixture.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        shadowOf(list).populateItems();
        return activity;
    }

    private void awaitOnNas(String nasPath, String text) throws Exception {
        File stored = new File(fixture.nas.getRoot(), nasPath);
        // The upload may still be writing, so this waits until the length matches first. The texts
        // are ASCII, so a character count equals a byte count.
        NasFixture.waitFor(() -> stored.length() == text.length());
        assertEquals(text, new String(Files.readAllBytes(stored.toPath()), "UTF-8"));
    }

    @Test
    public void uploadsAPhonePhotoIntoTheAlbum() throws Exception {
        // The album has to exist before getAlbumList so that entry 0 is Trip, the folder the
        // upload goes to.
        fixture.put("lv/MultiMedia/Photo/Trip/a.jpg", "on the nas");
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "gone.jpg", null, 3);
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "new.jpg", "taken today", 2);
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "old.jpg", "taken last year", 1);
        grantStorage();
        AlbumList trip = GetDataManager.getInstance().getAlbumList("/", 0, 15).params.list.get(0);
        PhotoActivity album = Robolectric.buildActivity(PhotoActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class).putExtra("AlbumList", trip)).setup().get();

        UploadLocalPhotoActivity phone = loaded(startedBy(album, R.id.activity_photo_upload, UploadLocalPhotoActivity.class),
                R.id.activity_upload_gridview, 2);
        // Of the two listed rows, newest first, item 1 is old.jpg, the file awaited later. The
        // title then shows a count of 1.
        shadowOf((AbsListView) phone.findViewById(R.id.activity_upload_gridview)).performItemClick(1);
        assertEquals(phone.getString(R.string.selct_pic_count, 1),
                ((TextView) phone.findViewById(R.id.activity_upload_title_name)).getText().toString());
        tap(phone, R.id.activity_upload_ll);
        // The screen closes as soon as the upload starts; the transfer itself is awaited after.
        assertTrue(phone.isFinishing());
        awaitOnNas("lv/MultiMedia/Photo/Trip/old.jpg", "taken last year");
    }

    @Test
    public void uploadsPhoneMusic() throws Exception {
        media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "a.mp3", "song a", 0);
        media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "b.mp3", "song b", 0);
        grantStorage();
        MusicActivity library = Robolectric.buildActivity(MusicActivity.class).setup().get();

        UploadLocalMusicActivity phone = loaded(startedBy(library, R.id.activity_music_upload, UploadLocalMusicActivity.class),
                R.id.activity_upload_listview, 2);
        // Selects both songs; they land in the Music folder under their own names.
        tap(phone, R.id.activity_upload_check_all);
        tap(phone, R.id.activity_upload_ll);
        awaitOnNas("lv/MultiMedia/Music/a.mp3", "song a");
        awaitOnNas("lv/MultiMedia/Music/b.mp3", "song b");
    }

    /** Before the phone's list is there (storage not allowed yet), check-all selects nothing. */
    @Test
    public void checkAllBeforeTheListIsThereSelectsNothing() throws Exception {
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "a.jpg", "photo", 1);
        media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "a.mp3", "song", 0);
        UploadLocalPhotoActivity photos = Robolectric.buildActivity(UploadLocalPhotoActivity.class).setup().get();
        tap(photos, R.id.activity_upload_check_all);
        // With no storage access the list never loads, so check-all leaves the count at zero on
        // both screens.
        assertEquals(photos.getString(R.string.selct_pic_count, "0"),
                ((TextView) photos.findViewById(R.id.activity_upload_title_name)).getText().toString());
        UploadLocalMusicActivity music = Robolectric.buildActivity(UploadLocalMusicActivity.class).setup().get();
        tap(music, R.id.activity_upload_check_all);
        assertEquals(music.getString(R.string.selct_music_count, "0"),
                ((TextView) music.findViewById(R.id.activity_upload_title_name)).getText().toString());
    }

    @Test
    public void uploadsPhoneVideosToTheMovieFolder() throws Exception {
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "gone.mp4", null, 3);
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "party.mp4", "party video", 2);
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "trip.mp4", "trip video", 1);
        grantStorage();
        VideoMainActivity library = Robolectric.buildActivity(VideoMainActivity.class).setup().get();

        UploadLocalVideoActivity phone = startedBy(library, R.id.activity_video_upload, UploadLocalVideoActivity.class);
        RecyclerView grid = (RecyclerView) phone.findViewById(R.id.activity_upload_local_video);
        // Three rows were inserted but the one with no file is not listed.
        NasFixture.waitFor(() -> grid.getAdapter().getItemCount() == 2);
        Set<String> names = new HashSet<>();
        // The names are gathered into a set because only which videos are listed is checked, not
        // their order.
        for (int i = 0; i < 2; i++) {
            names.add(((TextView) NasFixture.row(grid, i).findViewById(R.id.item_video_name)).getText().toString());
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList("party.mp4", "trip.mp4")), names);
        assertEquals("01:01", ((TextView) NasFixture.row(grid, 1).findViewById(R.id.item_video_duration)).getText().toString());

        tap(phone, R.id.activity_upload_check_all);
        // On this screen activity_file_upload_iv starts the upload, not activity_upload_ll as on
        // the photo and music screens.
        tap(phone, R.id.activity_file_upload_iv);
        awaitOnNas("lv/MultiMedia/Movie/party.mp4", "party video");
        awaitOnNas("lv/MultiMedia/Movie/trip.mp4", "trip video");
    }
}
