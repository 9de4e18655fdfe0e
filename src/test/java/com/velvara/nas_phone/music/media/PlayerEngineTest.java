package com.velvara.nas_phone.music.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velvara.nas_phone.main.NasApplication;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.music.bean.MusicBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * M14 (play one audio file): the engine MusicPlayDownloadActivity drives, with its units (total in
 * ms, progress in seconds) and where it streams a NAS path from.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerEngineTest {

    private static class Recorder implements PlayerEngineListener {
        final List<String> calls = new ArrayList<>();

        @Override public void onPrepare() { calls.add("prepare"); }
        @Override public void onTrackBuffering(int percent) { }
        @Override public void onTrackStreamError(int what, int extra) { calls.add("error " + what); }
        @Override public void onTrackPause() { calls.add("pause"); }
        @Override public boolean onTrackStart() { calls.add("start"); return true; }
        @Override public void onTrackStop() { calls.add("stop"); }
        @Override public void onTrackComplete() { calls.add("complete"); }
        @Override public void onTrackChanged(MusicBean playerTrack) { }
        @Override public void onTrackProgress(int currIndex) { calls.add("progress " + currIndex); }
        @Override public void onTrackTotalTime(int currDuration) { calls.add("total " + currDuration); }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void localTrackPlaysWithTotalInMsAndProgressInSeconds() {
        String path = "/sdcard/NAS/download/file/song.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(215000, 0));
        Recorder recorder = new Recorder();
        NasApplication.getInstance().setPlayerEngineListener(recorder);
        PlayerEngine engine = NasApplication.getInstance().getPlayerEngineInterface();

        engine.buildByPath(path, PlayerEngine.TYPE_LOCAL);
        idle();
        assertEquals("[prepare, total 215000, start, progress 0]", recorder.calls.toString());
        assertTrue(engine.isPlaying());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals("progress 3", recorder.calls.get(recorder.calls.size() - 1));

        engine.pause();
        assertFalse(engine.isPlaying());
        assertEquals("pause", recorder.calls.get(recorder.calls.size() - 1));
    }

    @Test
    public void nasTrackStreamsFromTheDevicePortAndNeedsOne() {
        Recorder recorder = new Recorder();
        NasApplication.getInstance().setPlayerEngineListener(recorder);
        PlayerEngine engine = NasApplication.getInstance().getPlayerEngineInterface();
        LoginManager.getInstance().setBaseIP("127.0.0.1");
        LoginManager.getInstance().setP2PPort(0);

        engine.buildByPath("/lv/MultiMedia/Music/my song.mp3", PlayerEngine.TYPE_ONLINE);
        assertEquals("[error " + PlayerErrorConstants.MUSIC_PLAY_PORT_ERROR + "]", recorder.calls.toString());

        recorder.calls.clear();
        LoginManager.getInstance().setP2PPort(8080);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8080/lv/MultiMedia/Music/my%20song.mp3"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        engine.buildByPath("/lv/MultiMedia/Music/my song.mp3", PlayerEngine.TYPE_ONLINE);
        idle();
        assertEquals("[prepare, total 1000, start, progress 0]", recorder.calls.toString());
    }
}
