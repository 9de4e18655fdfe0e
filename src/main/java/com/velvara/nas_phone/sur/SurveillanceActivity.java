package com.velvara.nas_phone.sur;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.sur.preview.LivePreviewFragment;
import com.velvara.nas_phone.sur.push.PushFragment;

/**
 * Surveillance: live preview (LivePreviewFragment) and alarm messages (PushFragment) under a
 * bottom tab layout. It opens on the live preview, or on the alarm messages when an alarm
 * notification started it ("fromNotification"). A tab that is left gets setUserVisibleHint(false)
 * and is detached, so the preview stops its windows and shows its saved ones when it comes back.
 * The preview follows the sensor's orientation (the manifest keeps the activity through
 * orientation, screen size and keyboard changes; the preview hides the tabs in landscape); the
 * alarm messages stay portrait.
 */
public class SurveillanceActivity extends BaseActivity implements View.OnClickListener {

    private static final int TAB_PREVIEW = 0;
    private static final int TAB_PUSH = 1;
    private static final String[] TAGS = {"preview", "push"};

    private View mTabLayout;
    private View[] mTabs;
    private int mCurrentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surveillance);
        mTabLayout = findViewById(R.id.sur_tab_layout);
        mTabs = new View[] {findViewById(R.id.sur_tab_preview), findViewById(R.id.sur_tab_push)};
        for (View tab : mTabs) {
            tab.setOnClickListener(this);
        }
        selectTab(getIntent().getBooleanExtra("fromNotification", false) ? TAB_PUSH : TAB_PREVIEW);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sur_tab_preview:
                selectTab(TAB_PREVIEW);
                break;
            case R.id.sur_tab_push:
                selectTab(TAB_PUSH);
                break;
            default:
                break;
        }
    }

    /** The preview hides the tabs in landscape and shows them again in portrait. */
    public void hideBottomTabLayout(boolean hide) {
        mTabLayout.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    private void selectTab(int tab) {
        if (tab == mCurrentTab) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < TAGS.length; i++) {
            Fragment other = manager.findFragmentByTag(TAGS[i]);
            if (i != tab && other != null && !other.isDetached()) {
                other.setUserVisibleHint(false);
                transaction.detach(other);
            }
        }
        Fragment fragment = manager.findFragmentByTag(TAGS[tab]);
        if (fragment == null) {
            fragment = tab == TAB_PREVIEW ? new LivePreviewFragment() : new PushFragment();
            transaction.add(R.id.sur_content, fragment, TAGS[tab]);
        } else {
            fragment.setUserVisibleHint(true);
            transaction.attach(fragment);
        }
        transaction.commitNow();
        mCurrentTab = tab;
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(i == tab);
        }
        setRequestedOrientation(tab == TAB_PREVIEW ? ActivityInfo.SCREEN_ORIENTATION_SENSOR
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
