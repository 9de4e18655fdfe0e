/*
 * Adds a remote camera to a local channel, or changes the camera on an existing channel, using
 * either the private protocol with one port or ONVIF with HTTP and RTSP ports. onCreate reads the
 * launch intent to choose add or edit mode, then fills and lays out the form. The protocol and
 * channel pickers change mPbSubType and local_channel, which decide which fields are shown and
 * sent. Save runs validate on the UI thread, which copies the visible fields into instance fields.
 * ChannelAsyncTask then reads those fields in the background, refuses the device's own address,
 * and calls ChannelDataManager to add the camera, or to delete and re-add it. Its result code
 * decides in onPostExecute whether to show a toast or return RESULT_OK and finish.
 */
package com.velvara.nas_phone.sur.preview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.bean.NewConfigTable;
import com.velvara.nas_phone.device.DeviceInfo;
import com.velvara.nas_phone.manager.GetDataManager;
import com.velvara.nas_phone.sur.preview.bean.ListElement;
import com.velvara.nas_phone.util.EditTextUtil;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.UIUtility;

/**
 * 通道管理Activity，用于添加、编辑通道信息。
 */
public class ChannelManagerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys read by initData: EDIT_LISTELEMENT holds the Parcelable ListElement being
     * edited, and EDIT_TYPE holds ADD_CHANNEL or EDIT_CHANNEL to pick the mode.
     */
    public static final String EDIT_LISTELEMENT = "edit_listelement";
    public static final String EDIT_TYPE = "Edit_type";
    public static final String ADD_CHANNEL = "ADD_channel";
    public static final String EDIT_CHANNEL = "Edit_channel";
    /**
     * Upper bounds used by validate: ports must be 1 to 65535 and remote channels 1 to 1000, both
     * inclusive.
     */
    private static final int PORT_MAX = 65535;   //端口号最大值
    private static final int CHANNEL_MAX = 1000;  //通道号最大值
    private static final int NAME_LENGHT = 80;
    /**
     * Next value used by nextDeviceID(). It is static, so it persists across screens for the life
     * of the process.
     */
    public static int deviceID_num = 1;
    private TextView mTitle;
    private RelativeLayout mPortContainer;
    private RelativeLayout mRtspPortContainer;
    private RelativeLayout mHttpPortContainer;
    private TextView mChannelContent;
    private EditText mRemoteLocalChannel;
    private EditText mIpContent;
    private EditText mPortContent;
    private EditText mRtspPort;
    private EditText mHttpPort;
    private TextView mProtocolContent;
    private EditText mAccount;
    private EditText mPassword;
    private Button mSave;
    private TextView mError;
    /**
     * Mode string from the intent, compared against ADD_CHANNEL and EDIT_CHANNEL throughout, so a
     * value matching neither sets up neither mode.
     */
    private String type;
    /**
     * Values copied from the form by validate and read later by ChannelAsyncTask on its background
     * thread; only the fields for the selected protocol are refreshed, and the rest keep earlier
     * values.
     */
    private String ip;
    private String account;
    private String password;
    private int port;
    /**
     * Entry being edited, taken from the EDIT_LISTELEMENT extra; it stays null in add mode.
     */
    private ListElement element;
    /**
     * Labels for the protocol dialog, rebuilt each time it opens; their indexes match mPbSubType.
     */
    private String[] mSubTypes;
    // 0：私有协议，1：ONVIF协议
    private int mPbSubType = 0;
    /**
     * Local channel for the camera. In add mode it is one-based: it defaults to 1 and is set to
     * item index + 1 by the channel dialog. In edit mode initData sets it to the camera's
     * UniqueChannel, and the code shows that value and re-adds it as value + 1.
     */
    private int local_channel = 1;
    /**
     * Remote channel as typed by the user, one-based, filled by validate.
     */
    private int remote_LocalChannel;
    /**
     * ONVIF ports, filled by validate only while their rows are shown.
     */
    private int httpPort;
    private int rtspPort;

    /**
     * The order of the three calls matters. initData sets type, element, mPbSubType and
     * local_channel, and initView reads them to fill and lay out the form. initCursorLocation then
     * reads the text that initView has put in the fields.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_manager);
        initData();
        initView();
        initCursorLocation();
    }

    /*
    初始化光标位置
     */
    private void initCursorLocation() {
        // Puts each cursor after the trimmed text, so with text "abc " the cursor lands at 3,
        // before the trailing space; the focus listeners below repeat this each time a field gains
        // focus.
        mIpContent.setSelection(mIpContent.getText().toString().trim().length());
        mPortContent.setSelection(mPortContent.getText().toString().trim().length());
        mAccount.setSelection(mAccount.getText().toString().trim().length());
        mPassword.setSelection(mPassword.getText().toString().trim().length());
        mIpContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocuse) {
                if (hasFocuse) {
                    mIpContent.setSelection(mIpContent.getText().toString().trim().length());
                }
            }
        });
        mPortContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocuse) {
                if (hasFocuse) {
                    mPortContent.setSelection(mPortContent.getText().toString().trim().length());
                }
            }
        });
        mAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocuse) {
                if (hasFocuse) {
                    mAccount.setSelection(mAccount.getText().toString().trim().length());
                }
            }
        });
        mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocuse) {
                if (hasFocuse) {
                    mPassword.setSelection(mPassword.getText().toString().trim().length());
                }
            }
        });

    }

    /**
     * The mode comes from the EDIT_TYPE extra, and only a null intent falls back to ADD_CHANNEL.
     * In edit mode the element's protocol name is compared with the ONVIF string resource to pick
     * mPbSubType 1; any other value leaves the private protocol (0).
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getStringExtra(EDIT_TYPE);
            if (EDIT_CHANNEL.equals(type)) {
                element = (ListElement) intent.getParcelableExtra(EDIT_LISTELEMENT);
                if(element != null && element.camera != null && element.camera.DeviceInfo != null && getResources().getString(R.string.onvif_protocol).equals(element.camera.DeviceInfo.ProtocolType)) {
                    mPbSubType = 1;
                }
                if(element != null && element.camera != null) {
                    // Zero-based here, unlike the add-mode default of 1; see the + 1 on display
                    // and on re-add.
                    local_channel = element.camera.UniqueChannel;
                }
            }
        } else {
            type = ADD_CHANNEL;
        }
    }

    /**
     * Binds the views, installs input filters, fills the form from element in edit mode, and shows
     * the port rows for the current protocol. The channel row only gets a click listener in add
     * mode, so an edit keeps its local channel.
     */
    private void initView() {
        findViewById(R.id.activity_channel_back).setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.activity_channel_title);
        mChannelContent = (TextView) findViewById(R.id.activity_channel_channel_content);
        mIpContent = (EditText) findViewById(R.id.activity_channel_ip_content);
        mPortContent = (EditText) findViewById(R.id.activity_channel_port_content);
        mProtocolContent = (TextView) findViewById(R.id.activity_channel_protocol_content);
        mProtocolContent.setOnClickListener(this);
        mAccount = (EditText) findViewById(R.id.activity_channel_account_content);
        mPassword = (EditText) findViewById(R.id.activity_channel_password_content);
        mRemoteLocalChannel = (EditText) findViewById(R.id.activity_channel_remote_content);

        //添加account文本变化监听器
        mAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.d(ChannelManagerActivity.class, "onTextChanged start:" + start + "--before:" + before);
                // The filtered text is written back only when it differs from the current text.
                // That setText fires this listener again, where the strings now match, so it stops
                // after one round. The cursor goes back to start, the offset where the edit began.
                String editable = mAccount.getText().toString();
                //过滤非法字符
                String str = EditTextUtil.StringADDDeviceName(editable);
                if (!editable.equals(str)) {
                    mAccount.setText(str);
                    mAccount.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //添加password文本变化监听器
        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //过滤非法字符
                String editable = mPassword.getText().toString();
                // Same write-back-on-change pattern as the account field, using the password
                // filter.
                String str = EditTextUtil.StringFilterPassword(editable);
                if (!editable.equals(str)) {
                    mPassword.setText(str);
                    mPassword.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mSave = (Button) findViewById(R.id.activity_channel_btn_save);
        mSave.setOnClickListener(this);
        mError = (TextView) findViewById(R.id.activity_channel_error);
        mRtspPortContainer = (RelativeLayout) findViewById(R.id.activity_channel_rtsp_port_container);
        mHttpPortContainer = (RelativeLayout) findViewById(R.id.activity_channel_http_port_container);
        mPortContainer = (RelativeLayout) findViewById(R.id.activity_channel_port_container);
        mRtspPort = (EditText) findViewById(R.id.activity_channel_rtsp_port_content);
        mHttpPort = (EditText) findViewById(R.id.activity_channel_http_port_content);

        // The text set here passes through the account and password filters above, since the
        // watchers are already installed.
        if (EDIT_CHANNEL.equals(type) && (element != null) && (element.camera != null) && (element.camera.DeviceInfo != null)) {
            mIpContent.setText(element.camera.DeviceInfo.Address);
            mTitle.setText(getResources().getString(R.string.channnel_manager));
            mPassword.setText(element.camera.DeviceInfo.Password);
            mAccount.setText(element.camera.DeviceInfo.UserName);
            // Only the protocol's own ports are stored; the other protocol's rows keep the layout's defaults.
            if (mPbSubType == 0) {
                mPortContent.setText("" + element.camera.DeviceInfo.Port);
            } else {
                mHttpPort.setText("" + element.camera.DeviceInfo.HttpPort);
                mRtspPort.setText("" + element.camera.DeviceInfo.RtspPort);
            }
            // Shown one-based: a stored remote channel of 0 displays as 1, which is the form that
            // validate checks against 1 to 1000.
            mRemoteLocalChannel.setText("" + (element.getRemoteChannel() + 1));
        } else if (ADD_CHANNEL.equals(type)) {
            mTitle.setText(getResources().getString(R.string.manual_add));
        }

        if (EDIT_CHANNEL.equals(type)) {
            // local_channel is zero-based in edit mode, so channel 0 shows as 1.
            mChannelContent.setText("" + (local_channel + 1));
            mSave.setText(getResources().getString(R.string.dev_start_preview));
        } else if (ADD_CHANNEL.equals(type)) {
            mChannelContent.setOnClickListener(this);
            mSave.setText(getResources().getString(R.string.add));
        }

        // mPbSubType decides which port rows are visible, and validate only checks the rows that
        // are visible.
        if (mPbSubType == 0) {
            mProtocolContent.setText(getResources().getString(R.string.private_protocol));
            mPortContainer.setVisibility(View.VISIBLE);
            mRtspPortContainer.setVisibility(View.GONE);
            mHttpPortContainer.setVisibility(View.GONE);
        } else if (mPbSubType == 1) {
            mProtocolContent.setText(getResources().getString(R.string.onvif_protocol));
            mPortContainer.setVisibility(View.GONE);
            mRtspPortContainer.setVisibility(View.VISIBLE);
            mHttpPortContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Save starts ChannelAsyncTask only when validate passes, since the task works from the
        // fields that validate fills.
        switch (view.getId()) {
            case R.id.activity_channel_back:
                finish();
                break;
            case R.id.activity_channel_channel_content:
                showSelectChannelDialog();
                break;
            case R.id.activity_channel_protocol_content:
                showSelectProtocolDialog();
                break;
            case R.id.activity_channel_btn_save:
                if (validate()) {
                    new ChannelAsyncTask().execute();
                }
                break;
        }
    }

    /**
     * Preselects item local_channel - 1 from the channel_num array. Picking the item at index 2
     * sets local_channel to 3 and shows that item's label. Cancelling leaves local_channel
     * unchanged.
     */
    private void showSelectChannelDialog() {
        final String[] channelLabels = getResources().getStringArray(R.array.channel_num);
        new AlertDialog.Builder(this).setTitle(null)
                .setSingleChoiceItems(channelLabels, local_channel - 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                        local_channel = whichButton + 1;
                        mChannelContent.setText(channelLabels[whichButton]);
                        dialogInterface.dismiss();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();

            }
        }).show();
    }


    /**
     * 显示选择协议类型对话框
     */
    private void showSelectProtocolDialog() {
        String privateProtocol = getString(R.string.private_protocol);
        String onvifProtocol = getString(R.string.onvif_protocol);
        mSubTypes = new String[]{privateProtocol, onvifProtocol};

        new AlertDialog.Builder(this)
                .setTitle(null)
                .setSingleChoiceItems(mSubTypes, mPbSubType, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Picking an item stores its index as mPbSubType and swaps the visible
                        // port rows. Values typed into the hidden rows stay in place, and validate
                        // ignores them until the rows are shown again.
                        mPbSubType = whichButton;
                        mProtocolContent.setText(mSubTypes[whichButton]);
                        dialog.dismiss();
                        if (mPbSubType == 0) {
                            mPortContainer.setVisibility(View.VISIBLE);
                            mRtspPortContainer.setVisibility(View.GONE);
                            mHttpPortContainer.setVisibility(View.GONE);
                        } else {
                            mPortContainer.setVisibility(View.GONE);
                            mRtspPortContainer.setVisibility(View.VISIBLE);
                            mHttpPortContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        }).show();
    }


    /**
     * Checks fields in this order: address, the single port if shown, account, password, remote
     * channel, then HTTP and RTSP ports if shown. It stops with false at the first failure,
     * usually showing a message in mError. Each valid value is copied into its field for
     * ChannelAsyncTask. The error text is hidden first, so a passing run leaves none showing.
     */
    private boolean validate() {
        mError.setVisibility(View.INVISIBLE);
        ip = mIpContent.getText().toString().trim();
        if (ip.isEmpty() || ip.length() == 0) {
            mIpContent.requestFocus();
            mError.setText(getString(R.string.dev_msg_ip_null));
            mError.setVisibility(View.VISIBLE);
            return false;
        }
        // UIUtility.validateIP decides the address format; it re-reads the field rather than using
        // ip, but with the same trimmed text.
        if (!UIUtility.validateIP(mIpContent.getText().toString().trim())) {
            mError.setVisibility(View.VISIBLE);
            mError.setText(getString(R.string.ip_error));
            return false;
        }

        if (mPortContainer.getVisibility() == View.VISIBLE) {
            if (mPortContent.getText().toString().length() == 0) {
                mError.setVisibility(View.VISIBLE);
                mError.setText(getString(R.string.dev_msg_port_null));
                return false;
            }
            // A value that is not a number, or is too large for an int, makes parseInt throw; the
            // catch moves focus to the field and returns false without setting a message. "70000"
            // parses but fails the range check, and so does "0", since zero is rejected.
            try {
                port = Integer.parseInt(mPortContent.getText().toString().trim());
                if (port > PORT_MAX || port <= 0) {
                    mPortContent.requestFocus();
                    mError.setVisibility(View.VISIBLE);
                    mError.setText(getString(R.string.dev_msg_port_invalid));
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                mPortContent.requestFocus();
                return false;
            }
        }


        account = mAccount.getText().toString().trim();
        password = mPassword.getText().toString().trim();

        // Account and password are trimmed before the empty check, so input of only spaces counts
        // as empty.
        if (account.isEmpty()) {
            mError.setVisibility(View.VISIBLE);
            mError.setText(getString(R.string.add_username_null));
            mAccount.requestFocus();
            return false;
        }
        if (password.isEmpty()) {
            mError.setVisibility(View.VISIBLE);
            mError.setText(getString(R.string.add_password_null));
            mPassword.requestFocus();
            return false;
        }

        // Same pattern as the port check, with range 1 to CHANNEL_MAX; here the visibility test is
        // on the field itself rather than a container.
        if (mRemoteLocalChannel.getVisibility() == View.VISIBLE) {
            if (mRemoteLocalChannel.getText().toString().length() == 0) {
                mError.setVisibility(View.VISIBLE);
                mError.setText(getString(R.string.dev_msg_remote_localChannel_null));
                return false;
            }
            try {
                remote_LocalChannel = Integer.parseInt(mRemoteLocalChannel.getText().toString().trim());
                if (remote_LocalChannel > CHANNEL_MAX || remote_LocalChannel <= 0) {
                    mRemoteLocalChannel.requestFocus();
                    mError.setVisibility(View.VISIBLE);
                    mError.setText(getString(R.string.dev_msg_remote_channel_invalid));
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                mRemoteLocalChannel.requestFocus();
                return false;
            }
        }

        // HTTP and RTSP ports are parsed only while the ONVIF rows are shown, with the same 1 to
        // 65535 range.
        if (mHttpPortContainer.getVisibility() == View.VISIBLE) {
            if (mHttpPort.getText().toString().length() == 0) {
                mError.setVisibility(View.VISIBLE);
                mError.setText(getString(R.string.dev_msg_http_port_null));
                return false;
            }
            try {
                httpPort = Integer.parseInt(mHttpPort.getText().toString().trim());
                if (httpPort > PORT_MAX || httpPort <= 0) {
                    mHttpPort.requestFocus();
                    mError.setVisibility(View.VISIBLE);
                    mError.setText(getString(R.string.dev_msg_http_port_invalid));
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                mHttpPort.requestFocus();
                return false;
            }
        }

        if (mRtspPortContainer.getVisibility() == View.VISIBLE) {
            if (mRtspPort.getText().toString().length() == 0) {
                mError.setVisibility(View.VISIBLE);
                mError.setText(getString(R.string.dev_msg_rtsp_port_null));
                return false;
            }
            try {
                rtspPort = Integer.parseInt(mRtspPort.getText().toString().trim());
                if (rtspPort > PORT_MAX || rtspPort <= 0) {
                    mRtspPort.requestFocus();
                    mError.setVisibility(View.VISIBLE);
                    mError.setText(getString(R.string.dev_msg_rtsp_port_invalid));
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                mRtspPort.requestFocus();
                return false;
            }
        }
        return true;
    }

    public String nextDeviceID() {
       /*为每个设备生成ID码，使用自增的deviceID_num转为小写十六进制字符串，
        加上前缀System_Manager_，中间按位补零保证十六进制部分长度为8
        */
        String hexId = String.valueOf(Long.toHexString(deviceID_num).toLowerCase());
        String deviceID = null;
        // Example: a counter of 26 gives "1a", padded with six zeros to "System_Manager_0000001a",
        // and the counter moves to 27. Once the hex form reaches eight digits (counter 0x10000000
        // or more), the method returns null and sets the counter to 0, so the next call gives
        // "System_Manager_00000000".
        if (hexId.length() < 8) {
            String zero = "";
            for (int j = 0; j < 8 - hexId.length(); j++) {
                zero += "0";
            }
            deviceID = "System_Manager_" + zero + hexId;
            deviceID_num++;
        } else {
            deviceID_num = 0x0;
        }
        return deviceID;
    }


    /**
     * Runs the add or edit off the UI thread. A progress dialog is shown in onPreExecute and
     * hidden in onPostExecute, and one of the five codes below is passed to onPostExecute.
     */
    class ChannelAsyncTask extends AsyncTask<Void, Void, Integer> {

        private final int Add_Camera_Sucess = 1;
        private final int Add_Camera_Fail = 2;
        private final int Edit_Camera_Sucess = 3;
        private final int Edit_Camera_Fail = 4;
        private final int  IP_IS_LOCAL= 5;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(false);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Finds the device's own address from the IP config. It takes the entry whose
            // interface name matches ActiveNetLink, or with "none" any eth0 or wlan0 entry whose
            // address is not 0.0.0.0. If several entries match, the last one in the list wins.
            // With no config or no match, the check is skipped.
            NewConfigTable ipConfig = GetDataManager.getInstance().getIPConfig();
            if (ipConfig != null) {
                String nasIp = null;
                if (ipConfig.ActiveNetLink.equals("eth0")) {
                    if (ipConfig.NetWork != null && ipConfig.NetWork.size() > 0) {
                        for (int i = 0; i < ipConfig.NetWork.size(); i++) {
                            if (ipConfig.NetWork.get(i) != null && ipConfig.NetWork.get(i).IfrName != null && ipConfig.NetWork.get(i).IfrName.equals("eth0")) {
                                nasIp = ipConfig.NetWork.get(i).IPAddress;
                            }
                        }
                    }
                } else if (ipConfig.ActiveNetLink.equals("wlan0")) {
                    if (ipConfig.NetWork != null && ipConfig.NetWork.size() > 0) {
                        for (int i = 0; i < ipConfig.NetWork.size(); i++) {
                            if (ipConfig.NetWork.get(i) != null && ipConfig.NetWork.get(i).IfrName != null && ipConfig.NetWork.get(i).IfrName.equals("wlan0")) {
                                nasIp = ipConfig.NetWork.get(i).IPAddress;
                            }
                        }
                    }
                } else if (ipConfig.ActiveNetLink.equals("none")) {
                    if (ipConfig.NetWork != null && ipConfig.NetWork.size() > 0) {
                        for (int i = 0; i < ipConfig.NetWork.size(); i++) {
                            if (ipConfig.NetWork.get(i) != null && ipConfig.NetWork.get(i).IfrName != null && ipConfig.NetWork.get(i).IfrName.equals("eth0") && !ipConfig.NetWork.get(i).IPAddress.equals("0.0.0.0")) {

                                nasIp = ipConfig.NetWork.get(i).IPAddress;
                            } else if(ipConfig.NetWork.get(i) != null && ipConfig.NetWork.get(i).IfrName != null && ipConfig.NetWork.get(i).IfrName.equals("wlan0") && !ipConfig.NetWork.get(i).IPAddress.equals("0.0.0.0")){
                                nasIp = ipConfig.NetWork.get(i).IPAddress;
                            }
                        }
                    }
                }

                // Entering the device's own address is refused before any add or delete runs.
                if (nasIp!= null && ip.equals(nasIp)) {
                    return IP_IS_LOCAL;
                }

            }
            // Add passes local_channel as it stands, one-based from the channel dialog, along with
            // the remote channel as typed.
            if (ADD_CHANNEL.equals(type)) {
                if (mPbSubType == 0) {
                    {
                        return ChannelDataManager.getInstance().addCameraByPrivate(ip, port, account, password, local_channel, remote_LocalChannel) ? Add_Camera_Sucess : Add_Camera_Fail;
                    }
                } else if (mPbSubType == 1) {
                    return ChannelDataManager.getInstance().addCameraByOnvif(ip,  account, password, httpPort, rtspPort, local_channel, remote_LocalChannel) ? Add_Camera_Sucess : Add_Camera_Fail;
                }

            } else if (EDIT_CHANNEL.equals(type)) {
                // An edit is done as delete, then re-add. The delete uses the unshifted
                // local_channel, and the add below runs only after the delete reports success.
                // The delete blanks the old camera's address and login, so they are put back for
                // re-adding it if the new settings are refused.
                DeviceInfo old = element.camera.DeviceInfo;
                String oldAddress = old.Address, oldUserName = old.UserName, oldPassword = old.Password;
                boolean result = ChannelDataManager.getInstance().deleteRemoteDevice(element.camera, local_channel);
                old.Address = oldAddress;
                old.UserName = oldUserName;
                old.Password = oldPassword;
                if (!result) {
                    return Edit_Camera_Fail;
                }
                if (mPbSubType == 0) {
                    {
                        if (ChannelDataManager.getInstance().addCameraByPrivate(ip, port, account, password, local_channel + 1, remote_LocalChannel)) return Edit_Camera_Sucess;
                    }
                } else if (mPbSubType == 1) {
                    if (ChannelDataManager.getInstance().addCameraByOnvif(ip, account, password, httpPort, rtspPort, local_channel + 1, remote_LocalChannel)) return Edit_Camera_Sucess;
                }
                // The new settings were refused after the old camera was deleted: the old camera
                // is added back as it was, and the user is told the edit failed.
                if (getResources().getString(R.string.onvif_protocol).equals(old.ProtocolType)) {
                    // The restore uses the old stored ports and the stored remote channel shifted
                    // to one-based; its own result is not checked.
                    ChannelDataManager.getInstance().addCameraByOnvif(old.Address, old.UserName, old.Password, old.HttpPort, old.RtspPort, local_channel + 1, element.getRemoteChannel() + 1);
                } else {
                    ChannelDataManager.getInstance().addCameraByPrivate(old.Address, old.Port, old.UserName, old.Password, local_channel + 1, element.getRemoteChannel() + 1);
                }
                return Edit_Camera_Fail;
            }
            // Reached when type is neither add nor edit, or an add's mPbSubType is outside 0 and 1.
            // This is reported to the user as an add failure.
            return Add_Camera_Fail;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            hideProgressDialog();
            // Result codes are compared by unboxing the Integer. After a successful add, the
            // chosen one-based local channel is returned in the select_channel extra; an edit
            // returns RESULT_OK with no extras.
            if(result == IP_IS_LOCAL) {
                Toast.makeText(ChannelManagerActivity.this,R.string.dev_msg_ip_is_local,Toast.LENGTH_SHORT).show();
                mIpContent.requestFocus();
            }else if (result == Add_Camera_Sucess) {
                LogUtil.d(ChannelManagerActivity.class, "Add_Camera_Sucess");
                Intent intent = new Intent();
                intent.putExtra("select_channel", local_channel);
                setResult(RESULT_OK, intent);
                finish();
            } else if (result == Add_Camera_Fail) {
                // On failure the screen stays open with the form as entered, so the user can
                // correct it and save again.
                Toast.makeText(ChannelManagerActivity.this, R.string.add_remote_device_failed, Toast.LENGTH_SHORT).show();
            } else if (result == Edit_Camera_Sucess) {
                LogUtil.d(ChannelManagerActivity.class, "Edit_Camera_Sucess");
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            } else if (result == Edit_Camera_Fail) {
                Toast.makeText(ChannelManagerActivity.this, R.string.modify_remote_device_failed, Toast.LENGTH_SHORT).show();
            }
        }


    }
}
