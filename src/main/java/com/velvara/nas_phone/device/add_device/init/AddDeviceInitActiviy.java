/*
 * Guides the user through adding a device: finding it on the network, setting its first admin
 * password and logging into it, either over a wired connection or by handing Wi-Fi credentials to
 * the device's own hotspot. mCurrentMode names the step on screen. Each show method swaps the
 * layout inside mFrameContainer and sets that mode, and the shared next-step button in onClick
 * acts according to it. The device search through INetSDK, the account-init call, the UDP hand-off
 * and the login each run on a plain thread and report back through mHandler, which changes the
 * view on the main thread. validateInitPassword must run before the init or send step, because it
 * stores the passwords those threads read. A successful login leaves a new device row and the
 * session state in LoginManager.
 */
package com.velvara.nas_phone.device.add_device.init;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_INIT_DEVICE_ACCOUNT;
import com.company.NetSDK.NET_OUT_INIT_DEVICE_ACCOUNT;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.device.add_device.widget.PwdStrengthBar;
import com.velvara.nas_phone.main.MainActivity;
import com.velvara.nas_phone.main.NasApplication;
import com.velvara.nas_phone.main.SplashActivity;
import com.velvara.nas_phone.main.home.HomeFragment;
import com.velvara.nas_phone.manager.GetDataManager;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.util.ActionUtils;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.NetWorkUtils;
import com.velvara.nas_phone.util.StringUtility;
import com.velvara.nas_phone.widget.CustomDialog;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.buss.login.LoginModule;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 添加设备，初始化设备密码
 */

public class AddDeviceInitActiviy extends BaseActivity implements View.OnClickListener{


    /**
     * Intent extra key for the starting CurrentMode. initView builds a view only for WIRELESS or
     * WIRELED, so any other value shows no step layout.
     */
    public static final String ADD_DEVICE_INIT_MODE = "add_device_init_mode";

    //有线设备配置指导1｜无线
    //有线设备配置指导2｜有线
    //无线设备 输入SSID
    //配置失败
    //无线设备 输入密码
    //输入初始化密码
    //结束

    //输入初始化密码失败
    //无线输入密码时返回的错误
    public enum CurrentMode{WIRELESS,WIRELED,INPUT_SSID,CONFIG_FAIL,WIRELESS_INPUT_PASSWORD,INPUT_PASSWORD,WIRELESS_INPUT_PASSWORD_FAIL,INPUT_PASSWORD_FAIL,Finish}
    /**
     * The step currently shown. Every show method sets it. onClick's next-step branch, the search
     * thread and mHandler read it to decide what the button does and whether a finished search
     * still applies. initData overwrites the WIRELESS default from the intent.
     */
    private CurrentMode mCurrentMode = CurrentMode.WIRELESS;
    /**
     * Devices found by the current search, one entry per distinct IP. startSearchDevices and
     * sendSsidAndPasswordToDevice clear it, TestfSearchDevicesCB appends to it from the search
     * callback, and the SEARCHEND_END case scans it for the serial number.
     */
    private ArrayList<DEVICE_NET_INFO_EX> deviceArrayList = new ArrayList<>();

    private ImageView mRightImg;
    private ImageView mBackImg;

    /**
     * Step indicators. The show methods switch each background between the adddevice_body_step_n
     * and adddevice_body_step_h drawables to mark progress; for example, showFinishView sets the
     * third one to _h.
     */
    private TextView mFirstStepImg;

    private TextView mSecondStepImg;
    private TextView mThreeStepImg;

    /**
     * Holds the layout of the current step. Each show method calls removeAllViews before inflating
     * the next layout, so views looked up earlier belong to a detached layout afterwards.
     */
    private FrameLayout mFrameContainer;

    /**
     * Shared button whose meaning depends on mCurrentMode. It is hidden in the wireless guide and
     * in the wireless failure view, whose layouts bring their own buttons.
     */
    private Button mNextStep;

    /**
     * Both are bound when the SSID screen is shown. The send thread reads them after that screen
     * has been replaced, and the detached views still hold the typed text.
     */
    private TextView mWirelessInputSSID;
    private EditText mWirelessInputPassword;

    /**
     * Message what codes for mHandler. INIT_PASSWORD_SUCCESS carries either
     * INIT_PASSWORD_SUCCESS_LOGIN_SUCESS or INIT_SUCESS_LOGIN_ERROR in obj, which says whether the
     * login after init worked.
     */
    private static final int INIT_PASSWORD_SUCCESS = 10001;
    private static final int INIT_PASSWORD_FAILD = 10002;
    private static final int SEARCHEND_END = 20003;
    private static final int SEND_SSID_FINISH = 20004;
    /**
     * Shares the value 10008 with WIFILESS_INIT_PASSWORD_SUCESS. It only travels as msg.obj and
     * never as msg.what, so the handler's switch has no clash.
     */
    private static final int INIT_PASSWORD_SUCCESS_LOGIN_SUCESS = 10008;
    private static final int SEARCHING       = 20005;
    private static final int INIT_SUCESS_LOGIN_ERROR = 10003;
    private static final int WIFILESS_INIT_PASSWORD_FAILD = 10007;
    private static final int WIFILESS_INIT_PASSWORD_SUCESS = 10008;
    /**
     * Request code for the location permission request, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON = 1001;

    /**
     * Result code given to setResult when the flow is closed from the header close icon or the
     * re-add button. Plain back finishes without it.
     */
    public static final int CLOSE_DEVICE_INIT = 40004;
    /**
     * Filled by validateInitPassword from the two password fields. confirmPassword goes into the
     * InitDevAccount request, and newPassword goes into the UDP payload and every login call.
     */
    private String confirmPassword;
    private String newPassword;

    private EditText mInitPassword;
    private EditText mInitPasswordAgain;

    /**
     * Updated from StringUtility.getPwdStrength after each edit of the first password field.
     */
    private PwdStrengthBar pwd_strength_bar;

    private ImageView passwordEye;
    private ImageView passwordEyeAgain;

    /**
     * Each flag tells whether its password field currently shows plain text. The eye buttons in
     * onClick flip them.
     */
    private boolean pssswordIsVisible;
    private boolean pssswordAgainIsVisible;
    private boolean ssidVisible;
    /**
     * SSID of the Wi-Fi the phone is on when the wireless guide opens, captured by
     * isNeedCheckLocationPermission. It prefills the SSID field that is sent to the device.
     */
    private String mFirstSSID;

    /**
     * Key type sent to the device as "keytype". It stays WPA_PSK unless getSecurity finds the NONE
     * bit set on the matching configured network.
     */
    private int mFirstSSIDMode = WifiConfiguration.KeyMgmt.WPA_PSK;

    /**
     * Network id of that Wi-Fi, -1 while unknown. enableNetwork uses it to move the phone back
     * after the credentials are sent.
     */
    private int mFirstSSINetworkId = -1;

    /**
     * Serial number from the "serial" extra. Search results are matched against it, and
     * loginDevice stores it as the device's ip and uses it for the P2P port lookup.
     */
    private String mSerialNum;

    /**
     * Guide the activity started in. A retry from CONFIG_FAIL returns to this guide, because
     * mCurrentMode has moved on by then.
     */
    private CurrentMode initMode;
    /**
     * Search entry whose serial matches mSerialNum. initPassword copies its status, reset way and
     * MAC into the init request, and if it is null initPassword reports failure.
     */
    private DEVICE_NET_INFO_EX mCurrentDevicNetInfo;

    /**
     * Set by mHandler once InitDevAccount has succeeded, so a retry after a failed login skips
     * straight to logging in. It is cleared on INIT_PASSWORD_FAILD. loginDevice is set and cleared
     * alongside it to record the login outcome.
     */
    private boolean initPassword = false;
    private boolean loginDevice = false;

    /**
     * The layout must be set before initView looks up views. initData must run first, because the
     * mode it reads picks the first view.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_init);

        initData();
        initView();
    }

    /**
     * Copies the starting mode and serial number from the launching intent. If the mode extra is
     * missing, mCurrentMode becomes null and initView shows neither guide.
     */
    private void initData() {
        Intent intent = getIntent();
        if(intent != null){
            mCurrentMode = (CurrentMode) intent.getSerializableExtra(ADD_DEVICE_INIT_MODE);
            mSerialNum = getIntent().getStringExtra("serial");
        }
    }

    /**
     * Maps a saved network to the key type sent to the device. Open networks give KeyMgmt.NONE;
     * everything else, including a null config, gives WPA_PSK.
     */
    private int getSecurity(WifiConfiguration config) {
        if (config != null) {
            LogUtil.d(AddDeviceInitActiviy.class,"getSecurity "+config.allowedKeyManagement.get(0));
            // allowedKeyManagement is a BitSet indexed by the KeyMgmt constants, and NONE is index
            // 0, so bit 0 set means an open network. A WPA-PSK network has bit 1 set instead and
            // yields WPA_PSK.
            if (config.allowedKeyManagement.get(0)) {
                return WifiConfiguration.KeyMgmt.NONE;
            }
            return WifiConfiguration.KeyMgmt.WPA_PSK;
        }
        return WifiConfiguration.KeyMgmt.WPA_PSK;
    }

    /**
     * Binds the header, step indicators, next button and container. It then shows the guide for
     * the starting mode and remembers that mode in initMode.
     */
    private void initView() {
        mRightImg = (ImageView) findViewById(R.id.header_right_img);
        // The right header icon acts as close and returns CLOSE_DEVICE_INIT in onClick.
        mRightImg.setImageDrawable(getResources().getDrawable(R.drawable.selector_title_close));
        mBackImg  = (ImageView) findViewById(R.id.header_back_img);
        mRightImg.setOnClickListener(this);
        mBackImg.setOnClickListener(this);

        mFirstStepImg = (TextView) findViewById(R.id.firststep_img);
        mSecondStepImg = (TextView) findViewById(R.id.twostep_img);
        mThreeStepImg = (TextView) findViewById(R.id.thressstep_img);

        mNextStep = (Button) findViewById(R.id.activity_guide3_nextstep);
        mNextStep.setOnClickListener(this);
        mFrameContainer = (FrameLayout) findViewById(R.id.guide3_framelayout);


        if(mCurrentMode == CurrentMode.WIRELESS){
            showWirelessView();
            initMode = CurrentMode.WIRELESS;
        }else if(mCurrentMode == CurrentMode.WIRELED){
            showWireledView();
            initMode = CurrentMode.WIRELED;
        }
    }


    /**
     * Wired guide: resets steps two and three to the unhighlighted drawable and shows the next
     * button, which then runs wireledConfig.
     */
    private void showWireledView() {
        mCurrentMode = CurrentMode.WIRELED;
        mFrameContainer.removeAllViews();
        mFrameContainer.addView(LayoutInflater.from(this).inflate(R.layout.guide3_wireled_layout,null));

        // setBackground exists only from API level 16, so older systems use the deprecated
        // setBackgroundDrawable. The same branch repeats in every show method.
        if(Build.VERSION.SDK_INT >= 16){
            mSecondStepImg.setBackground(getResources().getDrawable(R.drawable.adddevice_body_step_n));
        }else{
            mSecondStepImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.adddevice_body_step_n));
        }

        if(Build.VERSION.SDK_INT >= 16){
            mThreeStepImg.setBackground(getResources().getDrawable(R.drawable.adddevice_body_step_n));
        }else{
            mThreeStepImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.adddevice_body_step_n));
        }

        mNextStep.setVisibility(View.VISIBLE);
        mNextStep.setText(getResources().getString(R.string.next_step));


    }


    /**
     * Wireless guide: the layout's own buttons open the system Wi-Fi settings and check that the
     * phone has joined the device's hotspot, so the shared next button is hidden. It also reads
     * the current Wi-Fi, which later becomes the network the device is told to join.
     */
    private void showWirelessView() {
        mCurrentMode = CurrentMode.WIRELESS;
        mFrameContainer.removeAllViews();
        mFrameContainer.addView(LayoutInflater.from(this).inflate(R.layout.guide3_wireless_layout,null));
        // These buttons exist only inside the layout just added, so their listeners can be
        // attached only after addView.
        findViewById(R.id.activity_guide3_wifi_config).setOnClickListener(this);
        findViewById(R.id.activity_guide3_wifi_config_next).setOnClickListener(this);

        if(Build.VERSION.SDK_INT >= 16){
            mSecondStepImg.setBackground(getResources().getDrawable(R.drawable.adddevice_body_step_n));
        }else{
            mSecondStepImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.adddevice_body_step_n));
        }

        if(Build.VERSION.SDK_INT >= 16){
            mThreeStepImg.setBackground(getResources().getDrawable(R.drawable.adddevice_body_step_n));
        }else{
            mThreeStepImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.adddevice_body_step_n));
        }
        mNextStep.setVisibility(View.GONE);
        mNextStep.setText(getResources().getString(R.string.next_step));

        // The check also records mFirstSSID and its network id as a side effect. It returns true
        // when the SSID cannot be read, and that leads to the permission prompt below when fine
        // location is not yet granted.
        isRequireCheck = isNeedCheckLocationPermission();
        if (isRequireCheck) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                showRequestPermissionTipDialog();
            } else {
                // The SSID is unreadable even though the permission is already granted. Only the
                // grant is recorded here.
                isGrant_STORAGE_PERMISSIONS = true;
            }
        }

    }

    /**
     * Set once fine location permission is known to be granted.
     */
    private boolean isGrant_STORAGE_PERMISSIONS;
    /**
     * Handles the answer to the location request started from the tip dialog. If the first result
     * is granted but fine location is still missing, it asks again. If fine location is granted,
     * it re-reads the Wi-Fi. A refusal leads to the settings dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON:
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(AddDeviceInitActiviy.this, ActionUtils.LOCATION_PERMISSIONS, REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON);
                    } else {
                        isGrant_STORAGE_PERMISSIONS = true;
                        isRequireCheck = false;
                        // Called again now that access is granted, for its side effect of reading
                        // mFirstSSID, the network id and the key type. Its return value is
                        // dropped.
                        isNeedCheckLocationPermission();
                    }
                } else {
                    // Refused or cancelled. An empty grantResults, as delivered when the request
                    // is interrupted, also lands here.
                    LogUtil.d(SplashActivity.class,"onRequestPermissionsResult refuse");
                    isRequireCheck = false;
                    showMissingPermissionDialog();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private CustomDialog mShowMissingPermissionDialog;
    /**
     * Dialog shown after a refusal. Its cancel button closes the whole activity, and its confirm
     * button opens this app's page in the system settings.
     */
    private void showMissingPermissionDialog() {
        View view = View.inflate(AddDeviceInitActiviy.this,
                R.layout.dialog_permission, null);
        TextView message = (TextView) view.findViewById(R.id.dialog_permission_message);
        message.setText(getResources().getString(R.string.mobile_common_permission_explain_access_location));

        TextView cancel = (TextView) view.findViewById(R.id.dialog_permission_cancel);
        TextView settings = (TextView) view.findViewById(R.id.dialog_permission_confirm);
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
                // 跳转到系统设置权限页面
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                // Marks that the permission needs checking again once the user comes back from the
                // settings page.
                isRequireCheck =true;
            }
        });

        mShowMissingPermissionDialog = new CustomDialog(AddDeviceInitActiviy.this, 0, 0, view, R.style.settings_style);
        mShowMissingPermissionDialog.show();
    }

    private CustomDialog mRequestPermissionTipDialog;
    /**
     * Explains why location is needed, with the app name formatted into the message. Only the
     * next-step button is visible, and it starts the actual permission request.
     */
    private void showRequestPermissionTipDialog() {
        String msgStr = String.format(getString(R.string.permission_gps_tips),getResources().getString(R.string.app_name));

        View view = View.inflate(AddDeviceInitActiviy.this,
                R.layout.dialog_permission, null);

        TextView message = (TextView) view.findViewById(R.id.dialog_permission_message);

        // The shared dialog_permission layout has two button areas. This dialog swaps the
        // cancel/confirm pair for the single next-step button.
        view.findViewById(R.id.dialog_permission_cancel_confirm_container).setVisibility(View.GONE);
        view.findViewById(R.id.dialog_permission_next_step_container).setVisibility(View.VISIBLE);

        message.setText(msgStr);

        view.findViewById(R.id.dialog_permission_next_step).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRequestPermissionTipDialog.dismiss();
                ActivityCompat.requestPermissions(AddDeviceInitActiviy.this, ActionUtils.LOCATION_PERMISSIONS, REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON);
            }
        });

        mRequestPermissionTipDialog = new CustomDialog(AddDeviceInitActiviy.this, 0, 0, view, R.style.settings_style);
        mRequestPermissionTipDialog.show();

    }

    private boolean isRequireCheck;
    /**
     * Reads the phone's current Wi-Fi into mFirstSSID and mFirstSSINetworkId and looks up its key
     * type among the configured networks. It returns true when the SSID is still unreadable, so
     * the caller asks for location permission.
     */
    private boolean isNeedCheckLocationPermission() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        mFirstSSID = wifiInfo.getSSID();
        mFirstSSINetworkId = wifiInfo.getNetworkId();

        // WifiInfo reports an "unknown ssid" placeholder when the name is unavailable, so the
        // Wi-Fi NetworkInfo's extra info is tried as a fallback.
        if(mFirstSSID == null || mFirstSSID.contains("unknown ssid")){
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetworkInfo =
                    connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (wifiNetworkInfo != null) {
                mFirstSSID = wifiNetworkInfo.getExtraInfo();
            }
        }
        // The configured list can be null, hence the null check before the loop.
        List<WifiConfiguration> configured= wifiManager.getConfiguredNetworks();

        if(configured != null){
            for(int i=0; i<configured.size(); i++){

                LogUtil.d(AddDeviceInitActiviy.class,"mFirstSSID:"+mFirstSSID+"--"+configured.get(i).SSID);

                // With a known network id, both SSID and id must match. Otherwise the first SSID
                // match also supplies the id, after which later entries need that id too. For
                // example, two saved entries named Home with ids 3 and 7 yield id 3 and entry 3's
                // key type.
                if(mFirstSSINetworkId!=-1){
                    if(mFirstSSID != null && mFirstSSID.equals(configured.get(i).SSID)  && mFirstSSINetworkId == configured.get(i).networkId ){
                        mFirstSSIDMode = getSecurity(configured.get(i));
                    }
                }else {
                    if (mFirstSSID != null && mFirstSSID.equals(configured.get(i).SSID) ) {
                        mFirstSSIDMode = getSecurity(configured.get(i));
                        mFirstSSINetworkId = configured.get(i).networkId;
                    }
                }
            }
        }

        // Only the final readability decides the result, so a name found through NetworkInfo
        // counts as readable.
        if(mFirstSSID == null || mFirstSSID.contains("unknown ssid")){
            return true;
        }
        return false;
    }

    /**
     * Final wireless step, started after validateInitPassword. It sends the device a JSON message
     * over UDP with the Wi-Fi name, key, key type and new admin password, asks the phone to rejoin
     * its original Wi-Fi, waits 15 seconds and then logs in. The outcome reaches mHandler as
     * WIFILESS_INIT_PASSWORD_SUCESS or WIFILESS_INIT_PASSWORD_FAILD.
     */
    private void sendSsidAndPasswordToDevice() {
        showConfigProgressDialog(getResources().getString(R.string.configing),false);
        deviceArrayList.clear();

        new Thread(new Runnable() {
            @Override
            public void run() {

                    // Read on the worker thread from the SSID screen's views, which are no longer
                    // attached but still hold the user's text.
                    String ssid = mWirelessInputSSID.getText().toString();
                    String password = mWirelessInputPassword.getText().toString();

                    // "passwd" carries the admin password the device should set and "key" carries
                    // the Wi-Fi key. The map keys become the JSON field names exactly as written.
                    Map<String, String> params = new HashMap<>();
                    params.put("ssid", ssid);
                    params.put("key",  password);
                    // Sent as a decimal string: KeyMgmt.NONE gives "0" and WPA_PSK gives "1".
                    params.put("keytype", Integer.toString(mFirstSSIDMode));
                    params.put("passwd",  newPassword);
                    params.put("commont", "jsontype");
                    JSONObject jsonObject = new JSONObject(params);
                    String jsonStr     = jsonObject.toString();
                     
                    LogUtil.d(AddDeviceInitActiviy.class,"sendSsidAndPasswordToDevice ssid:"+ssid+"--keytype:"+mFirstSSIDMode);

                    // Android's default charset is UTF-8, so a non-ASCII SSID or key goes out as
                    // UTF-8 bytes in a single datagram.
                    byte[] sendBuf = jsonStr.getBytes();
                    DatagramSocket datagramSocket = null;
                    try {
                        datagramSocket = new DatagramSocket();
                        // the device's hotspot address; a setting can point it elsewhere
                        InetAddress address = InetAddress.getByName(System.getProperty("nas.device.ap.host", "192.168.43.1"));
                        // The port comes from the nas.device.ap.port system property when it is
                        // set, and otherwise from the built-in default.
                        DatagramPacket datagramPacket = new DatagramPacket(sendBuf, sendBuf.length, address, Integer.getInteger("nas.device.ap.port", 9527));
                        datagramSocket.send(datagramPacket);

                        // 连接wifi
                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                        // Asks the system to rejoin the original network. The boolean result is
                        // only logged, and a false value does not stop the flow.
                        boolean network = wifiManager.enableNetwork(mFirstSSINetworkId, true);

                        LogUtil.d(AddDeviceInitActiviy.class,"sendSSIdToDevice network:"+network+"--mFirstSSINetworkId:"+mFirstSSINetworkId);

                    } catch (Exception e) {
                        LogUtil.d(AddDeviceInitActiviy.class,"sendSSId Exception"+e.getMessage());
                        // Any exception while resolving, sending or calling Wi-Fi ends the attempt
                        // at once and shows the wireless failure view. The finally block still
                        // closes the socket.
                        mHandler.obtainMessage(WIFILESS_INIT_PASSWORD_FAILD).sendToTarget();
                        return;
                    } finally {
                        if (datagramSocket != null) {
                            datagramSocket.close();
                        }
                    }

                LogUtil.d(AddDeviceInitActiviy.class,"111--"+System.currentTimeMillis());

                try {
                    // Fixed 15-second pause before the second network request and the login. An
                    // interrupt only cuts the pause short.
                    Thread.sleep(15*1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    // 连接wifi
                    WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                    // Second request to rejoin the original network after the pause. Failures here
                    // are only logged, and the login still runs.
                    boolean network = wifiManager.enableNetwork(mFirstSSINetworkId, true);
                    LogUtil.d(AddDeviceInitActiviy.class,"sendSSIdToDevice network:"+network+"--mFirstSSINetworkId:"+mFirstSSINetworkId);

                } catch (Exception e) {
                    LogUtil.d(AddDeviceInitActiviy.class,"enableNetwork Exception:"+e.getMessage());
                }

                LogUtil.d(AddDeviceInitActiviy.class,"222--"+System.currentTimeMillis());

                // Logs in with the fixed user admin and the new password. mSerialNum serves as the
                // device address.
                boolean login = loginDevice("admin", newPassword, mSerialNum);

                if(login){
                    LogUtil.d(AddDeviceInitActiviy.class, "loginDevice true");
                    mHandler.obtainMessage(WIFILESS_INIT_PASSWORD_SUCESS).sendToTarget();
                }else{
                    LogUtil.d(AddDeviceInitActiviy.class, "loginDevice false");
                    mHandler.obtainMessage(WIFILESS_INIT_PASSWORD_FAILD).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * SSID step of the wireless path. It prefills the name captured when the guide opened and
     * shows the next button, which validateSSID then gates.
     */
    private void showWirlessInputSSIDWifiView() {
        ssidVisible = false;
        mCurrentMode = CurrentMode.INPUT_SSID;

        mFrameContainer.removeAllViews();
        mFrameContainer.addView(LayoutInflater.from(this).inflate(R.layout.guide3_wireless_input_ssid,null));

        mWirelessInputSSID = (TextView) findViewById(R.id.wifi_ssid);
        // mFirstSSID can be null here, in which case the field simply shows no text.
        mWirelessInputSSID.setText(mFirstSSID);
        mWirelessInputPassword = (EditText) findViewById(R.id.wifi_config_input_password);

        mNextStep.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the same search as wireledConfig. The progress dialog stays until mHandler reacts to a
     * match or to the end of the search.
     */
    private void wirelessConfig() {
        showConfigProgressDialog(getResources().getString(R.string.configing),false);

        startSearchDevices();
    }

    /**
     * Used when the matched device reports that it is already initialized. It shows only a toast
     * and leaves the current view in place.
     */
    private void showUnNeedInitView() {
        showToast(R.string.device_initialized);
    }

    /**
     * Last step: highlights the third indicator and turns the next button into finish, which
     * restarts MainActivity in onClick.
     */
    private void showFinishView() {
        mCurrentMode = CurrentMode.Finish;
        if(Build.VERSION.SDK_INT >= 16){
            mThreeStepImg.setBackground(getResources().getDrawable(R.drawable.adddevice_body_step_h));
        }else{
            mThreeStepImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.adddevice_body_step_h));
        }

        mFrameContainer.removeAllViews();
        mFrameContainer.addView(LayoutInflater.from(this).inflate(R.layout.guide3_finish_sucess,null));
        mNextStep.setText(getResources().getString(R.string.finish));
        mNextStep.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the keyboard and copies both fields into newPassword and confirmPassword. It then
     * returns false, with a toast, at the first rule broken: empty password, empty confirmation,
     * then the checkDevPwd results for mismatch, disallowed characters and length. Any other
     * checkDevPwd result passes.
     */
    private boolean validateInitPassword() {
        hideSoftKeyboard();
        newPassword = mInitPassword.getText().toString();
        confirmPassword = mInitPasswordAgain.getText().toString();

        if(newPassword == null || newPassword.isEmpty() ){
            showToast(getResources().getString(R.string.password_null));
            return false;
        }else if(confirmPassword == null || confirmPassword.isEmpty()){
            showToast(getResources().getString(R.string.confirm_password_null));
            return false;
        }else{
                int res = StringUtility.checkDevPwd(newPassword,confirmPassword);
                if(res == StringUtility.PASSWORD_VALID_DIFFERENT){
                    showToast(getResources().getString(R.string.common_msg_pwd_modify_dif_pwd));
                    return false;
                }else if(res == StringUtility.PASSWORD_VALID_SPECIAL){
                    showToast(getResources().getString(R.string.device_password_rule));
                    return false;
                }else if(res == StringUtility.PASSWORD_VALID_LENGTH){
                    showToast(getResources().getString(R.string.device_password_rule_length));
                    return false;
                }
        }
        return true;
    }

    /**
     * Final wired step on a worker thread. It initializes the admin account of
     * mCurrentDevicNetInfo through INetSDK unless that already succeeded, waits 15 seconds, then
     * logs in. It reports INIT_PASSWORD_SUCCESS with the login outcome in obj, or
     * INIT_PASSWORD_FAILD.
     */
    private void initPassword() {
        showConfigProgressDialog(getResources().getString(R.string.configing),false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                if(mCurrentDevicNetInfo != null) {
                    boolean init;
                    // initPassword is true only after an earlier run in this activity got
                    // INIT_PASSWORD_SUCCESS. For example, if init succeeds but the login fails and
                    // the user retries, only the login is repeated.
                    if(!initPassword) {
                        NET_IN_INIT_DEVICE_ACCOUNT in = new NET_IN_INIT_DEVICE_ACCOUNT();
                        in.byInitStatus = mCurrentDevicNetInfo.byInitStatus;
                        in.byPwdResetWay = mCurrentDevicNetInfo.byPwdResetWay;
                        System.arraycopy(mCurrentDevicNetInfo.szMac, 0, in.szMac, 0, mCurrentDevicNetInfo.szMac.length);
                        // The request buffers are filled by copying raw bytes. The MAC, status and
                        // reset way come unchanged from the search result, and the user name is
                        // fixed to admin.
                        System.arraycopy(confirmPassword.getBytes(), 0, in.szPwd, 0, confirmPassword.getBytes().length);
                        System.arraycopy("admin".getBytes(), 0, in.szUserName, 0, "admin".getBytes().length);
                        NET_OUT_INIT_DEVICE_ACCOUNT out = new NET_OUT_INIT_DEVICE_ACCOUNT();

                        // This SDK call's boolean result alone decides between the later login
                        // attempt and failure.
                        init =INetSDK.InitDevAccount(in, out, 30000, null);
                    }else{
                        init = true;
                    }

                    LogUtil.d(AddDeviceInitActiviy.class,"initPassword init:"+init+"--"+INetSDK.GetLastError());

                    try {
                        // The pause runs even when initialization was skipped, so a retry also
                        // waits 15 seconds before logging in.
                        Thread.sleep(15*1000);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if(init) {
                      if(loginDevice("admin",newPassword,mSerialNum)){
                          Message message = mHandler.obtainMessage(INIT_PASSWORD_SUCCESS, INIT_PASSWORD_SUCCESS_LOGIN_SUCESS);
                          mHandler.sendMessage(message);
                      }else{
                          Message message = mHandler.obtainMessage(INIT_PASSWORD_SUCCESS, INIT_SUCESS_LOGIN_ERROR);
                          mHandler.sendMessage(message);
                      }
                    }else{
                        Message message = mHandler.obtainMessage(INIT_PASSWORD_FAILD, INetSDK.GetLastError());
                        mHandler.sendMessage(message);
                    }
                }else{
                    // No matching device was found by the search. The handler's
                    // INIT_PASSWORD_FAILD case does not read obj, so only the message type
                    // matters.
                    Message message = mHandler.obtainMessage(INIT_PASSWORD_FAILD, -404);
                    mHandler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Password step of the wireless path. It uses the same layout as showConfigSucess, but the
     * WIRELESS_INPUT_PASSWORD mode makes the next button send the credentials over UDP instead of
     * calling InitDevAccount.
     */
    private void showWifilessInputInitPasswordView() {
        mCurrentMode = CurrentMode.WIRELESS_INPUT_PASSWORD;

        if(Build.VERSION.SDK_INT >= 16){
            mFirstStepImg.setBackground(getResources().getDrawable(R.drawable.adddevice_body_step_h));
        }else{
            mFirstStepImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.adddevice_body_step_h));
        }

        if(Build.VERSION.SDK_INT >= 16){
            mSecondStepImg.setBackground(getResources().getDrawable(R.drawable.adddevice_body_step_h));
        }else{
            mSecondStepImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.adddevice_body_step_h));
        }
        mFrameContainer.removeAllViews();
        mFrameContainer.addView(LayoutInflater.from(this).inflate(R.layout.guide3_input_password,null));

        // The fields are looked up again each time, because removeAllViews discarded the previous
        // layout. The watcher below is attached to the new field.
        mInitPassword =  (EditText) findViewById(R.id.input_password);
        mInitPasswordAgain =  (EditText) findViewById(R.id.input_password_again);

        passwordEye = (ImageView) findViewById(R.id.input_password_eye);
        passwordEyeAgain = (ImageView) findViewById(R.id.input_password_again_eye);
        passwordEye.setOnClickListener(this);
        passwordEyeAgain.setOnClickListener(this);

        pwd_strength_bar = (PwdStrengthBar) findViewById(R.id.pwd_strength_bar);

        mInitPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                pwd_strength_bar.updateBar(StringUtility.getPwdStrength(s.toString()));
            }
        });
    }

    /**
     * Password step of the wired path, shown once the search found the device and its status calls
     * for initialization; the next button then validates and runs initPassword. It is also the
     * target of "try again" from INPUT_PASSWORD_FAIL, which shows empty password fields.
     */
    private void showConfigSucess() {
        mCurrentMode = CurrentMode.INPUT_PASSWORD;

        if(Build.VERSION.SDK_INT >= 16){
            mFirstStepImg.setBackground(getResources().getDrawable(R.drawable.adddevice_body_step_h));
        }else{
            mFirstStepImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.adddevice_body_step_h));
        }

        if(Build.VERSION.SDK_INT >= 16){
            mSecondStepImg.setBackground(getResources().getDrawable(R.drawable.adddevice_body_step_h));
        }else{
            mSecondStepImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.adddevice_body_step_h));
        }

        mFrameContainer.removeAllViews();
        mFrameContainer.addView(LayoutInflater.from(this).inflate(R.layout.guide3_input_password,null));

        mInitPassword =  (EditText) findViewById(R.id.input_password);
        mInitPasswordAgain =  (EditText) findViewById(R.id.input_password_again);

        passwordEye = (ImageView) findViewById(R.id.input_password_eye);
        passwordEyeAgain = (ImageView) findViewById(R.id.input_password_again_eye);
        passwordEye.setOnClickListener(this);
        passwordEyeAgain.setOnClickListener(this);

        pwd_strength_bar = (PwdStrengthBar) findViewById(R.id.pwd_strength_bar);

        mInitPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                pwd_strength_bar.updateBar(StringUtility.getPwdStrength(s.toString()));
            }
        });

    }

    /**
     * Failure view after a search that did not find the serial number. The tip text depends on the
     * mode, and "try again" returns to the guide stored in initMode.
     */
    private void showConfigFail(CurrentMode mode) {
        mCurrentMode = CurrentMode.CONFIG_FAIL;
        mFrameContainer.removeAllViews();
        mFrameContainer.addView(LayoutInflater.from(this).inflate(R.layout.guide3_config_fail,null));
        mNextStep.setText(getResources().getString(R.string.try_again));

        TextView tip = (TextView) findViewById(R.id.guide3_fail_tip);

        if(mode == CurrentMode.WIRELED){
            tip.setText(getResources().getString(R.string.wireled_config_fail_tip));
        }else if(mode == CurrentMode.WIRELESS){
            tip.setText(getResources().getString(R.string.wireless_config_fail_tip));
        }
    }

    /**
     * Starts the shared search behind a progress dialog. Results arrive through SEARCHING while
     * the search runs and through SEARCHEND_END when it ends.
     */
    private void wireledConfig() {
        showConfigProgressDialog(getResources().getString(R.string.configing),false);

        startSearchDevices();
    }

    /**
     * Shown when InitDevAccount failed or the login after it failed. "Try again" goes back to the
     * wired password step.
     */
    private void showInitPasswordFailView() {
        mCurrentMode = CurrentMode.INPUT_PASSWORD_FAIL;

        mFrameContainer.removeAllViews();
        mFrameContainer.addView(LayoutInflater.from(this).inflate(R.layout.guide3_config_fail,null));
        TextView failTip = (TextView) findViewById(R.id.guide3_fail_tip);
        failTip.setText(getResources().getString(R.string.disk_init_password_tip));
        mNextStep.setText(getResources().getString(R.string.try_again));
        mNextStep.setVisibility(View.VISIBLE);
    }

    /**
     * Wireless failure view. Its own buttons either retry only the login through reLoginDevice or
     * close the flow, so the shared button is hidden.
     */
    private void showWireLessInitPasswordFailView() {
        mCurrentMode = CurrentMode.WIRELESS_INPUT_PASSWORD_FAIL;

        mFrameContainer.removeAllViews();
        mFrameContainer.addView(LayoutInflater.from(this).inflate(R.layout.guide3_wifiless_config_fail,null));
        findViewById(R.id.activity_guide3_wifiless_again).setOnClickListener(this);
        findViewById(R.id.activity_guide3_wifiless_re_adding).setOnClickListener(this);

        mNextStep.setVisibility(View.GONE);
        mNextStep.setText(getResources().getString(R.string.next_step));
    }

    /**
     * Header buttons close or go back, and the shared next button dispatches on mCurrentMode. The
     * remaining cases are buttons inside the step layouts.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_right_img:
                setResult(CLOSE_DEVICE_INIT);
                finish();
                break;
            case R.id.header_back_img:
                // Plain back gives no result code, unlike the close button.
                finish();break;
            case R.id.activity_guide3_nextstep:

                switch (mCurrentMode){
                    case WIRELED:
                        wireledConfig();
                        break;
                    case  WIRELESS:
                        wirelessConfig();
                        break;
                    case INPUT_SSID:
                        if(validateSSID()){
                            showWifilessInputInitPasswordView();
                        }
                        break;
                    case  WIRELESS_INPUT_PASSWORD:
                        if(validateInitPassword()){
                            sendSsidAndPasswordToDevice();
                        }
                        break;
                    case CONFIG_FAIL:
                        // mCurrentMode is CONFIG_FAIL here, so initMode tells which guide to show
                        // again.
                        if(initMode == CurrentMode.WIRELESS){
                            showWirelessView();
                        }else{
                            showWireledView();
                        }
                        break;
                    case INPUT_PASSWORD:
                        if(validateInitPassword()) {
                            initPassword();
                        }
                        break;
                    case INPUT_PASSWORD_FAIL:
                        showConfigSucess();
                        break;
                    case Finish:
                        Intent intent = new Intent(AddDeviceInitActiviy.this,MainActivity.class);
                        // These flags clear the task, so this activity and any activities under it
                        // are removed and MainActivity becomes the root.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        break;
                }
                break;

            case R.id.activity_guide3_wifiless_re_adding:
                setResult(CLOSE_DEVICE_INIT);
                finish();
                break;
            case R.id.input_password_eye:
                 // After the input type changes, setSelection puts the cursor back at the end of
                 // the text, and then the flag flips. The second eye button below works the same
                 // way.
                 if(pssswordIsVisible){
                     passwordEye.setImageDrawable(getResources().getDrawable(R.drawable.common_body_list_clear_d));
                     mInitPassword.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD);//0x00000081
                     mInitPassword.setSelection(mInitPassword.getText().toString().length());
                 }else{
                     passwordEye.setImageDrawable(getResources().getDrawable(R.drawable.common_body_list_clear_n));
                     mInitPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);//0x00000091
                     mInitPassword.setSelection(mInitPassword.getText().toString().length());
                 }
                 pssswordIsVisible = !pssswordIsVisible;
                break;
            case R.id.input_password_again_eye:
                if(pssswordAgainIsVisible){
                    passwordEyeAgain.setImageDrawable(getResources().getDrawable(R.drawable.common_body_list_clear_d));
                    mInitPasswordAgain.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD);//0x00000081
                    mInitPasswordAgain.setSelection(mInitPasswordAgain.getText().toString().length());
                }else{
                    passwordEyeAgain.setImageDrawable(getResources().getDrawable(R.drawable.common_body_list_clear_n));
                    mInitPasswordAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);//0x00000091
                    mInitPasswordAgain.setSelection(mInitPasswordAgain.getText().toString().length());
                }
                pssswordAgainIsVisible = !pssswordAgainIsVisible;
                break;
            case R.id.activity_guide3_wifiless_again:
                // Retries only the login with the stored newPassword. The credentials are not sent
                // to the device again.
                reLoginDevice();
                break;
            case R.id.activity_guide3_wifi_config:
                 startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                 break;
            case R.id.activity_guide3_wifi_config_next:
                 // The SSID step opens only when the phone is on a Wi-Fi whose name contains
                 // NASSSID_. Otherwise a toast tells which condition failed.
                 if(NetWorkUtils.checkWifiConnected(this)){
                     WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                     WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                     String mCurrentSSID = wifiInfo.getSSID();
                     // Uses the same fallback as isNeedCheckLocationPermission when WifiInfo
                     // cannot give the name. With no Wi-Fi NetworkInfo, the check stops with the
                     // error toast.
                     if(mCurrentSSID == null || mCurrentSSID.contains("unknown ssid")){
                         ConnectivityManager connectivityManager = (ConnectivityManager)
                                 getSystemService(CONNECTIVITY_SERVICE);
                         NetworkInfo wifiNetworkInfo =
                                 connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                         if (wifiNetworkInfo != null) {
                             mCurrentSSID = wifiNetworkInfo.getExtraInfo();
                         }else{
                             showToast(R.string.connect_nas_ssid_error);
                             return;
                         }
                     }

                     if(mCurrentSSID != null && mCurrentSSID.contains("NASSSID_")){
                         showWirlessInputSSIDWifiView();
                     }else{
                         showToast(R.string.connect_nas_ssid_error);
                     }

                 }else{
                     showToast(R.string.connect_ssid_null);
                 }
                 break;
        }
    }


    /**
     * Runs loginDevice again on a worker thread with the same credentials and reports through the
     * same wireless messages. Success shows the finish view; failure shows the wireless failure
     * view again.
     */
    private void reLoginDevice(){
        showConfigProgressDialog(getResources().getString(R.string.configing),false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean login = loginDevice("admin", newPassword, mSerialNum);
                if(login){
                    mHandler.obtainMessage(WIFILESS_INIT_PASSWORD_SUCESS).sendToTarget();
                }else{
                    mHandler.obtainMessage(WIFILESS_INIT_PASSWORD_FAILD).sendToTarget();
                }
            }
        }).start();
    }




    /**
     * Saves a device row for the serial number, then asks LoginModule for a login handle. A
     * nonzero handle counts as success and fills LoginManager with the handle, address, port,
     * login type and current device. A zero handle deletes the row again and returns false. Every
     * caller here runs it on a worker thread.
     */
    private boolean loginDevice(String userName, String password, String serialNum) {

        LogUtil.d(AddDeviceInitActiviy.class,"loginDevice userName:"+userName+"--serialNum:"+serialNum);

        // The row is written before logging in, so each attempt adds a row, and the failure branch
        // removes it again by id.
        Device mDevice = insertDevice(1, serialNum, getResources().getString(R.string.default_device_name), String.valueOf(NasApplication.DEVICE_PORT), userName, password);
        // The id comes from DBHelper's "devices" sequence, read right after the insert. It is set
        // on the device object and also used for the deletion on failure.
        int deviceId = DBHelper.instance().getSequence("devices");
        mDevice.setId(deviceId);
        LoginManager.getInstance().setLoginUser(mDevice.getUserName());
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mDevice);

        LogUtil.d(AddDeviceInitActiviy.class,"deviceId:"+deviceId+"--loginHandle"+loginHandle.handle+"--ip:"+serialNum);

        if (loginHandle.handle != 0) {
            LoginManager.getInstance().setLoginHandle(loginHandle);
            if (loginHandle.deviceIP != null && !loginHandle.deviceIP.isEmpty()) {
                LoginManager.getInstance().setBaseIP(loginHandle.deviceIP);
                int deviceTcpPort = Integer.parseInt("80");
                LoginManager.getInstance().setP2PPort(deviceTcpPort);
                LoginManager.getInstance().setLogin_type(3);
            } else {
                LoginManager.getInstance().setLogin_type(1);
                LoginManager.getInstance().setBaseIP("127.0.0.1");
                int p2pPortFoHHTTP = INameSolution.instance().getP2PPort(80, 0, serialNum);
                LogUtil.d(HomeFragment.class,"autoLogin p2PPortForHttp:"+p2pPortFoHHTTP);
                LoginManager.getInstance().setP2PPort(p2pPortFoHHTTP);
            }
            LoginManager.getInstance().setCurrentDevice(mDevice);
            LoginManager.getInstance().setFirstInHome(false);
            GetDataManager.getInstance().privacySpacesSetAuthType(mDevice.getUserName(), 1);
            return true;
        } else {
            // Only this failed attempt's row is removed; rows from earlier successful logins stay.
            DeviceManager.instance().delDeviceById(deviceId);
            return false;
        }
    }

    /**
     * Builds and stores a Device with a random UUID and the given channel count.
     */
    private Device insertDevice(int channelCount, String ip, String deviceName, String port, String username, String password) {
        UUID uid = UUID.randomUUID();
        Device device = new Device();
        device.setType(0);
        // The caller's serial number ends up in the ip field.
        device.setIp(ip);
        device.setDeviceName(deviceName);
        device.setPort(port);
        device.setUserName(username);
        device.setPassWord(password);
        device.setChannelCount(channelCount);
        device.setDeviceType(0);
        device.setUid(uid.toString().trim());
        device.setPreviewType(1);
        device.setPlaybackType(2);

        DeviceManager.instance().addDevice(device);
        return device;
    }

    /**
     * Rejects, with a toast, a name that is empty after trimming. Any other name passes, and the
     * name is not compared with mFirstSSID.
     */
    private boolean validateSSID() {
        String ssid = mWirelessInputSSID.getText().toString().trim();

        if(ssid.isEmpty() || ssid == null){
            showToast(R.string.wifi_is_null);
            return false;
        }
        return true;
    }

    /**
     * Search callback handed to INetSDK.StartSearchDevices. For each reported device it keeps only
     * NAS-type entries with a new IP, and forwards each kept entry to mHandler as SEARCHING before
     * adding it to deviceArrayList.
     */
    public class TestfSearchDevicesCB implements CB_fSearchDevicesCB{

        @Override
        public void invoke(DEVICE_NET_INFO_EX pDevNetInfo) {
            LogUtil.d(AddDeviceInitActiviy.class,"invoke--"+System.currentTimeMillis());
            LogUtil.d(AddDeviceInitActiviy.class, "TestfSearchDevicesCB szIP:" + new String(pDevNetInfo.szIP).trim() + "--szSerialNo:" + new String(pDevNetInfo.szSerialNo).trim());
            String deviceType = new String(pDevNetInfo.szDeviceType).trim();

            LogUtil.d(AddDeviceInitActiviy.class,"deviceType:"+deviceType);

            // A type string containing NAS, DHI or SN1 anywhere counts, for example a type that
            // ends in NAS.
            boolean IsNASDeivce = (deviceType.indexOf("NAS") != -1 || deviceType.indexOf("DHI") != -1 || deviceType.indexOf("SN1") != -1) ? true : false;
            // Duplicates are judged by trimmed IP alone, so a device that answers twice is kept
            // once. An IP that reads "/0" is dropped.
            if(!HasDeviceIp(new String(pDevNetInfo.szIP).trim()) && !new String(pDevNetInfo.szIP).trim().equals("/0") && IsNASDeivce) {
                Message message = Message.obtain();
                message.what = SEARCHING;
                message.obj = pDevNetInfo;
                mHandler.sendMessage(message);
                deviceArrayList.add(pDevNetInfo);
            }
        }
    }

    /**
     * Clears the list, then runs an SDK search on a worker thread for about eleven seconds and
     * stops it. SEARCHEND_END is sent only if the user is still on a guide step. Once SEARCHING
     * has moved on to a password view, the end of the search is silent.
     */
    public void startSearchDevices() {
        deviceArrayList.clear();

        new Thread(new Runnable() {
            @Override
            public void run() {
                 int cnt = 0;
                TestfSearchDevicesCB stCb = new TestfSearchDevicesCB();
                long lRet = INetSDK.StartSearchDevices(stCb);
                while (true) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The sleep comes before the count, so the search stops after the eleventh
                    // one-second sleep, when cnt reaches 11 and 11 > 10.
                    if (++cnt > 10) {
                        INetSDK.StopSearchDevices(lRet);
                        LogUtil.d(AddDeviceInitActiviy.class, "Stop Search Devices");
                        if(mCurrentMode == CurrentMode.WIRELED || mCurrentMode == CurrentMode.WIRELESS){
                            mHandler.sendEmptyMessage(SEARCHEND_END);
                        }
                        break;
                    }
                }
            }
        }).start();

    }

    /**
     * Linear scan of deviceArrayList comparing trimmed IP strings. An empty list gives false.
     */
    public boolean HasDeviceIp(String IP) {
        if (deviceArrayList != null && deviceArrayList.size() > 0) {
            for (int i = 0; i < deviceArrayList.size(); i++) {
                String tempIP = new String(deviceArrayList.get(i).szIP).trim();
                if (tempIP.equals(IP)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Created during activity construction on the main thread, so every message is handled there
     * and may update views. It reads what the worker threads left in the list and the result
     * fields.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Both outcomes set initPassword, so a retry does not initialize again. A login
                // error then clears loginDevice and shows the wired failure view.
                case INIT_PASSWORD_SUCCESS:
                    hideConfigProgressDialog();
                    initPassword = true;
                    loginDevice = true;
                    int message = (int) msg.obj;

                    if(message == INIT_PASSWORD_SUCCESS_LOGIN_SUCESS){
                        showFinishView();
                    }else if(message == INIT_SUCESS_LOGIN_ERROR){
                        loginDevice = false;
                        showInitPasswordFailView();
                    }
                    break;
                // Initialization failed or no device matched. Clearing initPassword makes the next
                // retry call InitDevAccount again.
                case INIT_PASSWORD_FAILD:
                    initPassword = false;
                    loginDevice = false;
                    hideConfigProgressDialog();
                    showInitPasswordFailView();
                    break;
                // The mode is checked again on arrival, because a SEARCHING message queued ahead
                // of this one may already have switched to the password step after the search
                // thread's own check.
                case SEARCHEND_END:
                    if(mCurrentMode == CurrentMode.WIRELESS || mCurrentMode == CurrentMode.WIRELED){
                        mCurrentDevicNetInfo = null;
                        hideConfigProgressDialog();

                        // Scans every result, so when several share the serial number the last one
                        // wins.
                        for(int i=0;i<deviceArrayList.size();i++){
                            String sn = StringUtility.byteArray2String(deviceArrayList.get(i).szSerialNo);
                            if(sn != null && sn.equals(mSerialNum)){
                                mCurrentDevicNetInfo = deviceArrayList.get(i);
                            }
                        }
                        if(mCurrentDevicNetInfo != null){
                            // When the last byte of the status array is not 1, the device counts
                            // as already initialized and only a toast follows. A 1 leads to the
                            // password step.
                            byte[] status = StringUtility.getByteArray(mCurrentDevicNetInfo.byInitStatus);
                            if( status[status.length-1] != 1) {
                                showUnNeedInitView();
                            }else{
                                showConfigSucess();
                            }
                        }else{
                            // No result carried mSerialNum, including the case of an empty search.
                            // The failure view lets the user restart the guide.
                            showConfigFail(CurrentMode.WIRELED);
                        }
                    }
                    break;
                // Wireless counterpart of SEARCHEND_END that acts only while the SSID step is
                // shown. The matching, the status check and the failure handling follow the same
                // steps, with the wireless fail tip.
                case SEND_SSID_FINISH:
                    LogUtil.d(AddDeviceInitActiviy.class,"SEND_SSID_FINISH is enter");
                    if(mCurrentMode == CurrentMode.INPUT_SSID){
                        mCurrentDevicNetInfo = null;
                        hideConfigProgressDialog();

                        for(int i=0;i<deviceArrayList.size();i++){
                            String sn = StringUtility.byteArray2String(deviceArrayList.get(i).szSerialNo);
                            if(sn.equals(mSerialNum)){
                                mCurrentDevicNetInfo = deviceArrayList.get(i);
                            }

                            LogUtil.d(AddDeviceInitActiviy.class,""+deviceArrayList.get(0).byInitStatus);

                        }
                        if(mCurrentDevicNetInfo != null){
                            byte[] status = StringUtility.getByteArray(mCurrentDevicNetInfo.byInitStatus);
                            if( status[status.length-1] != 1) {
                                showUnNeedInitView();
                            }else{
                                showConfigSucess();
                            }
                        }else{
                            showConfigFail(CurrentMode.WIRELESS);
                        }
                    }
                    break;
                // Failure of the UDP hand-off or of a login on the wireless path, including a
                // failed reLoginDevice.
                case WIFILESS_INIT_PASSWORD_FAILD:
                    hideConfigProgressDialog();
                    showWireLessInitPasswordFailView();
                    break;
                case WIFILESS_INIT_PASSWORD_SUCESS:
                    hideConfigProgressDialog();
                    initPassword = true;
                    loginDevice = true;
                    showFinishView();
                    break;
                // Arrives for every kept search result while the search runs. A result carrying
                // mSerialNum becomes the current device and, through the status check, switches
                // the view without waiting for the search to end.
                case SEARCHING:
                    LogUtil.d(AddDeviceInitActiviy.class,"SEARCHING is enter");

                    DEVICE_NET_INFO_EX searchInfo   = (DEVICE_NET_INFO_EX) msg.obj;
                    String sn = StringUtility.byteArray2String(searchInfo.szSerialNo);

                    if(sn.equals(mSerialNum)){
                         mCurrentDevicNetInfo = searchInfo;
                    }

                    // The identity test limits the view change to the message that just matched.
                    // For example, once device A has matched, a later non-matching device B leaves
                    // mCurrentDevicNetInfo at A, and since A is not B nothing changes.
                    if(mCurrentDevicNetInfo != null && mCurrentDevicNetInfo == searchInfo){
                        hideConfigProgressDialog();
                        byte[] status = StringUtility.getByteArray(mCurrentDevicNetInfo.byInitStatus);
                        if( status[status.length-1] != 1) {
                            showUnNeedInitView();
                        }else{
                            showConfigSucess();
                        }
                    }
                    break;
            }
        }
    };
}
