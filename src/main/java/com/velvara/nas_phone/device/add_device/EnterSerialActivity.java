/*
 * Lets the user type a device serial by hand and passes it to AddDeviceGuideActiviy. A TextWatcher
 * strips characters rejected by EditTextUtil.StringFilterSeria as they are typed and shows the
 * clear button only while there is non-blank text. The confirm button trims the input, and check()
 * either hides the tip and starts the guide with the serial in both "serial" and "ip_last", or
 * shows the empty-serial tip.
 */
package com.velvara.nas_phone.device.add_device;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.util.EditTextUtil;
import com.velvara.nas_phone.util.UIUtility;

public class EnterSerialActivity extends BaseActivity implements View.OnClickListener {

    private EditText mSerialNumber;
    private ImageView mClear;
    private TextView tips;
    private Button mEnterSerial;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_serial);

        initView();
    }

    private void initView() {
        mSerialNumber = (EditText) findViewById(R.id.serial_number);
        findViewById(R.id.activity_auto_search__back).setOnClickListener(this);

        mClear = (ImageView) findViewById(R.id.clear);
        mClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which then hides this button.
                mSerialNumber.setText("");
            }
        });

        tips = (TextView) findViewById(R.id.tips);
        mEnterSerial = (Button) findViewById(R.id.action_enter_serial);
        mEnterSerial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String num = mSerialNumber.getText().toString().trim();
                if (check(num)) {
                    tips.setVisibility(View.INVISIBLE);
                    Intent intent = new Intent(EnterSerialActivity.this, AddDeviceGuideActiviy.class);
                    intent.putExtra("serial", num);
                    intent.putExtra("ip_last", num);
                    startActivity(intent);
                }
            }
        });

        // 设置内容过滤
        mSerialNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // When filtering removed characters, setText fires this watcher again, but the
                // second pass finds the text already filtered, so it goes no deeper.
                String editable = mSerialNumber.getText().toString();
                String str = EditTextUtil.StringFilterSeria(editable);
                if (!editable.equals(str)) {
                    // setText moves the cursor, so it is put back at start, where the edit began.
                    mSerialNumber.setText(str);
                    // 设置新的光标所在位置
                    mSerialNumber.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so a field holding only spaces hides the clear button.
                String serial = mSerialNumber.getText().toString().trim();
                if (null != serial && serial.length() > 0) {
                    mClear.setVisibility(View.VISIBLE);
                } else {
                    mClear.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private boolean check(String num) {
        // num arrives trimmed from the field, so input of only spaces is rejected and the tip
        // reports an empty serial.
        if (num != null && !num.isEmpty() && !num.equals("")) {
            return true;
        } else {
            tips.setVisibility(View.VISIBLE);
            tips.setText(getResources().getString(R.string.serialnum_null));
            return false;
        }


    }

    @Override
    public void onClick(View v) {
        if (UIUtility.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.activity_auto_search__back:
                finish();
                break;
            default:
                break;
        }
    }
}
