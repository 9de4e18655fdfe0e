// Stand-in for the vendor video renderer (com.mm.uc.PlayWindow), used in layouts as
// com.mm.uc.PlayWindow: a ViewGroup of CellWindow cells shown a page at a time. It decodes and
// draws no video. Playing a live camera logs in to its device through the SDK stand-in and asks
// the device (LogicDeviceManager.getCameraState) whether that channel is there and connected;
// playing a FileCamera reads the times the stand-in recorder wrote and counts the play time up.
// Either way it raises the listener calls a renderer raises. Snapshots are placeholder JPEGs and
// recordings are header-only files (see FileCamera).
package com.mm.uc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.company.NetSDK.INetSDK;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.FileCamera;
import com.mm.Api.LoginParam;
import com.mm.Api.Time;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.Component.NameSolution.DeviceLoginInfo;
import com.mm.Component.NameSolution.INameSolution;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PlayWindow extends ViewGroup {

    private static final String TAG = "PlayWindow";

    /** Door-station layout; the stand-in lays every cell out alike. */
    public static boolean isDoorMode = false;

    /** getPlayerStatus values. */
    private static final int STATUS_PLAYING = 0;
    private static final int STATUS_FAILED = 1;
    private static final int STATUS_PAUSED = 2;
    private static final int STATUS_OPENING = 3;
    private static final int STATUS_STOPPED = 4;

    /** Player result codes besides 1 (opened): the app shows these as "connect failed". */
    private static final int ERR_CHANNEL = -2147483540;
    private static final int ERR_FILE = -1;

    private static final long TICK_MS = 200;
    private static final long FRAME_MS = 40;
    private static final float MAX_SCALE = 8f;

    /** What one window holds and does. */
    private static class Win {
        Camera camera;
        Camera brother;
        int brotherIndex;
        boolean onBrother;
        volatile int status = STATUS_STOPPED;
        /** Raised by every open and stop, so a late result or tick of an older open is dropped. */
        volatile int openId;
        int tickId;
        String recordPath;
        long recordStart;
        final Map<String, Object> flags = new HashMap<>();
        boolean eZoom;
        boolean ptz;
        float scale = 1f;
        long[] fileTimes;
        long positionMs;
        float speed = 1f;

        Camera current() {
            return onBrother ? brother : camera;
        }
    }

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private IWindowListener mWindowListener;
    private IPlayerEventListener mPlayerListener;
    private WindowPolicy mPolicy = new WindowPolicy();
    private CellWindow[] mCells = new CellWindow[0];
    private Win[] mWins = new Win[0];
    /** Window index shown at each cell position; a swap exchanges two entries. */
    private int[] mPosToWin = new int[0];
    private int mSplit = 1;
    /** The window that fills the view, or -1. */
    private int mMaxWin = -1;
    private int mPage;
    private int mSelected;
    private boolean mFreeze;
    private boolean mCellMove = true;

    private GestureDetector mGestures;
    private ScaleGestureDetector mScaleGestures;
    private int mMoving = -1;
    private int mSwapTarget = -1;
    private float mDownX;
    private float mDownY;
    private IWindowListener.Direction mSlipping;
    private int mTranslating = -1;
    private int mLongPressWin = -1;
    private IWindowListener.Direction mLongPressDir;
    private int mScaleWin = -1;
    private float mScaleTotal;
    private boolean mChildrenCancelled;

    public PlayWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(Color.BLACK);
        mGestures = new GestureDetector(context, new Gestures());
        mScaleGestures = new ScaleGestureDetector(context, new ScaleGestures());
    }

    /** maxWindow cells, split of them a page; the third value (a display mode) is not used. */
    public void init(int maxWindow, int split, int mode) {
        removeAllViews();
        int max = Math.max(1, maxWindow);
        mCells = new CellWindow[max];
        mWins = new Win[max];
        mPosToWin = new int[max];
        for (int i = 0; i < max; i++) {
            mWins[i] = new Win();
            mPosToWin[i] = i;
            mCells[i] = new CellWindow(getContext(), this, i);
            addView(mCells[i]);
        }
        mSplit = Math.max(1, Math.min(split, max));
        mMaxWin = -1;
        mPage = 0;
        mSelected = 0;
        applyPage();
    }

    public void setWindowListener(IWindowListener listener) {
        mWindowListener = listener;
    }

    public void setPlayerEventListener(IPlayerEventListener listener) {
        mPlayerListener = listener;
    }

    public void setWindowPolicy(WindowPolicy policy) {
        mPolicy = policy;
    }

    /** The stand-in has one control layout for every mode. */
    public void setUIControlMode(int mode, int value) {
    }

    /** Frozen: no paging, and a double tap does not maximise or restore. */
    public void setFreezeMode(boolean freeze) {
        mFreeze = freeze;
    }

    /** Whether a long press may drag a window (to swap it, or onto the app's delete area). */
    public void setCellMoveFlag(boolean move) {
        mCellMove = move;
    }

    // ---- cameras ----

    public void addCamera(int winIndex, Camera camera) {
        Win w = win(winIndex);
        if (w != null) {
            w.camera = camera;
            w.onBrother = false;
        }
    }

    /** A second player of the window (instant playback); its events carry brotherIndex + window. */
    public void addBrotherCamera(int winIndex, int brotherIndex, Camera camera) {
        Win w = win(winIndex);
        if (w != null) {
            w.brother = camera;
            w.brotherIndex = brotherIndex;
        }
    }

    /** toLive true: the window shows its own camera again; false: its brother camera. */
    public void switchPlayer(int winIndex, boolean toLive) {
        Win w = win(winIndex);
        if (w != null && w.onBrother == toLive) {
            stop(winIndex);
            w.onBrother = !toLive && w.brother != null;
        }
    }

    /** The camera the window plays now (the brother camera while that is switched in). */
    public Camera getCamera(int winIndex) {
        Win w = win(winIndex);
        return w == null ? null : w.current();
    }

    public Map<Integer, Camera> getAllCameras() {
        Map<Integer, Camera> cameras = new HashMap<>();
        for (int i = 0; i < mWins.length; i++) {
            if (mWins[i].camera != null) {
                cameras.put(i, mWins[i].camera);
            }
        }
        return cameras;
    }

    public boolean isCameraExist(int winIndex) {
        Win w = win(winIndex);
        return w != null && w.camera != null;
    }

    public void removeCamera(int winIndex) {
        Win w = win(winIndex);
        if (w != null) {
            stop(winIndex);
            w.camera = null;
            w.brother = null;
            w.onBrother = false;
            setIdentity(winIndex);
        }
    }

    public void clearCameras() {
        for (int i = 0; i < mWins.length; i++) {
            removeCamera(i);
        }
    }

    // ---- playing ----

    /** Opens the window's camera on the calling thread; 1 when it plays, else the error code. */
    public int play(int winIndex) {
        int id = beginOpen(winIndex);
        return id < 0 ? ERR_CHANNEL : open(winIndex, id);
    }

    public void playAsync(final int winIndex) {
        final int id = beginOpen(winIndex);
        if (id >= 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    open(winIndex, id);
                }
            }, "PlayWindow-open-" + winIndex).start();
        }
    }

    public void playCurPageAsync() {
        for (int win : pageWindows()) {
            if (getCamera(win) != null) {
                playAsync(win);
            }
        }
    }

    /** Ends the window's stream (and its recording); the camera stays. */
    public void stop(int winIndex) {
        Win w = win(winIndex);
        if (w == null) {
            return;
        }
        w.openId++;
        stopRecord(winIndex);
        w.status = STATUS_STOPPED;
    }

    public void stopAsync(int winIndex) {
        stop(winIndex);
    }

    public void stopCurPageAsync() {
        for (int win : pageWindows()) {
            stop(win);
        }
    }

    /** 0 playing, 1 failed, 2 paused, 3 opening, 4 stopped. */
    public int getPlayerStatus(int winIndex) {
        Win w = win(winIndex);
        return w == null ? STATUS_STOPPED : w.status;
    }

    public boolean isStreamPlayed(int winIndex) {
        int status = getPlayerStatus(winIndex);
        return status == STATUS_PLAYING || status == STATUS_PAUSED;
    }

    /** File playback: holds the play time. */
    public void pause(int winIndex) {
        Win w = win(winIndex);
        if (w != null && w.fileTimes != null && w.status == STATUS_PLAYING) {
            w.status = STATUS_PAUSED;
        }
    }

    /** File playback: counts the play time on from where it was held. */
    public void resume(int winIndex) {
        Win w = win(winIndex);
        if (w != null && w.fileTimes != null && w.status == STATUS_PAUSED) {
            w.status = STATUS_PLAYING;
            scheduleTick(winIndex);
        }
    }

    /** File playback: speed 1 is real time, 2 twice as fast, 0.5 half. */
    public void setPlaySpeed(int winIndex, float speed) {
        Win w = win(winIndex);
        if (w != null && speed > 0) {
            w.speed = speed;
        }
    }

    /** File playback: holds the play time one frame further on. */
    public void playNextFrame(int winIndex) {
        Win w = win(winIndex);
        if (w != null && w.fileTimes != null && isStreamPlayed(winIndex)) {
            w.status = STATUS_PAUSED;
            moveTo(winIndex, w.positionMs + FRAME_MS);
        }
    }

    /** File playback: goes to absSeconds (seconds since 1970, within the file's times). */
    public boolean seek(int winIndex, long absSeconds) {
        Win w = win(winIndex);
        if (w == null || w.fileTimes == null || !isStreamPlayed(winIndex)) {
            return false;
        }
        moveTo(winIndex, (absSeconds - w.fileTimes[0]) * 1000L);
        return true;
    }

    private int beginOpen(final int winIndex) {
        Win w = win(winIndex);
        if (w == null || w.current() == null) {
            return -1;
        }
        stop(winIndex);
        w.status = STATUS_OPENING;
        final int id = w.openId;
        final int event = eventIndex(winIndex);
        onMain(new Runnable() {
            @Override
            public void run() {
                if (mWins[winIndex].openId == id && mPlayerListener != null) {
                    mPlayerListener.onStreamStartRequest(event);
                }
            }
        });
        return id;
    }

    private int open(int winIndex, int id) {
        Camera camera = mWins[winIndex].current();
        int code;
        long[] fileTimes = null;
        if (camera instanceof FileCamera) {
            fileTimes = ((FileCamera) camera).readFileTimes();
            code = fileTimes != null ? 1 : ERR_FILE;
        } else if (camera instanceof DirectBaseCamera) {
            code = queryChannel(winIndex, id, (DirectBaseCamera) camera);
        } else {
            code = ERR_CHANNEL;
        }
        finishOpen(winIndex, id, code, fileTimes);
        return code;
    }

    /** 1 when the camera's device answers that its channel is there and connected, else an error. */
    private int queryChannel(final int winIndex, final int id, DirectBaseCamera camera) {
        LoginParam param = camera.loginParam;
        DeviceLoginInfo info = new DeviceLoginInfo();
        info.deviceID = param.deviceID;
        info.user = param.user;
        info.passWord = param.passWord;
        info.LoginDeviceType = param.loginType;
        info.deviceSequence = param.deviceSequence;
        info.p2pServer = param.p2pServer;
        info.domain = param.domain;
        LoginHandle handle = INameSolution.instance().GetDeviceHandle(info, new char[256]);
        long login = handle == null ? 0 : handle.handle;
        int loginError = handle == null || handle.errorCode == 0 ? ERR_CHANNEL : handle.errorCode;
        final int loginCode = login != 0 ? 0 : loginError;
        final int event = eventIndex(winIndex);
        onMain(new Runnable() {
            @Override
            public void run() {
                if (mWins[winIndex].openId == id && mPlayerListener != null) {
                    mPlayerListener.onLoginResult(event, loginCode);
                }
            }
        });
        if (login == 0) {
            return loginError;
        }
        try {
            JSONObject request = new JSONObject().put("method", "LogicDeviceManager.getCameraState")
                    .put("params", new JSONObject().put("uniqueChannels", new JSONArray().put(camera.channel)));
            byte[] reply = new byte[10240];
            // Instead of opening a stream, one RPC asks the device whether the channel is
            // connected. A result of 1 therefore means only that the device reports it as
            // "Connected"; no video data ever follows, unlike a real renderer's open.
            if (!INetSDK.TransmitInfoForWeb(login, request.toString().getBytes(StandardCharsets.UTF_8), reply, 5000)) {
                return INetSDK.GetLastError();
            }
            int end = 0;
            while (end < reply.length && reply[end] != 0) {
                end++;
            }
            JSONObject params = new JSONObject(new String(reply, 0, end, StandardCharsets.UTF_8)).optJSONObject("params");
            JSONArray states = params == null ? null : params.optJSONArray("states");
            for (int i = 0; states != null && i < states.length(); i++) {
                JSONObject state = states.getJSONObject(i);
                if (state.optInt("channel", -1) == camera.channel) {
                    return "Connected".equals(state.optString("connectionState")) ? 1 : ERR_CHANNEL;
                }
            }
            return ERR_CHANNEL;
        } catch (JSONException e) {
            Log.w(TAG, "camera state reply", e);
            return ERR_CHANNEL;
        } finally {
            LoginManager.instance().release(param.deviceID);
        }
    }

    private void finishOpen(final int winIndex, final int id, final int code, final long[] fileTimes) {
        onMain(new Runnable() {
            @Override
            public void run() {
                Win w = mWins[winIndex];
                if (w.openId != id) {
                    return;
                }
                int event = eventIndex(winIndex);
                w.status = code == 1 ? STATUS_PLAYING : STATUS_FAILED;
                w.fileTimes = fileTimes;
                w.positionMs = 0;
                w.speed = 1f;
                IPlayerEventListener listener = mPlayerListener;
                if (listener == null) {
                    return;
                }
                if (code != 1 && w.current() instanceof FileCamera) {
                    listener.onBadFile(event);
                }
                listener.onPlayerResult(event, code, 0);
                if (code == 1) {
                    listener.onStreamPlayed(event);
                    if (fileTimes != null) {
                        listener.onFileTime(event, new Time(fileTimes[0]), new Time(fileTimes[1]));
                        scheduleTick(winIndex);
                    }
                }
            }
        });
    }

    /** Counts a playing file's time up every TICK_MS, and reports its end. */
    private void scheduleTick(final int winIndex) {
        final Win w = mWins[winIndex];
        final int id = w.openId;
        final int tick = ++w.tickId;
        mMain.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (w.openId != id || w.tickId != tick || w.status != STATUS_PLAYING) {
                    return;
                }
                // The play position is moved on by a timer rather than by decoded frames. At speed
                // 2, for example, each 200 ms tick adds 400 ms, and at speed 0.5 it adds 100 ms.
                if (moveTo(winIndex, w.positionMs + (long) (TICK_MS * w.speed))) {
                    mMain.postDelayed(this, TICK_MS);
                }
            }
        }, TICK_MS);
    }

    /** Sets a file's play position and reports it; at the end the file stops. false at the end. */
    private boolean moveTo(int winIndex, long positionMs) {
        Win w = mWins[winIndex];
        long length = (w.fileTimes[1] - w.fileTimes[0]) * 1000L;
        w.positionMs = Math.max(0, Math.min(positionMs, length));
        int event = eventIndex(winIndex);
        if (mPlayerListener != null) {
            mPlayerListener.onPlayerTime(event, new Time(w.fileTimes[0] + w.positionMs / 1000L));
        }
        if (w.positionMs < length) {
            return true;
        }
        w.status = STATUS_STOPPED;
        if (mPlayerListener != null) {
            mPlayerListener.onPlayFinished(event);
        }
        return false;
    }

    // ---- snapshot, recording, audio ----

    /** Writes a placeholder JPEG of a playing window at path; 1 when written, else 0. */
    public int snapShot(int winIndex, String path) {
        if (!isStreamPlayed(winIndex)) {
            return 0;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // The snapshot is always a blank 352x288 dark-grey picture rather than the window's
        // current picture, which a real renderer would capture.
        Bitmap picture = Bitmap.createBitmap(352, 288, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(24, 24, 24));
        try (FileOutputStream out = new FileOutputStream(file)) {
            return picture.compress(Bitmap.CompressFormat.JPEG, 80, out) ? 1 : 0;
        } catch (IOException e) {
            Log.w(TAG, "snapshot " + path, e);
            return 0;
        } finally {
            picture.recycle();
        }
    }

    /** Starts recording a playing window into path; 1 when started, else 0 (no space, not playing). */
    public int startRecordEx(int winIndex, String path, int type, long spaceLeft) {
        Win w = win(winIndex);
        if (w == null || !isStreamPlayed(winIndex) || w.recordPath != null || spaceLeft <= 0) {
            return 0;
        }
        long now = System.currentTimeMillis() / 1000L;
        if (!FileCamera.writeFileTimes(path, now, now)) {
            return 0;
        }
        w.recordPath = path;
        w.recordStart = now;
        mCells[winIndex].setRecordBarVisible(true);
        return 1;
    }

    /** Ends a recording: the file gets its end time, and onRecordStop(window, 0) follows. */
    public void stopRecord(final int winIndex) {
        Win w = win(winIndex);
        if (w == null || w.recordPath == null) {
            return;
        }
        FileCamera.writeFileTimes(w.recordPath, w.recordStart, System.currentTimeMillis() / 1000L);
        w.recordPath = null;
        final int event = eventIndex(winIndex);
        onMain(new Runnable() {
            @Override
            public void run() {
                mCells[winIndex].setRecordBarVisible(false);
                if (mPlayerListener != null) {
                    mPlayerListener.onRecordStop(event, 0);
                }
            }
        });
    }

    public boolean isRecording(int winIndex) {
        Win w = win(winIndex);
        return w != null && w.recordPath != null;
    }

    /** Shows the record mark again on a window that records (after a layout change). */
    public void reLoadReocordResource(int winIndex) {
        if (win(winIndex) != null) {
            mCells[winIndex].setRecordBarVisible(isRecording(winIndex));
        }
    }

    public void hideAllRecordbar() {
        for (CellWindow cell : mCells) {
            cell.setRecordBarVisible(false);
        }
    }

    /** The stand-in decodes no sound. */
    public void playAudio(int winIndex) {
    }

    public void stopAudio(int winIndex) {
    }

    public void closeAllAudio() {
    }

    // ---- cells, split and pages ----

    public IWindowComponent getWindow(int winIndex) {
        return win(winIndex) == null ? null : mCells[winIndex];
    }

    public void setToolbarText(int winIndex, String text) {
        if (win(winIndex) != null) {
            mCells[winIndex].setToolbarText(text);
        }
    }

    public void cleanToolbarText(int winIndex) {
        setToolbarText(winIndex, "");
    }

    /** The stand-in's toolbar shows no bit rate. */
    public void hideToolbarBitRateText(int winIndex) {
    }

    public void startToolbarBtnFlash(int winIndex, int btnIndex, IWindowComponent.FlashMode mode) {
        if (win(winIndex) != null) {
            mCells[winIndex].setToolbarBtnFlash(btnIndex, true);
        }
    }

    public void stopToolbarBtnFlash(int winIndex, int btnIndex, IWindowComponent.FlashMode mode) {
        if (win(winIndex) != null) {
            mCells[winIndex].setToolbarBtnFlash(btnIndex, false);
        }
    }

    public void showPlayRander(int winIndex) {
        if (win(winIndex) != null) {
            mCells[winIndex].mRender.setVisibility(VISIBLE);
        }
    }

    public void hidePlayRander(int winIndex) {
        if (win(winIndex) != null) {
            mCells[winIndex].mRender.setVisibility(GONE);
        }
    }

    public void addFlag(int winIndex, String key, Object value) {
        Win w = win(winIndex);
        if (w != null) {
            w.flags.put(key, value);
        }
    }

    public Object getFlag(int winIndex, String key) {
        Win w = win(winIndex);
        return w == null ? null : w.flags.get(key);
    }

    /** Selects a window without reporting it. */
    public void setCellSelected(int winIndex) {
        if (win(winIndex) != null) {
            mSelected = winIndex;
            applyPage();
        }
    }

    public int getSelectedWindowIndex() {
        return mSelected;
    }

    /** The window shown at a cell position, or -1. */
    public int getWinIndex(int position) {
        return position >= 0 && position < mPosToWin.length ? mPosToWin[position] : -1;
    }

    /** Cells on a page: the split, or 1 while a window is maximised. */
    public int getSplitNumber() {
        return mMaxWin >= 0 ? 1 : mSplit;
    }

    public int getPageCellNumber() {
        return getSplitNumber();
    }

    public int getPageCount() {
        int cells = getPageCellNumber();
        return (mCells.length + cells - 1) / cells;
    }

    public int getCurrentPage() {
        return mPage;
    }

    public void setSplitMode(int split) {
        int preCells = getPageCellNumber();
        int prePage = mPage;
        mMaxWin = -1;
        mSplit = Math.max(1, Math.min(split, mCells.length));
        mPage = positionOf(mSelected) / mSplit;
        applyPage();
        if (mWindowListener != null) {
            mWindowListener.onSplitNumber(mSplit, mPage, preCells, prePage);
        }
    }

    public void maximizeWindow(int winIndex) {
        if (win(winIndex) == null) {
            return;
        }
        int preCells = getPageCellNumber();
        int prePage = mPage;
        mMaxWin = winIndex;
        mPage = positionOf(winIndex);
        select(winIndex);
        if (mWindowListener != null) {
            mWindowListener.onMaximineWindowSize(winIndex, prePage, preCells);
            mWindowListener.onPageChange(mPage, prePage, getPageCount());
        }
    }

    public void resumeWindow(int winIndex) {
        if (win(winIndex) == null) {
            return;
        }
        boolean wasMax = mMaxWin >= 0;
        int prePage = mPage;
        mMaxWin = -1;
        mPage = positionOf(winIndex) / mSplit;
        select(winIndex);
        if (wasMax && mWindowListener != null) {
            mWindowListener.onResumeWindowSize(winIndex, mPage, mSplit);
            mWindowListener.onPageChange(mPage, prePage, getPageCount());
        }
    }

    // ---- zoom and PTZ ----

    public void enableEZoom(int winIndex) {
        Win w = win(winIndex);
        if (w != null) {
            w.eZoom = true;
        }
    }

    public void disableEZoom(int winIndex) {
        Win w = win(winIndex);
        if (w != null) {
            w.eZoom = false;
        }
    }

    /** While PTZ is on, swipes and pinches on the window are reported as PTZ gestures. */
    public void enablePTZ(int winIndex) {
        Win w = win(winIndex);
        if (w != null) {
            w.ptz = true;
        }
    }

    public void disablePTZ(int winIndex) {
        Win w = win(winIndex);
        if (w != null) {
            w.ptz = false;
        }
    }

    /** The stand-in has no fish-eye view. */
    public void disableFishEye(int winIndex) {
    }

    /** The renderer marks the PTZ direction on the window; the stand-in draws no mark. */
    public void notifyPTZEvent(int winIndex, IWindowListener.Direction direction) {
    }

    public float getScale(int winIndex) {
        Win w = win(winIndex);
        return w == null ? 1f : w.scale;
    }

    /** Undoes the electronic zoom of a window. */
    public void setIdentity(int winIndex) {
        Win w = win(winIndex);
        if (w != null) {
            w.scale = 1f;
            View render = mCells[winIndex].mRender;
            render.setScaleX(1f);
            render.setScaleY(1f);
            render.setTranslationX(0);
            render.setTranslationY(0);
        }
    }

    /** Ends a window drag in progress. */
    public void resetDrag() {
        if (mMoving >= 0) {
            mCells[mMoving].setTranslationX(0);
            mCells[mMoving].setTranslationY(0);
            mCells[mMoving].setTranslationZ(0);
            mMoving = -1;
        }
        markSwapTarget(-1);
    }

    // ---- package: from the cells ----

    void onControlClick(int winIndex, IWindowListener.ControlType type) {
        if (mWindowListener != null) {
            mWindowListener.onControlClick(winIndex, type);
        }
    }

    void onCellSizeChanged(CellWindow cell, boolean created) {
        if (mWindowListener != null) {
            if (created) {
                mWindowListener.onSurfaceCreated(cell, cell.mWinIndex);
            } else {
                mWindowListener.onSurfaceChanged(cell, cell.mWinIndex);
            }
        }
    }

    // ---- layout ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? width * 3 / 4 : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int cells = getPageCellNumber();
        int cols = columns(cells);
        int rows = (cells + cols - 1) / cols;
        for (CellWindow cell : mCells) {
            if (cell.getVisibility() != GONE) {
                cell.measure(MeasureSpec.makeMeasureSpec(width / cols, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height / rows, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cells = getPageCellNumber();
        int cols = columns(cells);
        for (int pos = 0; pos < mPosToWin.length; pos++) {
            CellWindow cell = mCells[mPosToWin[pos]];
            if (cell.getVisibility() != GONE) {
                int k = pos - mPage * cells;
                int left = (k % cols) * cell.getMeasuredWidth();
                int top = (k / cols) * cell.getMeasuredHeight();
                cell.layout(left, top, left + cell.getMeasuredWidth(), top + cell.getMeasuredHeight());
            }
        }
    }

    private static int columns(int cells) {
        return (int) Math.ceil(Math.sqrt(cells));
    }

    /** Shows the cells of the current page and marks the selected one. */
    private void applyPage() {
        int cells = getPageCellNumber();
        for (int pos = 0; pos < mPosToWin.length; pos++) {
            CellWindow cell = mCells[mPosToWin[pos]];
            cell.setVisibility(pos / cells == mPage ? VISIBLE : GONE);
            cell.setSelectedFrame(mPosToWin[pos] == mSelected);
        }
        requestLayout();
    }

    private void select(int winIndex) {
        int old = mSelected;
        mSelected = winIndex;
        applyPage();
        if (mWindowListener != null) {
            if (old != winIndex) {
                mWindowListener.onWindowUnSelected(old);
            }
            mWindowListener.onWindowSelected(winIndex);
            mWindowListener.onSelectWinIndexChange(winIndex, old);
        }
    }

    private void turnPage(int delta) {
        int newPage = mPage + delta;
        if (newPage < 0 || newPage >= getPageCount()) {
            if (mWindowListener != null) {
                mWindowListener.onNoMorePage(delta < 0);
            }
            return;
        }
        int prePage = mPage;
        mPage = newPage;
        if (mMaxWin >= 0) {
            mMaxWin = mPosToWin[newPage];
        }
        applyPage();
        if (mWindowListener != null) {
            mWindowListener.onPageChange(newPage, prePage, getPageCount());
        }
        select(mPosToWin[newPage * getPageCellNumber()]);
    }

    // ---- touch ----

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mScaleGestures.onTouchEvent(ev);
        mGestures.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mChildrenCancelled = false;
        } else if (action == MotionEvent.ACTION_MOVE && mMoving >= 0) {
            moveWindow(ev);
        }
        boolean gesture = mMoving >= 0 || mSlipping != null || mTranslating >= 0 || mScaleWin >= 0;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            endTouch(ev);
        }
        if (!gesture) {
            super.dispatchTouchEvent(ev);
        } else if (!mChildrenCancelled) {
            // The cells' controls lose the touch once it became a gesture of the whole window.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            mChildrenCancelled = true;
        }
        return true;
    }

    private void endTouch(MotionEvent ev) {
        if (mMoving >= 0) {
            dropWindow(ev);
        }
        if (mSlipping != null) {
            IWindowListener.Direction direction = mSlipping;
            mSlipping = null;
            if (mWindowListener != null) {
                mWindowListener.onSlippingEnd(direction);
            }
        }
        if (mTranslating >= 0) {
            int win = mTranslating;
            mTranslating = -1;
            if (mWindowListener != null) {
                mWindowListener.onTranslateEnd(win);
            }
        }
        if (mLongPressWin >= 0) {
            int win = mLongPressWin;
            mLongPressWin = -1;
            if (mWindowListener != null) {
                mWindowListener.onWindowLongPressEnd(win, mLongPressDir);
            }
        }
    }

    private void moveWindow(MotionEvent ev) {
        CellWindow cell = mCells[mMoving];
        cell.setTranslationX(ev.getX() - mDownX);
        cell.setTranslationY(ev.getY() - mDownY);
        int target = windowAt(ev.getX(), ev.getY(), mMoving);
        markSwapTarget(mPolicy != null && mPolicy.isShowSwapWindowColor() ? target : -1);
        if (mWindowListener != null) {
            mWindowListener.onMovingWindow(mMoving, ev.getRawX(), ev.getRawY());
        }
    }

    private void dropWindow(MotionEvent ev) {
        int win = mMoving;
        int target = windowAt(ev.getX(), ev.getY(), win);
        resetDrag();
        boolean taken = mWindowListener != null && mWindowListener.onMoveWindowEnd(win, ev.getRawX(), ev.getRawY());
        if (!taken && target >= 0) {
            int from = positionOf(win);
            int to = positionOf(target);
            mPosToWin[from] = target;
            mPosToWin[to] = win;
            applyPage();
            if (mWindowListener != null) {
                mWindowListener.onSwapCell(win, target);
            }
        }
    }

    private void markSwapTarget(int target) {
        if (mSwapTarget >= 0 && mSwapTarget < mCells.length) {
            mCells[mSwapTarget].setSwapTarget(false);
        }
        mSwapTarget = target;
        if (target >= 0) {
            mCells[target].setSwapTarget(true);
        }
    }

    /** The window of the current page under (x, y), other than except, or -1. */
    private int windowAt(float x, float y, int except) {
        for (int win : pageWindows()) {
            CellWindow cell = mCells[win];
            if (win != except && x >= cell.getLeft() && x < cell.getRight() && y >= cell.getTop() && y < cell.getBottom()) {
                return win;
            }
        }
        return -1;
    }

    private static IWindowListener.Direction direction(float dx, float dy) {
        int sector = (int) Math.round(Math.toDegrees(Math.atan2(-dy, dx)) / 45.0);
        switch ((sector + 8) % 8) {
            case 0:
                return IWindowListener.Direction.Right;
            case 1:
                return IWindowListener.Direction.Right_up;
            case 2:
                return IWindowListener.Direction.Up;
            case 3:
                return IWindowListener.Direction.Left_up;
            case 4:
                return IWindowListener.Direction.Left;
            case 5:
                return IWindowListener.Direction.Left_down;
            case 6:
                return IWindowListener.Direction.Down;
            default:
                return IWindowListener.Direction.Right_down;
        }
    }

    private class Gestures extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            int win = windowAt(e.getX(), e.getY(), -1);
            if (win >= 0) {
                select(win);
            }
            return win >= 0;
        }

        /** nType 1 when the window goes back to the split, 0 when it is to fill the view. */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            int win = windowAt(e.getX(), e.getY(), -1);
            if (win < 0) {
                return false;
            }
            int type = mMaxWin >= 0 ? 1 : 0;
            boolean handled = mWindowListener != null && mWindowListener.onWindowDBClick(win, type);
            if (!handled && !mFreeze) {
                if (type == 1) {
                    resumeWindow(win);
                } else if (mSplit > 1) {
                    maximizeWindow(win);
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            int win = windowAt(e.getX(), e.getY(), -1);
            if (win < 0 || mScaleWin >= 0) {
                return;
            }
            CellWindow cell = mCells[win];
            IWindowListener.Direction dir = direction(e.getX() - (cell.getLeft() + cell.getRight()) / 2f,
                    e.getY() - (cell.getTop() + cell.getBottom()) / 2f);
            if (mWindowListener != null && mWindowListener.onWindowLongPressBegin(win, dir)) {
                mLongPressWin = win;
                mLongPressDir = dir;
            } else if (mCellMove && !mFreeze) {
                mMoving = win;
                mDownX = e.getX();
                mDownY = e.getY();
                cell.setTranslationZ(8);
                if (mWindowListener != null) {
                    mWindowListener.onMoveWindowBegin(win);
                }
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e1 == null || mMoving >= 0 || mScaleWin >= 0 || mLongPressWin >= 0) {
                return false;
            }
            int win = windowAt(e1.getX(), e1.getY(), -1);
            Win w = win(win);
            if (w == null) {
                return false;
            }
            if (w.ptz) {
                if (mSlipping == null) {
                    mSlipping = direction(e2.getX() - e1.getX(), e2.getY() - e1.getY());
                    if (mWindowListener != null) {
                        mWindowListener.onSlippingBegin(mSlipping);
                    }
                }
                return true;
            }
            if (w.eZoom && w.scale > 1f) {
                if (mTranslating < 0 && (mWindowListener == null || mWindowListener.onTranslateBegin(win))) {
                    mTranslating = win;
                }
                if (mTranslating == win) {
                    View render = mCells[win].mRender;
                    render.setTranslationX(render.getTranslationX() - distanceX);
                    render.setTranslationY(render.getTranslationY() - distanceY);
                    if (mWindowListener != null) {
                        mWindowListener.onTranslate(win, -distanceX, -distanceY);
                    }
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (mMoving >= 0 || mSlipping != null || mTranslating >= 0 || mScaleWin >= 0 || mFreeze
                    || Math.abs(velocityX) <= Math.abs(velocityY)) {
                return false;
            }
            turnPage(velocityX < 0 ? 1 : -1);
            return true;
        }
    }

    private class ScaleGestures extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            int win = windowAt(detector.getFocusX(), detector.getFocusY(), -1);
            Win w = win(win);
            if (w == null || (!w.ptz && !w.eZoom) || mMoving >= 0) {
                return false;
            }
            mScaleWin = win;
            mScaleTotal = 1f;
            if (mWindowListener != null) {
                if (w.ptz) {
                    mWindowListener.onPTZZoomBegin(win);
                } else {
                    mWindowListener.onEZoomBegin(win);
                }
            }
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            Win w = mWins[mScaleWin];
            mScaleTotal *= detector.getScaleFactor();
            if (w.ptz) {
                if (mWindowListener != null) {
                    mWindowListener.onPTZZooming(mScaleWin, mScaleTotal);
                }
            } else {
                w.scale = Math.max(1f, Math.min(MAX_SCALE, w.scale * detector.getScaleFactor()));
                View render = mCells[mScaleWin].mRender;
                render.setScaleX(w.scale);
                render.setScaleY(w.scale);
                if (mWindowListener != null) {
                    mWindowListener.onEZooming(mScaleWin, w.scale);
                }
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            int win = mScaleWin;
            mScaleWin = -1;
            if (mWindowListener == null) {
                return;
            }
            if (mWins[win].ptz) {
                mWindowListener.onPTZZoomEnd(win, mScaleTotal >= 1f
                        ? IWindowListener.ZoomType.ZOOM_IN : IWindowListener.ZoomType.ZOOM_OUT);
            } else {
                mWindowListener.onEZoomEnd(win);
            }
        }
    }

    // ---- helpers ----

    private Win win(int winIndex) {
        return winIndex >= 0 && winIndex < mWins.length ? mWins[winIndex] : null;
    }

    private int eventIndex(int winIndex) {
        Win w = mWins[winIndex];
        return w.onBrother ? w.brotherIndex + winIndex : winIndex;
    }

    private int positionOf(int winIndex) {
        for (int pos = 0; pos < mPosToWin.length; pos++) {
            if (mPosToWin[pos] == winIndex) {
                return pos;
            }
        }
        return 0;
    }

    private int[] pageWindows() {
        int cells = getPageCellNumber();
        int first = mPage * cells;
        int count = Math.max(0, Math.min(cells, mPosToWin.length - first));
        int[] windows = new int[count];
        for (int i = 0; i < count; i++) {
            windows[i] = mPosToWin[first + i];
        }
        return windows;
    }

    /** Listener calls touch views, so they run on the main thread. */
    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mMain.post(r);
        }
    }
}
