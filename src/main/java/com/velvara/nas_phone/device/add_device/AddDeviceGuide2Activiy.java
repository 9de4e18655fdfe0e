/*
 * Second step of the add-device guide: offers a wireless and a wired setup path, and each one
 * opens the init screen with the chosen mode and the serial number received from the previous
 * step. Both paths first require a connected Wi-Fi network; otherwise a dialog offers the system
 * wireless settings and nothing is started. When the init screen returns CLOSE_DEVICE_INIT for
 * request 100, this screen passes the same result on and finishes, so a caller waiting for results
 * can close too.
 */
package com.velvara.nas_phone.device.add_device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.View;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.device.add_device.init.AddDeviceInitActiviy;

public class AddDeviceGuide2Activiy extends BaseActivity implements View.OnClickListener{

    private String mSerialNum;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_guide2);

        // initView does not use mSerialNum, so this order does not matter.
        initView();
        initData();
    }


    private void initData() {
        if(getIntent()!=null){
            mSerialNum = getIntent().getStringExtra(AddDeviceActivity.SERIALNUM);
        }
    }

    private void initView() {
        findViewById(R.id.header_right_img).setVisibility(View.INVISIBLE);
        findViewById(R.id.header_back_img).setOnClickListener(this);
        findViewById(R.id.add_device_guide2_img1).setOnClickListener(this);
        findViewById(R.id.add_device_guide2_img2).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        Intent intent;
        switch (v.getId()){
            // Both image buttons differ only in the CurrentMode value put under the
            // add_device_init_mode key.
            case R.id.add_device_guide2_img1:
                if(checkNetworkInfo()){
                    intent = new Intent(this, AddDeviceInitActiviy.class);
                    intent.putExtra("add_device_init_mode", AddDeviceInitActiviy.CurrentMode.WIRELESS);
                    intent.putExtra(AddDeviceActivity.SERIALNUM, mSerialNum);
                    // Request code 100 is the one onActivityResult checks for CLOSE_DEVICE_INIT.
                    startActivityForResult(intent,100);
                }
                break;
            case R.id.add_device_guide2_img2:
                if(checkNetworkInfo()){
                    intent = new Intent(this, AddDeviceInitActiviy.class);
                    intent.putExtra("add_device_init_mode", AddDeviceInitActiviy.CurrentMode.WIRELED);
                    intent.putExtra(AddDeviceActivity.SERIALNUM, mSerialNum);
                    startActivityForResult(intent,100);
                }
                break;
            case R.id.header_back_img:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Looks only at the Wi-Fi network state, so a mobile-data connection still counts as not
     * connected. On failure it shows the dialog and returns false at once; nothing re-runs the
     * check after the user visits settings, so they must tap the option again.
     */
    private boolean checkNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State state = wifi.getState();
        if (state == NetworkInfo.State.CONNECTED) {
            return true;
        } else {
            new AlertDialog.Builder(this).setTitle(R.string.common_msg_title)
                    .setMessage(R.string.add_device_guide6)
                    .setCancelable(false)
                    .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Request code 2 is not handled in onActivityResult, so returning from
                            // settings has no effect here.
                            startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 2);
                        }
                    }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).show();
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == AddDeviceInitActiviy.CLOSE_DEVICE_INIT) {
            setResult(AddDeviceInitActiviy.CLOSE_DEVICE_INIT);
            finish();

        }
    }
}
