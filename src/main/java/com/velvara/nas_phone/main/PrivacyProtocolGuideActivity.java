/*
 * Shows a first-run agreement screen. Two links open the license text or the privacy text, a read
 * toggle enables the next-step button, and that button records acceptance and moves on to the main
 * screen. The toggle state lives only in isRead and in the button's enabled flag, which onClick
 * keeps in step.
 */
package com.velvara.nas_phone.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.setting.PrivacyProtocolActivity;
import com.velvara.nas_phone.util.PreferenceUtils;

public class PrivacyProtocolGuideActivity extends BaseActivity implements View.OnClickListener {
    private Button mNextStep;
    /**
     * Starts false, which matches the disabled button set up in initView; each tap on the read
     * icon flips it.
     */
    private boolean isRead;
    private ImageView mReadBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_protocol_guide);
        initView();
    }

    private void initView() {
        mNextStep = (Button) findViewById(R.id.privacy_protocol_btn_next_step);
        mNextStep.setOnClickListener(this);
        // Disabled and drawn at half opacity until the read icon is tapped, so acceptance cannot
        // be stored without that tap.
        mNextStep.setEnabled(false);
        mNextStep.setAlpha(0.5f);
        mReadBtn = (ImageView) findViewById(R.id.privacy_protocol_iv_read);
        mReadBtn.setOnClickListener(this);
        findViewById(R.id.software_license_agreement).setOnClickListener(this);
        findViewById(R.id.privacy_protocol).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.software_license_agreement:
                Intent softwareLicenseAgreementIntent = new Intent(PrivacyProtocolGuideActivity.this, PrivacyProtocolActivity.class);
                // Both links open PrivacyProtocolActivity; only this extra, set true here and left
                // out for the privacy link, tells the two launches apart.
                softwareLicenseAgreementIntent.putExtra("issoftwartLicenseAgree", true);
                startActivity(softwareLicenseAgreementIntent);
                break;
            case R.id.privacy_protocol:
                Intent privacyProtocolIntent = new Intent(PrivacyProtocolGuideActivity.this, PrivacyProtocolActivity.class);
                startActivity(privacyProtocolIntent);
                break;
            case R.id.privacy_protocol_iv_read:
                isRead = !isRead;
                if (isRead){
                    mReadBtn.setImageDrawable(getResources().getDrawable(R.drawable.common_body_choice_model_h));
                    mNextStep.setEnabled(true);
                    mNextStep.setAlpha(1f);
                }else {
                    mReadBtn.setImageDrawable(getResources().getDrawable(R.drawable.common_body_choice_model_n));
                    mNextStep.setEnabled(false);
                    mNextStep.setAlpha(0.5f);
                }
                break;
            case R.id.privacy_protocol_btn_next_step:
                // The flag is stored before MainActivity starts, and finish then drops this
                // screen, so Back from the main screen does not return here.
                PreferenceUtils.putBoolean("read_privacy_protocol", true);
                Intent intent = new Intent();
                intent.setClass(PrivacyProtocolGuideActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
