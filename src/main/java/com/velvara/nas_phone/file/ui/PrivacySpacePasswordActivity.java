/*
 * Runs a screen that either sets a new privacy-space password or checks an entered one, depending
 * on the "open_type" intent extra. onCreate reads that extra and then builds the views, which
 * branch on it. The submit button validates the field on the UI thread and stores the trimmed text
 * in mPassword. A background thread then reads mPassword, calls GetDataManager and posts the
 * outcome to mHander. On success the handler returns RESULT_OK and finishes; on failure it shows a
 * toast and leaves the screen open for another try, while back and cancel return RESULT_CANCELED.
 */
package com.velvara.nas_phone.file.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.bean.CommonResponse;
import com.velvara.nas_phone.manager.GetDataManager;
import com.velvara.nas_phone.util.EditTextUtil;

public class PrivacySpacePasswordActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitle;
    private ImageView passwordEye;
    /**
     * Starts false, so the first tap on the eye icon reveals the text; each tap flips it after the
     * input type has been switched.
     */
    private boolean pssswordIsVisible;
    private TextView mCancel;
    private EditText mPasswordEditText;

    private TextView mTips;
    private ImageView mBack;

    private String mPassword;

    public static final String OPEN_TYPE = "open_type";
    public static final String OPEN_TYPE_SET_PASSWORD = "open_type_set_password";
    public static final String OPEN_TYPE_INPUT_PASSWORD = "open_type_input_password";

    /**
     * Null when the intent carries no extra; any value other than OPEN_TYPE_SET_PASSWORD, null
     * included, puts the screen in input mode.
     */
    private String mOpenType;
    /**
     * Used as Message.what codes between the worker threads and mHander; the two success codes
     * lead to the same result and finish.
     */
    public static final int SET_PASSWORD_SUCESS = 1001;
    public static final int SET_PASSWORD_FAIL = 1002;
    public static final int AUTHENTICATE_PASSWORD_SUCESS = 1003;
    public static final int AUTHENTICATE_PASSWORD_FAIL = 1004;

    /**
     * A Handler built without a Looper binds to the thread that creates it, which for an activity
     * field is the main thread, so toasts and finish run there rather than on the worker threads.
     */
    private Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SET_PASSWORD_SUCESS:
                    setResult(RESULT_OK);
                    finish();
                    break;

                // The error code a worker may put in msg.obj is not read here; the toast is the
                // same whatever the server returned.
                case SET_PASSWORD_FAIL:
                    Toast.makeText(PrivacySpacePasswordActivity.this, getResources().getString(R.string.set_password_error), Toast.LENGTH_LONG).show();
                    break;

                case AUTHENTICATE_PASSWORD_SUCESS:
                    setResult(RESULT_OK);
                    finish();
                    break;

                case AUTHENTICATE_PASSWORD_FAIL:
                    Toast.makeText(PrivacySpacePasswordActivity.this, getResources().getString(R.string.input_password_error), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_space_password);
        // Must run before initView, because initView picks titles, hints and visibility from
        // mOpenType.
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mOpenType = intent.getStringExtra(OPEN_TYPE);
        }
    }

    private void initView() {
        mBack = findViewById(R.id.header_back_img);
        mBack.setOnClickListener(this);
        mTitle = findViewById(R.id.header_back_title_name);
        mCancel = findViewById(R.id.activity_cancel);
        mCancel.setOnClickListener(this);
        mTips = findViewById(R.id.tips);
        mPasswordEditText = findViewById(R.id.activity_privacy_password_edittext);
        findViewById(R.id.activity_privacy_password_btn).setOnClickListener(this);
        passwordEye = findViewById(R.id.input_password_eye);
        passwordEye.setOnClickListener(this);
        // Set mode hides the back arrow and tips, shows cancel and filters typing; input mode does
        // the opposite and adds no filter.
        if (OPEN_TYPE_SET_PASSWORD.equals(mOpenType)) {
            mTitle.setText(getResources().getString(R.string.set_encrypted_space_password));
            mPasswordEditText.setHint(getResources().getString(R.string.encrypted_space_input_tip1));
            mBack.setVisibility(View.INVISIBLE);
            mTips.setVisibility(View.INVISIBLE);
            mCancel.setVisibility(View.VISIBLE);
            mPasswordEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Filters the whole current text, not just the inserted part. Replacing the
                    // text fires this watcher again, but that second pass finds the text unchanged
                    // and stops, so there is no loop. The cursor goes back to start, where the
                    // edit began.
                    String oldStr = mPasswordEditText.getText().toString();
                    String newStr = EditTextUtil.StringFilterPasswordSetPrivacyPassword(oldStr);
                    if (!oldStr.equals(newStr)) {
                        mPasswordEditText.setText(newStr);
                        mPasswordEditText.setSelection(start);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

        } else {
            mTitle.setText(getResources().getString(R.string.input_encrypted_space_password));
            mPasswordEditText.setHint(getResources().getString(R.string.input_password));
            mCancel.setVisibility(View.INVISIBLE);
            mBack.setVisibility(View.VISIBLE);
            mTips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Back arrow and cancel share one branch; in each mode only one of them is visible.
        switch (v.getId()) {
            case R.id.header_back_img:
            case R.id.activity_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.input_password_eye:
                // Visible now, so switch back to masked input. Changing the input type can move
                // the cursor, so it is put back at the end.
                if (pssswordIsVisible) {
                    passwordEye.setImageDrawable(getResources().getDrawable(R.drawable.common_body_list_clear_d));
                    mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().length());
                } else {
                    passwordEye.setImageDrawable(getResources().getDrawable(R.drawable.common_body_list_clear_n));
                    mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().length());
                }
                pssswordIsVisible = !pssswordIsVisible;
                break;
            case R.id.activity_privacy_password_btn:
                // checkPassword both validates and fills mPassword, so it must run before either
                // worker thread starts.
                if (checkPassword()) {
                    if (OPEN_TYPE_SET_PASSWORD.equals(mOpenType)) {
                        setPrivacyPassword();
                    } else {
                        //检查与设置的密码是否一致
                        checkPrivacyPassword();
                    }
                }
                break;
        }
    }

    /**
     * Hides the keyboard and trims the text first, so "  abc123  " counts as the 6-character
     * "abc123". Empty text fails in both modes. Only set mode enforces a length of 6 to 12
     * inclusive: "abc12" (5) and a 13-character value are rejected, while input mode accepts any
     * non-empty length and leaves the check to the server.
     */
    private boolean checkPassword() {
        hideSoftKeyboard();
        mPassword = mPasswordEditText.getText().toString().trim();
        if (mPassword == null || mPassword.isEmpty()) {
            Toast.makeText(PrivacySpacePasswordActivity.this, getResources().getString(R.string.add_password_null), Toast.LENGTH_LONG).show();
            return false;
        }
        if (OPEN_TYPE_SET_PASSWORD.equals(mOpenType)) {
            if (mPassword.length() < 6 || mPassword.length() > 12) {
                Toast.makeText(PrivacySpacePasswordActivity.this, getResources().getString(R.string.encrypted_space_input_tip3), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the request on a new thread so the UI thread never waits on it. A null response and
     * result == false both count as failure; only result == true sends SET_PASSWORD_SUCESS.
     */
    private void setPrivacyPassword() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CommonResponse res = GetDataManager.getInstance().privacySpaceSetUserAuthInfo(mPassword);
                if (res != null) {//隐私空间账户信息设置请求
                    if (res.result) {//设置隐私空间密码成功
                        mHander.sendEmptyMessage(SET_PASSWORD_SUCESS);
                    } else {//设置隐私空间密码失败
                        Message msg = Message.obtain();
                        msg.what = SET_PASSWORD_FAIL;
                        if (res.error != null) {
                            // The error code is attached only when the response includes an error
                            // object.
                            msg.obj = res.error.code;
                        }
                        mHander.sendMessage(msg);
                    }
                } else {//设置隐私空间密码失败
                    mHander.sendEmptyMessage(SET_PASSWORD_FAIL);
                }
            }
        }).start();
    }

    /**
     * Mirrors setPrivacyPassword but asks the server to authenticate mPassword. The outcome is
     * again reported through mHander, with AUTHENTICATE_PASSWORD_SUCESS or
     * AUTHENTICATE_PASSWORD_FAIL.
     */
    private void checkPrivacyPassword() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CommonResponse res = GetDataManager.getInstance().privacySpaceAuthenticate(mPassword);
                if (res != null) {//收到隐私空间密码校验响应
                    if (res.result) {//校验隐私空间密码成功
                        mHander.sendEmptyMessage(AUTHENTICATE_PASSWORD_SUCESS);
                    } else {//校验隐私空间密码失败
                        Message msg = Message.obtain();
                        msg.what = AUTHENTICATE_PASSWORD_FAIL;
                        if (res.error != null) {
                            msg.obj = res.error.code;
                        }
                        mHander.sendMessage(msg);
                    }
                } else {//校验隐私空间密码失败
                    // A null response, such as when no reply was received, is reported as a failed
                    // check, so the user sees the wrong-password toast.
                    mHander.sendEmptyMessage(AUTHENTICATE_PASSWORD_FAIL);
                }
            }
        }).start();
    }
}
