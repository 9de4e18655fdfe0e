/*
 * Lets the user re-enter the account and password for a device, retries the login and returns the
 * submitted credentials to the caller. The device comes from the DEVICE extra, or from
 * LoginManager's current device when that extra is missing. The login outcome arrives later as
 * broadcasts handled by DeviceOnLineReceiver, registered in onCreate and unregistered in
 * onDestroy. Success sets RESULT_OK with the credentials and finishes; an error shows a message
 * from ErrorHelper. Offline and in-progress broadcasts are ignored, and the eye icon toggles
 * password visibility.
 */
package com.velvara.nas_phone.main.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.util.ErrorHelper;
import com.velvara.nas_phone.util.LogUtil;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

public class PasswordErrorActivity extends BaseActivity implements View.OnClickListener {
    private InputMethodManager imManager;
    /**
     * Intent extra key under which the caller passes the Device to log in to.
     */
    public static final String DEVICE = "device";
    private Device mDevice;
    private TextView mSerialError;
    private EditText mAccout;
    private EditText mPassword;
    private ImageView mEye;
    /**
     * false means the password field is masked.
     */
    private boolean isVisible = false;
    /**
     * password and userName are captured in login() and read by the receiver on success, so the
     * result carries exactly the values that were submitted.
     */
    private String password;
    private String userName;
    private DeviceOnLineReceiver mReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_error);
        imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initData();
        initView();
        initLoginListener();
    }

    private void initData() {
        Intent i = getIntent();
        if (i != null) {
            mDevice = (Device) i.getSerializableExtra(DEVICE);
            // With neither the extra nor a current device, mDevice stays null and login() does
            // nothing.
            if (mDevice == null) {
                mDevice = LoginManager.getInstance().getCurrentDevice();
            }
        }
    }

    private void initView() {
        findViewById(R.id.activity_password_error_back).setOnClickListener(this);
        findViewById(R.id.add_serial_btn_save).setOnClickListener(this);
        mSerialError = (TextView) findViewById(R.id.add_serial_error);
        mAccout = (EditText) findViewById(R.id.add_serial_account);
        mPassword = (EditText) findViewById(R.id.add_serial_password);
        mEye = (ImageView) findViewById(R.id.add_serial_eye);
        mEye.setOnClickListener(this);
    }

    private void initLoginListener() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.velvara.nas_phone.online_device");
        intentFilter.addAction("com.velvara.nas_phone.offline_device");
        intentFilter.addAction("com.velvara.nas_phone.online_device_error");
        intentFilter.addAction("com.velvara.nas_phone.logining_device");
        mReceiver = new DeviceOnLineReceiver();
        // Registered for the activity's lifetime and unregistered in onDestroy.
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_serial_eye:
                if (isVisible) {
                    mEye.setImageDrawable(getResources().getDrawable(R.drawable.common_body_list_clear_d));
                    mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    // Moves the cursor back to the end of the text after the input type changes.
                    mPassword.setSelection(mPassword.getText().toString().length());
                } else {
                    mEye.setImageDrawable(getResources().getDrawable(R.drawable.common_body_list_clear_n));
                    mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mPassword.setSelection(mPassword.getText().toString().length());
                }
                isVisible = !isVisible;
                break;
            case R.id.add_serial_btn_save:
                String account = mAccout.getText().toString().trim();
                String password = mPassword.getText().toString().trim();
                // Validation runs here and again inside login(). Both read the same fields, so the
                // second check gives the same result.
                if (checkValid(account, password)) {
                    login();
                }
                break;
            case R.id.activity_password_error_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void login() {
        if (imManager.isActive()) {
            imManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (mDevice != null) {
            mSerialError.setText("");
            userName = mAccout.getText().toString().trim();
            password = mPassword.getText().toString().trim();
            boolean checkResult = checkValid(userName, password);
            if (checkResult) {
                showProgressDialog(false);
                // The device is reloaded from DeviceManager by id before the new user name and
                // password are set. The login therefore uses the stored record with only the
                // credentials replaced.
                mDevice = DeviceManager.instance().getDeviceByID(mDevice.getId());
                mDevice.setDeviceName(mDevice.getDeviceName());
                mDevice.setUserName(userName);
                mDevice.setPassWord(password);
                // The progress dialog shown above is hidden by the receiver once an online or
                // error broadcast arrives.
                LoginManager.getInstance().loginAndGetPort(mDevice);
            }
        }
    }

    private boolean checkValid(String account, String password) {
        String errorMsg = "";
        // The account is checked first, so with both fields empty only the user-name message
        // appears. An empty message clears any earlier error text.
        if (account.isEmpty()) {
            errorMsg = getResources().getString(R.string.add_username_null);
        } else if (password.isEmpty()) {
            errorMsg = getResources().getString(R.string.add_password_null);
        }
        mSerialError.setText(errorMsg);
        return errorMsg.isEmpty();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    class DeviceOnLineReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d(PasswordErrorActivity.class, "DeviceOnLineReceiver is enter action:" + action);
            if (action != null) {
                // Offline and logging-in broadcasts are ignored, so the progress dialog keeps
                // showing.
                if ("com.velvara.nas_phone.offline_device".equals(action)) {
                    return;
                } else if ("com.velvara.nas_phone.online_device".equals(action)) {
                    LogUtil.d(PasswordErrorActivity.class, "LOGIN_SUCCESS is enter");
                    hideProgressDialog();
                    // Clearing this flag makes SplashActivity.initLogin skip choosing and logging
                    // in a device on the next start.
                    LoginManager.getInstance().setFirstInHome(false);
                    Intent intentMain = new Intent();
                    intentMain.putExtra("edit_password",password);
                    intentMain.putExtra("edit_username",userName);
                    PasswordErrorActivity.this.setResult(RESULT_OK,intentMain);
                    finish();
                } else if ("com.velvara.nas_phone.logining_device".equals(action)) {
                    return;
                } else if ("com.velvara.nas_phone.online_device_error".equals(action)) {
                    hideProgressDialog();
                    // A missing extra gives 0, which is passed to ErrorHelper like any other code.
                    int loginhandle_error = intent.getIntExtra("loginhandle_error", 0);
                    mSerialError.setText(ErrorHelper.getError(loginhandle_error,PasswordErrorActivity.this));
                    return;
                }
            }
        }
    }

}
