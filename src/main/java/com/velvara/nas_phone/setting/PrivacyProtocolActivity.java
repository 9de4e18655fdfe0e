/*
 * Shows either the software license agreement or the privacy protocol from HTML bundled in the
 * app's assets, chosen by a boolean extra. initData must run before initView because the flag it
 * reads picks both the file that is loaded and the title text. The WebView is set up for zoom and
 * larger text, links open inside it, and it is destroyed along with the activity.
 */
package com.velvara.nas_phone.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.sur.playcontrol.Configure;

/**
 * @Description: 隐私协议页面
 */
public class PrivacyProtocolActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTitle;
    private WebView mWebview;
    private boolean mStartFromSplash;
    /**
     * Extra key read here and set by SettingFragment when it opens the license page; a missing
     * extra shows the privacy protocol.
     */
    public static final String issoftwareLicenseAgree = "issoftwartLicenseAgree";
    private boolean isSoftWareLicense;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_protocol);
        initData();
        initView();

    }

    private void initData() {
        // 获取启动的 Intent
        Intent intent = getIntent();
        if (intent != null) {
            isSoftWareLicense = intent.getBooleanExtra(issoftwareLicenseAgree, false);
        }
    }


    private void initView() {
        findViewById(R.id.activity_back).setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.activity_tv_title);
        mWebview = (WebView) findViewById(R.id.myWebView);
        //WebView加载web资源
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this same view and returning true keeps navigation inside
                // the page instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        //设置初始缩放比例,95乘以屏幕密度
        mWebview.setInitialScale((int) (95.0f * Configure.screenDensity));
        //获得WebSettings对象
        WebSettings webSet = mWebview.getSettings();
        //设置控制缩放
        webSet.setBuiltInZoomControls(true);
        webSet.setJavaScriptEnabled(true);
        webSet.setAllowFileAccess(true);

        //支持Zoom
        webSet.setSupportZoom(true);
        //设置页面字体大小
        webSet.setTextZoom(150);
        String url;
        //加载本地文件
        if (isSoftWareLicense) {
            url = "file:///android_asset/help/software_license_agreement.html";
            mWebview.loadUrl(url);

        } else {
            url = "file:///android_asset/help/privacy_protocol.html";
            mWebview.loadUrl(url);
        }

        // The title follows the same flag as the page, so the two always match.
        if (isSoftWareLicense) {
            mTitle.setText(getResources().getString(R.string.software_license_agreement));
        } else {
            mTitle.setText(getResources().getString(R.string.privacy_protocol));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources after the activity's own teardown; mWebview is set in
        // initView, which onCreate always runs.
        mWebview.destroy();
    }
}
