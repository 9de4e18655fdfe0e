package com.velvara.nas_phone.sur.preview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.company.NetSDK.INetSDK;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.sur.playcontrol.PlayWindowControl;
import com.velvara.nas_phone.util.LogUtil;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.StringUtility;
import com.mm.uc.PlayWindow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Live preview of LivePreviewFragment: opens channels (database ids) into the windows of the
 * PlayWindow, stops and closes them, steers the PTZ of a camera, moves the sound with the
 * selection, and forwards the window's events to the PreviewCallback. Results the fragment shows
 * later go to its handler: 103 (arg1 window, obj text, arg2 code) for a window that can't open,
 * 107 and -2147483269 (a Bundle with num, textName and code, through onError) when the camera's
 * device refuses the login. The cameras of the full 16-window preview are saved and opened again
 * the next time a play window is set.
 */
public class LivePreviewManager extends PlayWindowControl {

    /** Brother (instant playback) players report their window plus this. */
    private static final int BROTHER_INDEX = 10000;
    private static final int MAX_WIN_COUNT = 16;
    /** Stream type of a newly opened channel: 3 the sub stream (2 is the main stream). */
    private static final int SUB_STREAM = 3;
    /** Stream type of a zero channel (the picture of a group of 4 channels). */
    private static final int ZERO_STREAM = 7;
    private static final int ZERO_STREAM_16 = 10;
    private static final int ERROR_NO_PERMISSION = -2147483269;
    private static final String PREFERENCE = "live_preview";
    private static final String KEY_WINDOWS = "windows";

    private PreviewCallback mCallback;
    private Handler mHandler;
    /** Set while the device list is open, so a second open button tap does not open it again. */
    private boolean mShowDevList = false;
    private int mPlaybackIndex = -1;
    private final PreviewWinCell[] mWinCells = new PreviewWinCell[MAX_WIN_COUNT];

    public LivePreviewManager() {
        super();
        for (int i = 0; i < MAX_WIN_COUNT; i++) {
            mWinCells[i] = new PreviewWinCell();
        }
    }

    public void setCallBack(PreviewCallback callback) {
        super.setCallBack(callback);
        mCallback = callback;
    }

    @Override
    public void unInit() {
        mCallback = null;
        mHandler = null;
        mPtzExecutor.shutdown();
        super.unInit();
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setShowDevList(boolean show) {
        mShowDevList = show;
    }

    /** Also reopens the saved windows when the play window is the full 16-window preview. */
    @Override
    public void setPlayWindow(PlayWindow window) {
        super.setPlayWindow(window);
        if (window != null && windowCount() == MAX_WIN_COUNT) {
            restorePlayers();
        }
    }

    // ---- opening channels ----

    /** Opens the channel in winIndex, replacing what the window showed. */
    public void playChannel(int winIndex, int channelId) {
        if (mPlayWindow == null) {
            return;
        }
        if (openChannel(winIndex, channelId) && mCallback != null) {
            mCallback.onOpenEvent();
        }
    }

    /**
     * Makes the windows show exactly these channels: a channel already shown stays as it plays,
     * windows of other channels are closed, and the rest open in the free windows, from the first
     * window of the current page on.
     */
    public void playChannels(List<Integer> channelIds) {
        if (mPlayWindow == null || channelIds == null) {
            return;
        }
        Set<Integer> wanted = new LinkedHashSet<Integer>(channelIds);
        for (Map.Entry<Integer, Camera> entry : mPlayWindow.getAllCameras().entrySet()) {
            Channel channel = entry.getValue() instanceof DirectBaseCamera
                    ? cameraToChannel((DirectBaseCamera) entry.getValue()) : null;
            if (channel == null || !wanted.remove(channel.getId())) {
                closeWindow(entry.getKey(), null);
            }
        }
        int count = windowCount();
        int start = mPlayWindow.getCurrentPage() * mPlayWindow.getPageCellNumber();
        Iterator<Integer> channels = wanted.iterator();
        for (int i = 0; i < count && channels.hasNext(); i++) {
            int winIndex = mPlayWindow.getWinIndex((start + i) % count);
            if (winIndex >= 0 && mPlayWindow.getCamera(winIndex) == null) {
                openChannel(winIndex, channels.next());
            }
        }
        if (mCallback != null) {
            mCallback.onOpenEvent();
        }
    }

    private boolean openChannel(int winIndex, int channelId) {
        DirectBaseCamera camera = createCamera(channelId);
        if (camera == null) {
            postMessage(PlayWindowControl.MSG_PLAY_FAIL, winIndex, mPlayWindow.getContext().getString(R.string.push_chn_not_exist), 0);
            return false;
        }
        if (mPlayWindow.getCamera(winIndex) != null) {
            closeWindow(winIndex, null);
        }
        if (winIndex == mPlaybackIndex) {
            stopPlaybackAndStartPreView(winIndex, false);
        }
        mPlayWindow.addCamera(winIndex, camera);
        mPlayWindow.playAsync(winIndex);
        return true;
    }

    /** The camera of a channel (database id): its device's login and the channel's number there. */
    private DirectBaseCamera createCamera(int channelId) {
        Device device = DeviceManager.instance().getDeviceByChannelID(channelId);
        if (device == null) {
            return null;
        }
        List<Channel> channels = new ArrayList<Channel>(ChannelManager.instance().getChannelsByDid(device.getId()));
        channels.addAll(ChannelManager.instance().getZeroChannelsByDid(device.getId()));
        for (Channel channel : channels) {
            if (channel.getId() == channelId) {
                DirectBaseCamera camera = new DirectBaseCamera();
                camera.loginParam = LoginModule.instance().getLoginParam(device);
                if (channel.getNum() >= 0) {
                    camera.channel = channel.getNum();
                    camera.streamType = SUB_STREAM;
                } else {
                    // Zero channel -n shows channels 4(n-1) to 4n-1 (see cameraToChannel).
                    camera.channel = (-channel.getNum() - 1) * 4;
                    camera.streamType = ZERO_STREAM;
                }
                return camera;
            }
        }
        return null;
    }

    // ---- window state ----

    /** Whether the window is shown on the current page. */
    public boolean checkInCurrentPage(int winIndex) {
        if (mPlayWindow == null) {
            return false;
        }
        int cells = mPlayWindow.getPageCellNumber();
        int first = mPlayWindow.getCurrentPage() * cells;
        for (int pos = first; pos < first + cells; pos++) {
            if (mPlayWindow.getWinIndex(pos) == winIndex) {
                return true;
            }
        }
        return false;
    }

    /** Whether the selected window plays its stream. */
    public boolean isPlaying() {
        return mPlayWindow != null && mPlayWindow.isStreamPlayed(mPlayWindow.getSelectedWindowIndex());
    }

    /** Whether the selected window has no single camera to steer: none at all, or a zero channel. */
    public boolean isZeroWindow() {
        if (mPlayWindow == null) {
            return true;
        }
        Camera camera = mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex());
        if (!(camera instanceof DirectBaseCamera)) {
            return true;
        }
        int streamType = ((DirectBaseCamera) camera).streamType;
        return streamType == ZERO_STREAM || streamType == ZERO_STREAM_16;
    }

    /** Whether the selected window records. */
    public boolean isRecording() {
        return mPlayWindow != null && mPlayWindow.isRecording(mPlayWindow.getSelectedWindowIndex());
    }

    /** The window of a player index; a brother (playback) player's index is its window + 10000. */
    public int getRealIndex(int index) {
        return index >= BROTHER_INDEX ? index - BROTHER_INDEX : index;
    }

    public PreviewWinCell getPreviewWinCell(int winIndex) {
        return mWinCells[getRealIndex(winIndex)];
    }

    public Device getDevcieByWindowIndex(int winIndex) {
        Camera camera = mPlayWindow == null ? null : mPlayWindow.getCamera(winIndex);
        if (!(camera instanceof DirectBaseCamera)) {
            return null;
        }
        return DeviceManager.instance().getDeviceByID(Integer.parseInt(((DirectBaseCamera) camera).loginParam.deviceID));
    }

    public void showOpenWindow(int winIndex) {
        setIconMode(WIN_STATES.NORMAL, winIndex, null);
    }

    public void showPlayingWindow(int winIndex) {
        setIconMode(WIN_STATES.PLAYING, winIndex, null);
    }

    public void showRefreshingWindow(int winIndex) {
        setIconMode(WIN_STATES.REFRESH, winIndex, null);
    }

    public void showWaitingWindow(int winIndex) {
        setIconMode(WIN_STATES.PROGRESS, winIndex, null);
    }

    /** The device dropped: its windows stop and show the connect failure, ready to be refreshed. */
    public void disconnect(int deviceId, Activity activity) {
        if (mPlayWindow == null) {
            return;
        }
        for (Map.Entry<Integer, Camera> entry : mPlayWindow.getAllCameras().entrySet()) {
            Camera camera = entry.getValue();
            if (camera instanceof DirectBaseCamera
                    && String.valueOf(deviceId).equals(((DirectBaseCamera) camera).loginParam.deviceID)) {
                stopWindow(entry.getKey(), activity.getString(R.string.common_connect_failed));
            }
        }
    }

    // ---- instant playback ----

    public void setPlaybackIndex(int winIndex) {
        mPlaybackIndex = winIndex;
    }

    public int getPlaybackIndex() {
        return mPlaybackIndex;
    }

    public boolean isPlayback() {
        return mPlaybackIndex >= 0;
    }

    /**
     * Ends the instant playback of winIndex (nothing when that window does not play back): the
     * window shows its live camera again, played at once with isPlay.
     */
    public void stopPlaybackAndStartPreView(int winIndex, boolean isPlay) {
        if (mPlayWindow == null || winIndex < 0 || winIndex != mPlaybackIndex) {
            return;
        }
        mPlaybackIndex = -1;
        mWinCells[winIndex].setPlayBack(false);
        mPlayWindow.switchPlayer(winIndex, true);
        if (isPlay && mPlayWindow.getCamera(winIndex) != null) {
            mPlayWindow.playAsync(winIndex);
        }
        if (mCallback != null) {
            mCallback.onChangeMenuState(false, winIndex);
        }
    }

    // ---- sound ----

    /** Moves the sound to winIndex when sound is on. */
    public void openAudio(int winIndex) {
        if (mPlayWindow != null && mIsSoundOn) {
            mPlayWindow.closeAllAudio();
            if (mPlayWindow.isStreamPlayed(winIndex)) {
                mPlayWindow.playAudio(winIndex);
            }
        }
    }

    /** Turns the sound off. */
    public void stopAudio() {
        if (mPlayWindow != null && mIsSoundOn) {
            mPlayWindow.closeAllAudio();
            mIsSoundOn = false;
            if (mCallback != null) {
                mCallback.onAudioChange(false);
            }
        }
    }

    // ---- saved windows ----

    /**
     * Saves the channel and stream of each window, in the order the windows are shown. layoutChanged
     * is true after a split, maximise or swap and false after windows were opened, closed or
     * changed; both save the same. Only the full 16-window preview is saved.
     */
    public void saveAllPlayer(boolean layoutChanged) {
        if (mPlayWindow == null || windowCount() != MAX_WIN_COUNT) {
            return;
        }
        JSONArray windows = new JSONArray();
        try {
            for (int pos = 0; pos < MAX_WIN_COUNT; pos++) {
                Camera camera = mPlayWindow.getCamera(mPlayWindow.getWinIndex(pos));
                Channel channel = camera instanceof DirectBaseCamera ? cameraToChannel((DirectBaseCamera) camera) : null;
                if (channel != null) {
                    windows.put(new JSONObject().put("position", pos).put("channelId", channel.getId())
                            .put("streamType", ((DirectBaseCamera) camera).streamType));
                }
            }
        } catch (JSONException e) {
            LogUtil.e(LivePreviewManager.class, "saveAllPlayer: " + e);
            return;
        }
        LogUtil.d(LivePreviewManager.class, "saveAllPlayer layoutChanged:" + layoutChanged + " windows:" + windows);
        preferences().edit().putString(KEY_WINDOWS, windows.toString()).apply();
    }

    /** Saves the windows, then closes every one of them. */
    public void saveAndcloseAll() {
        saveAllPlayer(false);
        stopSnapShoting();
        if (mPlayWindow != null) {
            for (Integer winIndex : mPlayWindow.getAllCameras().keySet()) {
                closeWindow(winIndex, null);
            }
        }
        mPlaybackIndex = -1;
    }

    /** Opens the saved channels again, each in the window at its saved position. */
    private void restorePlayers() {
        String saved = preferences().getString(KEY_WINDOWS, null);
        if (saved == null) {
            return;
        }
        try {
            JSONArray windows = new JSONArray(saved);
            for (int i = 0; i < windows.length(); i++) {
                JSONObject window = windows.getJSONObject(i);
                int winIndex = mPlayWindow.getWinIndex(window.getInt("position"));
                DirectBaseCamera camera = createCamera(window.getInt("channelId"));
                if (winIndex >= 0 && camera != null) {
                    if (camera.streamType != ZERO_STREAM) {
                        camera.streamType = window.getInt("streamType");
                    }
                    mPlayWindow.addCamera(winIndex, camera);
                }
            }
        } catch (JSONException e) {
            LogUtil.e(LivePreviewManager.class, "restorePlayers: " + e);
        }
        mPlayWindow.playCurPageAsync();
    }

    private SharedPreferences preferences() {
        return mPlayWindow.getContext().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
    }

    private int windowCount() {
        return mPlayWindow.getPageCount() * mPlayWindow.getPageCellNumber();
    }

    // ---- PTZ ----

    private final ExecutorService mPtzExecutor = Executors.newSingleThreadExecutor();

    /** One PTZ step: the move starts and stops again. */
    public void onPTZControl(int winIndex, int command, byte param1, byte param2) {
        sendPTZ(winIndex, command, param1, param2, true, true);
    }

    /**
     * Starts (isStop false) or stops a PTZ move of the window's camera. command: 0 up, 1 down,
     * 2 left, 3 right, 4 zoom out, 5 zoom in, 32 left-up, 33 right-up, 34 left-down, 35
     * right-down; param1 and param2 the speeds.
     */
    public void onPTZControl(int winIndex, int command, byte param1, byte param2, boolean isStop) {
        sendPTZ(winIndex, command, param1, param2, !isStop, isStop);
    }

    private void sendPTZ(int winIndex, int command, final byte param1, final byte param2, final boolean start,
                         final boolean stop) {
        final String code = ptzCode(command);
        final Device device = getDevcieByWindowIndex(winIndex);
        if (code == null || device == null) {
            return;
        }
        final int channel = ((DirectBaseCamera) mPlayWindow.getCamera(winIndex)).channel;
        // The device is reached over the network, so not on the caller's (main) thread; one
        // thread for all, so a move's stop never overtakes its start.
        mPtzExecutor.execute(new Runnable() {
            @Override
            public void run() {
                LoginHandle handle = LoginModule.instance().getLoginHandle(device);
                if (handle.handle == 0) {
                    LogUtil.e(LivePreviewManager.class, "PTZ: no login, error " + handle.errorCode);
                    return;
                }
                if (start) {
                    ptzRequest(handle.handle, "ptz.start", channel, code, param1, param2);
                }
                if (stop) {
                    ptzRequest(handle.handle, "ptz.stop", channel, code, param1, param2);
                }
                com.mm.Component.Login.LoginManager.instance().release(String.valueOf(device.getId()));
            }
        });
    }

    private static String ptzCode(int command) {
        switch (command) {
            case 0:
                return "Up";
            case 1:
                return "Down";
            case 2:
                return "Left";
            case 3:
                return "Right";
            case 4:
                return "ZoomWide";
            case 5:
                return "ZoomTele";
            case 32:
                return "LeftUp";
            case 33:
                return "RightUp";
            case 34:
                return "LeftDown";
            case 35:
                return "RightDown";
            default:
                return null;
        }
    }

    private void ptzRequest(long loginHandle, String method, int channel, String code, byte param1, byte param2) {
        try {
            JSONObject request = new JSONObject().put("method", method).put("params", new JSONObject()
                    .put("channel", channel).put("code", code).put("arg1", param1).put("arg2", param2).put("arg3", 0));
            byte[] reply = new byte[10240];
            boolean sent = INetSDK.TransmitInfoForWeb(loginHandle, request.toString().getBytes(StandardCharsets.UTF_8), reply, 5000);
            LogUtil.d(LivePreviewManager.class, method + " " + code + ": " + (sent ? StringUtility.byteArray2String(reply)
                    : "error " + INetSDK.GetLastError()));
        } catch (JSONException e) {
            LogUtil.e(LivePreviewManager.class, "PTZ request: " + e);
        }
    }

    private void postMessage(int what, int winIndex, String text, int code) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(what, winIndex, code, text);
            mHandler.sendMessage(msg);
        }
    }

    // ---- window and player events ----

    @Override
    public void onControlClick(int nWinIndex, ControlType curSelControl) {
        if (mCallback == null) {
            return;
        }
        switch (curSelControl) {
            case OpenBtn:
                if (!mShowDevList) {
                    mShowDevList = true;
                    mCallback.onOpenDeviceList(nWinIndex);
                }
                break;
            case RefreshBtn:
                mCallback.onReflash(nWinIndex);
                break;
            case HelpBack:
                mCallback.onClickHelp(nWinIndex);
                break;
            default:
                break;
        }
    }

    /** A failed login of the window's device: -2147483269 (no permission) or 107 to the fragment. */
    @Override
    public void onLoginResult(int winIndex, int code) {
        if (code == 0 || mCallback == null || mPlayWindow == null) {
            return;
        }
        int realIndex = getRealIndex(winIndex);
        Camera camera = mPlayWindow.getCamera(realIndex);
        Channel channel = camera instanceof DirectBaseCamera ? cameraToChannel((DirectBaseCamera) camera) : null;
        Device device = getDevcieByWindowIndex(realIndex);
        Bundle data = new Bundle();
        data.putInt("num", realIndex);
        data.putString("textName", device != null && channel != null ? device.getDeviceName() + "-" + channel.getName() : "");
        data.putInt("code", code);
        mCallback.onError(code == ERROR_NO_PERMISSION ? ERROR_NO_PERMISSION : MSG_OTHER_PLAY_FAIL, data);
    }

    @Override
    public void onWindowSelected(int nWindowIndex) {
        if (mCallback != null) {
            mCallback.onWindowSelected(nWindowIndex);
        }
    }

    @Override
    public void onSelectWinIndexChange(int newWinIndex, int oldWinIndex) {
        super.onSelectWinIndexChange(newWinIndex, oldWinIndex);
        if (mCallback != null) {
            mCallback.onSelectWinIndexChange(newWinIndex, oldWinIndex);
        }
    }

    @Override
    public boolean onWindowDBClick(int nWinIndex, int nType) {
        return mCallback != null && mCallback.onWindowDBClick(nWinIndex, nType);
    }

    @Override
    public void onMaximineWindowSize(int nWinIndex, int nPrePage, int nPrePageCellNumber) {
        if (mCallback != null) {
            mCallback.onMaximineWindowSize(nWinIndex, nPrePage, nPrePageCellNumber);
        }
    }

    @Override
    public void onResumeWindowSize(int nWinIndex, int nCurPage, int nCurPageCellNumber) {
        if (mCallback != null) {
            mCallback.onResumeWindowSize(nWinIndex, nCurPage, nCurPageCellNumber);
        }
    }

    @Override
    public void onSplitNumber(int nCurCellNumber, int nCurPage, int nPreCellNumber, int nPrePage) {
        if (mCallback != null) {
            mCallback.onSplitNumber(nCurCellNumber, nCurPage, nPreCellNumber, nPrePage);
        }
    }

    @Override
    public void onSwapCell(int moveWinIndex, int desWinIndex) {
        if (mCallback != null) {
            mCallback.onSwapCell(moveWinIndex, desWinIndex);
        }
    }

    @Override
    public boolean onWindowLongPressBegin(int nWinIndex, Direction nDirection) {
        return mCallback != null && mCallback.onWindowLongPressBegin(nWinIndex, nDirection);
    }

    @Override
    public void onMoveWindowBegin(int nWinIndex) {
        if (mCallback != null) {
            mCallback.onMoveWindowBegin(nWinIndex);
        }
    }

    @Override
    public void onMovingWindow(int nWinIndex, float posX, float posY) {
        if (mCallback != null) {
            mCallback.onMovingWindow(nWinIndex, posX, posY);
        }
    }

    @Override
    public boolean onMoveWindowEnd(int nWinIndex, float posX, float posY) {
        return mCallback != null && mCallback.onMoveWindowEnd(nWinIndex, posX, posY);
    }

    @Override
    public void onSlippingBegin(Direction nDirection) {
        if (mCallback != null) {
            mCallback.onSlippingBegin(nDirection);
        }
    }

    @Override
    public void onSlippingEnd(Direction nDirection) {
        if (mCallback != null) {
            mCallback.onSlippingEnd(nDirection);
        }
    }

    @Override
    public void onPTZZoomBegin(int nWinIndex) {
        if (mCallback != null) {
            mCallback.onPTZZoomBegin(nWinIndex);
        }
    }

    @Override
    public void onPTZZoomEnd(int nWinIndex, ZoomType nZoomType) {
        if (mCallback != null) {
            mCallback.onPTZZoomEnd(nWinIndex, nZoomType);
        }
    }
}
