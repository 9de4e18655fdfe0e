/*
 * Drives the add-device screens under Robolectric. start builds and sets up each screen, and
 * opened checks which screen was started next and returns its intent so the extras can be checked.
 * The scan test grants the camera permission, raises the preview surface callbacks, reaches the
 * scanner's camera by reflection and feeds it a synthetic NV21 frame from frameWithQrCode, then
 * ticks until the guide starts. The search, typed-serial and guide tests follow the serial,
 * ip_last and is_init extras from screen to screen. The credentials test runs a failed login and
 * then a successful one. It checks that an older device row with the same serial survives the
 * failure and is replaced after the success.
 */
package com.velvara.nas_phone.device.add_device;

import static com.velvara.nas_phone.NasFixture.text;
import static com.velvara.nas_phone.NasFixture.waitTicking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.ZxingView;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.velvara.nas_phone.NasFixture;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.main.MainActivity;
import com.velvara.nas_phone.manager.login.LoginManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Adding a device: D10 by scanning its QR code, D11 by LAN search, D12 by typing the serial, D13
 * the guide's "initialised?" question, D14 the credentials and the login.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    /**
     * Each test runs under this rule, and NasFixture.SERIAL is the value the screens are expected
     * to carry forward.
     */
    @Rule
    public final NasFixture fixture = new NasFixture();

    /**
     * Points the intent at the screen itself, so callers can pass a bare new Intent() holding only
     * extras. setup() takes the activity through create, start and resume before it is returned.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** The screen an activity opened, with its extras. */
    private static Intent opened(Activity from, Class<? extends Activity> screen) {
        // getNextStartedActivity removes the recorded start, so a later call sees the next one. If
        // nothing was started, next is null and the dereference below ends the test with an
        // exception.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** A camera preview frame (NV21, 640x480) showing a QR code of the text. */
    private static byte[] frameWithQrCode(String text) throws Exception {
        int width = 640;
        int height = 480;
        // NV21 holds a full-resolution luma plane of width*height bytes followed by interleaved
        // chroma at quarter resolution, so 640*480*3/2 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // A chroma value of 128 is neutral, which keeps the picture grey-scale. The next fill then
        // turns the whole luma plane white.
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, width * height, (byte) 255);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Copies the code into the luma plane centred in the frame: (640-300)/2 = 170
                // columns and (480-300)/2 = 90 rows in. Dark modules become luma 0 and light ones
                // 255.
                frame[(90 + y) * width + 170 + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void scannedQrCodeOpensTheGuideWithItsSerial() throws Exception {
        // Granted before the scan screen is built, so the permission is in place when the screen
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // the beep sound: a 100 ms clip
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            // MediaInfo(100, 0) gives a 100 ms duration and no preparation delay.
            // ShadowMediaPlayer needs such info for every data source it is given.
            public ShadowMediaPlayer.MediaInfo get(DataSource source) { return new ShadowMediaPlayer.MediaInfo(100, 0); }
        });
        ScanSerialActivity scan = start(ScanSerialActivity.class, new Intent());
        // the preview surface appears
        SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
        // Under Robolectric the surface does not appear by itself. Calling surfaceCreated on every
        // registered callback is what makes the scanner's preview surface exist.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The camera manager keeps its Camera in a private field named camera. Reading it by
        // reflection gives the shadow camera to check and to feed frames to.
        Field cameraField = ((ZxingView) scan.findViewById(R.id.surfaceview)).getCameraManager().getClass().getDeclaredField("camera");
        cameraField.setAccessible(true);
        Camera camera = (Camera) cameraField.get(((ZxingView) scan.findViewById(R.id.surfaceview)).getCameraManager());
        assertTrue(shadowOf(camera).isPreviewing());

        // Delivers one preview frame as the camera would. The code's text puts the serial after
        // SN: and a device type after DT:, and only the serial is expected in the guide's extra.
        shadowOf(camera).invokePreviewCallback(frameWithQrCode("SN:" + NasFixture.SERIAL + ",DT:NAS-S1"));
        final ScanSerialActivity activity = scan;
        // waitTicking repeats the check until a start is recorded. peekNextStartedActivity leaves
        // that start in place so opened can consume it next.
        waitTicking(new Callable<Boolean>() {
            public Boolean call() { return shadowOf(activity).peekNextStartedActivity() != null; }
        });
        Intent guide = opened(scan, AddDeviceGuideActiviy.class);
        assertEquals(NasFixture.SERIAL, guide.getStringExtra("serial"));
    }

    @Test
    public void lanSearchListsTheDeviceAndOpensTheGuide() throws Exception {
        final AutoSearchActivity search = start(AutoSearchActivity.class, new Intent());
        final ListView found = (ListView) search.findViewById(R.id.auto_search_lv);
        // The search result list has no adapter at first, so the wait is on the adapter itself. A
        // count of one then means the NAS was listed once.
        waitTicking(new Callable<Boolean>() {
            public Boolean call() { return found.getAdapter() != null; }
        });
        assertEquals(1, found.getAdapter().getCount());
        // A click at position 0 with a null view reaches the list's item click listener as a tap
        // on the first row would.
        found.performItemClick(null, 0, 0);
        Intent guide = opened(search, AddDeviceGuideActiviy.class);
        assertEquals(NasFixture.SERIAL, guide.getStringExtra("serial"));
        // The device found on the LAN leaves the search marked as initialised.
        assertTrue(guide.getBooleanExtra("is_init", false));
    }

    @Test
    public void typedSerialOpensTheGuide() throws Exception {
        EnterSerialActivity enter = start(EnterSerialActivity.class, new Intent());
        // Pressing with the field still empty opens nothing; it only shows the prompt in tips.
        enter.findViewById(R.id.action_enter_serial).performClick();
        assertEquals("Please enter the serial number", text(enter, R.id.tips).getText().toString());
        // The padding spaces check that the serial is trimmed before it is passed on, as the
        // exact-match asserts below require.
        text(enter, R.id.serial_number).setText(" " + NasFixture.SERIAL + " ");
        enter.findViewById(R.id.action_enter_serial).performClick();
        Intent guide = opened(enter, AddDeviceGuideActiviy.class);
        assertEquals(NasFixture.SERIAL, guide.getStringExtra("serial"));
        assertEquals(NasFixture.SERIAL, guide.getStringExtra("ip_last"));
    }

    @Test
    public void guideSendsAnInitialisedDeviceToTheLoginAndANewOneToItsSetUp() throws Exception {
        // is_init true marks the device as already set up, the case in which the guide's second
        // image opens the login form.
        AddDeviceGuideActiviy guide = start(AddDeviceGuideActiviy.class, new Intent().putExtra("serial", NasFixture.SERIAL).putExtra("is_init", true));
        guide.findViewById(R.id.add_device_guide_img2).performClick();
        Intent form = opened(guide, AddDeviceActivity.class);
        assertEquals(NasFixture.SERIAL, form.getStringExtra("ip_last"));
        assertTrue(form.getBooleanExtra("is_init", false));

        // The other choice leads to the set-up guide for a new device, with the serial passed on.
        NasFixture.tap(guide.findViewById(R.id.add_device_guide_img1));
        assertEquals(NasFixture.SERIAL, opened(guide, AddDeviceGuide2Activiy.class).getStringExtra("serial"));
    }

    @Test
    public void credentialsAreCheckedByTheDeviceAndTheDeviceIsAdded() throws Exception {
        // the same NAS added before: it is kept while the login fails, then replaced
        Device old = new Device();
        // The ip field holds the serial, the same value the form gets in ip_last, so the old row
        // and the new one describe the same NAS.
        old.setIp(NasFixture.SERIAL);
        old.setPort("37777");
        old.setDeviceName("Old");
        DeviceManager.instance().addDevice(old);
        // The devices table's sequence right after the insert is taken as the old row's id.
        final int oldId = DBHelper.instance().getSequence("devices");

        final AddDeviceActivity form = start(AddDeviceActivity.class, new Intent().putExtra("serial", NasFixture.SERIAL)
                .putExtra("ip_last", NasFixture.SERIAL));
        text(form, R.id.add_serial_account).setText("admin");
        text(form, R.id.add_serial_password).setText("wrong");
        form.findViewById(R.id.add_serial_btn_save).performClick();
        // With the wrong password the wait ends once an error text appears. The form must still be
        // open and the old row must still exist.
        waitTicking(new Callable<Boolean>() {
            public Boolean call() { return text(form, R.id.add_serial_error).getText().length() > 0; }
        });
        assertFalse(form.isFinishing());
        assertNotNull(DeviceManager.instance().getDeviceByID(oldId));

        // admin12345 is the password the fixture accepts for admin.
        text(form, R.id.add_serial_password).setText("admin12345");
        NasFixture.tap(form.findViewById(R.id.add_serial_btn_save));
        // Success is marked by the form finishing, after which MainActivity must have been
        // started.
        waitTicking(new Callable<Boolean>() {
            public Boolean call() { return form.isFinishing(); }
        });
        opened(form, MainActivity.class);
        assertNotNull(LoginManager.getInstance().getDmssLoginHandle());
        Device added = DeviceManager.instance().getDeviceBySN(NasFixture.SERIAL);
        assertEquals(LoginManager.getInstance().getCurrentDevice().getId(), added.getId());
        // A new id, the old id gone and a single stored device show that the old row was replaced
        // rather than kept beside the new one.
        assertTrue(added.getId() != oldId && DeviceManager.instance().getDeviceByID(oldId) == null);
        assertEquals(1, DeviceManager.instance().getAllDevice(0).size());
    }
}
