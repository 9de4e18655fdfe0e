package com.velvara.nas_phone.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.velvara.nas_phone.NasFixture;
import com.velvara.nas_phone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * D3: the device serial shown as a QR code. DeviceInfoActivity may pass no serial at all.
 */
@RunWith(RobolectricTestRunner.class)
public class SerialInfoActivityTest {

    private ImageView show(String serial) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SerialInfoActivity.class);
        if (serial != null) {
            intent.putExtra(SerialInfoActivity.SERIAL_CODE, serial);
        }
        SerialInfoActivity activity = Robolectric.buildActivity(SerialInfoActivity.class, intent).setup().get();
        // the progress dialog shows while the code is encoded off the main thread
        NasFixture.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return (ImageView) activity.findViewById(R.id.activity_serial_info_iv);
    }

    @Test
    public void showsTheSerialAsQrCode() throws Exception {
        ImageView image = show("5F0ABCD1234567");
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(500, bitmap.getWidth());
        // black modules on white: the top-left finder pattern starts one module in from the margin
        assertEquals(Color.WHITE, bitmap.getPixel(0, 0));
        assertEquals(Color.BLACK, bitmap.getPixel(30, 30));
    }

    @Test
    public void noSerialShowsNoCode() throws Exception {
        assertNull(((BitmapDrawable) show(null).getDrawable()).getBitmap());
    }
}
