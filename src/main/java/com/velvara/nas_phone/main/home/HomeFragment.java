/*
 * Runs the home screen for a NAS device. It loads the stored devices and shows either a device
 * panel with login state, disk capacity and six feature tiles, or a prompt to add a device. Most
 * state is read from and written back to the LoginManager singleton. onCreateView builds the view
 * and decides the first display, onResume redraws from LoginManager, and an inner broadcast
 * receiver, registered in onResume and unregistered in onPause, updates the screen as login moves
 * between logging in, online, offline and error. HomeController is built with this fragment as its
 * IHomeView; showLoginSucessInitData and showUserInfoStatus are that interface's callbacks, and
 * they store disk totals and enable tiles. A password error opens a dialog and then a
 * result-returning activity, whose result writes new credentials onto the selected device.
 */
package com.velvara.nas_phone.main.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseFragment;
import com.velvara.nas_phone.device.DiskManagerActivity;
import com.velvara.nas_phone.device.add_device.ScanSerialActivity;
import com.velvara.nas_phone.download.DownloadActivity;
import com.velvara.nas_phone.file.ui.FileMainActivity;
import com.velvara.nas_phone.main.MainActivity;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.music.MusicActivity;
import com.velvara.nas_phone.photo.album.PhotoAlbumActivity;
import com.velvara.nas_phone.sur.SurveillanceActivity;
import com.velvara.nas_phone.util.ErrorHelper;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.UIUtility;
import com.velvara.nas_phone.video.ui.VideoMainActivity;
import com.velvara.nas_phone.widget.CustomDialog;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment implements View.OnClickListener, IHomeView {

    /**
     * Request code used when PasswordErrorActivity is started from the password dialog;
     * onActivityResult only handles this code.
     */
    private static final int PASSWORD_ERROR = 1003;

    /**
     * Extra keys that onActivityResult reads from the returned Intent to get the new password and
     * username.
     */
    public static final String EDIT_PASSWORD = "edit_password";
    public static final String EDIT_USERNAME = "edit_username";

    private RelativeLayout mHeader, mContainer;
    private ImageView mHomeMenu;

    private RelativeLayout mHomeFile, mHomePhoto, mHomeVideo, mHomeMusic, mHomeDownload, mHomeSur;
    private TextView mDeviceName, mDeviceSize;

    /**
     * Built once in initData. Whether it is empty decides between the device panel and the
     * no-device prompt, and autoLogin falls back to its last entry.
     */
    private ArrayList<Device> devices;

    private FrameLayout mLoginImg;

    private LinearLayout mOperate, mNoDevice;

    /**
     * Two-frame looping drawable shown while a login is in progress. It is set to null in
     * onDestroy, after which startLoginAnim and stopLoginAnim do nothing.
     */
    private AnimationDrawable frameAnim;
    private ImageView gifBg;

    /**
     * Device that login, the credential update, the format screen's serial extra and the password
     * dialog act on. It is filled lazily from LoginManager's current device or from the last entry
     * of devices.
     */
    private Device mSelectDevice;

    private HomeController mHomeController;

    // 密码错误的提示框
    private CustomDialog mPasswordErrorDialog;

    /**
     * The enabled state of each tile's icon acts as its permission flag: onClick checks the icon,
     * not the tile, before opening a screen.
     */
    private ImageView mHomeFileImg, mHomePhotoImg, mHomeMusicImg, mHomeVideoImg, mHomeDownloadImg, mHomeSurImg;
    private TextView mHomeFileText, mHomePhotoText, mHomeMusicText, mHomeVideoText, mHomeDownloadText, mHomeSurText;

    /**
     * Permission names read from LoginManager in onResume; the online broadcast re-applies this
     * same list.
     */
    private ArrayList<String> userInfo;
    /**
     * Formatted capacity strings, such as "3GB" or "900MB", shared by showDeviceSize and
     * showLoginSucessInitData.
     */
    private String used_length;
    private String total_length;

    /**
     * 当前的fragment的实例
     */
    public static HomeFragment newInstance() {
        // Creates a fresh instance with no arguments; all state is gathered later from
        // LoginManager and DeviceManager.
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // The controller must exist before initHome, because initHome may call it when the device
        // is logged in but no disk size is cached yet.
        mHomeController = new HomeController(this);
        // Order matters: initHome reads devices, which initData fills, and it changes views, which
        // initView looks up.
        initData();
        initView(view);
        initHome();
        return view;
    }

    private void initData() {
        // Merges the results of three getAllDevice queries into the list returned by the first.
        // The order of these calls sets the list order, and autoLogin picks the last entry when no
        // device is selected.
        devices = (ArrayList<Device>) DeviceManager.instance().getAllDevice(3);
        devices.addAll(DeviceManager.instance().getAllDevice(4));
        devices.addAll(DeviceManager.instance().getAllDevice(0));
    }

    /**
     * Looks up every view, sets this fragment as the click listener on the menu, login area, six
     * tiles and no-device prompt, and builds the login animation once gifBg is known.
     */
    private void initView(View view) {
        mContainer = (RelativeLayout) view.findViewById(R.id.home_container);
        mHeader = (RelativeLayout) view.findViewById(R.id.home_header);
        mHomeMenu = (ImageView) view.findViewById(R.id.home_menu);
        mHomeMenu.setOnClickListener(this);
        mLoginImg = (FrameLayout) view.findViewById(R.id.home_login);
        mLoginImg.setOnClickListener(this);

        mDeviceSize = (TextView) view.findViewById(R.id.home_device_size);
        mOperate = (LinearLayout) view.findViewById(R.id.home_operate);

        gifBg = (ImageView) view.findViewById(R.id.home_login_gif_bg);

        // Must come after gifBg is found, because initAnim sets the animation as gifBg's
        // background.
        initAnim();

        mDeviceName = (TextView) view.findViewById(R.id.home_device_name);

        mHomeFile = (RelativeLayout) view.findViewById(R.id.home_file);
        mHomeFile.setOnClickListener(this);
        mHomePhoto = (RelativeLayout) view.findViewById(R.id.home_photo);
        mHomePhoto.setOnClickListener(this);
        mHomeVideo = (RelativeLayout) view.findViewById(R.id.home_video);
        mHomeVideo.setOnClickListener(this);
        mHomeMusic = (RelativeLayout) view.findViewById(R.id.home_music);
        mHomeMusic.setOnClickListener(this);
        mHomeDownload = (RelativeLayout) view.findViewById(R.id.home_download);
        mHomeDownload.setOnClickListener(this);
        mHomeSur = (RelativeLayout) view.findViewById(R.id.home_sur);
        mHomeSur.setOnClickListener(this);

        mHomeFileImg = (ImageView) view.findViewById(R.id.home_file_iv);
        mHomeFileText = (TextView) view.findViewById(R.id.home_file_tv);

        mHomePhotoImg = (ImageView) view.findViewById(R.id.home_photo_iv);
        mHomePhotoText = (TextView) view.findViewById(R.id.home_photo_tv);

        mHomeVideoImg = (ImageView) view.findViewById(R.id.home_video_iv);
        mHomeVideoText = (TextView) view.findViewById(R.id.home_video_tv);

        mHomeMusicImg = (ImageView) view.findViewById(R.id.home_music_iv);
        mHomeMusicText = (TextView) view.findViewById(R.id.home_music_tv);

        mHomeDownloadImg = (ImageView) view.findViewById(R.id.home_download_iv);
        mHomeDownloadText = (TextView) view.findViewById(R.id.home_download_tv);

        mHomeSurImg = (ImageView) view.findViewById(R.id.home_sur_iv);
        mHomeSurText = (TextView) view.findViewById(R.id.home_sur_tv);

        mNoDevice = (LinearLayout) view.findViewById(R.id.home_no_device);
        mNoDevice.setOnClickListener(this);
    }

    private void initAnim() {

        // Alternates the highlighted and normal device images, 300 ms each, with one-shot off so
        // it loops until stopLoginAnim.
        frameAnim = new AnimationDrawable();
        frameAnim.addFrame(getResources().getDrawable(R.drawable.home_body_device_gif_bg_h), 300);
        frameAnim.addFrame(getResources().getDrawable(R.drawable.home_body_device_gif_bg_n), 300);
        frameAnim.setOneShot(false);
        gifBg.setBackgroundDrawable(frameAnim);

    }

    /**
     * Only the false case has an effect. It disables the icon and label of all six tiles, but not
     * the tile layouts, so that showMenuStatus can then re-enable only the granted ones. Passing
     * true leaves every view unchanged.
     */
    private void initShowMenu(boolean status) {

        if (status == false) {
            mHomeFileImg.setEnabled(false);
            mHomeFileText.setEnabled(false);
            mHomePhotoImg.setEnabled(false);
            mHomePhotoText.setEnabled(false);
            mHomeVideoImg.setEnabled(false);
            mHomeVideoText.setEnabled(false);
            mHomeMusicImg.setEnabled(false);
            mHomeMusicText.setEnabled(false);
            mHomeDownloadImg.setEnabled(false);
            mHomeDownloadText.setEnabled(false);
            mHomeSurImg.setEnabled(false);
            mHomeSurText.setEnabled(false);

        }

    }

    /**
     * Picks one of three starting displays: no devices, devices but not logged in, or logged in.
     */
    private void initHome() {
        LogUtil.d(HomeFragment.class, "initHome devices:" + devices + "--" + LoginManager.getInstance().isFirstInHome());
        if (devices != null && devices.size() > 0) {

            // A missing login handle, or one whose handle value is 0, counts as not logged in.
            if (LoginManager.getInstance().getDmssLoginHandle() == null
                    || LoginManager.getInstance().getDmssLoginHandle().handle == 0) {
                // 没有登录成功
                showDevice(true, false);
                // Auto-login runs only on the first visit to home. Clearing the flag stops later
                // recreations of this fragment from logging in again on their own.
                if (LoginManager.getInstance().isFirstInHome()) {
                    autoLogin();
                    LoginManager.getInstance().setFirstInHome(false);
                }
            } else {
                // 登录成功
                showDeviceSize();

                showDevice(true, true);
                // A total length of 0 means no disk data is cached, so both disk data and user
                // permissions are requested. Otherwise showDeviceSize has already drawn the cached
                // values.
                if (mHomeController != null && 0 == LoginManager.getInstance().getTotalLength()) {
                    mHomeController.getLoginSucessInitData();
                    mHomeController.getUserInfoStatus();
                }
            }
        } else {
            showDevice(false, false);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // 在这里注册登陆成功的消息
        registerLoginListener();
        LogUtil.d(HomeFragment.class, "onResume mSelectDevice:" + mSelectDevice + "--"
                + "getCurrentDevice():" + LoginManager.getInstance().getCurrentDevice() + "--"
                + "mLoginIng:" + LoginManager.getInstance().isLoginIng() + "--time:"
                + System.currentTimeMillis());

        // A device chosen in this fragment takes precedence over LoginManager's current device for
        // the displayed name.
        if (mSelectDevice != null) {
            mDeviceName.setText(mSelectDevice.getDeviceName());
        } else if (LoginManager.getInstance().getCurrentDevice() != null) {
            mDeviceName.setText(LoginManager.getInstance().getCurrentDevice().getDeviceName());
        }
        // The first matching case wins: low disk permission, then no disk, then a completed login
        // with a handle, then offline with no handle, then logging in.
        if (!LoginManager.getInstance().isHasDiskAccess()) {
            mDeviceSize.setText(mContext.getApplicationContext().getString(
                    R.string.disk_non_privileged));

        } else if (LoginManager.getInstance().isNoDisk()) {
            mDeviceSize.setText(mContext.getApplicationContext().getString(
                    R.string.no_disk));
        } else if (!LoginManager.getInstance().isLoginIng()
                && LoginManager.getInstance().getCurrentDevice() != null
                && LoginManager.getInstance().getDmssLoginHandle() != null) {
            showDeviceSize();

        } else if (LoginManager.getInstance().getDmssLoginHandle() == null && !LoginManager.getInstance().isLoginIng()) {
            // 登陆失败的提示
            mDeviceSize.setText(mContext.getResources().getText(R.string.offline_tip));

        } else if (LoginManager.getInstance().isLoginIng()) {
            // While a login is under way, remember which device it targets so that later error
            // handling and credential edits use it.
            mSelectDevice = LoginManager.getInstance().getCurrentDevice();
            mDeviceSize.setText(mContext.getResources().getText(R.string.logining_device));
            startLoginAnim();
        }

        // Permissions are reset and re-applied on each resume: all tile icons are disabled, then
        // only the names in userInfo are enabled.
        userInfo = LoginManager.getInstance().getUserInfo();
        if (null != userInfo) {
            initShowMenu(false);
            showMenuStatus(userInfo);
        }

    }

    /**
     * Listens for the four login-state actions that DeviceOnLineReceiver handles.
     */
    private void registerLoginListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.velvara.nas_phone.online_device");
        filter.addAction("com.velvara.nas_phone.offline_device");
        filter.addAction("com.velvara.nas_phone.online_device_error");
        filter.addAction("com.velvara.nas_phone.logining_device");
        // mReceiver keeps the receiver registered most recently, so onPause unregisters the same
        // instance.
        mReceiver = new DeviceOnLineReceiver();
        getActivity().registerReceiver(mReceiver, filter);
    }

    /**
     * Redraws capacity from LoginManager's cached values, which are in MB. For example, used 2560
     * becomes 2560/1024 = 2, truncated to "2GB", and total 1024 is not above 1024, so it stays
     * "1024MB". A total of 0 shows the unknown-size text.
     */
    private void showDeviceSize() {

        long usedLength = LoginManager.getInstance().getUsedLength();// 已用容量
        long total = LoginManager.getInstance().getTotalLength();// 总容量
        if (total == 0) {
            mDeviceSize.setText(mContext.getApplicationContext().getResources().getString(
                    R.string.device_unknow));

        } else {
            LogUtil.d(HomeFragment.class, "showDeviceSize available" + usedLength + "--total:" + total);
            if (usedLength > 1024) {
                used_length = ((int) (usedLength / 1024)) + "GB";
            } else {
                used_length = usedLength + "MB";
            }
            if (total > 1024) {
                total_length = ((int) (total / 1024)) + "GB";
            } else {
                total_length = total + "MB";
            }

            mDeviceSize.setText(mContext.getApplicationContext().getString(R.string.device_free, used_length,
                    total_length));

        }

    }

    /**
     * Starts the login animation and sends a login for the selected device. Selection order: keep
     * mSelectDevice if set; else use LoginManager's current device; else use the last entry of
     * devices. For example, with nothing selected, no current device and devices [A, B, C], C is
     * used.
     */
    private void autoLogin() {
        LogUtil.d(HomeFragment.class, "autoLogin is enter devices:" + devices + "--" + System.currentTimeMillis());
        startLoginAnim();
        if (devices != null) {
            if (null == mSelectDevice && LoginManager.getInstance().getCurrentDevice() != null) {
                mSelectDevice = LoginManager.getInstance().getCurrentDevice();
            } else {
                if (null == mSelectDevice && devices.size() > 0) {
                    mSelectDevice = devices.get(devices.size() - 1);
                }
            }

            // The login request is sent whenever devices is non-null, with whatever mSelectDevice
            // holds at this point.
            LoginManager.getInstance().loginAndGetPort(mSelectDevice);
        }

    }

    /**
     * isShow switches between the device panel and the no-device prompt. loginSucess picks the
     * online or offline device image, but only when LoginManager has a current device; otherwise
     * the image and name are left as they were.
     */
    private void showDevice(boolean isShow, boolean loginSucess) {
        LogUtil.d(HomeFragment.class, "showDevice isShow:" + isShow + "--" + "loginSucess:" + loginSucess + "--"
                + LoginManager.getInstance().getCurrentDevice());
        if (isShow) {
            mNoDevice.setVisibility(View.GONE);
            mLoginImg.setVisibility(View.VISIBLE);
            mDeviceSize.setVisibility(View.VISIBLE);
            mOperate.setVisibility(View.VISIBLE);
            // View.setBackground exists from API 16; older versions need the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                mContainer.setBackground(mContext.getResources().getDrawable(R.drawable.home_bg));
            } else {
                mContainer.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.home_bg));
            }
            if (loginSucess && LoginManager.getInstance().getCurrentDevice() != null) {
                LogUtil.d(HomeFragment.class, "showDevice setImageDrawable 111");
                // Replacing gifBg's background with a still image detaches the animation, which is
                // why startLoginAnim sets frameAnim again before starting it.
                gifBg.setBackgroundDrawable(mContext.getResources().getDrawable(
                        R.drawable.home_body_device_gif_bg_h));
                mDeviceName.setText(LoginManager.getInstance().getCurrentDevice().getDeviceName());
            } else {
                if (LoginManager.getInstance().getCurrentDevice() != null) {
                    LogUtil.d(HomeFragment.class, "showDevice setImageDrawable 222");
                    mDeviceName.setText(LoginManager.getInstance().getCurrentDevice().getDeviceName());
                    gifBg.setBackgroundDrawable(mContext.getResources().getDrawable(
                            R.drawable.home_body_device_gif_bg_n));
                    // The offline branch also overwrites any size text with the offline tip.
                    mDeviceSize.setText(mContext.getResources().getText(R.string.offline_tip));
                }

            }
            if (Build.VERSION.SDK_INT >= 16) {
                mHeader.setBackground(null);
            } else {
                mHeader.setBackgroundDrawable(null);
            }
            mHomeMenu.setImageDrawable(mContext.getApplicationContext().getResources()
                    .getDrawable(R.drawable.home_menu_selector));

        } else {
            // Hides the device panel and gives the header a plain title, white background and the
            // common menu icon.
            mNoDevice.setVisibility(View.VISIBLE);
            mLoginImg.setVisibility(View.GONE);
            mDeviceSize.setVisibility(View.GONE);
            mOperate.setVisibility(View.GONE);
            mDeviceName.setTextColor(mContext.getResources().getColor(R.color.common_title));
            mDeviceName.setText(mContext.getResources().getText(R.string.home));
            mContainer.setBackgroundColor(mContext.getResources().getColor(R.color.common_bg));

            mHeader.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            mHomeMenu.setImageDrawable(mContext.getApplicationContext().getResources()
                    .getDrawable(R.drawable.common_menu_selector));
        }
    }

    /**
     * Only PASSWORD_ERROR results are handled; any other request code passes through with no
     * effect.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case PASSWORD_ERROR:
                if (resultCode == Activity.RESULT_OK) {
                    // Falls back to LoginManager's current device when the user opened the
                    // password screen without a device selected here.
                    if (null == mSelectDevice) {
                        mSelectDevice = LoginManager.getInstance().getCurrentDevice();
                    }
                    if (mSelectDevice != null) {
                        // Writes the returned credentials onto the device object itself, then
                        // shows it as online and asks the controller to reload disk data.
                        String password = data.getStringExtra(EDIT_PASSWORD);
                        String userName = data.getStringExtra(EDIT_USERNAME);
                        mSelectDevice.setUserName(userName);
                        mSelectDevice.setPassWord(password);
                        showDevice(true, true);
                        // Same three-part check as the online broadcast: size is shown only with a
                        // cached total, a current device and a login handle; otherwise the unknown
                        // text is shown.
                        if (LoginManager.getInstance().getTotalLength() > 0
                                && LoginManager.getInstance().getCurrentDevice() != null
                                && LoginManager.getInstance().getDmssLoginHandle() != null) {
                            showDeviceSize();

                        } else {
                            mDeviceSize.setText(mContext.getApplicationContext().getResources().getString(
                                    R.string.device_unknow));
                        }
                        if (mHomeController != null) {
                            mHomeController.getLoginSucessInitData();
                        }
                    }

                }
                break;

        }
    }

    @Override
    public void onClick(View v) {

        // Drops rapid repeat taps so that a single tap cannot open the same screen twice.
        if (!UIUtility.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.home_no_device:
                    Intent intentScanSerial = new Intent(mContext, ScanSerialActivity.class);
                    startActivity(intentScanSerial);
                    break;
                case R.id.home_menu:
                    // The cast assumes this fragment is hosted by MainActivity, which owns the
                    // left menu.
                    MainActivity activity = (MainActivity) getActivity();
                    activity.openLeftMenu();
                    break;
                case R.id.home_login:
                    // Tapping the device image retries login, but not while one is already in
                    // progress.
                    if (!LoginManager.getInstance().isLoginIng()) {
                        autoLogin();
                    }

                    break;
                case R.id.home_file:
                    // A disabled icon means no permission for that feature, so a toast is shown
                    // instead of opening the screen. The same pattern repeats for each tile below.
                    if (!mHomeFileImg.isEnabled()) {
                        Toast.makeText(mContext, (getResources().getString(R.string.non_privileged)), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intentFile = new Intent(mContext, FileMainActivity.class);
                        startActivity(intentFile);
                    }

                    break;
                case R.id.home_photo:
                    if (!mHomePhotoImg.isEnabled()) {
                        Toast.makeText(mContext, (getResources().getString(R.string.non_privileged)), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intentPhoto = new Intent(mContext, PhotoAlbumActivity.class);
                        startActivity(intentPhoto);
                    }

                    break;
                case R.id.home_video:
                    if (!mHomeVideoImg.isEnabled()) {
                        Toast.makeText(mContext, (getResources().getString(R.string.non_privileged)), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intentVideo = new Intent(mContext, VideoMainActivity.class);
                        startActivity(intentVideo);
                    }

                    break;
                case R.id.home_music:
                    if (!mHomeMusicImg.isEnabled()) {
                        Toast.makeText(mContext, (getResources().getString(R.string.non_privileged)), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intentMusic = new Intent(mContext, MusicActivity.class);
                        startActivity(intentMusic);
                    }

                    break;
                case R.id.home_download:
                    if (!mHomeDownloadImg.isEnabled()) {
                        Toast.makeText(mContext, (getResources().getString(R.string.non_privileged)), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intentDownload = new Intent(mContext, DownloadActivity.class);
                        startActivity(intentDownload);
                    }

                    break;
                case R.id.home_sur:
                    if (!mHomeSurImg.isEnabled()) {
                        Toast.makeText(mContext, (getResources().getString(R.string.non_privileged)), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intentSur = new Intent(mContext, SurveillanceActivity.class);
                        startActivity(intentSur);
                    }

                    break;
            }
        }
    }

    /**
     * Does nothing if the animation is already running, so repeated logging-in broadcasts do not
     * restart it. It sets frameAnim as the background again because showDevice may have replaced
     * it with a still image.
     */
    protected void startLoginAnim() {
        if (frameAnim != null && !frameAnim.isRunning()) {
            gifBg.setBackgroundDrawable(frameAnim);
            frameAnim.setOneShot(false);
            frameAnim.start();
            mDeviceSize.setText(mContext.getResources().getText(R.string.logining_device));
        }
    }

    /**
     * Setting one-shot after stopping keeps the animation from looping if something starts it
     * again before startLoginAnim resets it.
     */
    protected void stopLoginAnim() {
        if (frameAnim != null) {
            LogUtil.d(HomeFragment.class, "stopLoginAnim is enter");
            frameAnim.stop();
            frameAnim.setOneShot(true);
        }
    }

    /**
     * Maps each login-state broadcast onto the screen; it is registered only between onResume and
     * onPause.
     */
    class DeviceOnLineReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d(HomeFragment.class, "DeviceOnLineReceiver is enter action:" + action);
            if (action != null) {
                // Going offline redraws the panel in the offline style, but only if there is a
                // current device to show.
                if ("com.velvara.nas_phone.offline_device".equals(action)) {
                    if (LoginManager.getInstance().getCurrentDevice() != null) {
                        showDevice(true, false);
                    }

                } else if ("com.velvara.nas_phone.online_device".equals(action)) {

                    // On login success: stop the animation, draw cached size or unknown text, ask
                    // the controller for fresh disk data and permissions, show the online panel,
                    // and re-apply the permission list read at the last resume. If that list is
                    // null, showMenuStatus does nothing.
                    stopLoginAnim();
                    if (LoginManager.getInstance().getTotalLength() > 0
                            && LoginManager.getInstance().getCurrentDevice() != null &&
                            LoginManager.getInstance().getDmssLoginHandle() != null) {
                        showDeviceSize();
                    } else {
                        mDeviceSize.setText(mContext.getApplicationContext().getResources().getString(
                                R.string.device_unknow));
                    }
                    if (null != mHomeController) {
                        mHomeController.getLoginSucessInitData();
                        mHomeController.getUserInfoStatus();
                    }

                    showDevice(true, true);
                    showMenuStatus(userInfo);
                } else if ("com.velvara.nas_phone.logining_device".equals(action)) {
                    mDeviceSize.setText(mContext.getResources()
                            .getText(R.string.logining_device));
                    startLoginAnim();

                } else if ("com.velvara.nas_phone.online_device_error".equals(action)) {

                    // The error branch touches resources and dialogs only while the fragment is
                    // attached to an activity.
                    if (getActivity() != null) {
                        stopLoginAnim();

                        if (LoginManager.getInstance().getCurrentDevice() != null) {
                            if (LoginManager.getInstance().getCurrentDevice() != null) {
                                showDevice(true, false);
                            }

                            // Defaults to 0 when the broadcast carries no error code, which then
                            // falls through to ErrorHelper's message.
                            int errorCode = intent.getIntExtra("loginhandle_error", 0);
                            LogUtil.d(HomeFragment.class, "LOGIN_DEVICE_ERROR errorCode:" + errorCode);
                            showDevice(true, false);

                            // Three specific error codes get dedicated handling: an
                            // uninitialised-device toast, which also requires a selected device,
                            // the password dialog, and a connect-failed toast. Any other code is
                            // turned into text by ErrorHelper.
                            if (errorCode == -2147483530 && mSelectDevice != null) {

                                //此设备没有初始化，请初始化之后重试！
                                Toast.makeText(mContext,
                                        getResources().getString(R.string.device_uninit_tip), Toast.LENGTH_LONG).show();

                            } else if (errorCode == -2147483548) {
                                // 密码错误
                                showPasswordErrorDialog();
                            } else if (errorCode == -1) {
                                //连接服务器失败(错误代码：-1)
                                Toast.makeText(mContext, getResources().getString(R.string.common_connect_failed), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext,
                                        ErrorHelper.getError(errorCode, mContext), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                }
            }
        }

    }

    /**
     * The receiver registered in registerLoginListener; onPause checks it for null before
     * unregistering.
     */
    private DeviceOnLineReceiver mReceiver;

    // 登陆成功
    @Override
    public void showLoginSucessInitData(boolean hasDisk, boolean needFormate, long totalSpace,
                                        long freeTotalSpace, long available, long total, boolean hasDiskAccess) {

        // Callback with the disk state after login. It either opens the format screen, records low
        // permission, computes and stores capacity, falls back to cached values, or records that
        // there is no disk.
        LogUtil.d(HomeFragment.class, "showLoginSucessInitData is enter hasDisk:" + hasDisk + "--"
                + "needFormate:" + needFormate + "--" + "totalSpace:" + totalSpace + "--" + "available:" + available + "--total:" + total + "--freeTotalSpace:" + freeTotalSpace);
        if (hasDisk) {
            LoginManager.getInstance().setNoDisk(false);

            // A disk that needs formatting opens DiskManagerActivity with the format flag and the
            // device's IP under the "serial" key. That key is left out if no device is known.
            if (needFormate) {
                Intent intent = new Intent();
                intent.setClass(mContext, DiskManagerActivity.class);
                intent.putExtra("need_format_disk", true);
                if (mSelectDevice != null) {
                    intent.putExtra("serial", mSelectDevice.getIp());
                } else if (LoginManager.getInstance().getCurrentDevice() != null) {
                    intent.putExtra("serial",
                            LoginManager.getInstance().getCurrentDevice().getIp());
                }
                mContext.startActivity(intent);
            } else if (!hasDiskAccess) {
                // 权限过低
                LoginManager.getInstance().setHasDiskAccess(false);
                mDeviceSize.setText(mContext.getApplicationContext().getString(
                        R.string.disk_non_privileged));

            } else if (hasDiskAccess && totalSpace > 0 && total > 0) {

                LoginManager.getInstance().setHasDiskAccess(true);

                // Used space is total minus available, while the displayed total comes from
                // totalSpace. For example, total 4096 and available 1024 give 3072, shown as
                // "3GB", and a totalSpace of 900 stays "900MB".
                if (total - available > 1024) {
                    used_length = (int) ((total - available) / 1024) + "GB";
                } else {
                    used_length = (total - available) + "MB";
                }
                if (totalSpace > 1024) {
                    total_length = (int) (totalSpace / 1024) + "GB";
                } else {
                    total_length = totalSpace + "MB";
                }
                mDeviceSize
                        .setText(mContext.getApplicationContext().getString(R.string.device_free, used_length,
                                total_length));
                // Stored so that showDeviceSize, onResume and initHome can redraw without another
                // request; a non-zero total also stops initHome from requesting again.
                LoginManager.getInstance().setTotalLength(totalSpace);
                LoginManager.getInstance().setUsedLength(total - available);
                LoginManager.getInstance().setFreeLength(freeTotalSpace);
            } else {

                // Reached when permission is granted but a size is 0 or less; it redraws from
                // LoginManager's cached values instead.
                showDeviceSize();
            }
        } else {
            mDeviceSize.setText(mContext.getApplicationContext().getString(R.string.no_disk));
            // Zeroing the totals makes the next initHome with a logged-in device request disk data
            // again.
            LoginManager.getInstance().setTotalLength(0);
            LoginManager.getInstance().setUsedLength(0);
            LoginManager.getInstance().setNoDisk(true);

        }

    }

    // 每个权限的用色
    @Override
    public void showUserInfoStatus(ArrayList<String> userInfo) {
        LogUtil.d(HomeFragment.class, "showUserInfoStatus is enter userInfo:" + userInfo);
        initShowMenu(false);
        showMenuStatus(userInfo);
    }

    /**
     * File is enabled for any non-null list. Photo, video, music, download and surveillance are
     * enabled only by an exact, case-sensitive name match. Unknown names are ignored, duplicates
     * are harmless, and nothing is ever disabled here.
     */
    public void showMenuStatus(ArrayList<String> userInfo) {
        if (null != userInfo) {
            mHomeFile.setEnabled(true);
            mHomeFileImg.setEnabled(true);
            mHomeFileText.setEnabled(true);

            for (int i = 0; i < userInfo.size(); i++) {
                if ("Photo".equals(userInfo.get(i))) {
                    mHomePhoto.setEnabled(true);
                    mHomePhotoImg.setEnabled(true);
                    mHomePhotoText.setEnabled(true);
                }
                if ("Movie".equals(userInfo.get(i))) {
                    mHomeVideo.setEnabled(true);
                    mHomeVideoImg.setEnabled(true);
                    mHomeVideoText.setEnabled(true);
                }
                if ("Music".equals(userInfo.get(i))) {
                    mHomeMusic.setEnabled(true);
                    mHomeMusicImg.setEnabled(true);
                    mHomeMusicText.setEnabled(true);
                }
                if ("Download".equals(userInfo.get(i))) {
                    mHomeDownload.setEnabled(true);
                    mHomeDownloadImg.setEnabled(true);
                    mHomeDownloadText.setEnabled(true);
                }
                if ("Surveillance".equals(userInfo.get(i))) {
                    mHomeSur.setEnabled(true);
                    mHomeSurImg.setEnabled(true);
                    mHomeSurText.setEnabled(true);
                }
            }

        }
    }

    /**
     * Builds the dialog only when none exists or the existing one is not showing, so repeated
     * password errors do not stack dialogs.
     */
    private void showPasswordErrorDialog() {
        if (mPasswordErrorDialog == null || !mPasswordErrorDialog.isShowing()) {
            View view = View.inflate(mContext, R.layout.dialog_delete, null);
            TextView message = (TextView) view.findViewById(R.id.dialog_delete_message);
            message.setText(R.string.password_error_tip);
            message.setTextColor(getResources().getColor(R.color.common_title));
            TextView sure = (TextView) view.findViewById(R.id.dialog_delete_confirm);
            sure.setText(getResources().getString(R.string.go_to_login));
            TextView cancel = (TextView) view.findViewById(R.id.dialog_delete_cancel);
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到重新输入密码的界面
                    mPasswordErrorDialog.dismiss();
                    // The device goes as an Intent extra, which Android only accepts when the
                    // object is Serializable or Parcelable; the result comes back to
                    // onActivityResult under PASSWORD_ERROR.
                    Intent errorIntent = new Intent(mContext, PasswordErrorActivity.class);
                    errorIntent.putExtra("device", mSelectDevice);
                    startActivityForResult(errorIntent, PASSWORD_ERROR);

                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancel clears the reference so that the next password error builds a new
                    // dialog.
                    if (mPasswordErrorDialog != null) {
                        mPasswordErrorDialog.dismiss();
                        mPasswordErrorDialog = null;
                    }
                }
            });
            mPasswordErrorDialog = new CustomDialog(mContext, 0,
                    0, view, R.style.settings_style);
            mPasswordErrorDialog.show();

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d(HomeFragment.class, "onPause is enter");
        // Unregisters only when a receiver exists and the fragment is still attached, and stops
        // the animation so it does not keep looping in the background.
        if (mReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(mReceiver);
            stopLoginAnim();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(HomeFragment.class, "onDestroy is enter");
        // Clearing the animation makes any later startLoginAnim or stopLoginAnim call a no-op.
        frameAnim = null;
    }


}
