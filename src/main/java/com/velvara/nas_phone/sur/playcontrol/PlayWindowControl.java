/*
 * Connects a multi-cell PlayWindow to a PlayCallback listener. It handles window and player
 * events, sets each cell's button state through setIconMode, and does snapshots, recording and the
 * audio toggle. A single snapshot runs on its own thread; a burst is driven by a Timer and the
 * CaptureTimerTask inner class. The mIsShoting and mIsSnapShoting flags stop a new capture from
 * starting while one is running. Stream start, play and resolution events are written into
 * application-wide statistics maps keyed by device IP and then channel number. setPlayWindow must
 * be called before any method that uses mPlayWindow, and unInit undoes the login listener
 * registration made by the constructor.
 */
package com.velvara.nas_phone.sur.playcontrol;

import android.os.Environment;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.main.NasApplication;
import com.velvara.nas_phone.main.P2PStatisticsUpload;
import com.velvara.nas_phone.util.SDCardUtil;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.Time;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.buss.login.ILoginStateChangeListener;
import com.mm.buss.login.LoginModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.uc.CellWindow;
import com.mm.uc.IPlayerEventListener;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class PlayWindowControl implements IWindowListener, ILoginStateChangeListener, PlayCallback, IPlayerEventListener {

    /**
     * Grid of cells, addressed by window index; set through setPlayWindow. Most public methods do
     * nothing while it is null, but setIconMode, the channel lookups and the stream-event handlers
     * use it without checking.
     */
    protected PlayWindow mPlayWindow;
    /**
     * Receives the results this class reports (snapshot, record, audio, page and player events);
     * every call through it is null-checked, so it can be left unset or cleared by unInit.
     */
    private PlayCallback mCallback;
    /**
     * Created by multiCapture and cancelled either by stopSnapShoting or by CaptureTimerTask when
     * the burst ends; it is non-null only while a burst is scheduled.
     */
    private Timer mCaptureTimer;
    /**
     * Set while a burst is pending; multiCapture starts no new burst while this is non-null.
     */
    private TimerTask mCaptureTimerTask;
    private MusicTool mMusicCapture;
    /**
     * True while a timed burst is running; capture refuses new requests, and CaptureTimerTask
     * stops at its next tick once this is cleared.
     */
    private boolean mIsSnapShoting = false;
    /**
     * True from the moment a single snapshot starts until its worker thread sees the result;
     * capture refuses new requests while it is set.
     */
    private boolean mIsShoting = false;
    /**
     * Whether the user turned sound on. If set, playSuccess and a selection change start audio on
     * the selected window.
     */
    protected boolean mIsSoundOn = false;
    /**
     * Prefixed to every snapshot file name, directly before the timestamp.
     */
    private String mKeyPath = "";
    /**
     * Only the value "SourceDoor" changes behaviour: snapshots then go into the door subfolder.
     */
    private String mSourceModule = "";
    /**
     * Message codes run from BASECOUNT + 1 to BASECOUNT + 7, that is 101 to 107.
     */
    public static final int BASECOUNT = 100;
    public static final int MSG_START_OPEN = BASECOUNT + 1;
    public static final int MSG_PLAY_SUCCUSS = BASECOUNT + 2;// 播放成功
    public static final int MSG_PLAY_FAIL = BASECOUNT + 3;// 播放失败
    public static final int MSG_PLAY_FINISH = BASECOUNT + 4;// 播放结束

    public static final int MSG_DISCONNECT = BASECOUNT + 5;// 连接断开
    public static final int MSG_RECORD_STOP = BASECOUNT + 6;// 录像停止
    public static final int MSG_OTHER_PLAY_FAIL = BASECOUNT + 7;// 其它的播放失败

    /**
     * Each state selects a fixed set of shown and hidden buttons in setIconMode.
     */
    public enum WIN_STATES {

        NORMAL, PROGRESS, REFRESH, REPLAY, PLAYING, NONE                    //无状态
    }

    /**
     * Index of the window that the most recent burst capture was created for; written by the
     * CaptureTimerTask constructor.
     */
    public int mCurrentSnapshot = 0;

    /**
     * Registers with the LoginModule singleton at construction, so an instance should be paired
     * with a later unInit call.
     */
    protected PlayWindowControl() {
        LoginModule.instance().attachLoginStateChangeListener(this);
    }

    /**
     * Drops the callback and the capture sound and detaches from LoginModule. Events arriving
     * after this are no longer forwarded, because every callback use is null-checked.
     */
    protected void unInit() {
        mCallback = null;
        mMusicCapture = null;
        LoginModule.instance().detachLoginStateChangeListener(this);
    }

    public void setPlayWindow(PlayWindow window) {
        mPlayWindow = window;
    }

    public void setCallBack(PlayCallback listener) {
        mCallback = listener;
    }

    public void setKeyPath(String keyPath) {
        mKeyPath = keyPath;
    }

    public void setSourceModule(String module) {
        mSourceModule = module;
    }

    public void setCaptureMusicTool(MusicTool music) {
        mMusicCapture = music;
    }

    /**
     * 设置指定窗口的图标状态，toolBarText 可用 "&&" 附带额外信息
     *
     * @param mode
     * @param index
     * @param toolBarText
     */
    public void setIconMode(WIN_STATES mode, int index, String toolBarText) {
        // Does nothing if the cell at index is absent. Text after "&&" is kept only in the cell's
        // tag, for example "Offline&&-3" shows "Offline" and tags "Offline&&-3". Anything after a
        // second "&&" is dropped.
        LogHelper.d("PlayWindowControl", "mode:" + mode + "--index:" + index + "--toolBarText:" + toolBarText, null);
        // texts stays null when toolBarText is null. The later texts.length check is reached only
        // after toolBarText != null passes, so it never sees the null.
        String texts[] = null;
        if (toolBarText != null) {
            texts = toolBarText.split("&&");
            toolBarText = texts[0];
        }
        if (mPlayWindow.getWindow(index) != null) {
            // The tag is written only when the text carries an "&&" part, so plain text leaves an
            // earlier tag in place.
            if (toolBarText != null && texts.length > 1) {
                ((CellWindow) mPlayWindow.getWindow(index)).setTag(toolBarText + "&&" + texts[1]);
            }
            switch (mode) {
                // Idle cell with the open button showing and the render surface hidden.
                case NORMAL:
                    mPlayWindow.getWindow(index).hideWaitProgress();
                    mPlayWindow.getWindow(index).hideRefreshBtn();
                    mPlayWindow.getWindow(index).hideHelpBack();
                    mPlayWindow.getWindow(index).hideReplayBtn();
                    mPlayWindow.getWindow(index).showOpenBtn();
                    if (null != toolBarText) {
                        mPlayWindow.setToolbarText(index, toolBarText);
                    }
                    mPlayWindow.hidePlayRander(index);
                    break;
                // Failed or stopped cell: the refresh button shows over the render surface, which
                // stays visible.
                case REFRESH:
                    mPlayWindow.getWindow(index).hideWaitProgress();
                    mPlayWindow.getWindow(index).hideOpenBtn();
                    mPlayWindow.getWindow(index).hideReplayBtn();
                    mPlayWindow.getWindow(index).showRefreshBtn();
                    if (null != toolBarText) {
                        mPlayWindow.setToolbarText(index, toolBarText);
                    }
                    mPlayWindow.showPlayRander(index);
                    break;
                // The one state that clears the toolbar text and ignores any text passed in.
                case PROGRESS:
                    mPlayWindow.getWindow(index).hideRefreshBtn();
                    mPlayWindow.getWindow(index).hideHelpBack();
                    mPlayWindow.getWindow(index).hideOpenBtn();
                    mPlayWindow.getWindow(index).hideReplayBtn();
                    mPlayWindow.getWindow(index).showWaitProgress();
                    mPlayWindow.cleanToolbarText(index);
                    mPlayWindow.showPlayRander(index);
                    break;
                // Leaves the toolbar text untouched, unlike the other states.
                case REPLAY:
                    mPlayWindow.getWindow(index).hideWaitProgress();
                    mPlayWindow.getWindow(index).hideRefreshBtn();
                    mPlayWindow.getWindow(index).hideHelpBack();
                    mPlayWindow.getWindow(index).hideOpenBtn();
                    mPlayWindow.getWindow(index).showReplayBtn();
                    mPlayWindow.showPlayRander(index);
                    break;
                case PLAYING:
                    mPlayWindow.getWindow(index).hideWaitProgress();
                    mPlayWindow.getWindow(index).hideRefreshBtn();
                    mPlayWindow.getWindow(index).hideHelpBack();
                    mPlayWindow.getWindow(index).hideOpenBtn();
                    mPlayWindow.getWindow(index).hideReplayBtn();
                    if (null != toolBarText) {
                        mPlayWindow.setToolbarText(index, toolBarText);
                    }
                    mPlayWindow.showPlayRander(index);
                    break;
                // Hides every button and the render surface; only the toolbar text can change.
                case NONE:
                    mPlayWindow.getWindow(index).hideWaitProgress();
                    mPlayWindow.getWindow(index).hideRefreshBtn();
                    mPlayWindow.getWindow(index).hideHelpBack();
                    mPlayWindow.getWindow(index).hideReplayBtn();
                    mPlayWindow.getWindow(index).hideOpenBtn();
                    if (null != toolBarText) {
                        mPlayWindow.setToolbarText(index, toolBarText);
                    }
                    mPlayWindow.hidePlayRander(index);
                    break;
                // Same effect as NORMAL.
                default:
                    LogHelper.d("PlayWindowControl", "default is enter", null);
                    mPlayWindow.getWindow(index).hideWaitProgress();
                    mPlayWindow.getWindow(index).hideRefreshBtn();
                    mPlayWindow.getWindow(index).hideHelpBack();
                    mPlayWindow.getWindow(index).hideReplayBtn();
                    mPlayWindow.getWindow(index).showOpenBtn();
                    if (null != toolBarText) {
                        mPlayWindow.setToolbarText(index, toolBarText);
                    }
                    mPlayWindow.hidePlayRander(index);
                    break;
            }
        }

    }

    /**
     * Audio starts here only if sound is on and this is the selected window, so at most the
     * selected cell plays sound.
     */
    public void playSuccess(int winIndex, String toolBarText) {
        if (mPlayWindow != null) {
            LogHelper.d("PlayWindowControl", "playSuccess is enter--winIndex:" + winIndex + "--toolBarText:" + toolBarText, null);
            if (mIsSoundOn && winIndex == mPlayWindow.getSelectedWindowIndex()) {
                mPlayWindow.playAudio(winIndex);
            }
            setIconMode(WIN_STATES.PLAYING, winIndex, toolBarText);
            mPlayWindow.enableEZoom(winIndex);
        }
    }

    /**
     * Leaves the cell in REFRESH so the user can retry; any "&&" part of the text goes into the
     * cell tag.
     */
    public void playFaild(final int winIndex, final String toolBarText) {
        if (mPlayWindow != null) {
            LogHelper.d("PlayWindowControl", "playFaild is enter--winIndex:" + winIndex + "--toolBarText:" + toolBarText, null);
            setIconMode(WIN_STATES.REFRESH, winIndex, toolBarText);
        }
    }

    /**
     * Adds the numeric code after "&&", so setIconMode shows only the text and keeps "text&&code"
     * in the cell tag.
     */
    public void playFaild(final int winIndex, final String toolBarText, final int code) {
        if (mPlayWindow != null) {
            setIconMode(WIN_STATES.REFRESH, winIndex, toolBarText + "&&" + code);
        }
    }

    /**
     * Fully releases the cell. The stream, recording and audio stop and the camera is unbound, so
     * the cell returns to NORMAL with the open button.
     */
    public void closeWindow(final int winIndex, String toolBarText) {
        if (mPlayWindow != null) {
            mPlayWindow.stopAsync(winIndex);
            mPlayWindow.stopRecord(winIndex);
            mPlayWindow.removeCamera(winIndex);
            mPlayWindow.stopAudio(winIndex);
            setIconMode(WIN_STATES.NORMAL, winIndex, toolBarText);
        }
    }

    /**
     * Unlike closeWindow, it runs only when a camera is bound and keeps that camera. The cell goes
     * to REFRESH so the same source can be reopened.
     */
    public void stopWindow(final int winIndex, final String msg) {
        if (mPlayWindow != null && mPlayWindow.getCamera(winIndex) != null) {
            mPlayWindow.stopAsync(winIndex);
            mPlayWindow.stopRecord(winIndex);
            mPlayWindow.stopAudio(winIndex);
            setIconMode(WIN_STATES.REFRESH, winIndex, msg);
        }
    }

    public void closeAll() {
        if (mPlayWindow != null) {
            mPlayWindow.closeAllAudio();
            mPlayWindow.clearCameras();
        }
    }

    /**
     * num > 0 starts a timed burst, and zero or a negative value takes one shot. The call is
     * ignored while either capture flag is set.
     */
    public void capture(int num, int index) {
        if (mIsSnapShoting || mIsShoting) {
            return;
        }
        if (num > 0) {
            multiCapture(num, index);
        } else {
            snapShot(index);
        }
    }

    private void snapShot(final int winIndex) {
        // Nothing happens, and no callback fires, unless the window's stream is playing.
        if (mPlayWindow != null && mPlayWindow.isStreamPlayed(winIndex)) {
            // Without mounted external storage the no-SD-card message is reported and no file is
            // written.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String strFileName;
                Date now = new Date();
                // Timestamp precise to milliseconds (17 digits), so shots in a burst taken a
                // second apart get distinct names.
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                if ("SourceDoor".equals(mSourceModule)) {
                    strFileName = SDCardUtil.getSDCardPath() + "/NAS/snapshot/door/" + mKeyPath + df.format(now) + ".jpg";
                } else {
                    strFileName = SDCardUtil.getSDCardPath() + "/NAS/snapshot/" + mKeyPath + df.format(now) + ".jpg";
                }
                // Set before the worker starts, so a capture call that arrives while the file is
                // still being written is rejected.
                mIsShoting = true;
                final String path = strFileName;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A return value of 1 counts as success, and the capture sound plays only
                        // then. The blocking snapshot call runs off the caller's thread.
                        if (mPlayWindow.snapShot(winIndex, path) == 1) {
                            if (mMusicCapture != null) {
                                mMusicCapture.playSound(0, 0);
                            }
                            mIsShoting = false;
                        } else {
                            // The busy flag is cleared on this failure path only when a callback
                            // is set.
                            if (mCallback != null) {
                                mIsShoting = false;
                                mCallback.onSnapResult(false, R.string.preview_snapshot_failed);
                            }
                        }
                    }
                }).start();
            } else {
                if (mCallback != null) {
                    mCallback.onSnapResult(false, R.string.common_msg_no_sdcard);
                }
                mIsShoting = false;
            }
        }
    }

    private void multiCapture(int num, final int winIndex) {
        if (mPlayWindow != null && mPlayWindow.isStreamPlayed(winIndex)) {
            // A second request while a burst is pending is ignored. The timer fires at once and
            // then every 1000 ms.
            if (mCaptureTimerTask == null) {
                mIsSnapShoting = true;
                mCaptureTimer = new Timer();
                mCaptureTimerTask = new CaptureTimerTask(num, winIndex);
                mCaptureTimer.scheduleAtFixedRate(mCaptureTimerTask, 0, 1000);
            }
        }
    }

    /**
     * Clears the flag and cancels the task and timer directly, so no further tick runs. Calling it
     * with no burst active only clears the flag.
     */
    public void stopSnapShoting() {
        mIsSnapShoting = false;
        if (null != mCaptureTimerTask) {
            mCaptureTimerTask.cancel();
            mCaptureTimerTask = null;
        }
        if (null != mCaptureTimer) {
            mCaptureTimer.cancel();
            mCaptureTimer = null;
        }
    }

    /**
     * Returns -1 when the window is unset, the card is unusable or the card is full. Otherwise it
     * returns the result of startRecordEx, where 1 means recording started. Each outcome is also
     * reported through onRecordResult.
     */
    public int startRecord(int currentWinId, String recordInfo, int toolBarIndex) {
        int bRet = -1;
        if (mPlayWindow != null) {
            if (!SDCardUtil.isSDCardUseable()) {
                if (mCallback != null) {
                    mCallback.onRecordResult(currentWinId, false, R.string.common_msg_no_sdcard);
                }
            } else if (!SDCardUtil.checkSDCard()) {
                if (mCallback != null) {
                    mCallback.onRecordResult(currentWinId, false, R.string.common_msg_sdcard_full);
                }
            } else {
                // From how it is used, element 1 receives a still image taken just before
                // recording and element 0 is the recording file path.
                String[] pathArr = SDCardUtil.createRecordPath(recordInfo);
                mPlayWindow.snapShot(currentWinId, pathArr[1]);
                mPlayWindow.reLoadReocordResource(currentWinId);
                // 只录像
                long lSpaceLeft = SDCardUtil.SDCardLeft();
                // Passes the free space left on the card along with the recording path.
                bRet = mPlayWindow.startRecordEx(currentWinId, pathArr[0], 0, lSpaceLeft);
                // Any result other than 1 is reported with the card-full message.
                if (bRet != 1) {
                    if (mCallback != null) {
                        mCallback.onRecordResult(currentWinId, false, R.string.common_msg_sdcard_full);
                    }
                } else {
                    // On success the toolbar button at toolBarIndex starts flashing to mark the
                    // recording.
                    mPlayWindow.startToolbarBtnFlash(currentWinId, toolBarIndex, IWindowComponent.FlashMode.Normal);
                    if (mCallback != null) {
                        mCallback.onRecordResult(currentWinId, true, 0);
                    }
                }
            }
        }
        return bRet;
    }

    public void stopRecord(int mCurrentWinId, int toolBarIndex) {
        if (mPlayWindow != null) {
            mPlayWindow.stopRecord(mCurrentWinId);
        }
    }

    /**
     * Closes every window's audio first, so that turning sound on leaves exactly one window
     * playing. The new state is then reported through onAudioChange.
     */
    public void switchAudio(int index) {
        if (null != mPlayWindow) {
            mPlayWindow.closeAllAudio();
            if (mIsSoundOn) {
                mIsSoundOn = false;
            } else {
                mIsSoundOn = true;
                mPlayWindow.playAudio(index);
            }
            if (mCallback != null) {
                mCallback.onAudioChange(mIsSoundOn);
            }
        }
    }

    /**
     * Returns null when no camera is bound to the cell. Assumes the bound camera is a
     * DirectBaseCamera, because it is cast without a check.
     */
    public Channel getChannelByWindowIndex(int index) {
        DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(index);
        if (camera == null) {
            return null;
        }
        return cameraToChannel(camera);
    }

    public Channel getChannelByCurWindow() {
        return getChannelByWindowIndex(mPlayWindow.getSelectedWindowIndex());
    }

    /**
     * Stream types 7 and 10 map the camera channel to a negative channel number, grouping channels
     * by 4 and by 16. For example, channel 5 with type 7 gives -(5/4 + 1) = -2, and channel 20
     * with type 10 gives -(20/16 + 1) = -2. Other types keep the channel as it is. The device ID
     * string must be numeric, or parseInt throws NumberFormatException.
     */
    public Channel cameraToChannel(DirectBaseCamera camera) {
        int channelNum;
        channelNum = camera.channel;
        // 特殊码流类型映射为负的通道号
        if (camera.streamType == 7) {
            channelNum = -(channelNum / 4 + 1);
        } else if (camera.streamType == 10) {
            channelNum = -(channelNum / 16 + 1);
        }
        int deviceId = Integer.parseInt(camera.loginParam.deviceID);
        return ChannelManager.instance().getChannelByDIDAndNum(deviceId, channelNum);
    }

    /**
     * This handler and most of the window callbacks below are left empty or return false; only
     * selection change and page change have behaviour.
     */
    @Override
    public void onSwapCell(int moveWinIndex, int desWinIndex) {
    }

    @Override
    public void onControlClick(int nWinIndex, ControlType curSelControl) {

    }

    @Override
    public void onWindowSelected(int nWindowIndex) {

    }

    @Override
    public void onWindowUnSelected(int nWindowIndex) {
    }

    /**
     * When sound is on, audio follows the selection: every stream is silenced, and the new window
     * plays only if the currently selected window's stream is playing.
     */
    @Override
    public void onSelectWinIndexChange(int newWinIndex, int oldWinIndex) {
        if (newWinIndex == oldWinIndex || null == mPlayWindow) {
            return;
        }
        if (mIsSoundOn) {
            mPlayWindow.closeAllAudio();
            if (mPlayWindow.isStreamPlayed(mPlayWindow.getSelectedWindowIndex())) {
                mPlayWindow.playAudio(newWinIndex);
            }
        }
    }

    @Override
    public boolean onWindowDBClick(int nWinIndex, int nType) {

        return false;
    }

    @Override
    public void onMaximineWindowSize(int nWinIndex, int nPrePage, int nPrePageCellNumber) {

    }

    @Override
    public void onResumeWindowSize(int nWinIndex, int nCurPage, int nCurPageCellNumber) {

    }

    @Override
    public boolean onWindowLongPressed(int nWinIndex) {
        return false;
    }

    /**
     * Passes page changes straight to the callback.
     */
    @Override
    public void onPageChange(int newPage, int prePage, int type) {
        if (mCallback != null) {
            mCallback.onPageChange(newPage, prePage, type);
        }
    }

    @Override
    public void onNoMorePage(boolean isHead) {

    }

    @Override
    public boolean onWindowLongPressBegin(int nWinIndex, Direction nDirection) {
        return false;
    }

    @Override
    public boolean onWindowLongPressing(int nWinIndex, Direction nDirection) {
        return false;
    }

    @Override
    public boolean onWindowLongPressEnd(int nWinIndex, Direction nDirection) {
        return false;
    }

    @Override
    public void onMoveWindowBegin(int nWinIndex) {
        if (null == mPlayWindow) {
        }
    }

    @Override
    public void onMovingWindow(int nWinIndex, float posX, float posY) {
    }

    @Override
    public boolean onMoveWindowEnd(int nWinIndex, float posX, float posY) {
        return false;
    }

    @Override
    public void onSlippingBegin(Direction nDirection) {
    }

    @Override
    public void onSlippingEnd(Direction nDirection) {
    }

    @Override
    public void onEZoomBegin(int nWinIndex) {
    }

    @Override
    public void onEZooming(int nWinIndex, float fFactor) {
    }

    @Override
    public void onEZoomEnd(int nWinIndex) {
    }

    @Override
    public void onPTZZoomBegin(int nWinIndex) {
    }

    @Override
    public void onPTZZooming(int nWinIndex, float fFactor) {
    }

    @Override
    public void onPTZZoomEnd(int nWinIndex, ZoomType nZoomType) {
    }

    @Override
    public void onSplitNumber(int nCurCellNumber, int nCurPage, int nPreCellNumber, int nPrePage) {
    }

    @Override
    public void onSurfaceCreated(CellWindow cellWindow, int WinIndex) {
    }

    @Override
    public void onSurfaceChanged(CellWindow cellWindow, int WinIndex) {
    }

    /**
     * Returns true, while the other boolean window callbacks in this class return false.
     */
    @Override
    public boolean onTranslateBegin(int nIndex) {
        return true;
    }

    @Override
    public void onTranslate(int nIndex, float nOffX, float nOffY) {

    }

    @Override
    public boolean onTranslateEnd(int nIndex) {
        return false;
    }

    @Override
    public boolean onDirectionEvent(Direction dic) {
        return false;
    }

    /**
     * 位于IWindowListener内部
     */
    @Override
    public boolean onEvent(EventType eventCode, String param1, String parem2) {
        return false;
    }
    /* End IWindowListener interface */

    @Override
    public void onLoginResult(int winIndex, int code) {
    }

    @Override
    public void onStreamSpeed(int nWinIndex, int nSpeed) {
    }

    @Override
    public void onOpenDeviceList(int nCurWinIndex) {
    }

    @Override
    public void onReflash(int nCurWinIndex) {
    }

    @Override
    public void onSnapResult(boolean result, int resid) {
    }

    @Override
    public void onRecordResult(int nCurrentWindow, boolean bResult, int resid) {
    }

    @Override
    public void onBeforeLogout(String nDeviceId) {
    }

    @Override
    public void onAudioChange(boolean bOn) {
    }

    /**
     * Passes player results unchanged to the callback.
     */
    @Override
    public void onPlayerResult(int winIndex, int code, int type) {
        if (null != mCallback) {
            mCallback.onPlayerResult(winIndex, code, type);
        }
    }

    @Override
    public void onFrameLost(int nWinIndex) {
    }

    /**
     * Records the time the stream started playing in the statistics entry for this device IP and
     * channel. The entry is created when missing and both maps are put back, so a new entry
     * persists. Statistics are kept only for device types 0 and 4. The callback hears of it only
     * when both the channel and the device resolve.
     */
    @Override
    public void onStreamPlayed(int winIndex) {
        if (mPlayWindow.getCamera(winIndex) instanceof DirectBaseCamera) {
            DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(winIndex);
            if (camera != null) {
                int deviceId = Integer.valueOf(camera.loginParam.deviceID);
                Channel channel = cameraToChannel(camera);
                Device device = DeviceManager.instance().getDeviceByID(deviceId);
                if (channel != null && device != null) {
                    // 添加星云点视频流统计信息
                    int deviceType = device.getDeviceType();
                    if (deviceType == 0 || deviceType == 4) {
                        HashMap<String, HashMap<Integer, P2PStatisticsUpload>> p2pinfo = NasApplication.getInstance()
                                .getP2pinfo();
                        HashMap<Integer, P2PStatisticsUpload> p2pChannelIdInfo;
                        if (p2pinfo.get(device.getIp()) == null) {
                            p2pChannelIdInfo = new HashMap<Integer, P2PStatisticsUpload>();
                        } else {
                            p2pChannelIdInfo = p2pinfo.get(device.getIp());
                        }
                        P2PStatisticsUpload p2pState;
                        if (p2pChannelIdInfo.get(channel.getNum()) == null) {
                            p2pState = new P2PStatisticsUpload();
                        } else {
                            p2pState = p2pChannelIdInfo.get(channel.getNum());
                        }
                        // Pairs with the start time written in onStreamStartRequest for the same
                        // device IP and channel.
                        p2pState.setStreamEndTime(System.currentTimeMillis());
                        p2pChannelIdInfo.put(channel.getNum(), p2pState);
                        p2pinfo.put(device.getIp(), p2pChannelIdInfo);
                    }
                    if (mCallback != null) {
                        mCallback.onStreamPlayed(winIndex);
                    }
                }
            }
        }
    }

    @Override
    public void onRecordStop(int winIndex, int error) {
        if (mCallback != null) {
            mCallback.onRecordStop(winIndex, error);
        }
    }

    /**
     * Records the request time in the same statistics entry that onStreamPlayed later completes.
     * It then puts the cell in PROGRESS and notifies the callback. Both steps are skipped when the
     * channel or the device is not found.
     */
    @Override
    public void onStreamStartRequest(int winIndex) {
        if (mPlayWindow.getCamera(winIndex) instanceof DirectBaseCamera) {
            DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(winIndex);
            if (camera != null) {
                int deviceId = Integer.valueOf(camera.loginParam.deviceID);
                Channel channel = cameraToChannel(camera);
                Device device = DeviceManager.instance().getDeviceByID(deviceId);
                if (channel != null && device != null) {
                    // 添加星云点视频流统计信息
                    int deviceType = device.getDeviceType();
                    if (deviceType == 0 || deviceType == 4) {
                        HashMap<String, HashMap<Integer, P2PStatisticsUpload>> p2pinfo = NasApplication.getInstance()
                                .getP2pinfo();
                        HashMap<Integer, P2PStatisticsUpload> p2pChannelIdInfo;
                        if (p2pinfo.get(device.getIp()) == null) {
                            p2pChannelIdInfo = new HashMap<Integer, P2PStatisticsUpload>();
                        } else {
                            p2pChannelIdInfo = p2pinfo.get(device.getIp());
                        }
                        P2PStatisticsUpload p2pState;
                        if (p2pChannelIdInfo.get(channel.getNum()) == null) {
                            p2pState = new P2PStatisticsUpload();
                        } else {
                            p2pState = p2pChannelIdInfo.get(channel.getNum());
                        }
                        p2pState.setStreamStartTime(System.currentTimeMillis());
                        p2pChannelIdInfo.put(channel.getNum(), p2pState);
                        p2pinfo.put(device.getIp(), p2pChannelIdInfo);
                    }
                    // Clears the toolbar text and shows the wait progress while the stream opens.
                    setIconMode(WIN_STATES.PROGRESS, winIndex, null);
                    if (mCallback != null) {
                        mCallback.onStreamStartRequest(winIndex);
                    }
                }
            }
        }
    }

    @Override
    public void onReceiveData(int nWinIndex, int nReceiveLength) {
    }

    @Override
    public void onPlayFinished(int nWinIndex) {
    }

    @Override
    public void onFileTime(int nWinIndex, Time startTime, Time endTime) {
    }

    @Override
    public void onPlayerTime(int nWinIndex, Time playTime) {
    }

    @Override
    public void onNetworkDisconnected(int nWinIndex) {
    }

    @Override
    public void onBadFile(int nWinIndex) {
    }

    /**
     * Converts the device ID to an int before forwarding, which throws if the string is not
     * numeric. It calls the callback's onDisConnect, not the one in this class.
     */
    @Override
    public void onDisconnect(String devIp, int devPort, String deviceId) {
        if (mCallback != null) {
            mCallback.onDisConnect(devIp, devPort, Integer.parseInt(deviceId));
        }
    }

    /**
     * 断开连接
     */
    @Override
    public void onDisConnect(String devIp, int devPort, int deviceId) {
        System.out.println("devIp" + devIp);
        Hashtable<String, HashMap<Integer, P2PStatisticsUpload>> uploadedP2PInfo = NasApplication.getInstance()
                .getUploadedP2PInfo();
        uploadedP2PInfo.remove(devIp);
    }

    @Override
    public void notifyStop(int nResult) {
    }

    /**
     * Stores the stream description as width*height_fps, for example 1920, 1080 and 25 give
     * "1920*1080_25". It uses the same device-type filter and the same get-or-create steps as the
     * start and play handlers, and it changes no UI.
     */
    @Override
    public void onResolutionChanged(int winIndex, int w, int h, int fps) {
        // 添加星云点视频流统计信息----start
        if (mPlayWindow.getCamera(winIndex) instanceof DirectBaseCamera) {
            DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(winIndex);
            if (camera != null) {
                int deviceId = Integer.valueOf(camera.loginParam.deviceID);
                Channel channel = cameraToChannel(camera);
                Device device = DeviceManager.instance().getDeviceByID(deviceId);
                if (channel != null && device != null) {
                    // 添加星云点视频流统计信息
                    int deviceType = device.getDeviceType();
                    if (deviceType == 0 || deviceType == 4) {
                        HashMap<String, HashMap<Integer, P2PStatisticsUpload>> p2pinfo = NasApplication.getInstance()
                                .getP2pinfo();
                        HashMap<Integer, P2PStatisticsUpload> p2pChannelIdInfo;
                        if (p2pinfo.get(device.getIp()) == null) {
                            p2pChannelIdInfo = new HashMap<Integer, P2PStatisticsUpload>();
                        } else {
                            p2pChannelIdInfo = p2pinfo.get(device.getIp());
                        }
                        P2PStatisticsUpload p2pState;
                        if (p2pChannelIdInfo.get(channel.getNum()) == null) {
                            p2pState = new P2PStatisticsUpload();
                        } else {
                            p2pState = p2pChannelIdInfo.get(channel.getNum());
                        }
                        p2pState.setStreamInfo(w + "*" + h + "_" + fps);
                        p2pChannelIdInfo.put(channel.getNum(), p2pState);
                        p2pinfo.put(device.getIp(), p2pChannelIdInfo);
                    }
                }
            }
        }
        // 添加星云点视频流统计信息----end
    }

    /**
     * Runs one step per timer tick: it takes a snapshot of the captured window until count shots
     * are done, then cancels itself and the timer and clears mIsSnapShoting.
     */
    private class CaptureTimerTask extends TimerTask {
        int index = 0;
        int count = 0;
        int current = 0;

        /**
         * number 1 gives 3 shots and number 2 gives 5. Any other value leaves count at 0, so the
         * first tick ends the burst without a shot.
         */
        public CaptureTimerTask(int number, int currentWinId) {
            current = currentWinId;
            mCurrentSnapshot = currentWinId;
            switch (number) {
                case 1:
                    count = 3;
                    break;
                case 2:
                    count = 5;
                    break;
            }
        }

        @Override
        public void run() {
            // With count 3, shots are taken at 0, 1 and 2 seconds, and the tick at 3 seconds tears
            // down the task and timer.
            if (mIsSnapShoting) {
                if (index >= count) {
                    index = 0;
                    count = 0;
                    if (null != mCaptureTimerTask) {
                        mCaptureTimerTask.cancel();
                        mCaptureTimerTask = null;
                    }
                    if (null != mCaptureTimer) {
                        mCaptureTimer.cancel();
                        mCaptureTimer = null;
                    }
                    mIsSnapShoting = false;
                } else {
                    // Calls snapShot directly, skipping the busy check in capture; snapShot still
                    // sets mIsShoting for each shot.
                    snapShot(current);
                    index++;
                }
            } else {
                index = 0;
                count = 0;
                if (null != mCaptureTimerTask) {
                    mCaptureTimerTask.cancel();
                    mCaptureTimerTask = null;
                }
                if (null != mCaptureTimer) {
                    mCaptureTimer.cancel();
                    mCaptureTimer = null;
                }
                mIsSnapShoting = false;
            }
        }
    }
}
