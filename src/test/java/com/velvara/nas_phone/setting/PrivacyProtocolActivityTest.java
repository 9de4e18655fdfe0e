package com.velvara.nas_phone.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.velvara.nas_phone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** S3: the privacy protocol and the licence agreement, each from the app's own help pages. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyProtocolActivityTest {

    private static void showsPage(boolean licence, int title, String asset) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyProtocolActivity.class);
        if (licence) {
            intent.putExtra("issoftwartLicenseAgree", true);
        }
        PrivacyProtocolActivity activity = Robolectric.buildActivity(PrivacyProtocolActivity.class, intent).setup().get();
        assertEquals(activity.getString(title), ((TextView) activity.findViewById(R.id.activity_tv_title)).getText().toString());
        WebView web = (WebView) activity.findViewById(R.id.myWebView);
        assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());
        // the page is there to load
        activity.getAssets().open(asset).close();
    }

    @Test
    public void showsTheLicenceOrThePrivacyProtocol() throws Exception {
        showsPage(true, R.string.software_license_agreement, "help/software_license_agreement.html");
        showsPage(false, R.string.privacy_protocol, "help/privacy_protocol.html");
    }
}
