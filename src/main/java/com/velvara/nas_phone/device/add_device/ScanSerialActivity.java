/*
 * Scans a device serial from a barcode with the camera, with buttons to toggle the flash and to
 * switch to auto search or manual entry. Camera permission is checked in onResume while
 * isRequireCheck is true; if it is missing a tip dialog appears, its next-step button requests the
 * permission, and onRequestPermissionsResult clears isRequireCheck and, on grant, starts the
 * camera. ZxingView is driven from onResume, onPause and onDestroy and reports decodes to
 * handleDecode. A decode that yields a valid serial opens AddDeviceGuideActiviy; any other result
 * restarts decoding so scanning continues.
 */
package com.velvara.nas_phone.device.add_device;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.util.ActionUtils;
import com.velvara.nas_phone.util.EditTextUtil;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.widget.CustomDialog;
import com.google.zxing.Result;
import com.google.zxing.client.android.IHandleDecodeListener;
import com.google.zxing.client.android.ZxingView;

public class ScanSerialActivity extends BaseActivity implements IHandleDecodeListener, View.OnClickListener {

    /**
     * Matched in onRequestPermissionsResult; results with any other code go to the superclass.
     */
    private static final int REQUEST_CODE_ASK_CAMERA_PERMISSON = 1001;
    /**
     * Set true when the camera permission is found or granted, and reset to false by resumes that
     * skip the check.
     */
    private boolean isGrant_STORAGE_PERMISSIONS = false;
    private boolean isRequireCheck;//是否需要在OnResume中检查权限

    private ImageView mLight;
    private CustomDialog mRequestPermissionTipDialog;

    private ZxingView zxingView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanserial);

        LogUtil.d(ScanSerialActivity.class, "onCreate is enter");

        // Makes the first onResume check the camera permission.
        isRequireCheck = true;
        initView();

    }

    private void initView() {
        findViewById(R.id.activity_add_serial_back).setOnClickListener(this);
        mLight = (ImageView) findViewById(R.id.activity_add_serial_light);
        mLight.setOnClickListener(this);

        findViewById(R.id.scan_auto_search).setOnClickListener(this);
        findViewById(R.id.scan_input_serial).setOnClickListener(this);

        mLight.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.common_title_light_h));

        zxingView = (ZxingView) findViewById(R.id.surfaceview);
        zxingView.init(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(ScanSerialActivity.class, "onResume is enter");
        // The scanner view resumes before the permission check, so it resumes even while
        // permission is still missing.
        zxingView.onResume();

        if (isRequireCheck) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                showRequestPermissionTipDialog();
            } else {
                isGrant_STORAGE_PERMISSIONS = true;
            }
        } else {
            // After a permission result has been handled, later resumes skip the check and never
            // prompt again.
            isGrant_STORAGE_PERMISSIONS = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LogUtil.d(ScanSerialActivity.class, "onRequestPermissionsResult is enter requestCode:" + requestCode);
        switch (requestCode) {
            case REQUEST_CODE_ASK_CAMERA_PERMISSON: {
                // grantResults can be empty when the request is interrupted, so its length is
                // checked before the first result is read.
                if (null != grantResults && grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isGrant_STORAGE_PERMISSIONS = true;
                    isRequireCheck = false;
                    // The camera is started here directly, since no later onResume rechecks the
                    // permission.
                    zxingView.initCamera();
                } else {
                    LogUtil.d(ScanSerialActivity.class, "onRequestPermissionsResult refuse");
                    isRequireCheck = false;
                }

            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    private void showRequestPermissionTipDialog() {
        String showMessage = getString(R.string.permission_camera_tips);
        // The tip text takes the app name as its format argument.
        String message = String.format(showMessage, getResources().getString(R.string.app_name));
        View contentView = View.inflate(this, R.layout.dialog_permission, null);
        TextView tipTV = (TextView) contentView.findViewById(R.id.dialog_permission_message);
        // Only the next-step button is shown, so the dialog offers no cancel choice.
        contentView.findViewById(R.id.dialog_permission_cancel_confirm_container).setVisibility(View.GONE);
        contentView.findViewById(R.id.dialog_permission_next_step_container).setVisibility(View.VISIBLE);
        tipTV.setText(message);
        contentView.findViewById(R.id.dialog_permission_next_step).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The system request is made only after the user taps next step, with the
                        // tip dialog dismissed first.
                        mRequestPermissionTipDialog.dismiss();
                        ActivityCompat.requestPermissions(ScanSerialActivity.this, ActionUtils.CAMERA_PERMISSION,
                                REQUEST_CODE_ASK_CAMERA_PERMISSON);
                    }
                });

        mRequestPermissionTipDialog = new CustomDialog(this, Gravity.NO_GRAVITY, 0, contentView, R.style.settings_style);
        mRequestPermissionTipDialog.show();
    }

    @Override
    public void handleDecode(Result result, Bitmap barcode, float scaleFactor) {
        LogUtil.d(ScanSerialActivity.class, "handleDecode is enter");
        String resultString = result.getText();
        // An empty decode shows a toast and restarts decoding.
        if (resultString.equals("")) {
            Toast.makeText(this, "Scan failed!", Toast.LENGTH_SHORT).show();
            restartDecode();
        } else {
            // parseData returns its input unchanged, so only the "SN:" extraction below can alter
            // the text; for "X SN:AB12,Y" it yields "AB12".
            resultString = parseData(resultString);
            LogUtil.d(ScanSerialActivity.class, "resultString:" + resultString);
            if (resultString.contains("SN:")) {
                int start = resultString.indexOf("SN:") + 3;
                int end = resultString.indexOf(",", start);
                // Without a trailing comma the serial runs to the end
                resultString = resultString.substring(start, end == -1 ? resultString.length() : end);
            }

            // A valid serial goes into both "serial" and "ip_last"; decoding is restarted only
            // when the serial fails checkSerial.
            if (checkSerial(resultString)) {
                Intent resultIntent = new Intent(this, AddDeviceGuideActiviy.class);
                resultIntent.putExtra("serial", resultString);
                resultIntent.putExtra("ip_last", resultString);
                startActivity(resultIntent);
            } else {
                restartDecode();
            }

        }
    }

    /**
     * A 33-character result fails even when the filter keeps every character, and an empty serial
     * left by the "SN:" extraction fails too.
     */
    private boolean checkSerial(String resultString) {

        // Accepts 1 to 32 characters, and only if StringFilterSeria strips none of them.
        if (null != resultString && resultString.length() > 0 && resultString.length() <= 32 && resultString.length() == EditTextUtil.StringFilterSeria(resultString).length()) {
            return true;
        } else {
            return false;
        }

    }


    public void restartDecode() {
        // Does nothing until ZxingView has a capture handler.
        if (zxingView != null && zxingView.getCaptureHandler() != null) {
            zxingView.getCaptureHandler().restartPreviewAndDecode();
        }
    }

    private String parseData(String data) {
        return data;
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d(ScanSerialActivity.class, "onPause is enter");
        zxingView.onPause();
    }

    /**
     * The value flashHandler returns picks the icon: true shows light_n and false light_h, the
     * same icon initView sets at start. Any exception is logged and the icon stays as it was.
     */
    public void onFlash() {
        try {
            boolean light = zxingView.getCameraManager().flashHandler();
            if (light) {
                mLight.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.common_title_light_n));
            } else {
                mLight.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.common_title_light_h));
            }
        } catch (Exception e) {
            LogUtil.d(ScanSerialActivity.class, "onFlash Exception:" + e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // Unlike the other add-device screens, clicks here are not throttled by
        // UIUtility.isFastDoubleClick.
        switch (v.getId()) {
            case R.id.activity_add_serial_back:
                finish();
                break;
            case R.id.activity_add_serial_light:
                onFlash();
                break;
            case R.id.scan_auto_search: {
                Intent intent = new Intent(this, AutoSearchActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.scan_input_serial: {
                Intent intent = new Intent(this, EnterSerialActivity.class);
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        LogUtil.d(ScanSerialActivity.class, "onDestroy is enter");
        zxingView.onDestroy();
        super.onDestroy();
    }
}
