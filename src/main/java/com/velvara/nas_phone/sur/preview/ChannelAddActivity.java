/*
 * Screen that offers three ways to add a channel. The auto and manual routes open other activities
 * for a result, while one-key sends an AutoAppendDevice notify to the logged-in device over
 * INetSDK on a worker thread. When a route succeeds, the activity returns RESULT_OK with its
 * starting Intent and finishes. Worker results come back through mHandler and are dropped once
 * mDestroyed is set, and onDestroy stops device discovery on a background thread.
 */
package com.velvara.nas_phone.sur.preview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_STOP_DEVICE_DISCOVERY;
import com.company.NetSDK.NET_OUT_STOP_DEVICE_DISCOVERY;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.widget.CustomDialog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelAddActivity extends BaseActivity implements View.OnClickListener {
    private static final int EDIT_CHANNEL_CODE = 10001;
    /**
     * One request code shared by the auto and manual screens, so onActivityResult handles both the
     * same way.
     */
    private static final int ADD_CHANNEL_MANUAL_CODE = 10003;

    private CustomDialog mShowOnKeyAddChannelDialog;
    /**
     * Created while the activity is built on the main thread, so runnables posted to it run on the
     * UI thread. Its handleMessage adds nothing to the base behaviour.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Set in onDestroy; results of the one-key add are dropped once it is true.
     */
    private volatile boolean mDestroyed;

    /**
     * Result of the discovery stop request, written only by the thread that onDestroy starts.
     */
    private boolean stopped;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_channel);
        initData();
        initView();
    }

    private void initData() {

    }

    private void initView() {
        findViewById(R.id.activity_add_channel_back).setOnClickListener(this);
        findViewById(R.id.activity_add_channel_auto).setOnClickListener(this);
        findViewById(R.id.activity_add_channel_onekey).setOnClickListener(this);
        findViewById(R.id.activity_add_channel_manual).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_add_channel_back:
                finish();
                break;
            case R.id.activity_add_channel_auto:
                Intent autoIntent = new Intent(ChannelAddActivity.this, ChannelAutoAddActivity.class);
                startActivityForResult(autoIntent, ADD_CHANNEL_MANUAL_CODE);
                break;
            case R.id.activity_add_channel_onekey:
                showOnKeyAddChannelDialog();
                break;
            case R.id.activity_add_channel_manual:
                Intent manualIntent = new Intent(ChannelAddActivity.this, ChannelManagerActivity.class);
                // Marks the request to the manual screen as an add, using the "Edit_type" key.
                manualIntent.putExtra("Edit_type", "ADD_channel");
                startActivityForResult(manualIntent, ADD_CHANNEL_MANUAL_CODE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ADD_CHANNEL_MANUAL_CODE:
                // On cancel or failure this screen stays open, so the user can try another route.
                if (resultCode == RESULT_OK) {
                    LogUtil.d(ChannelAddActivity.class, "onActivityResult Manual");
                    // Logs the select_channel extra, which falls back to 1 when the caller did not
                    // set it.
                    LogUtil.d(ChannelAddActivity.class, "local channel:" + getIntent().getIntExtra("select_channel", 1));
                    // Hands back the Intent this activity was started with, so the caller receives
                    // its own extras in the result.
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
                break;
        }
    }

    private void showOnKeyAddChannelDialog(){
        View view = View.inflate(this, R.layout.dialog_channel_onekey_add, null);
        TextView sure = (TextView) view.findViewById(R.id.dialog_channel_onekey_add_confirm);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_channel_onekey_add_cancel);

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mShowOnKeyAddChannelDialog.dismiss();
                // The progress dialog stays up until one of the posted runnables below hides it.
                showProgressDialog(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A blocking network call that can take up to 30 s, which is why it runs
                        // off the UI thread.
                        final boolean isSucccess = autoAddRemoteDevice();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mDestroyed) return;
                                // Shown once the request has returned, whatever its outcome,
                                // before the 10 s wait.
                                Toast.makeText(ChannelAddActivity.this, R.string.smart_add_loading_text, Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Returns early if the screen closed during the request, which skips the
                        // wait.
                        if (mDestroyed) return;
                        try {
                            // A fixed pause before the outcome is shown. Success is decided by the
                            // earlier call, not by anything checked after the wait.
                            Thread.sleep(10000); // 休眠10s
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (isSucccess) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again on the UI thread, because the activity may
                                    // have been destroyed during the sleep.
                                    if (mDestroyed) return;
                                    hideProgressDialog();
                                    setResult(RESULT_OK, getIntent());
                                    finish();
                                }
                            });
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mDestroyed) return;
                                    hideProgressDialog();
                                    Toast.makeText(ChannelAddActivity.this, R.string.add_remote_device_failed, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }).start();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mShowOnKeyAddChannelDialog.dismiss();
            }
        });

        mShowOnKeyAddChannelDialog = new CustomDialog(this,
                0, 0, view, R.style.settings_style);
        mShowOnKeyAddChannelDialog.show();
    }

    /**
     * Builds
     * {"method":"eventManager.notify","params":{"code":"AutoAppendDevice","action":"Pulse","index":0}},
     * encodes it as UTF-8 and sends it with a 30 s timeout. Returns false on a JSON or encoding
     * failure or when there is no login handle; otherwise it returns the result of
     * TransmitInfoForWeb.
     */
    public boolean autoAddRemoteDevice() {
        JSONObject request = new JSONObject();
        try {
            request.put("method", "eventManager.notify");
            JSONObject param = new JSONObject();
            param.put("code", "AutoAppendDevice");
            param.put("action", "Pulse");
            param.put("index", 0);
            // In org.json, put with a null value removes the key, so "param" and "data" do not
            // appear in the sent JSON.
            param.put("param", null);
            param.put("data", null);
            request.put("params", param);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        byte[] inBuffer = null;
        try {
            inBuffer = request.toString().getBytes("utf-8");
            LogUtil.d(ChannelAddActivity.class, "request notify: " + request.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }

        // A 10240-byte buffer for the device's reply. Its contents are not read afterwards.
        byte[] outBuffer = new byte[10240];
        boolean ret = false;
        // Without a login handle nothing is sent, and ret stays false.
        if (LoginManager.getInstance().getDmssLoginHandle() != null) {
            ret = INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle,
                    inBuffer, outBuffer, 30000);
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before the pending callbacks are removed. A runnable the worker posts later still
        // runs, sees the flag and returns without touching the UI.
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);

        // The stop request runs on its own thread with a 5 s timeout, so closing the screen does
        // not block the UI.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reset to false so that a missing login handle is logged as a failure.
                stopped = false;
                NET_IN_STOP_DEVICE_DISCOVERY stopIn = new NET_IN_STOP_DEVICE_DISCOVERY();
                stopIn.emSubClassID = 0;
                NET_OUT_STOP_DEVICE_DISCOVERY stopOut = new NET_OUT_STOP_DEVICE_DISCOVERY();
                if (LoginManager.getInstance().getDmssLoginHandle() != null) {
                    stopped = INetSDK.StopDeviceDiscovery(LoginManager.getInstance().getDmssLoginHandle().handle, stopIn, stopOut, 5000);
                }
                if (stopped) {
                    LogUtil.d(ChannelAddActivity.class, "SearchPrivateDevice StopDeviceDiscovery Succeed!");
                } else {
                    LogUtil.d(ChannelAddActivity.class, "SearchPrivateDevice StopDeviceDiscovery Failed!" + INetSDK.GetLastError());
                }
            }
        }).start();
    }
}
