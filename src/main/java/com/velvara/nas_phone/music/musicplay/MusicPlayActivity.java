/*
 * Streams a playlist of NAS songs through the application-wide player engine and mirrors the
 * engine's state on screen. The activity registers itself as the engine's listener before the
 * first song is built, so preparation, buffering, progress, pause/start, completion and error
 * callbacks all come back here to drive the title, seek bar, play button and spinning disc.
 * Previous/next, completion and the play-mode button move the Playlist's selection, and each
 * selection goes through playSelected. On destroy, the listener is cleared, the engine is reset
 * and the headset buttons are handed back to the engine.
 */
package com.velvara.nas_phone.music.musicplay;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.main.NasApplication;
import com.velvara.nas_phone.music.bean.MusicBean;
import com.velvara.nas_phone.music.media.HeadSetButtonReceiver;
import com.velvara.nas_phone.music.media.PlayerEngine;
import com.velvara.nas_phone.music.media.PlayerEngineListener;
import com.velvara.nas_phone.music.media.PlayerErrorConstants;
import com.velvara.nas_phone.music.media.Playlist;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.UIUtility;

import java.util.ArrayList;

/**
 * Plays the NAS songs handed over by the music library, starting at "position": previous/next,
 * play mode, seek, and the headset buttons while this screen is open. Songs stream from the
 * device through the application's player engine.
 */
public class MusicPlayActivity extends BaseActivity implements IMusicPlayView, PlayerEngineListener,
        View.OnClickListener {
    public static final String MUSIC_LIST = "music_list";
    public static final String POSITION = "position";
    /**
     * One full turn of the disc in milliseconds; with the linear interpolator this is a steady 30
     * degrees per second.
     */
    private static final int ROTATE_TIME = 12000;

    private TextView mMusicName;
    private TextView mSingerAndAlbum;
    private ImageView mPlayOrPause;
    private ImageView mPlayMode;
    private ImageView mMusicPic;
    private TextView mPlayTime;
    private TextView mTotalTime;
    private SeekBar mPlaySeekBar;
    private ObjectAnimator mDiscAnimator;

    private Playlist mPlaylist;
    /** Not registered itself: the engine registers the receiver while a song plays. */
    private final HeadSetButtonReceiver mHeadSetButtonReceiver = new HeadSetButtonReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_play_download);
        initView();
        // If the track list is missing or empty, the Playlist reports empty and the screen closes
        // before anything is played.
        ArrayList<MusicBean> tracks = getIntent().getParcelableArrayListExtra(MUSIC_LIST);
        mPlaylist = new Playlist(tracks, getIntent().getIntExtra(POSITION, 0));
        if (mPlaylist.isEmpty()) {
            finish();
            return;
        }
        // The listener must be registered before playSelected, or the first song's prepare and
        // start callbacks would not reach this screen.
        NasApplication.getInstance().setPlayerEngineListener(this);
        // Applies the playlist's current mode so the mode button has its description before it is
        // first tapped.
        setPlaybackMode(mPlaylist.getPlaybackMode());
        playSelected();
    }

    private void initView() {
        mMusicName = (TextView) findViewById(R.id.activity_music_paly_name);
        mSingerAndAlbum = (TextView) findViewById(R.id.activity_music_play_singer_album);
        mPlayOrPause = (ImageView) findViewById(R.id.activity_music_play);
        mPlayMode = (ImageView) findViewById(R.id.activity_music_play_playmode);
        mMusicPic = (ImageView) findViewById(R.id.music_body_disc_origin);
        mPlayTime = (TextView) findViewById(R.id.activity_music_play_playtime);
        mTotalTime = (TextView) findViewById(R.id.activity_music_play_totoaltime);
        mPlaySeekBar = (SeekBar) findViewById(R.id.activity_music_play_progress);
        findViewById(R.id.activity_music_play_back).setOnClickListener(this);
        findViewById(R.id.activity_music_play_pre).setOnClickListener(this);
        findViewById(R.id.activity_music_play_next).setOnClickListener(this);
        mPlayOrPause.setOnClickListener(this);
        mPlayMode.setOnClickListener(this);
        mPlaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only drags update the label live, shown in seconds; progress set by the
                    // engine goes through showPlayTime instead.
                    mPlayTime.setText(UIUtility.timeIntMToMM(progress / 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar is kept in milliseconds, as the engine seeks.
                NasApplication.getInstance().getPlayerEngineInterface().seekTo(seekBar.getProgress());
            }
        });
        // The animator is created once here; showPlayStatus starts, pauses and resumes it so the
        // disc keeps its angle across pauses.
        mDiscAnimator = ObjectAnimator.ofFloat(mMusicPic, "rotation", 0f, 360f);
        mDiscAnimator.setDuration(ROTATE_TIME);
        mDiscAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mDiscAnimator.setInterpolator(new LinearInterpolator());
    }

    /**
     * Streams the selected song from the NAS; the engine starts it once prepared.
     */
    private void playSelected() {
        MusicBean bean = mPlaylist.getSelectedTrack();
        LogUtil.d(MusicPlayActivity.class, "play: " + bean.getOrigpath());
        showMusicInfo(bean);
        // Clears the previous song's position and buffered bar, so a slow prepare does not show
        // stale progress.
        showPlayTime(0);
        showBufferPercent(0);
        // The dialog stays up until onPrepare (prepareComplete) or a stream error (playError)
        // hides it.
        showProgressDialog(true);
        NasApplication.getInstance().getPlayerEngineInterface().buildByPath(bean.getOrigpath(), PlayerEngine.TYPE_ONLINE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_music_play_back:
                finishActivity();
                break;
            case R.id.activity_music_play:
                playOrPause();
                break;
            case R.id.activity_music_play_pre:
                playPre();
                break;
            case R.id.activity_music_play_next:
                playNext();
                break;
            case R.id.activity_music_play_playmode:
                Playlist.PlaylistPlaybackMode[] modes = Playlist.PlaylistPlaybackMode.values();
                // Cycles through the modes in declared order; the last declared mode wraps back to
                // index 0.
                Playlist.PlaylistPlaybackMode mode = modes[(mPlaylist.getPlaybackMode().ordinal() + 1) % modes.length];
                setPlaybackMode(mode);
                // The toast reads the description that setPlaybackMode has just set, so it names
                // the new mode.
                Toast.makeText(this, mPlayMode.getContentDescription(), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    /* IMusicPlayView */

    /** Seconds played; the bar counts milliseconds. */
    @Override
    public void showPlayTime(int time) {
        mPlayTime.setText(UIUtility.timeIntMToMM(time));
        // Example: 95 seconds shows as its minute:second text and sets the bar to 95000, on the
        // same millisecond scale as setMax.
        mPlaySeekBar.setProgress(time * 1000);
    }

    /** Length in milliseconds. */
    @Override
    public void showTotalTime(int time) {
        mTotalTime.setText(UIUtility.timeIntMToMM(time / 1000));
        // The bar's maximum is the length in milliseconds, so seeking hands the engine a
        // millisecond position directly.
        mPlaySeekBar.setMax(time);
    }

    @Override
    public void showMusicInfo(MusicBean musicBean) {
        if (musicBean == null) {
            return;
        }
        mMusicName.setText(musicBean.title);
        // The album is shown in the singer/album line; if the bean is null the previous song's
        // text stays.
        mSingerAndAlbum.setText(musicBean.album);
    }

    /**
     * The screen has no volume control of its own; the phone's volume keys act on the music.
     */
    @Override
    public void showVoiceStatus() {
    }

    @Override
    public void playOrPause() {
        // The engine answers with onTrackPause / onTrackStart, which show the new state.
        if (NasApplication.getInstance().getPlayerEngineInterface().isPlaying()) {
            NasApplication.getInstance().getPlayerEngineInterface().pause();
        } else {
            NasApplication.getInstance().getPlayerEngineInterface().play(0);
        }
    }

    @Override
    public void playPre() {
        mPlaylist.selectPrev();
        playSelected();
    }

    @Override
    public void playNext() {
        mPlaylist.selectNext();
        playSelected();
    }

    @Override
    public void prepareComplete() {
        hideProgressDialog();
    }

    @Override
    public void showPlayStatus(boolean palying) {
        mPlayOrPause.setImageDrawable(ContextCompat.getDrawable(this,
                palying ? R.drawable.music_body_pause_n : R.drawable.music_body_play_n));
        if (palying) {
            // A paused animator still counts as started, so resume continues from its current
            // angle, while start would snap the disc back to 0 degrees.
            if (!mDiscAnimator.isStarted()) {
                mDiscAnimator.start();
            } else {
                mDiscAnimator.resume();
            }
        } else {
            mDiscAnimator.pause();
        }
    }

    @Override
    public void finishActivity() {
        // Resetting the engine stops the stream before the screen closes.
        NasApplication.getInstance().getPlayerEngineInterface().reset();
        finish();
    }

    @Override
    public void setPlaybackMode(Playlist.PlaylistPlaybackMode mode) {
        mPlaylist.setPlaybackMode(mode);
        // Any mode other than REPEAT_ONE and SHUFFLE is described as repeat.
        int text = mode == Playlist.PlaylistPlaybackMode.REPEAT_ONE ? R.string.music_mode_repeat_one
                : mode == Playlist.PlaylistPlaybackMode.SHUFFLE ? R.string.music_mode_shuffle : R.string.music_mode_repeat;
        mPlayMode.setContentDescription(getString(text));
    }

    @Override
    public void showBufferPercent(int percent) {
        // Scales the buffered percentage onto the millisecond bar: a 240000 ms song at 50% gives a
        // secondary progress of 120000. Before the total time is known, the result uses the bar's
        // current maximum.
        mPlaySeekBar.setSecondaryProgress(mPlaySeekBar.getMax() * percent / 100);
    }

    @Override
    public void playError(int errorType, int error) {
        hideProgressDialog();
        showPlayStatus(false);
        // Duration errors get their own message; every other error type gets the general one.
        Toast.makeText(this, errorType == PlayerErrorConstants.MUSIC_DURATION_ERROR
                ? R.string.palay_error_tip2 : R.string.palay_error_tip, Toast.LENGTH_SHORT).show();
    }

    /* PlayerEngineListener */

    @Override
    public void onPrepare() {
        prepareComplete();
    }

    @Override
    public void onTrackBuffering(int percent) {
        showBufferPercent(percent);
    }

    @Override
    public void onTrackStreamError(int what, int extra) {
        playError(what, extra);
    }

    @Override
    public void onTrackPause() {
        showPlayStatus(false);
    }

    /**
     * The engine has just registered the headset receiver for this song, with itself as the
     * listener; here the buttons are taken over so next and previous move through the playlist.
     */
    @Override
    public boolean onTrackStart() {
        // Replaces the engine as the headset listener, so the buttons drive this playlist rather
        // than the engine alone.
        mHeadSetButtonReceiver.setOnHeadsetListener(new HeadsetListener());
        showPlayStatus(true);
        return true;
    }

    @Override
    public void onTrackStop() {
        showPlayStatus(false);
    }

    @Override
    public void onTrackComplete() {
        // The playlist picks the following song for the current mode, and it is streamed like a
        // manual selection.
        mPlaylist.selectAfterComplete();
        playSelected();
    }

    @Override
    public void onTrackChanged(MusicBean playerTrack) {
        showMusicInfo(playerTrack);
    }

    @Override
    public void onTrackProgress(int seconds) {
        showPlayTime(seconds);
    }

    @Override
    public void onTrackTotalTime(int currDuration) {
        showTotalTime(currDuration);
    }

    /**
     * Headset presses arrive on the receiver's timer thread and are handed to the main thread.
     */
    private class HeadsetListener implements HeadSetButtonReceiver.OnHeadsetListener {
        @Override
        public void playOrPause() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Qualified because an unqualified call here would resolve to this listener's
                    // own playOrPause and call itself again.
                    MusicPlayActivity.this.playOrPause();
                }
            });
        }

        @Override
        public void playNext() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Qualified for the same reason: the inner class has its own playNext.
                    MusicPlayActivity.this.playNext();
                }
            });
        }

        @Override
        public void playPrevious() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The listener has no playPre of its own, so this already reaches the
                    // activity's method.
                    playPre();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving stops the music, as the single-song player does; the buttons go back to the engine.
        NasApplication.getInstance().setPlayerEngineListener(null);
        NasApplication.getInstance().getPlayerEngineInterface().reset();
        // The engine interface is itself a headset listener, so the buttons keep working after
        // this screen is gone.
        mHeadSetButtonReceiver.setOnHeadsetListener(NasApplication.getInstance().getPlayerEngineInterface());
        if (mDiscAnimator != null) {
            mDiscAnimator.cancel();
        }
    }
}
