package com.velvara.nas_phone.sur.playback;

import com.velvara.nas_phone.sur.playcontrol.PlayWindowControl;
import com.mm.Api.Time;
import com.mm.uc.IWindowComponent;

/**
 * Play control of recordings (FilePlayManager plays local files with it): play/pause, speed, one
 * frame, seek, replay after the end, and the player's time, status and end reported to the
 * PlaybackCallback. Player status as PlayWindow.getPlayerStatus: 0 playing, 1 failed, 2 paused,
 * 3 opening, 4 stopped.
 */
public class PlaybackManager extends PlayWindowControl {

    /** setType value of local file playback. */
    public static final int TYPE_FILE = 1;

    private static final int STATUS_PLAYING = 0;
    private static final int STATUS_PAUSED = 2;

    /** Play speeds, slowest first; NORMAL_SPEED is 1x. */
    private static final float[] SPEEDS = {0.125f, 0.25f, 0.5f, 1f, 2f, 4f, 8f};
    private static final String[] SPEED_TEXTS = {"1/8X", "1/4X", "1/2X", "1X", "2X", "4X", "8X"};
    private static final int NORMAL_SPEED = 3;
    /** The toolbar button that flashes while a window plays at another speed than 1x. */
    private static final int SPEED_BUTTON = 2;
    private static final int MAX_WINDOWS = 16;

    private PlaybackCallback mCallback;
    private int mType;
    private final int[] mSpeeds = new int[MAX_WINDOWS];

    public PlaybackManager() {
        super();
        for (int i = 0; i < MAX_WINDOWS; i++) {
            mSpeeds[i] = NORMAL_SPEED;
        }
    }

    public void setCallBack(PlaybackCallback callback) {
        super.setCallBack(callback);
        mCallback = callback;
    }

    @Override
    public void unInit() {
        mCallback = null;
        super.unInit();
    }

    /** What is played back; TYPE_FILE for local files. */
    public void setType(int type) {
        mType = type;
    }

    /** Leaves the fish-eye view of the selected window; isResume also restores a maximised window. */
    public void exitFishMode(boolean isResume) {
        if (mPlayWindow == null) {
            return;
        }
        int index = mPlayWindow.getSelectedWindowIndex();
        mPlayWindow.disableFishEye(index);
        if (mPlayWindow.isStreamPlayed(index)) {
            mPlayWindow.enableEZoom(index);
        }
        if (isResume) {
            mPlayWindow.resumeWindow(index);
        }
        if (mCallback != null) {
            mCallback.notifyFishBtn(false);
        }
    }

    /** Pauses a playing window, resumes a paused one and plays a stopped or failed one again. */
    public void switchPlayOrPaus(int winIndex) {
        if (mPlayWindow == null || mPlayWindow.getCamera(winIndex) == null) {
            return;
        }
        int status = mPlayWindow.getPlayerStatus(winIndex);
        if (status == STATUS_PLAYING) {
            pause(winIndex);
        } else if (status == STATUS_PAUSED) {
            mPlayWindow.resume(winIndex);
            notifyStatus(winIndex);
        } else {
            replay(winIndex);
        }
    }

    public void pause(int winIndex) {
        if (mPlayWindow != null) {
            mPlayWindow.pause(winIndex);
            notifyStatus(winIndex);
        }
    }

    /**
     * One speed step faster or slower (1/8x to 8x). The toolbar shows toolBarText, with the speed
     * after it when that is not 1x.
     */
    public void setSpeed(int winIndex, boolean fast, String toolBarText) {
        if (mPlayWindow == null || !mPlayWindow.isStreamPlayed(winIndex) || winIndex >= MAX_WINDOWS) {
            return;
        }
        int level = Math.max(0, Math.min(SPEEDS.length - 1, mSpeeds[winIndex] + (fast ? 1 : -1)));
        mSpeeds[winIndex] = level;
        mPlayWindow.setPlaySpeed(winIndex, SPEEDS[level]);
        String text = toolBarText == null ? "" : toolBarText;
        mPlayWindow.setToolbarText(winIndex, level == NORMAL_SPEED ? text : text + " " + SPEED_TEXTS[level]);
        markSpeed(winIndex, SPEED_BUTTON, level);
    }

    /**
     * Sets the window's speed mark to speed (a multiple of 1x; 1 = normal, a speed not offered
     * counts as 1x): toolbar button btnIndex flashes unless the speed is 1x.
     */
    public void upDateSpeedIcon(int winIndex, int btnIndex, int speed) {
        int level = NORMAL_SPEED;
        for (int i = 0; i < SPEEDS.length; i++) {
            if (SPEEDS[i] == speed) {
                level = i;
            }
        }
        markSpeed(winIndex, btnIndex, level);
    }

    private void markSpeed(int winIndex, int btnIndex, int level) {
        if (mPlayWindow == null || winIndex < 0 || winIndex >= MAX_WINDOWS) {
            return;
        }
        mSpeeds[winIndex] = level;
        if (level == NORMAL_SPEED) {
            mPlayWindow.stopToolbarBtnFlash(winIndex, btnIndex, IWindowComponent.FlashMode.Normal);
        } else {
            mPlayWindow.startToolbarBtnFlash(winIndex, btnIndex, IWindowComponent.FlashMode.Normal);
        }
    }

    /** Shows the next frame and holds there (the window is paused). */
    public void playOneFrame(int winIndex) {
        if (mPlayWindow != null && mPlayWindow.isStreamPlayed(winIndex)) {
            mPlayWindow.playNextFrame(winIndex);
            notifyStatus(winIndex);
        }
    }

    /**
     * Goes to absSeconds (seconds since 1970). A window that played to its end is opened again
     * first.
     */
    public void seek(int winIndex, long absSeconds) {
        if (mPlayWindow == null || mPlayWindow.getCamera(winIndex) == null) {
            return;
        }
        if (!mPlayWindow.isStreamPlayed(winIndex) && mPlayWindow.play(winIndex) != 1) {
            return;
        }
        mPlayWindow.seek(winIndex, absSeconds);
        notifyStatus(winIndex);
    }

    /** Opens the window's recording again from its start, at 1x. */
    private void replay(int winIndex) {
        setIconMode(WIN_STATES.PROGRESS, winIndex, null);
        markSpeed(winIndex, SPEED_BUTTON, NORMAL_SPEED);
        if (mType == TYPE_FILE) {
            // A local file opens at once; the result arrives through onPlayerResult.
            mPlayWindow.play(winIndex);
        } else {
            mPlayWindow.playAsync(winIndex);
        }
    }

    private void notifyStatus(int winIndex) {
        if (mCallback != null) {
            mCallback.onPlayStatusChanged(winIndex, mPlayWindow.getPlayerStatus(winIndex));
        }
    }

    @Override
    public void onControlClick(int nWinIndex, ControlType curSelControl) {
        switch (curSelControl) {
            case ReplayBtn:
                replay(nWinIndex);
                break;
            case RefreshBtn:
                if (mCallback != null) {
                    mCallback.onReflash(nWinIndex);
                }
                break;
            case OpenBtn:
                if (mCallback != null) {
                    mCallback.onOpenDeviceList(nWinIndex);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayerTime(int nWinIndex, Time playTime) {
        if (mCallback != null) {
            mCallback.onPlayerTime(nWinIndex, playTime);
        }
    }

    @Override
    public void onPlayFinished(int nWinIndex) {
        if (mCallback != null) {
            mCallback.onPlayFinished(nWinIndex);
            notifyStatus(nWinIndex);
        }
    }

    @Override
    public void onBadFile(int nWinIndex) {
        if (mCallback != null) {
            mCallback.onClearTimeBar(nWinIndex);
        }
    }

    @Override
    public void onWindowSelected(int nWindowIndex) {
        if (mCallback != null) {
            mCallback.onWindowSelected(nWindowIndex);
        }
    }
}
