package com.velvara.nas_phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvara.nas_phone.bean.PhotoBean;
import com.velvara.nas_phone.main.NasApplication;
import com.velvara.nas_phone.manager.GetDataManager;
import com.velvara.nas_phone.music.MusicActivity;
import com.velvara.nas_phone.music.bean.MusicBean;
import com.velvara.nas_phone.music.musicplay.MusicPlayActivity;
import com.velvara.nas_phone.photo.image.ImageActivity;
import com.velvara.nas_phone.photo.image.ImageViewPagerFragment;
import com.velvara.nas_phone.photo.image.WeakDataHolder;
import com.velvara.nas_phone.util.CacheUtils;
import com.velvara.nas_phone.util.ConstantUtils;
import com.velvara.nas_phone.util.Utils;
import com.velvara.nas_phone.video.ui.VideoMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The media screens against the device stand-in: photo viewer (M5), music library (M12), video
 * library (M16).
 */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {
    @Rule
    public final NasFixture fixture = new NasFixture().loggedIn();

    private File photo(String nasPath) throws Exception {
        File f = fixture.put(nasPath, "");
        // put creates the file empty, then ImageIO writes a real 640x480 JPEG over it so that it
        // can be decoded and made into a thumbnail.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    /** The viewer's page of this NAS path, once its image shows. */
    private static ImageViewPagerFragment shown(final ImageActivity activity, final String nasPath) {
        // Returns null until the page whose URL ends with nasPath exists and has a drawable; the
        // page it finds is what waitFor returns.
        return NasFixture.waitFor(new Callable<ImageViewPagerFragment>() {
            @Override
            public ImageViewPagerFragment call() {
                for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
                    // getUrl holds the full HTTP URL and nasPath only its tail. The thumbnail and
                    // the original have different paths, so the match tells which of them is
                    // showing.
                    if (f instanceof ImageViewPagerFragment && ((ImageViewPagerFragment) f).getUrl().endsWith(nasPath)) {
                        ImageViewPagerFragment page = (ImageViewPagerFragment) f;
                        return page.isImageShow() && page.getPhotoView().getDrawable() != null ? page : null;
                    }
                }
                return null;
            }
        });
    }

    private static byte[] served(ImageViewPagerFragment page) throws Exception {
        // A plain GET with a new client and no session, reading the whole body.
        return new OkHttpClient().newCall(new Request.Builder().url(page.getUrl()).build()).execute().body().bytes();
    }

    /**
     * M5: an album photo opens in the viewer from the device on its thumbnail, shows its original
     * on request and is deleted there.
     */
    @Test
    public void viewerShowsAlbumPhotoAndDeletesIt() throws Exception {
        photo("lv/MultiMedia/Photo/Trip/a.jpg");
        photo("lv/MultiMedia/Photo/Trip/b.jpg");
        ArrayList<PhotoBean> photos = GetDataManager.getInstance().getContentByAlbum("/lv/MultiMedia/Photo/Trip", 0, 52);
        assertEquals(2, photos.size());
        final String tapped = photos.get(1).getOriginalPath();
        // As PhotoActivity opens it: the list through WeakDataHolder, the index of the tapped photo.
        WeakDataHolder.getInstance().saveData("2", photos);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class)
                .putExtra("open_type", 1001).putExtra("position", 1);
        final ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        final TextView title = (TextView) activity.findViewById(R.id.activity_image_title);
        // Position 1 of the two photos shows as 1-based "2/2".
        assertEquals("2/2", title.getText().toString());
        ImageViewPagerFragment page = shown(activity, photos.get(1).getXlThumb());
        // The page first shows the extra-large thumbnail, served 320 wide from the 640-wide
        // source.
        assertEquals(320, ImageIO.read(new ByteArrayInputStream(served(page))).getWidth());

        View original = activity.findViewById(R.id.activity_image_original_image);
        assertEquals(View.VISIBLE, original.getVisibility());
        NasFixture.tap(original);
        page = shown(activity, tapped);
        // After the tap the page shows the original, whose served bytes equal the file on the NAS,
        // and the original button is hidden.
        assertArrayEquals(Files.readAllBytes(new File(fixture.nas.getRoot(), tapped).toPath()), served(page));
        assertEquals(View.GONE, original.getVisibility());

        NasFixture.tap(activity.findViewById(R.id.activity_image_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_confirm).performClick();
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // One photo is left after the delete, so the title becomes "1/1".
                return "1/1".equals(title.getText().toString());
            }
        });
        assertFalse(new File(fixture.nas.getRoot(), tapped).exists());

        NasFixture.tap(activity.findViewById(R.id.activity_image__back));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Going back returns RESULT_OK with the deleted beans under "delete_data", so the opener
        // can drop them from its list.
        ArrayList<PhotoBean> deleted = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("delete_data");
        assertNotNull(deleted);
        assertEquals(tapped, deleted.get(0).getOriginalPath());
    }

    /** M12: the music library lists the device's songs; a song plays in the player, next moves on. */
    @Test
    public void musicLibraryListsSongsAndPlaysOne() throws Exception {
        // Empty files are enough because playback is faked by ShadowMediaPlayer.
        fixture.put("lv/MultiMedia/Music/Live/one.mp3", "");
        fixture.put("lv/MultiMedia/Music/Live/two.mp3", "");
        final MusicActivity library = Robolectric.buildActivity(MusicActivity.class).setup().get();
        final ListView list = (ListView) library.findViewById(R.id.activity_music_listview);
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        MusicBean first = (MusicBean) list.getAdapter().getItem(0);
        MusicBean second = (MusicBean) list.getAdapter().getItem(1);
        for (MusicBean song : new MusicBean[]{first, second}) {
            // This must be the exact URL the player hands to MediaPlayer, or the shadow has no
            // info for it. MediaInfo(180000, 0) is a 180 s clip with no delay before it is ready.
            String url = Utils.getPrePath() + song.getOrigpath().substring(1);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(180000, 0));
        }

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent play = shadowOf(library).getNextStartedActivity();
        MusicPlayActivity player = Robolectric.buildActivity(MusicPlayActivity.class, play).setup().get();
        // Runs the queued main-thread work so the player prepares and starts before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        TextView name = (TextView) player.findViewById(R.id.activity_music_paly_name);
        assertEquals(first.title, name.getText().toString());
        assertTrue(NasApplication.getInstance().getPlayerEngineInterface().isPlaying());

        player.findViewById(R.id.activity_music_play_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The next button moves to the second song and keeps playing.
        assertEquals(second.title, name.getText().toString());
        assertTrue(NasApplication.getInstance().getPlayerEngineInterface().isPlaying());
    }

    /** M16: the video library lists the device's videos; a video opens from the device's HTTP port. */
    @Test
    public void videoLibraryListsVideosAndPlaysOne() throws Exception {
        fixture.put("lv/MultiMedia/Movie/trip.mp4", "");
        fixture.put("lv/MultiMedia/Movie/party.mp4", "");
        final VideoMainActivity library = Robolectric.buildActivity(VideoMainActivity.class).setup().get();
        final RecyclerView grid = (RecyclerView) library.findViewById(R.id.activity_video_recyclerview);
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getItemCount() == 2;
            }
        });
        View row = NasFixture.row(grid, 0);
        TextView name = (TextView) row.findViewById(R.id.item_video_name);
        row.performClick();
        Intent play = shadowOf(library).getNextStartedActivity();
        // A video is handed to an outside player as ACTION_VIEW on its HTTP URL, built from the
        // prefix plus the Movie folder and the shown name.
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Utils.getPrePath() + "lv/MultiMedia/Movie/" + name.getText(), play.getData().toString());
    }

    /** Taps on these screens closer than half a second apart count as one. */
    private static void tap(Activity activity, int id) {
        NasFixture.tap(activity.findViewById(id));
    }

    /** M5: the viewer queues the shown photo for the phone and shares a copy of it. */
    @Test
    public void viewerDownloadsAndSharesThePhoto() throws Exception {
        // The size of the real JPEG, so the download counts as done once the saved copy is as
        // long.
        final long size = photo("lv/MultiMedia/Photo/Trip/a.jpg").length();
        WeakDataHolder.getInstance().saveData("2", GetDataManager.getInstance().getContentByAlbum("/lv/MultiMedia/Photo/Trip", 0, 52));
        final ImageActivity activity = Robolectric.buildActivity(ImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class).putExtra("open_type", 1001)).setup().get();

        tap(activity, R.id.activity_image_download);
        final File saved = new File(CacheUtils.getDownloadFoldPath(activity, "photo"), "a.jpg");
        NasFixture.waitFor(() -> saved.length() == size);

        tap(activity, R.id.activity_image_share);
        // Sharing runs after a wait, so this polls until an activity is started. The started
        // intent carries the ACTION_SEND intent as EXTRA_INTENT, as a chooser does.
        NasFixture.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(shared.getPath().endsWith("/a.jpg"));
    }

    /** M16: a search by name, then the found video is downloaded to the phone and deleted on the NAS. */
    @Test
    public void videoLibrarySearchesDownloadsAndDeletes() throws Exception {
        fixture.put("lv/MultiMedia/Movie/trip.mp4", "trip video");
        fixture.put("lv/MultiMedia/Movie/party.mp4", "party video");
        final VideoMainActivity library = Robolectric.buildActivity(VideoMainActivity.class).setup().get();
        final RecyclerView grid = (RecyclerView) library.findViewById(R.id.activity_video_recyclerview);
        NasFixture.waitFor(() -> grid.getAdapter().getItemCount() == 2);

        tap(library, R.id.activity_file_search);
        EditText search = (EditText) library.findViewById(R.id.activity_video_search_edittext);
        // The upper-case "TRIP" still finds trip.mp4, so the search ignores case.
        search.setText("TRIP");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        NasFixture.waitFor(() -> grid.getAdapter().getItemCount() == 1);

        // The choice button comes first so that the row click selects the row instead of opening
        // it.
        tap(library, R.id.activity_video_choice);
        NasFixture.row(grid, 0).performClick();
        tap(library, R.id.activity_file_download_iv);
        final File saved = new File(CacheUtils.getDownloadFoldPath(library, ConstantUtils.VIDEO), "trip.mp4");
        NasFixture.waitFor(() -> saved.length() == "trip video".length());

        tap(library, R.id.activity_video_choice);
        NasFixture.row(grid, 0).performClick();
        tap(library, R.id.activity_file_delete_iv);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_confirm).performClick();
        // The grid empties because it still shows only the search result. party.mp4, hidden by the
        // search, stays on the NAS.
        NasFixture.waitFor(() -> grid.getAdapter().getItemCount() == 0);
        assertFalse(new File(fixture.nas.getRoot(), "lv/MultiMedia/Movie/trip.mp4").exists());
        assertTrue(new File(fixture.nas.getRoot(), "lv/MultiMedia/Movie/party.mp4").exists());
    }
}
