/*
 * Robolectric tests that open MusicPlayDownloadActivity with a path and a play type and check the
 * shown name and times, the shared PlayerEngine's state, the toasts, and whether the activity
 * finishes. Before the player opens a source, ShadowMediaPlayer.addMediaInfo registers its
 * duration. For a phone file the source is the file path. For a NAS file it is Utils.getPrePath()
 * plus the path without its leading slash, with the space encoded as %20. Headset presses go out
 * as media button broadcasts, so the test reaches the player the way the system would.
 */
package com.velvara.nas_phone.music.musicplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.velvara.nas_phone.NasFixture;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.main.NasApplication;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.music.media.PlayerEngine;
import com.velvara.nas_phone.util.CacheUtils;
import com.velvara.nas_phone.util.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

/**
 * The one-file player (M14), as the download folder and transfer list open a phone file (type 1)
 * and the NAS file list opens a NAS file (type 2); M15 the headset button while it plays.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayDownloadActivityTest {
    @Rule
    public final NasFixture fixture = new NasFixture().loggedIn();

    /**
     * Idling the main looper after setup runs the work the activity posted, so the name, times and
     * playing state are set before any check.
     */
    private static MusicPlayDownloadActivity play(String path, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicPlayDownloadActivity.class)
                .putExtra("download_path", path).putExtra("play_type", type);
        MusicPlayDownloadActivity activity = Robolectric.buildActivity(MusicPlayDownloadActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static PlayerEngine engine() {
        // The engine belongs to the application and not to the activity. isPlaying therefore still
        // answers after the activity is gone.
        return NasApplication.getInstance().getPlayerEngineInterface();
    }

    private static String text(MusicPlayDownloadActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each call sends only the key-up of a headset hook press. The tests expect one call to toggle
     * between pause and play.
     */
    private static void headsetButton() {
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, up));
    }

    /** The song plays with its times shown; the headset button pauses and plays it; back stops it. */
    @Test
    public void playsAPhoneFileUnderHeadsetControl() throws Exception {
        File song = new File(CacheUtils.getDownloadFoldPath(RuntimeEnvironment.getApplication(), "music"), "song.mp3");
        // The bytes are not audio; the registered media info is what gives the player a duration.
        NasFixture.write(song, "not really an mp3");
        // 215000 ms is 215 s, or 3 min 35 s, so the total time reads "03:35" and the name loses
        // its ".mp3".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(215000, 0));
        MusicPlayDownloadActivity activity = play(song.getPath(), 1);
        assertEquals("song", text(activity, R.id.activity_music_paly_name));
        assertEquals("03:35", text(activity, R.id.activity_music_play_totoaltime));
        assertTrue(engine().isPlaying());

        // the total comes in ms, the progress in seconds: some seconds in, not thousands
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After 3 s of looper time the play time must look like 00:0x. A value read in the wrong
        // unit would not fit the two-digit pattern.
        String playTime = text(activity, R.id.activity_music_play_playtime);
        assertTrue(playTime, playTime.matches("00:\\d\\d") && !playTime.equals("00:00"));

        // The first press pauses and the second resumes. The engine changes state asynchronously,
        // so each change is polled for.
        headsetButton();
        NasFixture.waitFor(() -> !engine().isPlaying());
        headsetButton();
        NasFixture.waitFor(() -> engine().isPlaying());

        // The back button must stop playback as well as finish the activity.
        activity.findViewById(R.id.activity_music_play_back).performClick();
        assertFalse(engine().isPlaying());
        assertTrue(activity.isFinishing());
    }

    /** A NAS file streams from the device's port (its name URL-encoded); with no port it cannot. */
    @Test
    public void streamsANasFileFromTheDevice() throws Exception {
        // With the port at 0 no stream address can be built, so the player shows palay_error_tip
        // and does not start. The saved port is restored afterwards.
        int port = LoginManager.getInstance().getP2PPort();
        LoginManager.getInstance().setP2PPort(0);
        play("/lv/MultiMedia/Music/live set.mp3", 2);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.palay_error_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(engine().isPlaying());

        LoginManager.getInstance().setP2PPort(port);
        // The registered source is the encoded address, so playback only starts if the activity
        // encodes the space.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Utils.getPrePath() + "lv/MultiMedia/Music/live%20set.mp3"),
                new ShadowMediaPlayer.MediaInfo(61000, 0));
        MusicPlayDownloadActivity activity = play("/lv/MultiMedia/Music/live set.mp3", 2);
        // The shown name keeps the space and drops ".mp3". Tapping the play button while playing
        // pauses it.
        assertEquals("live set", text(activity, R.id.activity_music_paly_name));
        assertTrue(engine().isPlaying());
        activity.findViewById(R.id.activity_music_play).performClick();
        assertFalse(engine().isPlaying());
    }

    /** A missing file closes the player; a name without an extension is shown whole. */
    @Test
    public void aPhoneFileThatIsGoneClosesThePlayer() {
        // gone.mp3 was never written, so the activity shows local_file_null and finishes.
        MusicPlayDownloadActivity activity = play(new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.mp3").getPath(), 1);
        assertEquals(activity.getString(R.string.local_file_null), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // The only dot is in the folder name "My.Music", so the file name "gone" is shown whole.
        // The file is missing as well, so the activity still finishes.
        activity = play(new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), "My.Music"), "gone").getPath(), 1);
        assertEquals("gone", text(activity, R.id.activity_music_paly_name));
        assertTrue(activity.isFinishing());
    }
}
