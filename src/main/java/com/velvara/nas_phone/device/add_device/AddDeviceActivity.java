/*
 * Collects a device name, account and password for one device, validates them, and hands the login
 * to LoginManager; the outcome comes back later as a broadcast rather than a return value.
 * onCreate reads the intent extras first, then builds the form, then registers a receiver for the
 * four login actions, which is unregistered in onDestroy. A save tap runs checkValid, then login,
 * which either updates a stored device found by id (edit mode) or builds a new Device and asks
 * LoginManager to log in and add it. checkValid and the receiver share mReplacedDevice: validation
 * may mark an existing device with the same serial, and a successful add deletes it.
 */
package com.velvara.nas_phone.device.add_device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.main.MainActivity;
import com.velvara.nas_phone.main.NasApplication;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.util.ConstantUtils;
import com.velvara.nas_phone.util.EditTextUtil;
import com.velvara.nas_phone.util.ErrorHelper;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.UIUtility;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

public class AddDeviceActivity extends BaseActivity implements View.OnClickListener {


    private String mSerialNum;
    private String ip;
    private EditText mDeviceName;
    private EditText mAccount;
    private EditText mPassword;
    private TextView mTvSrialNum;
    private TextView mSerialError;
    private ImageView mEye;
    /**
     * True while the password is shown in plain text; flipped on each eye tap.
     */
    private boolean isVisible = false;
    private Button mSave;
    private DeviceOnLineReceiver mReceiver;
    /**
     * Intent extra keys, also used by the guide screens when they start this activity.
     */
    public static final String SERIALNUM = "serial";
    public static final String IP_LAST = "ip_last";
    public static final String TYPE = "type";
    public static final String IS_INIT = "is_init";
    public static final String DEVICENAME = "devicename";
    public static final String DEVICEID = "deviceid";
    public static final String DEVICEIP = "deviceip";
    private Device mDevice;
    /**
     * Either ConstantUtils.ADD_DEVICE or EDIT_DEVICE; defaults to ADD_DEVICE when the extra is
     * absent.
     */
    private int type;
    private String deviceName;
    private int device_id;
    /**
     * Defaults to true; when false, checkValid can never succeed (see there).
     */
    private boolean is_init;
    /**
     * Stored device with the same serial, set by checkValid in add mode and deleted only after a
     * successful login, so a failed login leaves the old entry in place.
     */
    private Device mReplacedDevice;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        // initData must run before initView, because initView reads mSerialNum, deviceName and
        // type.
        initData();
        initView();
        initLoginListener();
    }

    private void initLoginListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.velvara.nas_phone.online_device");
        filter.addAction("com.velvara.nas_phone.offline_device");
        filter.addAction("com.velvara.nas_phone.online_device_error");
        filter.addAction("com.velvara.nas_phone.logining_device");
        mReceiver = new DeviceOnLineReceiver();
        // Stays registered for the activity's whole life, so results from any login started here
        // reach this screen until onDestroy.
        registerReceiver(mReceiver, filter);

    }

    private void initData() {
        if (getIntent() != null) {
            mSerialNum = getIntent().getStringExtra(SERIALNUM);
            ip = getIntent().getStringExtra(IP_LAST);
            type = getIntent().getIntExtra(TYPE, ConstantUtils.ADD_DEVICE);
            is_init = getIntent().getBooleanExtra(IS_INIT, true);
            // In edit mode the serial label shows the DEVICEIP extra instead of SERIALNUM, and
            // device_id (default 0) selects the stored device that login updates.
            if (type == ConstantUtils.EDIT_DEVICE) {
                mSerialNum = getIntent().getStringExtra(DEVICEIP);
                deviceName = getIntent().getStringExtra(DEVICENAME);
                device_id = getIntent().getIntExtra(DEVICEID, 0);
            }
        }
        LogUtil.d(AddDeviceActivity.class, "initData mSerialNum:" + mSerialNum + "--ip:" + ip + "--type:" + type);

    }

    private void initView() {
        findViewById(R.id.activity_add_device_back).setOnClickListener(this);
        TextView mTitle = findViewById(R.id.activity_add_device_title_name);
        mDeviceName = findViewById(R.id.add_serial_device);
        mAccount = findViewById(R.id.add_serial_account);
        mPassword = findViewById(R.id.add_serial_password);
        mTvSrialNum = findViewById(R.id.add_serial_number);
        mTvSrialNum.setText(mSerialNum);
        // A given name is shown after the same filter the text watcher applies; a null or empty
        // name falls back to the default name resource.
        if (deviceName != null && !deviceName.isEmpty()) {
            mDeviceName.setText(EditTextUtil.StringFilterDeviceName(deviceName));
        } else {
            mDeviceName.setText(getResources().getString(R.string.default_device_name));
        }
        mSave = findViewById(R.id.add_serial_btn_save);
        mSave.setOnClickListener(this);
        mEye = (ImageView) findViewById(R.id.add_serial_eye);
        mEye.setOnClickListener(this);
        if(type == ConstantUtils.EDIT_DEVICE) {
            mTitle.setText(getApplicationContext().getResources().getString(R.string.login_device_info));
        }else{
            mTitle.setText(getApplicationContext().getResources().getString(R.string.add_device));
        }
        // Strips characters rejected by StringFilterDeviceName as the user types. The setText call
        // re-enters onTextChanged, but on that pass the text already equals its filtered form, so
        // it does not loop.
        mDeviceName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String editable = mDeviceName.getText().toString();
                String str = EditTextUtil.StringFilterDeviceName(editable);
                if (!editable.equals(str)) {
                    mDeviceName.setText(str);
                    //设置新的光标所在位置
                    mDeviceName.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mSerialError = (TextView) findViewById(R.id.add_serial_error);

        mAccount.requestFocus();

        // Same pattern as the device-name watcher, using StringFilterPhotoAlbumProhibit for the
        // account field.
        mAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String editable = mAccount.getText().toString();
                String str = EditTextUtil.StringFilterPhotoAlbumProhibit(editable);
                if (!editable.equals(str)) {
                    mAccount.setText(str);
                    //设置新的光标所在位置
                    mAccount.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    @Override
    public void onClick(View v) {
        // Taps that follow another too quickly are dropped, so one double tap cannot start two
        // logins.
        if (UIUtility.isFastDoubleClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.activity_add_device_back:
                LogUtil.d(AddDeviceActivity.class,"LOGIN_SUCCESS is enter");
                finish();
                break;
            case R.id.add_serial_eye:
                // isVisible true means the password is currently shown, so this branch masks it
                // again.
                if (isVisible) {
                    mEye.setImageDrawable(getResources().getDrawable(R.drawable.common_body_list_clear_d));
                    mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    // Moves the cursor back to the end of the text after the input type change.
                    mPassword.setSelection(mPassword.getText().toString().length());
                } else {
                    mEye.setImageDrawable(getResources().getDrawable(R.drawable.common_body_list_clear_n));
                    mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mPassword.setSelection(mPassword.getText().toString().length());
                }
                isVisible = !isVisible;
                break;
            case R.id.add_serial_btn_save:
                // checkValid runs twice per save: here with the serial number, then inside login
                // with ip. Each run hides the keyboard and may mark a stored device for replacement.
                boolean valid = checkValid(mSerialNum, mAccount.getText().toString().trim(), mPassword.getText().toString().trim());
                if (!valid)
                    return;
                login();
                break;
            default:
                break;
        }

    }


    /**
     * Reads the trimmed fields again and validates against ip instead of the serial number. In
     * edit mode it changes the stored Device in place and logs in with it; in add mode it builds a
     * new Device on NasApplication.DEVICE_PORT.
     */
    private void login() {
        mSerialError.setText("");
        deviceName = mDeviceName.getText().toString().trim();
        String userName = mAccount.getText().toString().trim();
        String password = mPassword.getText().toString().trim();
        boolean checkResult = checkValid(ip, userName, password);

        if (checkResult) {

            // Hidden again by the receiver on either the online or the error action.
            showProgressDialog(false);
            if (type == ConstantUtils.EDIT_DEVICE) {
                mDevice = DeviceManager.instance().getDeviceByID(device_id);
                mDevice.setDeviceName(deviceName);
                mDevice.setUserName(userName);
                mDevice.setPassWord(password);
                LoginManager.getInstance().loginAndGetPort(mDevice);
            }else{
                LoginManager.getInstance().loginAndGetPortAndAddDevice(createDevice(1, ip, deviceName,
                        String.valueOf(NasApplication.DEVICE_PORT), userName, password));
            }
        }
    }

    /**
     * Builds a Device with fixed type, device type, preview and playback values; only the address,
     * name, port, credentials and channel count vary.
     */
    private Device createDevice(int channelCount, String ip, String deviceName, String port, String userName, String password) {
        Device device = new Device();
        device.setType(0);
        device.setIp(ip);
        device.setDeviceName(deviceName);
        device.setPort(port);
        device.setUserName(userName);
        device.setPassWord(password);
        device.setChannelCount(channelCount);
        device.setDeviceType(0);
        device.setPreviewType(1);
        device.setPlaybackType(2);
        return device;
    }


    /**
     * Hides the keyboard, then checks the device name, user name and password in that order,
     * writing any error both to errorType and to the error label; empty errorType means valid.
     * Example: is_init false with every field filled sets the need-init text, no later branch
     * overwrites it, and the method returns false. If the name is also empty, the empty-name
     * message replaces it, and the result is still false.
     */
    private boolean checkValid(String ip, String userName, String password) {
        hideSoftKeyboard();
        String errorType = "";
        if(!is_init){
            errorType = getResources().getString(R.string.device_need_init);
            mSerialError.setText(getString(R.string.device_need_init));
        }

        if (mDeviceName.getText().toString().trim().isEmpty()) {
            errorType = getResources().getString(R.string.add_account_null);
            mSerialError.setText(getString(R.string.add_account_null));
        } else if (userName.isEmpty()) {
            errorType = getResources().getString(R.string.add_username_null);
            mSerialError.setText(getString(R.string.add_username_null));
        } else if (password.isEmpty()) {
            errorType = getResources().getString(R.string.add_password_null);
            mSerialError.setText(getString(R.string.add_password_null));
        }else if (type == ConstantUtils.ADD_DEVICE&&DeviceManager.instance().isDevExist(ip,"37777",0)) {
            Device deviceBySN = DeviceManager.instance().getDeviceBySN(ip);
            LogUtil.d(AddDeviceActivity.class,"ADD_DEVICE isDevExist is enter ip:"+ip+"--deviceBySN:"+deviceBySN);
            if(deviceBySN != null){
                mReplacedDevice = deviceBySN;
            }
        }
        // A found duplicate also returns true, because errorType is never set in that
        // branch.
        return errorType.isEmpty();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against onDestroy running when the receiver was never created.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * Inner class, so it reads and clears the activity's type and mReplacedDevice directly.
     */
    class DeviceOnLineReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d(AddDeviceActivity.class,"DeviceOnLineReceiver is enter action:"+action);
            if (action != null) {
                if ("com.velvara.nas_phone.offline_device".equals(action)) {
                } else if ("com.velvara.nas_phone.online_device".equals(action)) {
                    LogUtil.d(AddDeviceActivity.class,"LOGIN_SUCCESS is enter");
                    hideProgressDialog();
                    // The replaced device is removed only now, after the new login succeeded.
                    if (type == ConstantUtils.ADD_DEVICE && mReplacedDevice != null) {
                        boolean deleted = DeviceManager.instance().delDeviceById(mReplacedDevice.getId());
                        LogUtil.d(AddDeviceActivity.class,"deviceById:"+deleted);
                        mReplacedDevice = null;
                    }
                    LoginManager.getInstance().setFirstInHome(false);
                    Intent mainIntent = new Intent(AddDeviceActivity.this, MainActivity.class);
                    // CLEAR_TOP removes the add-device screens above an existing MainActivity in
                    // the task.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainIntent);
                    finish();
                } else if ("com.velvara.nas_phone.logining_device".equals(action)) {
                } else if ("com.velvara.nas_phone.online_device_error".equals(action)) {
                    hideProgressDialog();
                    // A missing error extra reads as 0; ErrorHelper turns the code into the text
                    // shown.
                    int errorCode = intent.getIntExtra("loginhandle_error", 0);
                    mSerialError.setText(ErrorHelper.getError(errorCode, AddDeviceActivity.this));
                    // In add mode the current device and the replacement mark are reset, so the
                    // next save repeats the duplicate check from scratch.
                    if(type == ConstantUtils.ADD_DEVICE) {
                        LoginManager.getInstance().setCurrentDevice(null);
                        mReplacedDevice = null;
                    }

                }
            }
        }
    }
}
