/*
 * First step of the add-device guide: reads the serial number and an init flag from the intent,
 * then lets the user choose whether the device is already initialized. The uninitialized path
 * opens the second guide step with the serial number; the initialized path opens AddDeviceActivity
 * directly. Both use startActivity, so this screen stays in the back stack and receives no result
 * from either.
 */
package com.velvara.nas_phone.device.add_device;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.util.UIUtility;

public class AddDeviceGuideActiviy extends BaseActivity implements View.OnClickListener{


    private String mSerialNum;
    private boolean isInit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_guide);

        initData();
        initView();
    }

    private void initData() {
        if(getIntent()!=null){
            mSerialNum = getIntent().getStringExtra(AddDeviceActivity.SERIALNUM);
            // Defaults to true when the caller sends no flag, which lets AddDeviceActivity's
            // validation pass.
            isInit = getIntent().getBooleanExtra(AddDeviceActivity.IS_INIT,true);
        }
    }

    private void initView() {
        findViewById(R.id.header_back_img).setOnClickListener(this);
        findViewById(R.id.header_right_img).setVisibility(View.INVISIBLE);
        findViewById(R.id.add_device_guide_img2).setOnClickListener(this);
        findViewById(R.id.add_device_guide_img1).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (UIUtility.isFastDoubleClick()) {
            return;
        }

        switch (v.getId()){
            case R.id.header_back_img:
                finish();
                break;
            case R.id.add_device_guide_img1://未初始化
            Intent unInitIntent = new Intent(this,AddDeviceGuide2Activiy.class);
                unInitIntent.putExtra(AddDeviceActivity.SERIALNUM,mSerialNum);
                startActivity(unInitIntent);
                break;
            case R.id.add_device_guide_img2://已初始化
            Intent resultIntent = new Intent(this,AddDeviceActivity.class);
                resultIntent.putExtra(AddDeviceActivity.SERIALNUM,mSerialNum);
                // The serial number is also sent as the ip extra, so AddDeviceActivity logs in and
                // checks duplicates by serial.
                resultIntent.putExtra(AddDeviceActivity.IP_LAST,mSerialNum);
                resultIntent.putExtra(AddDeviceActivity.IS_INIT,isInit);
                startActivity(resultIntent);
                break;
            default:
                break;
        }
    }
}
