/*
 * Runs the live video preview screen. A PlayWindow holds a grid of video cells, a
 * LivePreviewManager opens, stops, records and snapshots their streams, and portrait and landscape
 * menus act on the selected cell. The launch arguments read in onCreate decide what plays first: a
 * list of channel ids, a push message or an alarm-box channel. initPlayView sizes the grid to
 * match. Player and window callbacks come in through PreviewCallback and are turned into Messages
 * by the postHandle overloads, and mHandler then updates each window. Shared flags such as
 * mIsCloudMode, mIsBecomeMaxOrMin, mWindowNum and mIsPortrait tie the menu clicks, window
 * callbacks, rotation and lifecycle teardown together.
 */
package com.velvara.nas_phone.sur.preview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.company.NetSDK.CFG_ANALYSERULES_INFO;
import com.company.NetSDK.INetSDK;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseFragment;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.sur.OEMConfig;
import com.velvara.nas_phone.sur.SurveillanceActivity;
import com.velvara.nas_phone.sur.bean.CameraState;
import com.velvara.nas_phone.sur.playcontrol.AppDefine;
import com.velvara.nas_phone.sur.playcontrol.CustomPolicy;
import com.velvara.nas_phone.sur.playcontrol.MusicTool;
import com.velvara.nas_phone.sur.playcontrol.PlayWindowControl;
import com.velvara.nas_phone.sur.preview.bean.ListElement;
import com.velvara.nas_phone.sur.widget.CustomHorizontalScrollView;
import com.velvara.nas_phone.util.ErrorHelper;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.PreferenceUtils;
import com.velvara.nas_phone.util.SDCardUtil;
import com.velvara.nas_phone.util.UIUtility;
import com.velvara.nas_phone.widget.PageTips;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.Time;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.buss.talk.TalkModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.params.IN_StopTalkParam;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 实时监视界面模块
 */
public class LivePreviewFragment extends BaseFragment implements PreviewCallback, View.OnClickListener {


    /**
     * Cell count of the four-way split. setSplitMode, onWindowDBClick, the menu_split toggle and
     * the landscape mode button compare split numbers against it to choose the four-window icon.
     */
    public static final int DEFAULT_WIN_COUNT = 4;


    /**
     * Number of windows passed to mPlayWindow.init in the normal case. onCloseAll also loops over
     * indexes 0 to 15 with it when stopping recordings.
     */
    public static final int MAX_WIN_COUNT = 16;

    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only between those two calls.
     */
    public static LivePreviewFragment instance = null;

    /**
     * Static, so every instance shares it. onCreateView clears it at its end, and while it is
     * still true setUserVisibleHint skips its teardown.
     */
    public static boolean isFirstLoading = true;

    private static final int CLOCKWISE = 12;

    private static final int ANTICLOCKWISE = 13;

    private static final int FLIP_SET = 10;

    private static final int MIRROR_SET = 9;

    private static final int COLOR_RESET = 8;

    private static final int COLOR_SATURATION = 7;

    private static final int COLOR_CHROMA = 6;

    private static final int COLOR_CONTRAST = 5;

    private static final int COLOR_BRIGHTNESS = 4;

    private static final int PTZ_ZOOM = 1;

    private static final int ROTATE_180 = 14;

    private static final int ROTATE_RESET = 15;

    private static final int INFRARED = 11;

    private static final int PTZ_FOCUS = 2;

    private static final int PTZ_APERTURE = 3;

    /**
     * What-codes that this fragment posts to mHandler. onPlayerResult posts PLAYBACK_SUCCUSS and
     * PLAYBACK_FAIL, and onStreamPlayed posts STREAM_PLAYED. They sit beside the PlayWindowControl
     * codes in the handler's switch.
     */
    private static final int PLAYBACK_SUCCUSS = 1002;

    /**
     * Value of nType in onWindowDBClick that selects the one-window branch. The four-window branch
     * is the literal type 1.
     */
    public static final int TYPE_SINGLE = 0;

    public static final int TYPE_MULT = 4;

    private static final int PLAYBACK_FAIL = 1003;

    private static final int STREAM_PLAYED = 1001;

    private static final int NETADAPT_SETTING = 1004;

    private static final int BASECOUNT = 1000;

    private static final String IS_FIRST_PTZ_GUESTURE1 = "first_ptz_guesture1";

    private static final String IS_FIRST_PTZ_GUESTURE2 = "first_ptz_guesture2";

    private static final String IS_FIRST_PTZ_GUESTURE3 = "first_ptz_guesture3";

    private Activity mActivity;

    private View mRootView;

    /**
     * Filled by getCurrentChannelList with one unselected ListElement per channel of the logged-in
     * device. Entries are only appended and are never cleared in this class.
     */
    private List<ListElement> mListElement = new ArrayList<ListElement>();

    private int mControlViewWidrh;

    /**
     * Menu icon of the mode that is active now, which in the shown paths is a PTZ icon.
     * clearPreMenuIcon only deselects it, resetCurrentMenuView also nulls it, and onPorCloudClick
     * compares the clicked view against it to toggle the mode off.
     */
    private ImageView mCurrentMenuView;

    private ImageView mShowChannel;

    private RelativeLayout mHeightScreenMenu;

    private RelativeLayout mParentFunctionLayout;

    private PlayWindow mPlayWindow;

    private View mBlankView;

    /**
     * Created in initData before any view exists. doPlayEvent, the posted start runnables and
     * initPlayView all use it, so initData must run first in onCreate.
     */
    private LivePreviewManager mPreviewManager;

    /**
     * Drop zone shown over the play window while a cell is dragged. The selected state of its
     * content view records whether releasing the drag there closes the cell.
     */
    private PopupWindow mDeleteWindow;

    /**
     * Static, so the last split count outlives a fragment instance and is handed to
     * mPlayWindow.init in the normal launch. The shown paths only ever set it to 1 or
     * DEFAULT_WIN_COUNT.
     */
    private static int mWindowNum = DEFAULT_WIN_COUNT;

    /**
     * Push text that openPushRealPlay splits on "::". Fields 1, 2 and 3 are always read, and
     * fields 8 and 9 only when the push is a VTO push.
     */
    private String mPushMsg = null;

    private boolean mIsPushEvent = false;

    private boolean mIsAlarmBoxPushEvent = false;

    private boolean mIsAlarmBox = false;

    /**
     * Recomputed from the display size in initData and onCreateView, and from the new
     * configuration in onConfigurationChanged. Most layout, menu and auto-hide branches read it.
     */
    private boolean mIsPortrait = true;

    private RelativeLayout mPlayWindowParent;

    /**
     * Allows one retry of instant playback with the other stream type in onPlayerResult. It is
     * cleared again when the handler processes a playback success or a playback failure.
     */
    private boolean mIsSecPlaybackReq = false;

    private PopupWindow mPopSplitView;

    private PopupWindow mStreamSettingView;

    private PopupWindow mPopNetAdaptView;

    private PopupWindow mMenuSecondFavorite;

    //全屏幕下的菜单图标
    private ImageView mRightButton;

    private ImageView mMenuSplit;

    private ImageView mMenuRecord;

    private ImageView mMenuSnap;

    private ImageView mMenuStream;

    private ImageView mMenuSound;

    private ImageView mMenuCloud;

    private RelativeLayout mWidthScreenLayout;

    private RelativeLayout mWidthScreenMenu;

    private LinearLayout mWidthMenu;

    private View mFourSplit;

    private View mNineSplit;

    private View mSixteenSplit;

    private boolean mIsTalking = false;

    private boolean mIsOpenDialog = false;

    private boolean mIsOpenAudio = false;

    /**
     * Loop flag of HideHorMenuThread. startHideHorMenu and stopHideHorMenu write it from the UI
     * thread, and the worker thread reads it, hence volatile.
     */
    private volatile boolean mbHideHorMenu = false;

    private boolean mIsCloudMode = false;

    private boolean mIsFishMode = false;

    private boolean mIsFocusMode = false;

    //是否在云台控制时，变大画面
    private boolean mIsMaxWhenPTZ = false;

    //是否变大画面或恢复画面
    private boolean mIsBecomeMaxOrMin = false;

    private boolean mIsFirst = true;

    private boolean mIsDestroy = false;

    /**
     * Reference to the current hide thread. A thread keeps looping only while it is still this
     * reference, so nulling the field retires it, and it also lets startHideHorMenu create a new
     * one.
     */
    private volatile Thread mHideMenuThread;

    /**
     * Last selected window index, stored by onSelectWinIndexChange. Push and alarm-box launches
     * open their single channel in this cell.
     */
    private int mCurrentIndex = 0;

    private int mCaptureMode = 0;

    private int mPTZStep = 5;

    /**
     * Seconds derived in initData from the stored prePlaybackTime option.
     */
    private int mPrePlaybackTime = 30;

    /**
     * Window and device of an active talk. onPlayerResult, onMoveWindowEnd and onDisConnect
     * compare against them to stop the talk when that window or device goes away. Both start at
     * -1.
     */
    private int mTalkIndex = -1;

    private int mTalkDeviceId = -1;

    /**
     * Seconds counted by HideHorMenuThread. startHideHorMenu, stopHideHorMenu and resetHideHorMenu
     * set it back to 0, and reaching exactly 5 hides the landscape menu.
     */
    private volatile int mShowSecond = 0;

    /**
     * Set when a double-click changes the split, so the next onPageChange keeps the record bars.
     * That call then clears it.
     */
    private boolean mOnWindowDBClick;

    private String AutoTrackCmd = "VideoAnalyseRule";
    private CFG_ANALYSERULES_INFO FollowEnableInfo = new CFG_ANALYSERULES_INFO(100);
    private boolean AutoTrackState = false;


    //最右边的工具菜单

    private ImageView mMenuHorWindowMode;

    private ImageView mMenuHorStart;

    private ImageView mMenuHorCloud;

    private ImageView mMenuHorSound;

    private ImageView mMenuHorTalk;

    private ImageView mMenuHorFavorite;

    private ImageView mMenuHorRecord;

    private ImageView mMenuHorStream;

    private ImageView mMenuHorAutoTrack;

    private Animation mHideHorMenuAnimation;

    private Animation mShowHorMenuAnimation;

    private ImageView mMemorySwitch;

    //全屏收藏夹
    private ImageView mHomeFavorit;

    //开始预览按钮
    private ImageView mHomeStart;

    /**
     * Channel numbers linked to a push event. When the array is non-empty, initPlayView builds a
     * four-cell grid and empty cells show no open icon.
     */
    private int[] mLinkChannelNums;

    private RelativeLayout mTitleLayout;

    private PageTips mPageTips;

    /**
     * Right edge of the portrait menu strip, cached by getHorScrollWith. A value of 0 or less
     * means it has not been measured yet.
     */
    private int mScrollRightEdg = 0;

    /**
     * Set by checkPush when pushType is 3. isShowVTOFun needs it before openPushRealPlay reads the
     * target and call id.
     */
    private boolean mIsVTOPushEvent = false;

    /**
     * Talk target taken from push field 8. stopTalk passes it in its stop parameter.
     */
    private String mTarget = null;

    private String mCallID = null;

    /**
     * Fetched at the end of onCreateView, so requestAudioFocus and onAudioChange rely on the view
     * having been created.
     */
    private AudioManager audioManager;

    private boolean isAutoTrackTrigger = false;

    private ArrayList<Integer> openChannelList;

    private List<Channel> channelList;


    /**
     * audio focus change listener
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        // Focus changes are ignored. The listener object only identifies this fragment's request
        // when abandonAudioFocus is called.
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    /**
     * Request audio focus
     * @return boolean
     */
    private boolean requestAudioFocus() {
        // Asks for lasting focus on the music stream. The result is true only when the request is
        // granted, and onAudioChange does not use it.
        int result = audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }


    /**
     * Central UI dispatcher. Callbacks post messages through postHandle, and each case applies one
     * window's result through mPreviewManager. Most cases first call checkInCurrentPage, so
     * results for windows on other pages are discarded. The no-argument Handler is bound to the
     * looper of the thread that creates the fragment.
     */
    private Handler mHandler = new Handler() {

        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive while the fragment is not visible are dropped, so a result that
            // reaches a hidden screen never touches its views.
            if (!isVisible()) {
                return;
            }
            Bundle data;
            switch (msg.what) {
                case PlayWindowControl.MSG_PLAY_FAIL:
                    int winIndex = msg.arg1;
                    String msgStr = (String) msg.obj;
                    LogUtil.d(LivePreviewFragment.class, "MSG_PLAY_FAIL winIndex:" + winIndex + "--msgStr:"+ msgStr);
                    // The failure is drawn only for a window on the visible page. arg2 carries the
                    // error code that playFaild receives.
                    if (mPreviewManager.checkInCurrentPage(winIndex)) {
                        mPreviewManager.playFaild(winIndex, msgStr, msg.arg2);
                    }
                    break;
                case PlayWindowControl.MSG_PLAY_SUCCUSS:
                    winIndex = msg.arg1;
                    msgStr = (String) msg.obj;
                    LogUtil.d(LivePreviewFragment.class, "MSG_PLAY_SUCCUSS winIndex:" + winIndex + "--msgStr:"+ msgStr);
                    if (mPreviewManager.checkInCurrentPage(winIndex)) {
                        // In PTZ mode, a window that has just started playing gets PTZ gestures
                        // instead of electronic zoom, so the mode survives a replay.
                        if (mIsCloudMode) {
                            mPlayWindow.disableEZoom(winIndex);
                            mPlayWindow.enablePTZ(winIndex);
                        }
                        if (mIsPushEvent) {

                        } else if (mIsAlarmBoxPushEvent) {
                        }
                    }
                    break;
                case STREAM_PLAYED:
                    winIndex = msg.arg1;
                    msgStr = (String) msg.obj;
                    if (mPreviewManager.checkInCurrentPage(winIndex)) {
                        mPreviewManager.playSuccess(winIndex, msgStr);
                    }
                    break;

                // This failure comes with a Bundle instead of arg fields. Unlike the other cases
                // it is applied without the current-page check, and the message is the
                // connect-failed text followed by the device and channel name.
                case PlayWindowControl.MSG_OTHER_PLAY_FAIL:

                    data = msg.getData();

                    winIndex = data.getInt("num");

                    String textName = data.getString("textName");

                    int code = data.getInt("code");

                    msgStr = getString(R.string.common_connect_failed) + " - " + textName;

                    mPreviewManager.playFaild(winIndex, msgStr, code);

                    // The help overlay is shown only when the split is 1 or 4 cells.
                    if (mPlayWindow.getSplitNumber() == 1 || mPlayWindow.getSplitNumber() == 4) {

                        mPlayWindow.getWindow(winIndex).showHelpBack();

                    }

                    break;

                // This failure also comes with a Bundle, but it is applied only to windows on the
                // current page, and textName is used as the message without a prefix.
                case 105:

                    data = msg.getData();

                    winIndex = data.getInt("num");

                    if (mPreviewManager.checkInCurrentPage(winIndex)) {

                        textName = data.getString("textName");

                        code = data.getInt("code");

                        mPreviewManager.playFaild(winIndex, textName, code);

                        if (mPlayWindow.getSplitNumber() == 1 || mPlayWindow.getSplitNumber() == 4) {

                            mPlayWindow.getWindow(winIndex).showHelpBack();

                        }
                    }

                    break;

                //鉴权失败的处理
                case -2147483269:

                    // Unlike the generic failure, the window is first stopped with the
                    // no-permission text and then marked failed with the same text and this fixed
                    // code.
                    data = msg.getData();

                    winIndex = data.getInt("num");

                    textName = data.getString("textName");

                    code = -2147483269;

                    msgStr = getString(R.string.common_msg_no_permission) + " - " + textName;

                    mPreviewManager.stopWindow(winIndex, msgStr);

                    mPreviewManager.playFaild(winIndex, msgStr, code);

                    if (mPlayWindow.getSplitNumber() == 1 || mPlayWindow.getSplitNumber() == 4) {

                        mPlayWindow.getWindow(winIndex).showHelpBack();

                    }

                    break;

                // Instant playback has started. The dialog closes, electronic zoom is re-enabled,
                // the window becomes the manager's playback index and the retry guard resets.
                // changleMenuState(true, ...) then disables the stream and PTZ buttons if this is
                // the selected window.
                case PLAYBACK_SUCCUSS:
                    hindProgressDialog();
                    winIndex = msg.arg1;
                    msgStr = (String) msg.obj;
                    if (mPreviewManager.checkInCurrentPage(winIndex)) {
                        mPlayWindow.enableEZoom(winIndex);
                        mPreviewManager.setPlaybackIndex(winIndex);
                        mIsSecPlaybackReq = false;
                        changleMenuState(true, winIndex);
                        mPreviewManager.playSuccess(winIndex, msgStr);
                    }
                    break;
                // Playback failure carries error and textName separately and shows them as "error
                // - name". On the current page the window is marked failed, the error is toasted,
                // the retry guard resets and the window returns to live preview.
                case PLAYBACK_FAIL:
                    hindProgressDialog();

                    data = msg.getData();

                    winIndex = data.getInt("num");

                    String error = data.getString("error");

                    textName = data.getString("textName");

                    code = data.getInt("code");

                    msgStr = error + " - " + textName;

                    if (mPreviewManager.checkInCurrentPage(winIndex)) {
                        mPreviewManager.playFaild(winIndex, msgStr, code);
                        if (mPlayWindow.getSplitNumber() == 1 || mPlayWindow.getSplitNumber() == 4) {

                            mPlayWindow.getWindow(winIndex).showHelpBack();

                        }
                        showToast(error);
                        mIsSecPlaybackReq = false;
                        mPreviewManager.stopPlaybackAndStartPreView(winIndex, true);
                        LogUtil.d(LivePreviewFragment.class, "即时回放失败，跳转到监视----" + msgStr);
                    }
                    break;

                // Recording has ended. The flash of toolbar button 2 stops, and the text chosen by
                // onRecordStop is toasted.
                case PlayWindowControl.MSG_RECORD_STOP:
                    winIndex = msg.arg1;
                    msgStr = (String) msg.obj;
                    mPlayWindow.stopToolbarBtnFlash(winIndex, 2, IWindowComponent.FlashMode.Normal);
                    showToast(msgStr);
                    break;

                // msg.obj must be a boxed Long. Zero reports success and any other value reports
                // failure.
                case NETADAPT_SETTING:
                    hindProgressDialog();
                    if ((long) msg.obj == 0) {
                        showToast(getActivity().getResources().getString(R.string.preview_netadapt_setting_succeed));
                    } else {
                        showToast(getActivity().getResources().getString(R.string.preview_netadapt_setting_failed));
                    }
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }

    };

    /**
     * Order matters here. initData creates mPreviewManager, doPlayEvent then queues playback on
     * it, and the channel list of the logged-in device is loaded last.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(LivePreviewFragment.class, "onCreate is enter");
        instance = this;
        initData();
        doPlayEvent();
        getCurrentChannelList(LoginManager.getInstance().getCurrentDevice());
    }

    /**
     * 点位提醒开流
     */
    private void doPlayEvent() {
        // With arguments, the alarm-box flags are read first so the manager's key path is set
        // before any playback is queued. The three checks then each post their own start. Without
        // arguments, showRePushDialog is called instead.
        if(getArguments() != null){
            Bundle bundle = getArguments();
            mIsAlarmBox = bundle.getBoolean("isPushAlarmBox", false);
            mIsAlarmBoxPushEvent = bundle.getBoolean("isAlarmBoxPushEvent", false);
            if (mIsAlarmBox || mIsAlarmBoxPushEvent)
                mPreviewManager.setKeyPath("alarmbox/");

            checkFastPreview(bundle);

            checkPush(bundle);

            checkAlarmBoxPush(bundle);

        }else {
            showRePushDialog();
        }



    }

    /**
     * Reads the alarm-box push flag again and, if it is set, posts playback of channel_id into the
     * current cell. Posting moves the start to a later pass of the main loop instead of running it
     * inside onCreate, and mIsDestroy cancels it if the fragment was destroyed first.
     */
    private void checkAlarmBoxPush(final Bundle bundle) {
        mIsAlarmBoxPushEvent = bundle
                .getBoolean("isAlarmBoxPushEvent", false);
        if (mIsAlarmBoxPushEvent) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mIsDestroy) {
                        return;
                    }
                    // Bundle.getInt returns 0 when channel_id is missing, and that 0 is passed on.
                    int channelId = bundle.getInt("channel_id");

                    mPreviewManager.playChannel(mCurrentIndex, channelId);
                }
            });
        }
    }

    private void showRePushDialog(){

    }

    /**
     * 检查是否快速预览
     *
     * @param bundle
     */
    private void checkFastPreview(Bundle bundle) {
        // gIds holds channel ids to open at once. A null or empty list starts nothing, and a
        // non-empty one is handed to playChannels from a posted runnable.
        final ArrayList<Integer> channelIds = bundle.getIntegerArrayList("gIds");

        if (channelIds != null && !channelIds.isEmpty()) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mPreviewManager.playChannels(channelIds);
                }
            });
        }
    }

    /**
     * 检查当前是否推送消息进来
     *
     * @param bundle
     */
    private void checkPush(Bundle bundle) {
        // pushType defaults to 2. Only the value 3 marks a VTO push, which later makes
        // openPushRealPlay read the talk target and call id.
        mIsPushEvent = bundle.getBoolean("isPushEvent", false);
        if (mIsPushEvent) {
            mLinkChannelNums = bundle.getIntArray("linkChannelNums");
            mPushMsg = bundle.getString("msg");

            int pushType = bundle.getInt("pushType", 2);
            // VTO
            if (pushType == 3) {
                mIsVTOPushEvent = true;
            }

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    openPushRealPlay();
                }

            });

        }
    }

    /**
     * 监视推送信息
     */
    private void openPushRealPlay() {
        // Turns a push message into playback. Field 1 is the device id, field 2 the channel number
        // and field 3 the alarm type. If the channel cannot be found, a failure is posted to the
        // selected window. Otherwise linked channels open together when there are any, and the
        // single channel plays in the current cell when there are none.
        LogUtil.d(LivePreviewFragment.class, "监视推送信息：" + mPushMsg);
        // A message with fewer than four "::" fields throws an exception here, and the VTO branch
        // also needs fields 8 and 9.
        String[] pushMsg = mPushMsg.split("::");
        String strDevID = pushMsg[1];
        String strChnNum = pushMsg[2];
        if (pushMsg[3].equals("AlarmLocal")) {
            Device mTempDevice = DeviceManager.instance().getDeviceByID(Integer.parseInt(strDevID));
            // For AlarmLocal the channel number is clamped to the device's last channel. With 4
            // channels, number 6 becomes 3, while number 2 is left as it is.
            if (mTempDevice != null && mTempDevice.getChannelCount() - 1 < Integer.valueOf(strChnNum)) {
                strChnNum = "" + (mTempDevice.getChannelCount() - 1);
            }
        }
        if (isShowVTOFun()) {
            //vto
            if ("NULL".equals(pushMsg[8])) {
                // The literal text NULL in field 8 means there is no talk target.
                mTarget = null;
            } else {
                mTarget = pushMsg[8];
            }


            mCallID = pushMsg[9];
            LogUtil.d(LivePreviewFragment.class, "mTarget:" + mTarget + ",mCallID:" + mCallID);
        }

        Channel channel = ChannelManager.instance().getChannelByDIDAndNum(Integer.parseInt(strDevID), Integer.parseInt(strChnNum));
        if (channel == null) {
            String error = mActivity.getString(R.string.push_chn_not_exist);
            postHandle(mPlayWindow.getSelectedWindowIndex(), error,
                    PlayWindowControl.MSG_PLAY_FAIL);
        } else {

            // Each linked number is looked up on the same device, and numbers without a channel
            // are skipped silently before playChannels runs.
            if (mLinkChannelNums != null && mLinkChannelNums.length > 0) {
                List<Integer> channelIds = new ArrayList<Integer>();
                for (int i = 0; i < mLinkChannelNums.length; i++) {
                    Channel tempChannel = ChannelManager.instance().getChannelByDIDAndNum(Integer.parseInt(strDevID), mLinkChannelNums[i]);
                    if (tempChannel != null) {
                        channelIds.add(tempChannel.getId());
                    }
                }
                mPreviewManager.playChannels(channelIds);

                // Cells after the linked ones, up to index 3, are set to show no icon. With four
                // or more links this loop does not run.
                for (int i = mLinkChannelNums.length; i < 4; i++) {
                    mPreviewManager.setIconMode(PlayWindowControl.WIN_STATES.NONE, i, null);
                }

            } else {
                int channelId = channel.getId();

                mPreviewManager.playChannel(mCurrentIndex, channelId);
            }

        }
    }

    /**
     * True only when the OEM setting is the string "true" and this fragment came from a VTO push.
     */
    private boolean isShowVTOFun() {
        return OEMConfig.instance().getEnableVTO().equals("true") && mIsVTOPushEvent;
    }


    /**
     * 初始化数据
     */
    private void initData() {
        // Must run before anything uses mPreviewManager. It creates the manager with this fragment
        // as callback, keeps the screen on until onDestroy clears the flag, and loads capture
        // mode, PTZ step and pre-playback option from the dss_config preferences.
        mActivity = getActivity();

        mPreviewManager = new LivePreviewManager();

        mPreviewManager.setCallBack(this);

        mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        SharedPreferences settings = mActivity.getSharedPreferences("dss_config", Context.MODE_PRIVATE);

        mCaptureMode = settings.getInt("captureMode", 0);

        mPTZStep = settings.getInt("ptz", 5);

        // A missing option reads as 5, which the switch below turns into 30 seconds.
        int timeMode = settings.getInt("prePlaybackTime", 5);

        // Options 0 to 11 map to 5 to 60 seconds in steps of 5, for example 7 gives 40. Any other
        // stored value falls back to 15.
        switch (timeMode) {

            case 0:

                mPrePlaybackTime = 5;

                break;

            case 1:

                mPrePlaybackTime = 10;

                break;
            case 2:

                mPrePlaybackTime = 15;

                break;
            case 3:

                mPrePlaybackTime = 20;

                break;
            case 4:

                mPrePlaybackTime = 25;

                break;
            case 5:

                mPrePlaybackTime = 30;

                break;
            case 6:

                mPrePlaybackTime = 35;

                break;
            case 7:

                mPrePlaybackTime = 40;

                break;
            case 8:

                mPrePlaybackTime = 45;

                break;
            case 9:

                mPrePlaybackTime = 50;

                break;
            case 10:

                mPrePlaybackTime = 55;

                break;
            case 11:

                mPrePlaybackTime = 60;

                break;

            default:

                mPrePlaybackTime = 15;

                break;
        }

        // The capture sound is registered in slot 0, and the tool is handed to the manager for
        // snapshots.
        MusicTool musicControlTool = new MusicTool(mActivity);

        musicControlTool.SetRes( 0, R.raw.capture);

        mPreviewManager.setCaptureMusicTool(musicControlTool);

        Display display = mActivity.getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        // A display whose width is at most its height counts as portrait, so a square display is
        // treated as portrait.
        mIsPortrait = screenWidth <= screenHeight;

        mHideHorMenuAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_top_to_bottom);

        mShowHorMenuAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_to_top);

        //topbar的高度
        getResources().getDimensionPixelOffset(R.dimen.control_view_height);
        mControlViewWidrh = getResources().getDimensionPixelOffset(R.dimen.control_view_width);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_preview, container, false);
        //给出的view元素赋值
        initViewElement(mRootView);
        Display display = mActivity.getWindowManager().getDefaultDisplay();

        int screenWidth = display.getWidth();

        int screenHeight = display.getHeight();

        mIsPortrait = screenWidth <= screenHeight;

        if (!mIsPortrait) {
            setPageTips();
        }
        // Alarm-box launches start their channel here, now that initViewElement has built the play
        // window. The id comes straight from the arguments.
        if (mIsAlarmBox) {
            int channelId = getArguments().getInt("channel_id");
            mPreviewManager.playChannel(mCurrentIndex, channelId);
        }
        // From this point on, hiding the fragment through setUserVisibleHint tears down playback.
        isFirstLoading = false;
        audioManager=(AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPreviewManager.setShowDevList(false);
    }


    /**
     * The first start is skipped. Later starts, such as after returning from the device list,
     * replay the current page that onStop stopped.
     */
    @Override
    public void onStart() {
        if (mIsFirst) {
            mIsFirst = false;
        } else {
            mHandler.post(new Runnable() {

                @Override
                public void run() {

                    mPlayWindow.playCurPageAsync();

                }
            });

        }
        super.onStart();
    }

    /**
     * 取消聚焦等模式
     */
    private void onExitRotateMode() {
        if (mCurrentMenuView != null) {
            mCurrentMenuView.setSelected(false);
        }

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Returning from the device list. RESULT_OK carries one channelId for the selected cell.
        // Result code 1 carries a gIds list that replaces the grid after talk and any PTZ panel
        // have been stopped. A cancel does nothing.
        mIsOpenDialog = false;
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppDefine.IntentCode.OPEN_DEVICE_LIST) {// 来自设备的标记

            if (resultCode != Activity.RESULT_CANCELED) {
                //单通道播放
                if (resultCode == Activity.RESULT_OK) {
                    // A missing channelId arrives as -1 and is passed to playChannel unchanged.
                    int localChannelId = data.getIntExtra("channelId", -1);

                    mPreviewManager.playChannel(mPlayWindow.getSelectedWindowIndex(), localChannelId);
                    //多通道播放
                } else if (resultCode == 1) {
                    ArrayList<Integer> channelIds = data.getIntegerArrayListExtra("gIds");

                    if (mIsTalking) {
                        showProgressDialog(R.string.common_msg_wait, false);
                        stopTalk(true);
                    }
                    if (mCurrentMenuView != null) {
                        clearSecondPanel(true);
                    }

                    mPreviewManager.playChannels(channelIds);
                }
            }
        }
    }

    /**
     * 屏幕旋转后录像和返回按钮的恢复问题，以及清晰度按钮的判断等
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Handles rotation. Drag and the landscape PTZ panel are reset first, then the new
        // orientation is recorded, orientation-specific popups are closed, the bottom tabs are
        // toggled and setConfiguration rebuilds the layout. After that the PTZ icons are synced
        // and the play button follows isPlaying.
        super.onConfigurationChanged(newConfig);


        SurveillanceActivity activity = (SurveillanceActivity) getActivity();

        mPlayWindow.resetDrag();

        clearCloudView();

        onExitRotateMode();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIsPortrait = false;
            //关闭分屏数切换弹框
            if (mPopSplitView != null && mPopSplitView.isShowing()) {
                mPopSplitView.dismiss();
            }
            //关闭码流设置弹框
            if (mPopNetAdaptView != null && mPopNetAdaptView.isShowing()) {
                mPopNetAdaptView.dismiss();
            }

            activity.hideBottomTabLayout(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mMenuStream.setSelected(false);
            mIsPortrait = true;
            activity.hideBottomTabLayout(false);
        }
        setConfiguration();
        if (mIsFocusMode) {
        }

        // PTZ mode survives rotation. Both PTZ icons stay selected, portrait points
        // mCurrentMenuView at its PTZ icon again, and landscape stops the auto-hide so the menu
        // stays visible.
        if (mIsCloudMode) {
            mMenuHorCloud.setSelected(true);
            mMenuCloud.setSelected(true);
            if (mIsPortrait) {

                mCurrentMenuView = (ImageView) mRootView.findViewById(R.id.menu_cloud);

            } else {

                stopHideHorMenu();
            }

        } else {
            mCurrentMenuView = null;
            mMenuHorCloud.setSelected(false);
            mMenuCloud.setSelected(false);
        }

        setPageTips();

        onChangePlayBtnByStreamed();

    }

    /**
     * Syncs the start button of the current orientation with the manager's playing state.
     */
    private void onChangePlayBtnByStreamed() {
        if (mIsPortrait) {

            mHomeStart.setSelected(mPreviewManager.isPlaying());

        } else {
            mMenuHorStart.setSelected(mPreviewManager.isPlaying());
        }
    }

    /**
     * When the fragment is hidden after its first load, it runs the same teardown as onStop. It
     * also closes audio, saves and closes every window, and gives up audio focus. Becoming visible
     * does nothing here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.d(LivePreviewFragment.class, "setUserVisibleHint isVisibleToUser:" + isVisibleToUser + "--isFirstLoading:" + isFirstLoading);
        if (!isVisibleToUser && !isFirstLoading) {
            // setUserVisibleHint can be called before onCreate, when the manager does not exist
            // yet.
            if (mPreviewManager != null) {

                mPreviewManager.stopSnapShoting();//停止截图

                stopTalk(true);//停止语音对讲

                clearSecondPanel(false);

                // Any instant-playback window goes back to preview before the page is stopped.
                mPreviewManager.stopPlaybackAndStartPreView(mPreviewManager.getPlaybackIndex(), true);

                mPlayWindow.stopCurPageAsync();//停止当前页

                onChangePlayBtnState(false);

                mPreviewManager.stopAudio();//关闭声音

                mPreviewManager.saveAndcloseAll();//保存状态并且关闭所有视频窗口

                if (audioManager != null && audioFocusChangeListener != null) {
                    audioManager.abandonAudioFocus(audioFocusChangeListener);
                }

            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d(LivePreviewFragment.class, "onPause is enter");
    }

    /**
     * Stops snapshots, talk, the PTZ panel, instant playback and the current page. It does not
     * close the windows, so onStart can replay them.
     */
    @Override
    public void onStop() {
        super.onStop();
        LogUtil.d(LivePreviewFragment.class,"onStop is enter");

        mPreviewManager.stopSnapShoting();//停止截图

        stopTalk(true);//停止语音对讲

        clearSecondPanel(false);

        mPreviewManager.stopPlaybackAndStartPreView(mPreviewManager.getPlaybackIndex(), true);

        mPlayWindow.stopCurPageAsync();//停止当前页

        onChangePlayBtnState(false);

    }

    /**
     * mIsDestroy cancels a pending alarm-box start, and clearing mbHideHorMenu and mHideMenuThread
     * ends the hide thread's loop. Listeners are detached, windows are saved and closed before the
     * manager is uninitialised, and the keep-screen-on flag set in initData is cleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(LivePreviewFragment.class,"onDestroy is enter");
        mIsDestroy = true;
        mbHideHorMenu = false;
        mHideMenuThread = null;
        super.setRequestedOrientation(false);
        clearAllListeners();
        mPreviewManager.stopAudio();//关闭声音
        mPreviewManager.saveAndcloseAll();//保存状态并且关闭所有视频窗口
        mPreviewManager.unInit();
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance = null;
        System.gc();
        super.onDestroy();
    }

    /**
     * 清除所有listener
     */
    private void clearAllListeners() {
        // Detaches the play-window listener and the popup dismiss listeners, so their callbacks no
        // longer reach this destroyed fragment.
        if (mPlayWindow != null) {
            mPlayWindow.setWindowListener(null);
        }
        if (mStreamSettingView != null) {
            mStreamSettingView.setOnDismissListener(null);
        }
        if (mMenuSecondFavorite != null) {
            mMenuSecondFavorite.setOnDismissListener(null);
        }
        if (mStreamSettingView != null) {
            mStreamSettingView.setOnDismissListener(null);
        }
        if (mDeleteWindow != null) {
            mDeleteWindow.setOnDismissListener(null);
        }
    }

    /**
     * 初始化的视图元素
     *
     * @param view
     */
    private void initViewElement(View view) {
        // Order matters. initPlayView must run before initMenu, whose setPageTips reads
        // mPlayWindow. initDeletePopWindow and initLandscapeView must run before setConfiguration,
        // which uses those views. setCenterBarHeight reads the play-window height that
        // setConfiguration sets.
        mBlankView = view.findViewById(R.id.common_blank);
        initTitle(view);
        initPlayView(view);
        initDeletePopWindow();
        initMenu(view);
        initLandscapeView(view);
        setConfiguration();
        setCenterBarHeight();
    }

    /**
     * 手机屏幕中间的那条空白View的高度
     */
    private void setCenterBarHeight() {
        //播放的view
        int playWindowHeight = mPlayWindowParent.getLayoutParams().height;
        //菜单butt按钮UI元素
        int menuHeight = mHeightScreenMenu.getLayoutParams().height;
        // The blank height is the screen height minus the play window, the menu and 60 dp. For
        // example, 1920 − 1080 − 300 − 180 (60 dp at density 3) gives 360 px.
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int wmHeight = wm.getDefaultDisplay().getHeight();

        //求出空白条的空白高度
        int controlHeight = wmHeight - playWindowHeight - menuHeight - UIUtility.dip2px(mContext, 60);

        LogUtil.d(LivePreviewFragment.class, "setCenterBarHeight wmHeight:"+ wmHeight +
                "--playWindowHeight:"+ playWindowHeight + "--menuHeight:" + menuHeight + "--60:" + UIUtility.dip2px(mContext,60));
        //设置空白条的高度
        RelativeLayout.LayoutParams controlParams = (RelativeLayout.LayoutParams) mBlankView.getLayoutParams();
        controlParams.height = controlHeight;

        mBlankView.setLayoutParams(controlParams);
    }


    /**
     * 加载菜单
     *
     * @param view
     */
    @SuppressWarnings("deprecation")
    private void initMenu(View view) {

        // Wires the portrait menu buttons to onClick, and uses the scroll strip's callbacks to
        // show or hide the arrow hints.
        mHeightScreenMenu = (RelativeLayout) view.findViewById(R.id.menu_layout);

        //置于父集view最上层
        mHeightScreenMenu.bringToFront();
        mMenuSplit = (ImageView) view.findViewById(R.id.menu_split);

        mMenuSplit.setOnClickListener(this);

        mMenuRecord = (ImageView) view.findViewById(R.id.menu_record);

        mMenuRecord.setOnClickListener(this);

        mMenuSnap = (ImageView) view.findViewById(R.id.menu_capture);

        mMenuSnap.setOnClickListener(this);

        mMenuCloud = (ImageView) view.findViewById(R.id.menu_cloud);

        mMenuCloud.setOnClickListener(this);

        mMenuStream = (ImageView) view.findViewById(R.id.menu_stream);

        mMenuStream.setOnClickListener(this);

        mMenuSound = (ImageView) view.findViewById(R.id.menu_sound);

        mMenuSound.setOnClickListener(this);

        final CustomHorizontalScrollView hScroll = (CustomHorizontalScrollView) view.findViewById(R.id.hscroll_layout);

        final ImageView img_left = (ImageView) view.findViewById(R.id.leftpull);

        final ImageView img_right = (ImageView) view.findViewById(R.id.rightpull);

        hScroll.setSmoothScrollingEnabled(true);

        hScroll.setHandler(mHandler);

        // IDLE falls through to TOUCH_SCROLL, so both states update the arrows, and every other
        // state is ignored.
        hScroll.setOnScrollStateChangedListener(new CustomHorizontalScrollView.ScrollViewListener() {

            @Override
            public void onScrollChanged(CustomHorizontalScrollView.ScrollType scrollType) {
                switch (scrollType) {
                    case IDLE:

                    case TOUCH_SCROLL:

                        Rect outRect = new Rect();

                        hScroll.getDrawingRect(outRect);

                        int drawingWith = outRect.right;

                        // Called only for its side effect of caching mScrollRightEdg before the
                        // comparison below.
                        getHorScrollWith(hScroll);

                        int offset = hScroll.getScrollX();

                        LogUtil.d(LivePreviewFragment.class, "mScrollRightEdg:" + mScrollRightEdg + "--offset:" + offset);

                        // Within 50 px of the start the right arrow shows. Once the visible right
                        // edge reaches the measured strip end it is hidden, and otherwise it
                        // shows. The left arrow is set to GONE in every branch.
                        if (offset <= 50) {
                            img_left.setVisibility(View.GONE);
                            img_right.setVisibility(View.VISIBLE);
                        } else if (drawingWith >= mScrollRightEdg) {
                            img_left.setVisibility(View.GONE);
                            img_right.setVisibility(View.INVISIBLE);

                        } else {
                            img_left.setVisibility(View.GONE);
                            img_right.setVisibility(View.VISIBLE);
                        }
                        LogUtil.d(LivePreviewFragment.class, offset + "");

                        break;

                    default:
                        break;
                }
            }
        });

        mHomeStart = (ImageView) view.findViewById(R.id.home_start);

        mHomeStart.setOnClickListener(this);

        mPageTips = (PageTips) view.findViewById(R.id.preview_pageTips);

        setPageTips();
    }


    /**
     * The page number shown is one-based, so page 0 of 3 appears as 1 of 3. A single page hides
     * the tips.
     */
    private void setPageTips() {

        int realIndex = mPlayWindow.getCurrentPage() + 1;

        int pageCount = mPlayWindow.getPageCount();

        mPageTips.setCurrentTip(pageCount, realIndex, mIsPortrait);

        if (pageCount == 1) {

            mPageTips.setVisibility(View.GONE);
        } else {
            mPageTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 旋转屏幕后，某些UI元素的状态初始化问题
     */
    private void setConfiguration() {
        // Applies the orientation held in mIsPortrait. It sizes the play window, toggles the
        // status bar, swaps the portrait and landscape panels, and restyles and repositions the
        // page tips. It ends with setPageTips, so visibility always follows the page count.
        LogUtil.d(LivePreviewFragment.class, "setConfiguration is enter mWindowNum:" + mWindowNum);
        setPlayWindowLayout(mIsPortrait);

        if (mIsPortrait) {

            //如果是全屏的情况现在要显示状态栏
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            mBlankView.setVisibility(View.VISIBLE);

            getHeightScreen();

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, UIUtility.dip2px(mActivity, 17));

            params.addRule(RelativeLayout.BELOW, R.id.livepreview_relativelayout);

            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            //取消多余空白
            params.setMargins(0, UIUtility.dip2px(mActivity, 2), 0, 0);

            //直接设置分屏切换
            mPageTips.setLayoutParams(params);

            mPageTips.setTextBackground(R.drawable.livepreview_body_turn_page_bg);

            mPageTips.setTextColor(Color.WHITE);

            mPageTips.setTextSize(10);

            mPageTips.bringToFront();

            // Only split values 1 and DEFAULT_WIN_COUNT have icons, and any other value keeps the
            // current icon.
            if (mWindowNum == DEFAULT_WIN_COUNT) {
                //如果是显示4分屏
                mMenuSplit.setImageDrawable(getResources().getDrawable(R.drawable.sur_body_fourscreen_n));

            } else if (mWindowNum == 1) {
                //如果是显示1分屏
                mMenuSplit.setImageDrawable(getResources().getDrawable(R.drawable.sur_body_firstscreen_n));
            }
        } else {
            mBlankView.setVisibility(View.GONE);
            //隐藏全屏的状态栏
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWidthScreen();

            // Shown here first, then setPageTips at the end hides it again when there is only one
            // page.
            mPageTips.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    UIUtility.dip2px(mActivity, 17));

            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            //距离上方取消多余空余
            params.setMargins(0, UIUtility.dip2px(mActivity, 5), 0, 0);

            //直接设置分屏切换
            mPageTips.setLayoutParams(params);

            mPageTips.setBackGroud(R.drawable.horizontal_switching_bg);

            mPageTips.setTextColor(this.getResources().getColor(R.color.white));

            mPageTips.setTextSize(12);

            mPageTips.setTipsBgRes(R.drawable.livepreview_body_selected_n, R.drawable.livepreview_body_selected_h);

            mPageTips.bringToFront();

            if (mWindowNum == DEFAULT_WIN_COUNT) {

                mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_4window_s);

            } else if (mWindowNum == 1) {
                mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_1window_s);
            }

        }
        setPageTips();


    }

    /**
     * 获取竖直状态下的所有view元素
     */
    private void getHeightScreen() {
        // Push and alarm-box-push launches keep the title bar hidden even in portrait. A showing
        // delete popup is re-anchored under the title, and the playback state of the selected
        // window is applied to the menus again.
        if (mIsPushEvent || mIsAlarmBoxPushEvent) {
            mTitleLayout.setVisibility(View.GONE);
        } else {
            mTitleLayout.setVisibility(View.VISIBLE);
        }

        mHeightScreenMenu.setVisibility(View.VISIBLE);

        mWidthScreenLayout.setVisibility(View.GONE);

        mWidthScreenMenu.setVisibility(View.GONE);

        if (mDeleteWindow.isShowing()) {
            mDeleteWindow.update(mTitleLayout, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        stopHideHorMenu();
        if (mPreviewManager.isPlayback()) {

            changleMenuState(mPreviewManager.isPlayback(), mPlayWindow.getSelectedWindowIndex());

        }

    }

    /*
    * 停止隐藏
    */
    private void stopHideHorMenu() {
        // Acts only in landscape. Clearing the flag and the thread reference ends the hide loop
        // after its current sleep, and resetting the counter makes a later start count from zero.
        if (!mIsPortrait) {
            mbHideHorMenu = false;
            mShowSecond = 0;
            mWidthScreenMenu.clearAnimation();
            mHideMenuThread = null;

        }
    }

    /**
     * Portrait gives the play window a square-ish box below the title, and landscape fills the
     * parent.
     */
    @SuppressWarnings("deprecation")
    private void setPlayWindowLayout(boolean isPortrait) {
        LogUtil.d(LivePreviewFragment.class, "screenWidth：" + getActivity().getWindowManager().getDefaultDisplay().getWidth() +
                ", screenHeight:" + getActivity().getWindowManager().getDefaultDisplay().getHeight());
        int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth(), screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight(), lowSizeHeight = 0;


        // Displays below 480×800 in either orientation lose 60 px of window height. 480×800 itself
        // does not count because both comparisons are strict.
        if ((screenWidth < 480 && screenHeight < 800) || (screenWidth < 800 && screenHeight < 480)) {
            lowSizeHeight = 60;
        }
        RelativeLayout.LayoutParams params;
        if (isPortrait) {
            LogUtil.d(LivePreviewFragment.class, "lowSizeHeight:" + lowSizeHeight);
            // The window is width × (width − lowSizeHeight): 1080×1920 gives 1080×1080, and
            // 320×480 gives 320×260.
            params = new RelativeLayout.LayoutParams(screenWidth, screenWidth - lowSizeHeight);
        } else {
            //画面的宽高就相当于屏幕的宽高
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        mPlayWindowParent.setLayoutParams(params);
    }

    /**
     * 获取水平状态下的所有view元素
     *
     * @param view
     */
    @SuppressWarnings("deprecation")
    private void initLandscapeView(View view) {
        // Finds the landscape panels and wires their buttons to onClick. The sound icon starts
        // deselected and later follows onAudioChange.
        mWidthScreenLayout = (RelativeLayout) view.findViewById(R.id.preview_landscape);

        mWidthScreenMenu = (RelativeLayout) view.findViewById(R.id.preview32_landscape);

        mWidthMenu = (LinearLayout) view.findViewById(R.id.preview32_land_menu);

        ImageView menuCapture = (ImageView) view.findViewById(R.id.menu_hor_capture);

        menuCapture.setOnClickListener(this);

        mMenuHorWindowMode = (ImageView) view.findViewById(R.id.menu_hor_window_mode);

        mMenuHorWindowMode.setOnClickListener(this);

        mMenuHorStart = (ImageView) view.findViewById(R.id.menu_hor_start);

        mMenuHorStart.setOnClickListener(this);

        mMenuHorCloud = (ImageView) view.findViewById(R.id.menu_hor_cloud);

        mMenuHorCloud.setOnClickListener(this);

        mMenuHorSound = (ImageView) view.findViewById(R.id.menu_hor_sound);

        mMenuHorSound.setSelected(false);

        mMenuHorSound.setOnClickListener(this);

        mMenuHorRecord = (ImageView) view.findViewById(R.id.menu_hor_record);

        mMenuHorRecord.setOnClickListener(this);

        mMenuHorStream = (ImageView) view.findViewById(R.id.menu_hor_stream);

        mMenuHorStream.setOnClickListener(this);

    }


    /**
     * 设置界面模式
     */
    @SuppressWarnings("deprecation")
    private void getWidthScreen() {

        // Hides the title and the portrait menu and brings the landscape menu to the front. A
        // showing delete popup moves over the play window, and the five-second auto-hide starts.
        mTitleLayout.setVisibility(View.GONE);

        mHeightScreenMenu.setVisibility(View.GONE);

        mWidthScreenLayout.setVisibility(View.VISIBLE);


        mWidthScreenMenu.bringToFront();

        mWidthScreenMenu.setVisibility(View.VISIBLE);
        //换换屏幕模式
        changeHorWindowMode();

        if (mDeleteWindow.isShowing()) {
            mDeleteWindow.update(mPlayWindow, 0, -mPlayWindow.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        startHideHorMenu();
    }

    /**
     * 改变横向屏幕模式
     */
    private void changeHorWindowMode() {
        // Chooses the landscape mode icon from the cell count per page. Counts other than 1 and 4
        // leave the icon unchanged.
        int pageNum = mPlayWindow.getPageCellNumber();
        switch (pageNum) {
            case 1:
                mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_4window_s);
                break;
            case 4:
                mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_4window_s);

                break;
            default:
                break;
        }
    }

    /**
     * 得到水平滚动的宽度
     *
     * @param hScroll
     * @return
     */
    private int getHorScrollWith(HorizontalScrollView hScroll) {
        // Measures once. The child's width minus half of 82 dp is cached, so 1200 px at density 3
        // gives 1200 − 123 = 1077. If the child is not laid out yet (width 0), the result is
        // negative, the check above fails next time and it measures again.
        if (mScrollRightEdg > 0) {
            return mScrollRightEdg;
        }

        LinearLayout linearLayout = (LinearLayout) hScroll.getChildAt(0);

        mScrollRightEdg = linearLayout.getWidth();

        mScrollRightEdg = mScrollRightEdg - UIUtility.dip2px(mActivity, 82) / 2;

        return mScrollRightEdg;
    }

    /**
     * 初始化标题
     *
     * @param view
     */
    private void initTitle(View view) {
        mTitleLayout = (RelativeLayout) view.findViewById(R.id.title_layout);

        ImageView mBackMenu = (ImageView) view.findViewById(R.id.activity_sur_menu);

        mBackMenu.setOnClickListener(this);

        mShowChannel = (ImageView) view.findViewById(R.id.activity_sur_channel);

        mShowChannel.setOnClickListener(this);
    }

    /**
     * 初始化播放区域
     *
     * @param view
     */
    private void initPlayView(View view) {
        // The grid depends on the launch. A push with linked channels passes 4 and
        // DEFAULT_WIN_COUNT, any other push passes 1 and 1 and freezes the window, and alarm-box
        // launches pass 1 and 1. Normal use passes MAX_WIN_COUNT and mWindowNum. The manager
        // receives both window and player events, and cell 0 starts selected.
        mPlayWindowParent = (RelativeLayout) view.findViewById(R.id.playwindow_parent);

        mPlayWindow = (PlayWindow) view.findViewById(R.id.playwindow);

        if (mIsPushEvent) {
            if (mLinkChannelNums != null && mLinkChannelNums.length > 0) {
                mPlayWindow.init(4, DEFAULT_WIN_COUNT, 0);
            } else {
                mPlayWindow.init(1, 1, 0);
                mPlayWindow.setFreezeMode(true);
            }
        } else if (mIsAlarmBoxPushEvent) {
            mPlayWindow.init(1, 1, 0);
        } else if (mIsAlarmBox) {
            mPlayWindow.init(1, 1, 0);
        } else {
            mPlayWindow.init(MAX_WIN_COUNT, mWindowNum, 0);
        }

        mPlayWindow.setWindowListener(mPreviewManager);

        mPlayWindow.setPlayerEventListener(mPreviewManager);
        //设置窗口策略
        mPlayWindow.setWindowPolicy(new CustomPolicy());
        //默认设置左上角为选中区
        mPlayWindow.setCellSelected(0);

        // The manager needs the window and the handler before any playback posted from onCreate
        // runs.
        mPreviewManager.setPlayWindow(mPlayWindow);

        mPreviewManager.setHandler(mHandler);

    }

    /**
     * 初始化PopupWindow
     */
    private void initDeletePopWindow() {
        // Every dismissal clears the selected, drop-armed state of the content view, so the next
        // drag starts unarmed.
        View deleteView = View.inflate(getActivity(), R.layout.preview_delete_window,
                null);
        mDeleteWindow = new PopupWindow(deleteView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        mDeleteWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mDeleteWindow.getContentView().setSelected(false);
            }
        });
    }


    /**
     * 查询录像失败
     *
     * @param nWinIndex
     * @param nResultCode
     */
    @Override
    public void onQueryReordFaild(int nWinIndex, int nResultCode) {

    }

    @Override
    public void onPlayStatusChanged(int nWinIndex, int nStatus) {

    }

    @Override
    public void onPlaySpeedChanged(int nWinIndex, float fSpeed) {

    }

    @Override
    public void onClearTimeBar(int nWinIndex) {
    }

    @Override
    public void onPlayerTime(int nWinIndex, Time time) {

    }

    /**
     * 在播放和监视之间切换时调用
     *
     * @param isPlayback
     * @param winIndex
     */
    @Override
    public void onChangeMenuState(final boolean isPlayback, final int winIndex) {

        // Moves to the UI thread because menus and the progress dialog are views.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                changleMenuState(isPlayback, winIndex);
                hindProgressDialog();
            }
        });

    }

    /**
     * 滑动指令开始ptz控制
     *
     * @param direction
     */
    @Override
    public void onSlippingBegin(IWindowListener.Direction direction) {
        // A swipe starts continuous PTZ motion on the selected window. onSlippingEnd sends the
        // same direction with isStop true to end it.
        int index = mPlayWindow.getSelectedWindowIndex();

        mPlayWindow.notifyPTZEvent(index, direction);

        controlPTZ(direction, false);

    }

    /**
     * @param direction
     */
    @Override
    public void onSlippingEnd(IWindowListener.Direction direction) {
        controlPTZ(direction, true);
    }

    @Override
    public void onPTZZoomBegin(int nWinIndex) {
    }

    /**
     * Zoom in sends PTZ command 5 and zoom out sends command 4, both with mPTZStep as the last
     * byte. Other zoom types send nothing.
     */
    @Override
    public void onPTZZoomEnd(int winIndex, IWindowListener.ZoomType zoomType) {
        if (zoomType == IWindowListener.ZoomType.ZOOM_IN) {
            mPreviewManager.onPTZControl(winIndex, 5, (byte) 0, (byte) mPTZStep);

        } else if (zoomType == IWindowListener.ZoomType.ZOOM_OUT) {

            mPreviewManager.onPTZControl(winIndex, 4, (byte) 0, (byte) mPTZStep);

        }
    }

    /**
     * Runs after every window is closed. Recording stops on all 16 indexes, the play button
     * resets, and talk, PTZ and fisheye modes end. The playback window goes back to preview, and
     * the page tips are refreshed.
     */
    @Override
    public void onCloseAll() {
        for (int i = 0; i < MAX_WIN_COUNT; i++) {
            mPreviewManager.stopRecord(i, 2);
        }
        onChangePlayBtnState(false);
        stopTalk(true);// 为了设置对讲提示隐藏
        resetCurrentMenuView();
        exitCloudMode(true);
        exitFishEyeMode(true);
        mPreviewManager.stopPlaybackAndStartPreView(mPreviewManager.getPlaybackIndex(), false);
        setPageTips();
    }

    /**
     * 设置分屏数
     *
     * @param split
     */
    @Override
    public void onChangeSplit(final int split) {
        // Deferred to the handler. A split of 1 maximises cell 0 and flags the resize so
        // onSelectWinIndexChange skips its menu work, and any other value goes through
        // setSplitMode.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (split == 1) {
                    mIsBecomeMaxOrMin = true;
                    mPlayWindow.maximizeWindow(0);
                } else {
                    setSplitMode(split);
                }
            }
        });

    }

    @Override
    public void onOpenEvent() {
        LogUtil.d(LivePreviewFragment.class, "onOpenEvent is enter");
        mPreviewManager.saveAllPlayer(false);
        setPageTips();
    }

    /**
     * When the window is digitally zoomed (scale above 1), the double-click only resets the zoom
     * and returns true. Otherwise a type 1 click ends PTZ, fisheye or focus mode. mWindowNum
     * becomes 1 for TYPE_SINGLE or DEFAULT_WIN_COUNT for type 1, the current orientation's icon
     * updates, and the method returns false.
     */
    @Override
    public boolean onWindowDBClick(int nWinIndex, int nType) {
        boolean isHanldeDBClick = true;
        LogUtil.d(LivePreviewFragment.class, "onWindowDBClick:" + nWinIndex + ",type:" + nType);

        // Set before anything else, so the selection change that follows the resize is not handled
        // as a tap on the window.
        mIsBecomeMaxOrMin = true;

        if (mPlayWindow.getScale(nWinIndex) > 1.0f) {

            mPlayWindow.setIdentity(nWinIndex);

            mPlayWindow.stopToolbarBtnFlash(nWinIndex, 0, IWindowComponent.FlashMode.Normal);

        } else {

            if (nType == 1) {
                //退出聚焦等模式
                if (mIsCloudMode || mIsFishMode || mIsFocusMode) {
                    clearSecondPanel(false);
                }
            }

            if (mIsPortrait && nType == 1) {

                mWindowNum = DEFAULT_WIN_COUNT;

                mMenuSplit.setImageDrawable(getResources().getDrawable(R.drawable.sur_body_fourscreen_n));

            } else if (mIsPortrait && nType == TYPE_SINGLE) {

                mWindowNum = 1;

                mMenuSplit
                        .setImageDrawable(getResources().getDrawable(R.drawable.sur_body_firstscreen_n));


            } else if (!mIsPortrait && nType == TYPE_SINGLE) {

                mWindowNum = 1;

                mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_1window_s);

            } else if (!mIsPortrait && nType == 1) {

                mWindowNum = DEFAULT_WIN_COUNT;

                mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_4window_s);

            }
            setPageTips();

            mOnWindowDBClick = true;

            isHanldeDBClick = false;
        }
        return isHanldeDBClick;
    }

    /**
     * Maximising or restoring a window changes the layout, so every player position is saved and
     * the page tips are refreshed.
     */
    @Override
    public void onMaximineWindowSize(int nWinIndex, int nPrePage, int nPrePageCellNumber) {
        mPreviewManager.saveAllPlayer(true);
        setPageTips();

    }

    @Override
    public void onResumeWindowSize(int nWinIndex, int nCurPage, int nCurPageCellNumber) {
        mPreviewManager.saveAllPlayer(true);

        setPageTips();

    }

    @Override
    public void onSwapCell(int nMoveWinIndex, int nSwapWinIndex) {
        LogUtil.d(LivePreviewFragment.class, "moveWinIndex:" + nMoveWinIndex + ",desWinIndex:" + nSwapWinIndex);
        mPreviewManager.saveAllPlayer(true);
    }


    /**
     * Returns true in PTZ, fisheye, focus or push modes and false otherwise.
     */
    @Override
    public boolean onWindowLongPressBegin(int nWinIndex, IWindowListener.Direction dir) {

        boolean handled = true;

        if (mIsCloudMode || mIsFishMode || mIsFocusMode || mIsPushEvent || mIsAlarmBoxPushEvent) {
            //如果是在云台等模式，不处理长按
            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * 切换分屏时，初始化每个窗口对应的显示状态
     *
     * @param nCurCellNumber
     * @param nCurPage
     * @param nPreCellNumber
     * @param nPrePage
     */
    @Override
    public void onSplitNumber(int nCurCellNumber, int nCurPage, int nPreCellNumber, int nPrePage) {
        // Refreshes each cell's icon for the new split and page, then the page tips.
        initWindowComponent(nCurCellNumber, nCurPage);
        setPageTips();
    }

    /**
     * The error code becomes the message's what value, so the handler's switch routes it.
     * Bundle-based cases expect the keys num, textName and code.
     */
    @Override
    public void onError(int errorCode, Bundle bundle) {
        postHandle(errorCode, bundle);

    }

    /**
     * An automatic talk stop is handled on the UI thread, and only while a talk is active.
     */
    @Override
    public void onAutoTalkStop(long handle) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mIsTalking) {
                    showProgressDialog(R.string.common_msg_wait, false);
                    stopTalk(false);
                }
            }
        });
    }

    /**
     * Waits one second on the handler before stopping the talk and showing the failure toast.
     */
    @Override
    public void onAutoTalkFalid(long handle) {
        //如果对讲任务失败，则停止对讲
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopTalk(false);
                showToast(R.string.preview_talk_failed);
            }
        }, 1000);
    }

    /**
     * 点击窗口的帮助图标
     * @param nWinIndex
     */
    @Override
    public void onClickHelp(int nWinIndex) {

    }

    @Override
    public void onOpenDeviceList(int nWinIndex) {
        // 单窗口添加
        openDeviceList("singleopen");
    }

    /**
     * 刷新播放调用
     *
     * @param nWinIndex
     */
    @Override
    public void onReflash(final int nWinIndex) {
        mPlayWindow.playAsync(nWinIndex);

    }

    /**
     * Maps the raw player index to a window, then sorts the result. A missing camera, device id,
     * channel or device posts a failure. Off-page windows post failure messages. On the page,
     * playback indexes (10000 or more) handle success, one stream-type retry or failure, and live
     * indexes treat code 1 with type 0 as success.
     */
    @Override
    public void onPlayerResult(final int index, final int code, final int type) {
        //获取当前的片窗口的索引位置
        final int winIndex = mPreviewManager.getRealIndex(index);
        LogUtil.d(LivePreviewFragment.class,"onPlayerResult index：" + winIndex + "type=" + type + "--code:"+ code + "--index:" + index);
        int curIndex = mPlayWindow.getSelectedWindowIndex();

        // Type 1 stops a talk on this window and, for a playback index, returns the window to live
        // view. This is done on the UI thread.
        if (type == 1) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mTalkIndex == winIndex) {
                        stopTalk(true);
                    }

                    if (index >= 10000) {
                        if (mPreviewManager.isPlayback()) {

                            mPreviewManager.stopPlaybackAndStartPreView(winIndex, false);

                            mPlayWindow.switchPlayer(winIndex, false);
                        }

                    }

                    mPlayWindow.stopToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal);
                }
            });
        }

        DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(winIndex);

        LogUtil.d(LivePreviewFragment.class, "camera:" + camera);

        // Without a camera there is no device to name, so the generic error text is posted.
        if (camera == null) {
            postHandle(winIndex, ErrorHelper.getError(code, getActivity()), PlayWindowControl.MSG_PLAY_FAIL, code);
        } else {
            LogUtil.d(LivePreviewFragment.class, "camera.loginParam.deviceID :" + camera.loginParam.deviceID);
            if (camera.loginParam.deviceID == null || camera.loginParam.deviceID.equals("")) {

                postHandle(winIndex, ErrorHelper.getError(code, getActivity()), PlayWindowControl.MSG_PLAY_FAIL, code);


            } else {
                int deviceId = Integer.valueOf(camera.loginParam.deviceID);

                Channel channel = mPreviewManager.cameraToChannel(camera);

                Device device = DeviceManager.instance().getDeviceByID(deviceId);

                LogUtil.d(LivePreviewFragment.class,"channel :" + channel + "--device:"+device);

                //如果通道信息或者设备信息为空
                if (channel == null || device == null) {
                    //更新ui信息，对显示错误信息进行自定义
                    postHandle(winIndex, getString(R.string.push_chn_not_exist), PlayWindowControl.MSG_PLAY_FAIL, code);
                    return;
                }

                String deviceName = device.getDeviceName();

                String channelNme = channel.getName();

                String textName = deviceName + "-" + channelNme;
                LogUtil.d(LivePreviewFragment.class,
                        "deviceName :" + deviceName + "--channelNme:" + channelNme + "--textName:" +
                        textName + "--mPreviewManager.checkInCurrentPage(winIndex):"+
                        mPreviewManager.checkInCurrentPage(winIndex));

                // Off-page windows always post failure messages, even for success codes. The
                // handler then draws them only if the window is on the current page when the
                // message is processed.
                if (!mPreviewManager.checkInCurrentPage(winIndex)) {
                    if (index >= 10000) {
                        postHandle(winIndex, ErrorHelper.getError(code, getActivity()), "", PLAYBACK_FAIL, code);
                    } else {
                        postHandle(winIndex, ErrorHelper.getError(code, getActivity()), PlayWindowControl.MSG_PLAY_FAIL, code);
                    }
                } else {
                    if (index >= 10000) {
                        if (mPreviewManager.isPlayback()) {

                            // Code 1 with type 0 is a playback success. The cell is flagged as
                            // playback, audio opens only if it is the selected window, and
                            // PLAYBACK_SUCCUSS is posted.
                            if (code == 1) {

                                if (type == 0) {
                                    PreviewWinCell cell = mPreviewManager.getPreviewWinCell(winIndex);
                                    cell.setPlayBack(true);
                                    if (curIndex == winIndex) {
                                        mPreviewManager.openAudio(winIndex);
                                    }
                                    LogUtil.d(LivePreviewFragment.class,"即时回放成功");
                                    postHandle(winIndex, "", PLAYBACK_SUCCUSS, code);
                                }
                            } else if (code == -2147483624 && !mIsSecPlaybackReq) {
                                //即时回放失败，切换码流后重试
                                mIsSecPlaybackReq = true;

                                // The retry flips the stream type: 1 becomes 2, and any other type
                                // becomes 1. The camera is registered again as the brother at
                                // 10000, and play starts again on the UI thread.
                                // mIsSecPlaybackReq, set above, blocks a second retry until the
                                // handler clears it.
                                DirectPBCamera broCamera = (DirectPBCamera) mPlayWindow.getCamera(winIndex);
                                LogUtil.d(LivePreviewFragment.class, "即时回放，切换码流");
                                int streamType = broCamera.getStreamType();
                                streamType = streamType == 1 ? 2 : 1;
                                broCamera.setStreamType(streamType);
                                mPlayWindow.switchPlayer(winIndex, false);
                                mPlayWindow.addBrotherCamera(winIndex, 10000, broCamera);
                                mPlayWindow.switchPlayer(winIndex, false);
                                mActivity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {

                                        mPlayWindow.playAsync(winIndex);

                                    }
                                });
                            } else {

                                // Any other playback code, or a second failure of the retry code,
                                // goes to the PLAYBACK_FAIL case.
                                postHandle(winIndex, ErrorHelper.getError(code, getActivity()), "", PLAYBACK_FAIL, code);

                            }
                        } else {

                            // A playback index arrives while the manager is not in playback. If
                            // the window still holds a playback camera, switchPlayer(winIndex,
                            // true) runs and the window plays again.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Camera camera = mPlayWindow.getCamera(winIndex);

                                    if (camera != null && camera instanceof DirectPBCamera) {
                                        mPlayWindow.switchPlayer(winIndex, true);

                                        mPlayWindow.playAsync(winIndex);
                                    }

                                }
                            });
                        }
                    } else {

                        LogUtil.d(LivePreviewFragment.class,"code:" + code);

                        if (code == 1) {
                            if (type == 0) {
                                if (curIndex == winIndex) {
                                    mPreviewManager.openAudio(winIndex);
                                }

                                // The stored camera states can turn a success into a failure. A
                                // state for the same channel whose connectionState is not
                                // "Connected" posts its own error message and returns. A null list
                                // skips the check.
                                ArrayList<CameraState> cameraState = ChannelDataManager.getInstance().getCameraState();
                                //如果本地保存的通道状态不为空，检查是否为连接状态
                                if (cameraState != null) {
                                    for (int i = 0; i < cameraState.size(); i++) {
                                        if (cameraState.get(i) != null && camera.channel == cameraState.get(i).channel) {
                                            if (!cameraState.get(i).connectionState.equals("Connected")) {
                                                postHandle(winIndex, ErrorHelper.getCameraError(cameraState.get(i).errorMessage, getActivity()), PlayWindowControl.MSG_PLAY_FAIL, code);
                                                return;
                                            }
                                        }
                                    }
                                }
                                postHandle(winIndex, "", PlayWindowControl.MSG_PLAY_SUCCUSS, code);
                            }
                        } else {
                            // Any live code other than 1 posts the error text for that code.
                            postHandle(winIndex, ErrorHelper.getError(code, getActivity()), PlayWindowControl.MSG_PLAY_FAIL, code);
                        }
                    }
                }
            }
        }


    }

    /**
     * Only failures are reported, through showToast with the error code.
     */
    @Override
    public void onSnapResult(boolean bResult, int nErrorCode) {
        if (!bResult) {
            showToast(nErrorCode);
        }

    }

    @Override
    public void onRecordResult(int nWinIndex, boolean bResult, int nErrorCode) {
        if (!bResult) {
            showToast(nErrorCode);
        }
    }

    /**
     * Starting a drag shows the delete area at the top of the play window (the offset of minus its
     * height). This is skipped in PTZ, fisheye, focus, push and alarm-box modes.
     */
    @Override
    public void onMoveWindowBegin(int nMoveWinIndex) {
        if (mIsCloudMode || mIsFishMode || mIsFocusMode || mIsPushEvent || mIsAlarmBoxPushEvent || mIsAlarmBox) {
            //云台等模式下不显示删除区域
        } else {
            mDeleteWindow.showAsDropDown(mPlayWindow, 0, -mPlayWindow.getHeight());
        }

    }

    /**
     * Returns true when the activity is finishing or when the drag ended on the armed delete area
     * and closed the window. It returns false for a normal drop, after dismissing the popup.
     */
    @Override
    public boolean onMoveWindowEnd(int nMoveWinIndex, float nStartX, float nStartY) {
        LogUtil.d(LivePreviewFragment.class, "onMoveWindowEnd:" + nMoveWinIndex);
        if (getActivity().isFinishing()) {
            return true;
        }
        if (mDeleteWindow == null || !mDeleteWindow.getContentView().isSelected()) {

            dismissPopWindow(mDeleteWindow);

            return false;
        } else {

            // Before the window closes, a talk on it stops. After the close the layout is saved, a
            // playback window returns to preview, and the mode icon is deselected.
            if (mTalkIndex == nMoveWinIndex) {

                stopTalk(true);

            }

            mPreviewManager.closeWindow(nMoveWinIndex, "");

            mPreviewManager.saveAllPlayer(false);

            dismissPopWindow(mDeleteWindow);
            //移动到删除区域的视频处于回放状态的处理
            if (mPreviewManager.isPlayback() && mPreviewManager.getPlaybackIndex() == nMoveWinIndex) {

                mPreviewManager.stopPlaybackAndStartPreView(nMoveWinIndex, false);

            }

            //如果当前有菜单选中状态，则清空
            if (mCurrentMenuView != null) {

                clearPreMenuIcon();
            }
            return true;
        }

    }

    @Override
    public void onMovingWindow(int nMoveWinIndex, float nStartX, float nStartY) {
        LogUtil.d(LivePreviewFragment.class, "onMovingWindow winIndex:" + nMoveWinIndex + "--x:"+ nStartX + "--y:" + nStartY);
        if (mDeleteWindow.isShowing()) {
            // The delete area is armed while the drag's Y lies within the popup's height below the
            // play window's top on screen. A top of 200 and a popup 150 high arm it for Y up to
            // 350.
            int[] location = new int[2];
            mPlayWindow.getLocationOnScreen(location);
            //判断是否需要显示删除状态
            if (nStartY <= (location[1] + mDeleteWindow.getContentView().getHeight())) {
                mDeleteWindow.getContentView().setSelected(true);
            } else {
                mDeleteWindow.getContentView().setSelected(false);
            }

        }
    }

    @Override
    public void onWindowSelected(int nWinIndex) {
        LogUtil.d(LivePreviewFragment.class, "onWindowSelected nWinIndex:" + nWinIndex);
    }


    /**
     * Syncs the play button and stores the index. After a flagged resize it only clears the flag.
     * Tapping the same window toggles the landscape menu. Picking another window restarts the hide
     * countdown, applies the playback and stream menu state, deselects the mode icon and moves
     * audio to the new window.
     */
    @Override
    public void onSelectWinIndexChange(int nNewWinIndex, int nOldWinIndex) {
        LogUtil.d(LivePreviewFragment.class, "onSelectWinIndexChange newWinIndex:" + nNewWinIndex + "--oldWinIndex:" + nOldWinIndex);

        if (mPreviewManager.isPlaying()) {
            onChangePlayBtnState(true);

        } else {
            onChangePlayBtnState(false);
        }

        mCurrentIndex = nNewWinIndex;
        //如果变成全屏的大屏或恢复画面，就不进行下面的操作
        if (mIsBecomeMaxOrMin) {
            mIsBecomeMaxOrMin = false;
        } else if (nNewWinIndex == nOldWinIndex) {
            showOrHideHorMenu();
        } else {
            if (!mIsPortrait && mWidthScreenMenu.getVisibility() == View.VISIBLE) {

                resetHideHorMenu();

            }

            changleMenuState(mPreviewManager.isPlayback(), nNewWinIndex);

            if (mCurrentMenuView != null) {

                clearPreMenuIcon();

            }

            mPreviewManager.openAudio(nNewWinIndex);
        }

    }

    /**
     * 初始化隐藏时间
     */
    private void resetHideHorMenu() {
        // Acts only in landscape. It restarts the five-second countdown of the running thread
        // without starting a new one.
        if (!mIsPortrait) {

            mHideHorMenuAnimation.reset();

            mShowSecond = 0;
        }
    }

    /**
     * 改变视图的状态
     */
    public void changeViewStatu() {
    }

    /**
     * 显示或者隐藏菜单条
     */
    private void showOrHideHorMenu() {
        // Only in landscape, it hides the menu with its animation and stops the countdown, or
        // shows it with its animation and starts the countdown again.
        if (!mIsPortrait) {

            if (mWidthScreenMenu.getVisibility() == View.VISIBLE) {

                mWidthScreenMenu.setVisibility(View.GONE);

                mWidthScreenMenu.startAnimation(mHideHorMenuAnimation);

                stopHideHorMenu();

            } else {
                mWidthScreenMenu.setVisibility(View.VISIBLE);

                mWidthScreenMenu.startAnimation(mShowHorMenuAnimation);

                startHideHorMenu();

                if (mIsFocusMode) {
                }
            }

        }
    }

    /**
     * Audio focus follows the sound state, and the icons of both orientations update together so
     * they stay in step.
     */
    @Override
    public void onAudioChange(boolean on) {
        if (on) {
            requestAudioFocus();
            mMenuSound.setImageResource(R.drawable.menu_first_soundon);
            mMenuHorSound.setSelected(true);
        } else {
            audioManager.abandonAudioFocus(audioFocusChangeListener);
            mMenuSound.setImageResource(R.drawable.menu_first_soundoff);
            mMenuHorSound.setSelected(false);
        }
    }

    /**
     * Refreshes the icons of the new page and the page tips.
     */
    @Override
    public void onPageChange(int nNewPage, int nOldPage, int nCount) {
        initWindowComponent(mPlayWindow.getPageCellNumber(), nNewPage);
        setPageTips();
        // A page change caused by a double-click keeps the record bars, and the flag is consumed
        // here.
        if (mOnWindowDBClick) {
            mOnWindowDBClick = false;
            return;
        }
        mPlayWindow.hideAllRecordbar();
    }


    /**
     * 调用播放后
     *
     * @param nWinIndex
     */
    @Override
    public void onStreamPlayed(final int nWinIndex) {
        // Views are updated through runOnUiThread. The play button changes only if this is the
        // selected window. Stream type 2 shows the HD icons and any other type the SD icons. The
        // window is then confirmed by resolving its device and channel, and STREAM_PLAYED is
        // posted so the handler calls playSuccess.
        final int currentIndex = nWinIndex;

        //告诉页面改变按钮状态

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                int selectedIndex = mPlayWindow.getSelectedWindowIndex();
                if (currentIndex == selectedIndex) {
                    onChangePlayBtnState(true);
                }
            }
        });

        // The callback index may be a raw player index, so it is mapped to the window index first.
        int realIndex = mPreviewManager.getRealIndex(nWinIndex);
        //得到对应的视频文件找到对应的camera信息
        Camera temp = mPlayWindow.getCamera(realIndex);
        if (temp != null) {
            DirectBaseCamera camera = (DirectBaseCamera) temp;
            LogUtil.d(LivePreviewFragment.class,"onStreamPlayed camera.getStreamType():" + camera.getStreamType());
            //改变码流图标
            if (camera.getStreamType() == 2) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        mMenuStream.setImageDrawable(getResources().getDrawable(R.drawable.sur_body_hd_n));

                        mMenuHorStream.setImageDrawable(getResources().getDrawable(R.drawable.sur_horizontal_softkey_hd_n));
                    }
                });

            } else {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mMenuStream.setImageDrawable(getResources().getDrawable(R.drawable.sur_body_sd_n));

                        mMenuHorStream.setImageDrawable(getResources().getDrawable(R.drawable.sur_horizontal_softkey_sd_n));
                    }
                });

            }

            // A missing device id, device or channel posts the channel-missing failure instead of
            // STREAM_PLAYED.
            if (camera.loginParam.deviceID == null || camera.loginParam.deviceID.equals("")) {
                postHandle(realIndex, getString(R.string.push_chn_not_exist), PlayWindowControl.MSG_PLAY_FAIL);
                return;
            }

            int deviceId = Integer.valueOf(camera.loginParam.deviceID);

            Channel channel = mPreviewManager.cameraToChannel(camera);

            Device device = DeviceManager.instance().getDeviceByID(deviceId);

            if (channel != null && device != null) {

                String deviceName = device.getDeviceName();

                String channelNme = channel.getName();

                String textName = deviceName + "-" + channelNme;

                postHandle(realIndex, "", STREAM_PLAYED);

            } else {

                //更新ui信息，对显示错误信息进行自定义
                postHandle(realIndex, getString(R.string.push_chn_not_exist), PlayWindowControl.MSG_PLAY_FAIL);

            }

        }
    }

    /**
     * Error code 0 means the recording finished normally. Any other code is reported with the
     * SD-card-full text.
     */
    @Override
    public void onRecordStop(int nWinIndex, int nErrorCode) {

        int realIndex = mPreviewManager.getRealIndex(nWinIndex);
        String message = "";
        if (nErrorCode == 0) {
            message = getString(R.string.pb_record_finish);
        } else {
            message = getString(R.string.common_msg_sdcard_full);
        }
        postHandle(realIndex, message, PlayWindowControl.MSG_RECORD_STOP);
    }

    /**
     * 当窗口试图播放时
     *
     * @param nWinIndex
     */
    @Override
    public void onStreamStartRequest(int nWinIndex) {
        // Shows the progress icon as soon as a window asks for its stream.
        mPreviewManager.setIconMode(PlayWindowControl.WIN_STATES.PROGRESS, nWinIndex, null);
    }

    /**
     * On the UI thread it closes popups and stops a talk on that device. It then stops that
     * device's windows through the manager and logs the device out.
     */
    @Override
    public void onDisConnect(String devIp, int port, final int devId) {
        LogUtil.d(LivePreviewFragment.class, "回调到界面层：设备已掉线：" + devIp);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mCurrentMenuView != null) {

                }

                dismissAllPop();

                if (mIsTalking && mTalkDeviceId == devId) {
                    stopTalk(true);
                }

                // 取消对应设备的实时播放
                mPreviewManager.disconnect(devId, mActivity);
                LoginModule.instance().logOut(devId);
            }
        });
    }

    private void dismissAllPop() {

        dismissPopWindow(mDeleteWindow);

    }

    /**
     * Dismissing also clears the selected state, so a reopened popup starts unarmed.
     */
    private void dismissPopWindow(PopupWindow popupWindow) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow.getContentView().setSelected(false);
        }
    }


    private enum MenuMode {
        NORMAL, PLAYBACK_WINDOW, PLAYBACK_OTHER_WINDOW, PUSH_WINDOW
    }

    public enum WindowMode {
        CLOUDMODE, ONE, Four, Nine, SixTeen, NONE
    }

    /**
     * In playback, the stream and PTZ buttons and the landscape start button are disabled only
     * when the selected window is the playback window. In live view they are all enabled, and the
     * stream icon follows the camera's type.
     */
    @SuppressWarnings("deprecation")
    private void changleMenuState(boolean isPlayback, int winIndex) {

        int curIndex = mPlayWindow.getSelectedWindowIndex();

        if (isPlayback) {

            if (mPreviewManager.getPlaybackIndex() == winIndex && curIndex == winIndex) {

                UIUtility.setEnabled(mMenuStream, false);

                UIUtility.setEnabled(mMenuCloud, false);

                UIUtility.setEnabled(mMenuHorCloud, false);

                UIUtility.setEnabled(mMenuHorStart, false);

            } else {

                UIUtility.setEnabled(mMenuStream, true);

                UIUtility.setEnabled(mMenuCloud, true);

                UIUtility.setEnabled(mMenuHorCloud, true);

                UIUtility.setEnabled(mMenuHorStart, true);
            }
        } else {

            UIUtility.setEnabled(mMenuStream, true);

            UIUtility.setEnabled(mMenuCloud, true);

            UIUtility.setEnabled(mMenuHorCloud, true);

            UIUtility.setEnabled(mMenuHorStart, true);

            changeStreamMenuIcon(winIndex);
        }
    }

    /**
     * Stream type 2 shows the HD icons and any other type the SD icons. A window without a camera
     * changes nothing.
     */
    private void changeStreamMenuIcon(int winIndex) {

        DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(winIndex);
        if (camera != null) {
            LogUtil.d(LivePreviewFragment.class,"onStreamPlayed camera.getStreamType():" + camera.getStreamType());
            //改变码流图标
            if (camera.getStreamType() == 2) {

                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        mMenuStream.setImageDrawable(getResources().getDrawable(R.drawable.sur_body_hd_n));
                        mMenuHorStream.setImageDrawable(getResources().getDrawable(R.drawable.sur_horizontal_softkey_hd_n));
                    }
                });

            } else {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mMenuStream.setImageDrawable(getResources().getDrawable(R.drawable.sur_body_sd_n));
                        mMenuHorStream.setImageDrawable(getResources().getDrawable(R.drawable.sur_horizontal_softkey_sd_n));
                    }
                });

            }
        }
    }


    /**
     * Maps each swipe direction to a PTZ command. Up, down, left and right send 0, 1, 2 and 3 with
     * mPTZStep in the last byte. The diagonals send 32 to 35 with mPTZStep in both bytes. isStop
     * tells start from stop, and other directions send nothing.
     */
    private void controlPTZ(IWindowListener.Direction dirction, boolean isStop) {

        final int index = mPlayWindow.getSelectedWindowIndex();

        switch (dirction) {

            case Left:
                //往左运动
                mPreviewManager.onPTZControl(index, 2, (byte) 0, (byte) mPTZStep, isStop);
                break;
            case Right:
                //往右运动
                mPreviewManager.onPTZControl(index, 3, (byte) 0, (byte) mPTZStep, isStop);
                break;
            case Up:
                //往上运动
                mPreviewManager.onPTZControl(index, 0, (byte) 0, (byte) mPTZStep, isStop);
                break;
            case Down:
                //往下运动
                mPreviewManager.onPTZControl(index, 1, (byte) 0, (byte) mPTZStep, isStop);
                break;

            case Left_up:
                //往左上运动
                mPreviewManager.onPTZControl(index, 32, (byte) mPTZStep, (byte) mPTZStep, isStop);
                break;

            case Left_down:
                //往左下运动
                mPreviewManager.onPTZControl(index, 34, (byte) mPTZStep, (byte) mPTZStep, isStop);
                break;

            case Right_up:
                //往右上运动
                mPreviewManager.onPTZControl(index, 33, (byte) mPTZStep, (byte) mPTZStep, isStop);
                break;

            case Right_down:
                //往右下运动
                mPreviewManager.onPTZControl(index, 35, (byte) mPTZStep, (byte) mPTZStep, isStop);

                break;
            default:
                break;
        }
    }

    /**
     * 改变开始停止的状态
     *
     * @param state
     */
    private void onChangePlayBtnState(boolean state) {
        // Only the portrait start button is updated here, and landscape uses
        // onChangePlayBtnByStreamed.
        mHomeStart.setSelected(state);
    }


    /**
     * @param isDisConn 判断是否是因为断了连接才停止
     */
    private void stopTalk(boolean isDisConn) {
        // Does nothing unless mIsTalking is true. Otherwise it builds the stop parameter with the
        // push target and hands it to TalkModule.
        if (mIsTalking) {
            IN_StopTalkParam param = new IN_StopTalkParam();
            param.mTargetID = mTarget;
            TalkModule.instance().stopTalk(param);
        }
    }


    /**
     * 横屏菜单显示5秒后自动隐藏
     */
    private class HideHorMenuThread extends Thread {
        @Override
        public void run() {
            // The loop runs until mbHideHorMenu is cleared or a newer thread takes over. The hide is posted only when the
            // counter equals exactly 5, so it fires once per reset; after that the counter keeps
            // rising with no effect until it is set back to 0. For example, a reset 3 seconds in
            // hides the menu about 8 seconds after the start.
            while (mbHideHorMenu && mHideMenuThread == this) {
                mShowSecond++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (mShowSecond == 5) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Checked again on the UI thread because the device may have turned to
                            // portrait during the count.
                            if (!mIsPortrait) {
                                mWidthScreenMenu.setVisibility(View.GONE);
                                mWidthScreenMenu.startAnimation(mHideHorMenuAnimation);
                            }
                        }
                    });
                }
            }

        }
    }

    /**
     * Unlike clearPreMenuIcon, this also forgets the icon, so onPorCloudClick no longer treats it
     * as active.
     */
    private void resetCurrentMenuView() {
        if (mCurrentMenuView != null) {
            mCurrentMenuView.setSelected(false);
            mCurrentMenuView = null;
        }
    }

    /**
     * 退出云台
     */
    private void exitCloudMode(boolean isResume) {
        // Acts only in PTZ mode. The selected window swaps PTZ for electronic zoom. When isResume
        // is true and PTZ itself maximised the window (mIsMaxWhenPTZ false), the window is
        // restored and mIsBecomeMaxOrMin tells onSelectWinIndexChange to ignore that resize.
        if (mIsCloudMode) {
            clearCloudView();
            int index = mPlayWindow.getSelectedWindowIndex();

            mPlayWindow.disablePTZ(index);

            mPlayWindow.enableEZoom(index);

            if (isResume && !mIsMaxWhenPTZ) {
                mIsBecomeMaxOrMin = true;
                mPlayWindow.resumeWindow(index);
            }
            mIsCloudMode = false;
        }
    }

    /**
     * 清除云台的相关info
     */
    private void clearCloudView() {
        // Only a landscape PTZ panel needs clearing, and portrait has nothing here.
        if (mIsCloudMode) {
            if (!mIsPortrait) {
                clearHorCloudPanel();
            }
        }
    }

    /**
     * 关闭水平的云台界面
     */
    private void clearHorCloudPanel() {
        // Deselects the landscape PTZ icon and lets the menu auto-hide again.
        mMenuHorCloud.setSelected(false);

        startHideHorMenu();
    }

    /**
     * 开始隐藏
     */
    private void startHideHorMenu() {
        // Acts only in landscape. It resets the counter and arms the flag, and a new thread starts
        // only when none is referenced, so repeated calls reuse the running thread.
        if (!mIsPortrait) {

            mShowSecond = 0;

            mbHideHorMenu = true;

            if (mHideMenuThread == null) {

                mHideMenuThread = new HideHorMenuThread();

                mHideMenuThread.start();
            }
        }
    }

    /**
     * 退出鱼眼模式
     *
     * @param isResume
     */
    private void exitFishEyeMode(boolean isResume) {
        // Same restore rule as exitCloudMode, applied to fisheye.
        if (mIsFishMode) {
            int index = mPlayWindow.getSelectedWindowIndex();

            mPlayWindow.disableFishEye(index);

            mPlayWindow.enableEZoom(index);

            if (isResume && !mIsMaxWhenPTZ) {
                mIsBecomeMaxOrMin = true;
                mPlayWindow.resumeWindow(index);
            }
            mIsFishMode = false;
        }
    }

    /**
     * 设置分屏的模式
     *
     * @param split
     */
    private void setSplitMode(int split) {
        // Leaves PTZ (restoring the window) and fisheye first. The split changes only if it
        // differs from the current one. The layout is then saved, the record resource of window 0
        // is reloaded if it is recording, and mWindowNum and the portrait icon are updated.
        LogUtil.d(LivePreviewFragment.class, "setSplitMode mode:" + split);
        onExitAllMode(true);

        exitFishEyeMode(false);

        int preSplite = mPlayWindow.getPageCellNumber();

        if (preSplite != split) {
            mPlayWindow.setSplitMode(split);

            mPreviewManager.saveAllPlayer(true);

            if (mPlayWindow.isRecording(0)) {

                mPlayWindow.reLoadReocordResource(0);
            }
            mWindowNum = split;

            if (split == DEFAULT_WIN_COUNT) {
                mMenuSplit.setImageDrawable(getResources().getDrawable(R.drawable.sur_body_fourscreen_n));
            } else if (split == 1) {
                mMenuSplit.setImageDrawable(getResources().getDrawable(R.drawable.sur_body_firstscreen_n));
            }

        }
    }


    /**
     * 退出所有的模式
     *
     * @param isResume
     */
    private void onExitAllMode(boolean isResume) {
        // In landscape, it first clears the PTZ panel and deselects the mode icon, then leaves PTZ
        // mode.
        if (!mIsPortrait) {
            clearHorCloudPanel();

            if (mCurrentMenuView != null) {

                mCurrentMenuView.setSelected(false);

            }
        }

        exitCloudMode(isResume);

    }


    /**
     * Deselects the mode icon and leaves PTZ and focus modes. isResume decides whether a window
     * maximised by the mode is restored.
     */
    private void clearSecondPanel(boolean isResume) {
        clearPreMenuIcon();
        exitCloudMode(isResume);
        exitFocusMode(isResume);
    }

    /**
     * 初始化当前页各窗口的显示状态
     *
     * @param currentSplit
     * @param currentPage
     */
    public void initWindowComponent(int currentSplit, int currentPage) {
        // Walks the cells of one page, so 4 cells on page 2 cover positions 8 to 11. Audio opens
        // on the selected window first. Empty cells show the open icon, or nothing when linked
        // channels are in use. Filled cells pick an icon from player status 0, 1, 3 or 4, and any
        // other status shows the open icon.
        int start = currentSplit * currentPage;

        int end = currentSplit * (currentPage + 1);

        //一个页面不止一个地方使用该方法，所以不能只在打开时才设置选中窗口
        mPreviewManager.openAudio(mPlayWindow.getSelectedWindowIndex());

        for (int i = start; i < end; i++) {
            int winIndex = mPlayWindow.getWinIndex(i);
            if (mPlayWindow.getCamera(winIndex) == null) {
                if (mLinkChannelNums != null && mLinkChannelNums.length > 0) {
                    mPreviewManager.setIconMode(PlayWindowControl.WIN_STATES.NONE, winIndex, null);
                } else {
                    mPreviewManager.showOpenWindow(winIndex);
                }

            } else {
                switch (mPlayWindow.getPlayerStatus(winIndex)) {
                    case 0:
                        mPreviewManager.showPlayingWindow(winIndex);
                        break;
                    case 1:
                        mPreviewManager.showRefreshingWindow(winIndex);
                        break;
                    case 3:
                        mPreviewManager.showWaitingWindow(winIndex);
                        break;
                    case 4:
                        mPreviewManager.showRefreshingWindow(winIndex);
                        break;
                    default:
                        mPreviewManager.showOpenWindow(winIndex);
                        break;
                }
            }
        }
    }

    /**
     * 选择设备
     *
     * @param type
     */
    private void openDeviceList(String type) {
        // Collects the ids of channels already open in any window, and passes them with the single
        // or multi type. The result returns through onActivityResult with OPEN_DEVICE_LIST.
        LogUtil.d(LivePreviewFragment.class, "openDeviceList type:"+ type);
        ArrayList<Integer> openChannelList = new ArrayList<>();
        Map<Integer, Camera> cameras = mPlayWindow.getAllCameras();
        Set<Integer> keys = cameras.keySet();
        for (Integer key : keys) {
            Channel channel = mPreviewManager.cameraToChannel((DirectBaseCamera) cameras.get(key));
            if (channel != null) {
                openChannelList.add(channel.getId());
            }
        }
        Intent i = new Intent();
        i.putExtra("type", type);

        i.putIntegerArrayListExtra("openChannels", openChannelList);

        i.setClass(mActivity, DeviceListActivity.class);

        startActivityForResult(i, AppDefine.IntentCode.OPEN_DEVICE_LIST);
    }

    /**
     * Bundle form. The caller's code becomes what, which lets onError route any code into the
     * handler's switch.
     */
    private void postHandle(int what, Bundle bundle) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Window form. arg1 is the window and obj the text, which the arg-based handler cases read
     * back.
     */
    private void postHandle(int winIndex, String toolBarText, int what) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = winIndex;
        msg.obj = toolBarText;
        mHandler.sendMessage(msg);
    }

    /**
     * Like the form above, with the error code in arg2 as MSG_PLAY_FAIL expects.
     */
    private void postHandle(int winIndex, String toolBarText, int what, int code) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = winIndex;
        msg.obj = toolBarText;
        msg.arg2 = code;
        mHandler.sendMessage(msg);
    }

    private void postHandle(int winIndex, int what) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = winIndex;
        mHandler.sendMessage(msg);
    }

    /**
     * Bundle form for PLAYBACK_FAIL. The keys num, textName, error and code match what that
     * handler case reads.
     */
    private void postHandle(int winIndex, String strError, String textName, int what, int code) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        Bundle bundle = new Bundle();
        bundle.putInt("num", winIndex);
        bundle.putString("textName", textName);
        bundle.putString("error", strError);
        bundle.putInt("code", code);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }


    /**
     * Shows the PTZ tip while the first_click_cloud preference reads true. Tapping the tip sets it
     * to false, so it appears until the user taps it once.
     */
    private void showFirstClickCloudGuide() {

        if (PreferenceUtils.getBoolean("first_click_cloud")) {

            final View view = LayoutInflater.from(mContext).inflate(R.layout.sur_cloud_dialog_tips, null, true);

            final Dialog dialog = getCustomDialog(mActivity, view, true, true, -1);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferenceUtils.putBoolean("first_click_cloud", false);
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds a full-screen dialog around the given view, with the given cancel settings.
     */
    private Dialog getCustomDialog(final Activity activity, View view, boolean cancelOutside, boolean isCancel,
                                   int resStyle) {
        Dialog dialog = new Dialog(activity, R.style.Dialog_FullScreen);
        dialog.setContentView(view);
        dialog.setCancelable(isCancel);
        dialog.setCanceledOnTouchOutside(cancelOutside);
        // When the dialog cannot be cancelled, releasing Back dismisses it and finishes the
        // activity. The key is still reported as not handled.
        if (!isCancel) {

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        activity.finish();
                    }
                    return false;
                }
            });
        }
        return dialog;
    }


    /**
     * 满屏播放界面切换分屏
     *
     * @param view
     */
    private void onHorWindowModeClick(View view) {

        // Toggles landscape between 1 and 4 cells, based on the current split. From 1 it returns
        // to four cells and restores the selected window, and from 4 it goes to one. Other counts
        // change nothing, and the hide countdown restarts in every case.
        onExitAllMode(true);
        exitCloudMode(false);
        exitFishEyeMode(false);
        int pageNum = mPlayWindow.getSplitNumber();
        LogUtil.d(LivePreviewFragment.class, "onHorWindowModeClick mode pageNum:" + pageNum + "--PageCellNumber:" + mPlayWindow.getPageCellNumber());
        switch (pageNum) {
            case 1:
                mWindowNum = DEFAULT_WIN_COUNT;
                mPlayWindow.setSplitMode(DEFAULT_WIN_COUNT);
                mIsBecomeMaxOrMin = true;
                mPlayWindow.resumeWindow(mPlayWindow.getSelectedWindowIndex());
                mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_4window_s);
                break;
            case 4:
                mWindowNum = 1;
                mPlayWindow.setSplitMode(1);
                mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_1window_s);
                break;
            default:
                break;
        }
        resetHideHorMenu();

    }

    /**
     * 满屏播放界面点击PTZ按钮的处理
     *
     * @param view
     */
    private void onHorCloudClick(final View view) {

        // Tapping a selected icon leaves PTZ mode. Otherwise, while something plays, PTZ starts on
        // the selected window: focus and fisheye end, zoom resets, electronic zoom gives way to
        // PTZ, the window is maximised unless the page already has one cell, and the landscape
        // menu stops auto-hiding.
        if (!mPreviewManager.isZeroWindow()) {

            final int index = mPlayWindow.getSelectedWindowIndex();

            if (view.isSelected()) {

                clearHorCloudPanel();

                exitCloudMode(true);

            } else if (mPreviewManager.isPlaying()) {
                showFirstClickCloudGuide();

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                hindProgressDialog();

                                clearPreMenuIcon();

                                exitFocusMode(false);

                                exitFishEyeMode(false);

                                mPlayWindow.setIdentity(index);

                                mPlayWindow.stopToolbarBtnFlash(index, 0, IWindowComponent.FlashMode.Normal);

                                mPlayWindow.disableEZoom(index);

                                mPlayWindow.enablePTZ(index);

                                mIsCloudMode = true;

                                // A page that already has one cell records mIsMaxWhenPTZ so
                                // exitCloudMode will not restore it. Otherwise the resize is
                                // flagged for onSelectWinIndexChange.
                                if (mPlayWindow.getPageCellNumber() == 1) {

                                    mIsMaxWhenPTZ = true;

                                } else {

                                    mIsMaxWhenPTZ = false;

                                    mIsBecomeMaxOrMin = true;

                                    mPlayWindow.maximizeWindow(index);

                                }

                                view.setSelected(true);

                                mCurrentMenuView = (ImageView) view;

                                stopHideHorMenu();
                            }
                        });
                    }
                }).start();
            }
        }
    }

    /**
     * 退出聚焦模式
     *
     * @param isResume
     */
    private void exitFocusMode(boolean isResume) {
        // Same restore rule as exitCloudMode. In landscape it first clears the PTZ panel.
        if (mIsFocusMode) {
            if (!mIsPortrait) {
                clearHorCloudPanel();
            }
            int index = mPlayWindow.getSelectedWindowIndex();

            mPlayWindow.disableFishEye(index);

            mPlayWindow.enableEZoom(index);

            if (isResume && !mIsMaxWhenPTZ) {
                mIsBecomeMaxOrMin = true;
                mPlayWindow.resumeWindow(index);
            }
            mIsFocusMode = false;
        }
    }


    /**
     * Deselects the icon but keeps the reference, so onPorCloudClick's comparison still matches
     * it.
     */
    private void clearPreMenuIcon() {

        if (mCurrentMenuView != null) {
            mCurrentMenuView.setSelected(false);
        }

    }

    /**
     * 开始或停止播放流的处理
     *
     * @param view
     */
    private void onStartOrStopClick(View view) {
        // Only windows with a camera respond. A playing state stops the selected window and ends
        // fisheye and PTZ. Otherwise play starts unless the window's wait progress is already
        // showing, and the button toggles only when an action was taken.
        if (mPlayWindow.isCameraExist(mPlayWindow.getSelectedWindowIndex())) {

            if (mPreviewManager.isPlaying()) {

                mPreviewManager.stopWindow(mPlayWindow.getSelectedWindowIndex(), "");

                view.setSelected(view.isSelected() ? false : true);

                exitFishEyeMode(false);

                exitCloudMode(false);

            } else {
                if (!mPlayWindow.getWindow(mPlayWindow.getSelectedWindowIndex()).isWaitProgressVisibility()) {

                    mPlayWindow.playAsync(mPlayWindow.getSelectedWindowIndex());

                    view.setSelected(view.isSelected() ? false : true);
                }
            }
        }
    }


    /**
     * 菜单PTZ点击事件
     *
     * @param view
     */
    private void onPorCloudClick(final View view) {

        // Tapping the active icon leaves the mode and forgets it. Otherwise PTZ needs a played
        // stream in the selected window. Entering works like onHorCloudClick, but it does not end
        // focus or fisheye first and does not stop the auto-hide.
        if (!mPreviewManager.isZeroWindow()) {

            final int index = mPlayWindow.getSelectedWindowIndex();

            if (mCurrentMenuView == view) {

                clearSecondPanel(true);

                if (mCurrentMenuView != null) {

                    mCurrentMenuView = null;

                }

            } else if (mPlayWindow.isStreamPlayed(index)) {
                showFirstClickCloudGuide();

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                clearPreMenuIcon();

                                mPlayWindow.setIdentity(index);

                                mPlayWindow.stopToolbarBtnFlash(index, 0, IWindowComponent.FlashMode.Normal);

                                mPlayWindow.disableEZoom(index);

                                mPlayWindow.enablePTZ(index);

                                mIsCloudMode = true;

                                if (mPlayWindow.getPageCellNumber() == 1) {

                                    mIsMaxWhenPTZ = true;

                                } else {

                                    mIsMaxWhenPTZ = false;

                                    mIsBecomeMaxOrMin = true;

                                    mPlayWindow.maximizeWindow(index);
                                }

                                view.setSelected(true);

                                mCurrentMenuView = (ImageView) view;
                            }
                        });

                    }
                }).start();
            }
        }
    }


    /**
     * 菜单内码流
     *
     * @param view
     */
    private void onStreamClick(View view) {

        //如果窗口无视频或是未在播放，直接退出
        if (mPreviewManager.isZeroWindow() || !mPreviewManager.isPlaying()) {
            return;
        } else {

            // Any PTZ or focus mode ends first, and the icon is shown selected.
            clearSecondPanel(true);
            //全屏按钮状态更新
            view.setSelected(true);

            int index = mPlayWindow.getSelectedWindowIndex();

            DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(index);

            LogUtil.d(LivePreviewFragment.class,"onStreamClick is click camera.getStreamType():" + camera.getStreamType()+
            "--SDK_RealPlayType.SDK_RType_Realplay_1:3");

            // Type 3 switches to 2, and any other type switches to 3.
            if (camera.getStreamType() == 3) {
                changeStreamRate(2, mMenuStream);
            } else {
                changeStreamRate(3, mMenuStream);

            }

        }

    }

    /**
     * Does nothing unless playing. While recording, a switch to a different type asks first, and
     * confirming stops the recording on that window before switching. Without recording it
     * switches at once.
     */
    private void changeStreamRate(final int subType, final View v) {
        final int index = mPlayWindow.getSelectedWindowIndex();

        if (mPreviewManager.isPlaying()) {

            if (mPreviewManager.isRecording()) {

                DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(index);

                if (camera != null && camera.getStreamType() != subType) {
                    new AlertDialog.Builder(mActivity).setMessage(R.string.preview_recoding)
                            .setTitle(R.string.common_msg_title).setCancelable(false)
                            .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                    mActivity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {

                                            mPreviewManager.stopRecord(index, 2);

                                            changeStreamType(index, subType, v);

                                        }
                                    });

                                }
                            }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();

                        }
                    }).show();
                }

            } else {
                changeStreamType(index, subType, v);
            }
        }
    }

    /**
     * Same confirm-then-switch flow as changeStreamRate, with the target type fixed when the
     * listener is built.
     */
    class ChangeStreamRateListener implements View.OnClickListener {

        private int subType;

        public ChangeStreamRateListener(int type) {
            subType = type;
        }

        @Override
        public void onClick(final View v) {
            LogUtil.d(LivePreviewFragment.class, "ChangeStreamRateListener is enter");
            final int index = mPlayWindow.getSelectedWindowIndex();

            if (mPreviewManager.isPlaying()) {

                if (mPreviewManager.isRecording()) {

                    DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(index);

                    if (camera != null && camera.getStreamType() != subType) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

                        builder.setMessage(R.string.preview_recoding).setTitle(R.string.common_msg_title).setCancelable(false)
                                .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                        mActivity.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {

                                                mPreviewManager.stopRecord(index, 2);

                                                changeStreamType(index, subType, v);

                                            }
                                        });

                                    }
                                }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.dismiss();

                            }
                        }).show();
                    }

                } else {
                    changeStreamType(index, subType, v);
                }
            }
        }
    }

    /**
     * 切换流类型
     *
     * @param index   窗口index
     * @param subType 流类型
     */
    private void changeStreamType(int index, int subType, View view) {

        // Only a different type triggers work. The window stops, its camera takes the new type and
        // is added back, play restarts and the layout is saved. Only the current orientation's
        // icon changes: HD for type 2 and SD otherwise.
        DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(index);

        LogUtil.d(LivePreviewFragment.class, "changeStreamType index:"+ index + "--streamType:" + subType + "--camera:"
                + camera +"--camera.getStreamType():"+ camera.getStreamType());

        if (camera != null && camera.getStreamType() != subType) {

            mPlayWindow.stop(index);

            camera.setStreamType(subType);

            mPlayWindow.addCamera(index, camera);

            mPlayWindow.playAsync(index);

            mPreviewManager.saveAllPlayer(false);

            if (subType != 2) {

                if (mIsPortrait) {
                    mMenuStream.setImageDrawable(getResources()
                            .getDrawable(R.drawable.sur_body_sd_n));
                } else {
                    mMenuHorStream.setImageDrawable(getResources()
                            .getDrawable(R.drawable.sur_horizontal_softkey_sd_n));
                }

            } else {
                if (mIsPortrait) {
                    mMenuStream.setImageDrawable(getResources()
                            .getDrawable(R.drawable.sur_body_hd_n));
                } else {
                    mMenuHorStream.setImageDrawable(getResources()
                            .getDrawable(R.drawable.sur_horizontal_softkey_hd_n));
                }
            }

        }

    }

    /**
     * 打开关闭音频
     */
    private void onAudioClick() {
        // Does nothing unless playing. During a talk, the click stops the talk and marks audio to
        // reopen. Otherwise audio is switched on the selected window.
        if (mPreviewManager.isPlaying()) {

            if (mIsTalking) {

                stopTalk(true);

                mIsOpenAudio = true;

            } else {
                mPreviewManager.switchAudio(mPlayWindow.getSelectedWindowIndex());
            }
        }

    }

    /**
     * 对应的录像操作
     */
    private void onRecordClick() {
        // Needs a played stream. It first asks the device for a key frame on the camera's channel
        // through its login handle, and then releases that handle by device id.
        int index = mPlayWindow.getSelectedWindowIndex();

        if (mPlayWindow.isStreamPlayed(index)) {

            Device device = mPreviewManager.getDevcieByWindowIndex(mPlayWindow.getSelectedWindowIndex());

            if (device != null) {

                LoginHandle handle = LoginModule.instance().getLoginHandle(device);

                DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex());

                INetSDK.MakeKeyFrame(handle.handle, camera.channel, 0);

                com.mm.Component.Login.LoginManager.instance().release(String.valueOf(device.getId()));

            }

            if (!mPlayWindow.isRecording(index) && mPlayWindow.isStreamPlayed(index)) {

                String path;

                // Alarm-box launches record into their own video folder under the SD card path,
                // and other launches into the shared video folder.
                if (mIsAlarmBox || mIsAlarmBoxPushEvent) {

                    path = SDCardUtil.getSDCardPath() + "/NAS/snapshot/alarmbox/video/";

                } else {
                    path = SDCardUtil.getSDCardPath() + "/NAS/snapshot/video/";
                }

                mPreviewManager.startRecord(index, path, 2);

                long nStartTime = System.currentTimeMillis();

                mPlayWindow.addFlag(index, "startTime", nStartTime);

            } else {

                // The start time is stored as a window flag. A stop less than 1000 ms after it is
                // ignored, so a stop at 600 ms leaves the recording running.
                if (mPlayWindow.getFlag(index, "startTime") != null) {
                    long mStartTime = (Long) mPlayWindow.getFlag(index, "startTime");

                    long nStopTime = System.currentTimeMillis();

                    if ((nStopTime - mStartTime) < 1000) {
                        return; // 录像时间太短
                    }
                }
                mPreviewManager.stopRecord(index, 2);
            }
        }

    }

    /**
     * 显示通道列表
     */
    private void showChannleListPop(int x) {


    }

    /**
     * A null device or channel list leaves mListElement unchanged.
     */
    @SuppressWarnings("unchecked")
    public void getCurrentChannelList(Device mCurrentDevice) {
        if (mCurrentDevice != null) {
            channelList = ChannelManager.instance().getChannelsByDid(mCurrentDevice.getId());
            if (channelList != null) {
                for (int i = 0; i < channelList.size(); i++) {
                    ListElement element = new ListElement();
                    element.setSelect(false);
                    element.setChannel(channelList.get(i));
                    mListElement.add(element);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {

        // Rapid repeat clicks are dropped. Every accepted click restarts the landscape hide
        // countdown before it is dispatched.
        if (UIUtility.isFastDoubleClick()) {
            return;
        }

        resetHideHorMenu();

        switch (view.getId()) {

            case R.id.activity_sur_menu:
                getActivity().finish();
                break;
            case R.id.home_start:
            case R.id.menu_hor_start:

                onStartOrStopClick(view);

                break;
            case R.id.menu_sound:
            case R.id.menu_hor_sound:
                onAudioClick();

                break;

            case R.id.menu_capture:
            case R.id.menu_hor_capture:
                Log.d("aaaa", "1111");
                // A snapshot is taken only when the selected window has a played stream, using the
                // capture mode from preferences.
                if (mPlayWindow.isStreamPlayed(mPlayWindow.getSelectedWindowIndex()))
                    mPreviewManager.capture(mCaptureMode, mPlayWindow.getSelectedWindowIndex());

                break;

            case R.id.menu_record:
            case R.id.menu_hor_record:
                onRecordClick();

                break;

            case R.id.menu_split:

                // Toggles between four cells and one cell, and any other split count is left as it
                // is.
                int splitNumber = mPlayWindow.getSplitNumber();

                if (splitNumber == DEFAULT_WIN_COUNT) {

                    setSplitMode(1);

                } else if (splitNumber == 1) {

                    setSplitMode(DEFAULT_WIN_COUNT);

                }

                break;

            case R.id.menu_cloud:

                onPorCloudClick(view);

                break;
            case R.id.menu_stream:

            case R.id.menu_hor_stream:

                onStreamClick(view);
                break;

            case R.id.menu_hor_window_mode:

                onHorWindowModeClick(view);

                break;

            case R.id.menu_hor_cloud:

                onHorCloudClick(view);

                break;

            case R.id.activity_sur_channel:
                openDeviceList("multiopen");
                break;
            default:

                break;
        }
    }

}
