package com.velvara.nas_phone.music.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.Utils;

import java.io.IOException;

/**
 * The app's one audio player (NasApplication.getPlayerEngineInterface()), a MediaPlayer. It plays
 * one track: a local file (type 1) or a NAS path streamed from the current device's HTTP port
 * (type 2). Its PlayerEngineListener hears, on the main thread: onPrepare, onTrackTotalTime (ms),
 * onTrackStart, onTrackProgress (seconds, every second while playing), onTrackPause,
 * onTrackComplete, onTrackStop, onTrackBuffering and onTrackStreamError (PlayerErrorConstants
 * 4001 no track, 4002 no duration, 4003 no device port; else MediaPlayer's what/extra).
 * While a track plays the headset button toggles play/pause; next and previous restart the track.
 */
public class PlayerEngine implements HeadSetButtonReceiver.OnHeadsetListener {
    public static final int TYPE_LOCAL = 1;
    public static final int TYPE_ONLINE = 2;
    private static final long PROGRESS_INTERVAL_MS = 1000;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mPlayer;
    private boolean mPrepared;
    private PlayerEngineListener mListener;
    private HeadSetButtonReceiver mHeadsetReceiver;

    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                if (mListener != null) {
                    mListener.onTrackProgress(mPlayer.getCurrentPosition() / 1000);
                }
                mHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public PlayerEngine(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setListener(PlayerEngineListener listener) {
        mListener = listener;
    }

    private MediaPlayer player() {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mPrepared = true;
                    if (mListener != null) {
                        mListener.onPrepare();
                    }
                    int duration = mp.getDuration();
                    if (duration <= 0) {
                        error(PlayerErrorConstants.MUSIC_DURATION_ERROR, duration);
                        return;
                    }
                    if (mListener != null) {
                        mListener.onTrackTotalTime(duration);
                    }
                    play(0);
                }
            });
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mHandler.removeCallbacks(mProgressTask);
                    if (mListener != null) {
                        mListener.onTrackComplete();
                    }
                }
            });
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mPrepared = false;
                    error(what, extra);
                    return true;
                }
            });
            mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    if (mListener != null) {
                        mListener.onTrackBuffering(percent);
                    }
                }
            });
        }
        return mPlayer;
    }

    private void error(int what, int extra) {
        LogUtil.d(PlayerEngine.class, "error what:" + what + " extra:" + extra);
        mHandler.removeCallbacks(mProgressTask);
        if (mListener != null) {
            mListener.onTrackStreamError(what, extra);
        }
    }

    /**
     * Loads a track and starts it once it is ready: path is a local file (type 1) or a NAS path
     * (type 2), fetched from http://{device}:{port}/{path}.
     */
    public void buildByPath(String path, int type) {
        reset();
        if (path == null || path.isEmpty()) {
            error(PlayerErrorConstants.MUSIC_NULL_ERROR, 0);
            return;
        }
        String source = path;
        if (type != TYPE_LOCAL) {
            if (LoginManager.getInstance().getP2PPort() <= 0) {
                error(PlayerErrorConstants.MUSIC_PLAY_PORT_ERROR, 0);
                return;
            }
            source = Uri.encode(Utils.getPrePath() + (path.startsWith("/") ? path.substring(1) : path), "-![.:/,%?&=]");
        }
        LogUtil.d(PlayerEngine.class, "buildByPath " + source);
        try {
            player().setDataSource(source);
            mPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            LogUtil.e(PlayerEngine.class, "buildByPath " + source + ": " + e);
            mPlayer.reset();
            error(PlayerErrorConstants.MUSIC_NULL_ERROR, 0);
        }
    }

    /**
     * Starts or resumes the loaded track (index: the track in the list; there is only one).
     */
    public void play(int index) {
        if (!mPrepared || mPlayer.isPlaying()) {
            return;
        }
        mPlayer.start();
        registerHeadset();
        if (mListener != null) {
            mListener.onTrackStart();
        }
        mHandler.removeCallbacks(mProgressTask);
        mHandler.post(mProgressTask);
    }

    public void pause() {
        if (isPlaying()) {
            mPlayer.pause();
            mHandler.removeCallbacks(mProgressTask);
            if (mListener != null) {
                mListener.onTrackPause();
            }
        }
    }

    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    /** Jumps to a position in ms. */
    public void seekTo(int msec) {
        if (mPrepared) {
            mPlayer.seekTo(msec);
        }
    }

    /** Ends playback and unloads the track; the listener hears onTrackStop. */
    public void stop() {
        reset();
        if (mListener != null) {
            mListener.onTrackStop();
        }
    }

    /** Unloads the track without telling the listener; safe from any thread. */
    public void reset() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    reset();
                }
            });
            return;
        }
        mHandler.removeCallbacks(mProgressTask);
        mPrepared = false;
        if (mPlayer != null) {
            mPlayer.reset();
        }
        if (mHeadsetReceiver != null) {
            mHeadsetReceiver.unregisterHeadsetReceiver();
            mHeadsetReceiver = null;
        }
    }

    private void registerHeadset() {
        if (mHeadsetReceiver == null) {
            mHeadsetReceiver = new HeadSetButtonReceiver(mContext);
            mHeadsetReceiver.setOnHeadsetListener(this);
        }
    }

    // Headset presses are counted on a timer thread; they act on the main thread.
    @Override
    public void playOrPause() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isPlaying()) {
                    pause();
                } else {
                    play(0);
                }
            }
        });
    }

    @Override
    public void playNext() {
        restart();
    }

    @Override
    public void playPrevious() {
        restart();
    }

    private void restart() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                seekTo(0);
                play(0);
            }
        });
    }
}
