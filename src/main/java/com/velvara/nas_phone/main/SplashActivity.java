/*
 * Shows the splash screen for at least two seconds and then opens either the main screen or the
 * privacy protocol guide. onCreate starts a login for the first entry to home. It then records
 * startTime and starts SplashWaitThread, which sleeps for the rest of MIN_WAIT_TIME and posts
 * GOTO_MAINACTIVITY to mHandler. The handler runs on the main thread and calls goHome while
 * isGrant_STORAGE_PERMISSIONS is true; otherwise it re-posts the message every second. A refused
 * permission result shows a dialog that either closes the splash or opens the app's system
 * settings page, and the back key is swallowed throughout.
 */
package com.velvara.nas_phone.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.PreferenceUtils;
import com.velvara.nas_phone.widget.CustomDialog;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * @desc 程序欢迎界面
 */
public class SplashActivity extends Activity{
    /*************************handler相关*************************/
    private static final int GOTO_MAINACTIVITY = 1;
    /*************************参数相关*************************/
    private long startTime = 0;
    /**
     * Minimum time the splash stays visible, in milliseconds. The wait thread sleeps only the part
     * not yet used, so 300 ms already spent since startTime gives a 1700 ms sleep.
     */
    private static final long MIN_WAIT_TIME = 2000;
    private boolean isDownloadBack = false;
    /**
     * Gate checked by the handler before navigating. While it is false, navigation is retried once
     * per second. It starts true and is set true again when the permission request succeeds.
     */
    private boolean isGrant_STORAGE_PERMISSIONS = true;
    /*************************登录********************************/
    private Device mSelectDevice;
    /********************6.0权限申请*******************************/
    static final String[] EXTERNAL_STORAGE_PERMISSIONS  = new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE,ACCESS_FINE_LOCATION};
    /**
     * Matched in onRequestPermissionsResult; results for any other request code go to the
     * superclass.
     */
    private static final int REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON = 1001;
    /**
     * Set true after a grant or after the settings page is opened, and false after a refusal.
     */
    private boolean isRequireCheck;
    private CustomDialog mShowMissingPermissionDialog;
    private Thread waitThread;
    /**
     * Prefix for the URI that points the system app-details settings screen at this package.
     */
    private static final String PACKAGE_URL_SCHEME = "package:"; // 方案

    /*************************onCreate*************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 界面是被带到前台时直接结束
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        isRequireCheck = false;
        setContentView(R.layout.activity_splash);
        // initLogin runs before startTime is recorded, so the two-second minimum is measured from
        // after the login has been started.
        initLogin();
        startTime = System.currentTimeMillis();
        // The wait happens on a separate thread so the sleep does not block the UI thread.
        waitThread = new SplashWaitThread();
        waitThread.start();
    }

    class SplashWaitThread extends Thread {
        @Override
        public void run() {
            long nowTime = System.currentTimeMillis();
            // startTime is set just before this thread starts, so costTime is normally close to
            // zero and the sleep is close to the full 2000 ms.
            long costTime = nowTime - startTime;
            if(costTime < MIN_WAIT_TIME){
                try {
                    Thread.sleep(MIN_WAIT_TIME - costTime);
                    // The message is posted only after a completed sleep. If the thread is
                    // interrupted, no navigation comes from this thread.
                    mHandler.sendEmptyMessage(GOTO_MAINACTIVITY);
                } catch (InterruptedException e) {
                }
            } else {
                mHandler.sendEmptyMessage(GOTO_MAINACTIVITY);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /*************************回调*************************/
    @Override
    protected void onResume() {
        super.onResume();
        // Resuming sends the navigation message again only while isDownloadBack is true.
        if (isDownloadBack){
            mHandler.sendEmptyMessage(GOTO_MAINACTIVITY);
        }
    }

    private void initLogin(){
        // Device choice: the device already current in LoginManager wins. Otherwise the last entry
        // of the lists for arguments 3, 4 and 0, joined in that order, is used, so a non-empty 0
        // list supplies it.
        if (LoginManager.getInstance().isFirstInHome()){
            ArrayList<Device> devices = (ArrayList<Device>) DeviceManager.instance().getAllDevice(3);
            devices.addAll(DeviceManager.instance().getAllDevice(4));
            devices.addAll(DeviceManager.instance().getAllDevice(0));
            if (mSelectDevice == null && LoginManager.getInstance().getCurrentDevice() != null) {
                mSelectDevice = LoginManager.getInstance().getCurrentDevice();
            } else if (mSelectDevice == null && devices.size() > 0){
                mSelectDevice = devices.get(devices.size()-1);
            }
            // With no device found, the first-in-home flag stays true and the next splash tries
            // again.
            if (mSelectDevice != null) {
                LoginManager.getInstance().setCurrentDevice(mSelectDevice);
                LoginManager.getInstance().loginAndGetPort(mSelectDevice);
                LoginManager.getInstance().setFirstInHome(false);
            }
        }
    }
    /**
     * @des 跳转至主界面或隐私协议引导页
     */
    private void goHome(){
        // Preferences are initialised with this context before the privacy flag is read.
        PreferenceUtils.init(SplashActivity.this);
        boolean is_privacy_protocol = PreferenceUtils.getAutoBackUp("read_privacy_protocol");//读取是否阅读过隐私协议
        if (is_privacy_protocol){
            Intent i = new Intent();
            i.setClass(SplashActivity.this, MainActivity.class);
            startActivity(i);
            // finish follows startActivity so the splash leaves the back stack, and
            // overridePendingTransition applies the zoom animation to that switch.
            SplashActivity.this.finish();
            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            return;
        }else {
            Intent i = new Intent();
            i.setClass(SplashActivity.this, PrivacyProtocolGuideActivity.class);
            startActivity(i);
            SplashActivity.this.finish();
            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            return;
        }
    }
    /**
     * @des 监听back键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the splash cannot be dismissed during the wait; every other key gets
        // default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The handler is created with the activity, on the main thread. goHome therefore runs on the
     * UI thread even though the message is sent from the wait thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case GOTO_MAINACTIVITY :
                    if (isGrant_STORAGE_PERMISSIONS){
                        goHome();
                    }else {
                        // Each GOTO_MAINACTIVITY message leads to exactly one goHome call or one
                        // re-post 1000 ms later.
                        mHandler.sendEmptyMessageDelayed(GOTO_MAINACTIVITY, 1000);
                    }
                    break;
                default:
                    break;
            }
        };
    };



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch (requestCode) {
            case REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON:
                // Only index 0 decides; for example, [GRANTED, DENIED, GRANTED] counts as granted.
                // A null array or one with fewer than two entries counts as refused.
                if (grantResults == null || grantResults.length <= 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    LogUtil.d(SplashActivity.class, "onRequestPermissionsResult refuse");
                    isRequireCheck = false;
                    showMissingPermissionDialog();
                }else {
                    isGrant_STORAGE_PERMISSIONS = true;//储存权限申请成功
                    isRequireCheck = true;
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * 显示提示信息
     */
    private void showMissingPermissionDialog() {
        View view = View.inflate(this, R.layout.dialog_permission, null);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_permission_cancel);
        TextView settings = (TextView) view.findViewById(R.id.dialog_permission_confirm);
        // Cancel closes the dialog and the splash itself.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowMissingPermissionDialog.dismiss();
                finish();
            }
        });
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowMissingPermissionDialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse(PACKAGE_URL_SCHEME + getPackageName());
                intent.setData(uri);
                startActivity(intent);
                // Marked true once the user has been sent to the settings page.
                isRequireCheck = true;
            }
        });
        mShowMissingPermissionDialog = new CustomDialog(this,0,0, view, R.style.settings_style);
        mShowMissingPermissionDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and released when the activity is destroyed, so its window does
        // not outlive the activity.
        if (null != mShowMissingPermissionDialog) {
            mShowMissingPermissionDialog.dismiss();
            mShowMissingPermissionDialog = null;
        }
    }
}
