/*
 * Shows the launcher icon as a single full-screen image when the activity is created, with no
 * layout file or other views.
 */
package com.mm.android.dahua.utility;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.velvara.nas_phone.R;

public class MMUtilityActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.mipmap.ic_launcher);
        setContentView(imageView);
    }

}
