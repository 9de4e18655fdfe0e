/*
 * Screen that only sets its own layout and adds no behaviour beyond what BaseActivity supplies.
 */
package com.velvara.nas_phone.sur.preview;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;

public class ManualChannelActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_channel);
    }
}
