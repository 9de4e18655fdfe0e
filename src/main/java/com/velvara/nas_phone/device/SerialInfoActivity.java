/*
 * Shows a device serial number as a QR code image. onCreate reads the SERIAL_CODE extra, then
 * initView starts a QREcodeTask that encodes it in black on white at size 500 while a progress
 * dialog is shown, and puts the returned bitmap into the ImageView.
 */
package com.velvara.nas_phone.device;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.device.scaner.QREcodeTask;

/**
 * 展示设备的sn和二维码
 */

public class SerialInfoActivity extends BaseActivity {
    private int mQRColor;//二维码颜色
    private int mBackgroundColor;//背景颜色
    private ImageView mQRImage;

    public static final String SERIAL_CODE = "serial_code";

    private String mSerialCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serial_info);
        Intent intent = getIntent();
        // Without an intent mSerialCode stays null and is still handed to the encoder task.
        if(intent != null) {
            mSerialCode = intent.getStringExtra(SERIAL_CODE);
        }
        initView();
    }

    private void initView() {
        mQRImage = (ImageView) findViewById(R.id.activity_serial_info_iv);
        mQRColor = Color.parseColor("#000000");
        mBackgroundColor = Color.parseColor("#FFFFFF");
        // The anonymous subclass hooks the task's pre and post callbacks so the progress dialog
        // brackets the encoding; the bitmap is shown exactly as returned.
        QREcodeTask qrEcodeTask = new QREcodeTask(mSerialCode, 500, mQRColor, mBackgroundColor){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog(false);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                hideProgressDialog();
                mQRImage.setImageBitmap(bitmap);
            }
        };
        qrEcodeTask.start();
    }
}
