package com.velvara.nas_phone.device;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.bean.NewConfigTable;
import com.velvara.nas_phone.manager.GetDataManager;

/**
 * 本机ip信息
 */

public class DeviceIPInfoActivity extends BaseActivity {

    private TextView mIpInfo;
    /**
     * Written by the worker thread and read by the UI runnable. It stays at this default when
     * ActiveNetLink has an unlisted value or no list entry matches.
     */
    private String ip = "0.0.0.0";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_ip_info);

        // initView must come first, because the worker's UI runnables write to mIpInfo.
        initView();
        initData();
    }

    private void initData() {
        // Both the success and failure runnables hide this dialog, so it is always dismissed once
        // the fetch returns.
        showProgressDialog(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                NewConfigTable ipConfig = GetDataManager.getInstance().getIPConfig();
                if (ipConfig!=null) {
                    if (ipConfig.ActiveNetLink.equals("eth0")) {
                        if (ipConfig.NetWork!=null && ipConfig.NetWork.size()>0) {
                            // The loop does not break, so if several entries have the same
                            // IfrName, the last one in the list wins.
                            for (int i = 0; i < ipConfig.NetWork.size(); i++) {
                                if (ipConfig.NetWork.get(i) != null && ipConfig.NetWork.get(i).IfrName != null && ipConfig.NetWork.get(i).IfrName.equals("eth0")) {
                                    ip = ipConfig.NetWork.get(i).IPAddress;
                                }
                            }
                        }
                    } else if (ipConfig.ActiveNetLink.equals("wlan0")) {
                        if (ipConfig.NetWork!=null && ipConfig.NetWork.size()>0) {
                            for (int i = 0; i < ipConfig.NetWork.size(); i++) {
                                if (ipConfig.NetWork.get(i) != null && ipConfig.NetWork.get(i).IfrName != null && ipConfig.NetWork.get(i).IfrName.equals("wlan0")) {
                                    ip = ipConfig.NetWork.get(i).IPAddress;
                                }
                            }
                        }
                    } else if (ipConfig.ActiveNetLink.equals("none")) {
                        if (ipConfig.NetWork != null && ipConfig.NetWork.size() > 0) {
                            for (int i = 0; i < ipConfig.NetWork.size(); i++) {
                                if (ipConfig.NetWork.get(i) != null && ipConfig.NetWork.get(i).IfrName != null && ipConfig.NetWork.get(i).IfrName.equals("eth0") && !ipConfig.NetWork.get(i).IPAddress.equals("0.0.0.0")) {
                                    ip = ipConfig.NetWork.get(i).IPAddress;
                                } else if (ipConfig.NetWork.get(i) != null && ipConfig.NetWork.get(i).IfrName != null && ipConfig.NetWork.get(i).IfrName.equals("wlan0") && !ipConfig.NetWork.get(i).IPAddress.equals("0.0.0.0")) {
                                    ip = ipConfig.NetWork.get(i).IPAddress;
                                }
                            }
                        }
                    }
                    // Views may only be touched on the UI thread, so the result is posted there
                    // together with dismissing the dialog.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            mIpInfo.setText(ip);
                            mIpInfo.setTextColor(getResources().getColor(R.color.common_title));
                        }
                    });

                } else {
                    // A null configuration is treated as a failed fetch and shown in the error
                    // colour.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            mIpInfo.setText(getResources().getString(R.string.common_msg_get_failed));
                            mIpInfo.setTextColor(getResources().getColor(R.color.error_tips));
                        }
                    });
                }
            }
        }).start();
    }

    private void initView() {
        mIpInfo = (TextView) findViewById(R.id.activity_device_ip_info);

        TextView mTitleName = (TextView) findViewById(R.id.header_back_title_name);
        mTitleName.setText(getResources().getString(R.string.device_ip));

        // The right header icon is unused here; the back arrow simply closes the screen.
        findViewById(R.id.header_right_img).setVisibility(View.GONE);
        findViewById(R.id.header_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
