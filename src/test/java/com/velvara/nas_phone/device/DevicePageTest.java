package com.velvara.nas_phone.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.velvara.nas_phone.NasFixture;
import com.velvara.nas_phone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The device page's screens against the device stand-in: D2 device info and firmware upgrade
 * (D3 its serial as QR code), D4 the NAS address.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private NasFixture fixture;

    @Before
    public void setUp() throws Exception {
        System.setProperty("nas.device.firmware", "2.800.0000.0.R");
        fixture = new NasFixture(tmp.getRoot());
        fixture.login();
    }

    @After
    public void tearDown() {
        System.clearProperty("nas.device.firmware");
        fixture.stop();
    }

    /** Runs the main looper (its clock too, for the screens' timed polls) until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static TextView text(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    private static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    @Test
    public void deviceInfoOffersTheNewFirmwareAndShowsTheUpgradeProgress() throws Exception {
        final DeviceInfoActivity info = start(DeviceInfoActivity.class);
        await(new Callable<Boolean>() {
            public Boolean call() { return text(info, R.id.activity_device_upgrade_name).getText().toString().equals("Upgrade"); }
        });
        assertEquals("NAS-S1", text(info, R.id.activity_device_product_model_name).getText().toString());
        assertEquals(NasFixture.SERIAL, text(info, R.id.activity_device_serial_number_name).getText().toString());
        assertEquals("2.600.0000.1", text(info, R.id.activity_device_system_version_name).getText().toString());
        assertEquals("2.800.0000.0", text(info, R.id.activity_device_build_new_version).getText().toString());
        assertEquals("2020-01-15", text(info, R.id.activity_device_build_date_new_name).getText().toString());
        info.findViewById(R.id.activity_device_serial_iv).performClick();
        assertEquals(NasFixture.SERIAL, shadowOf(info).getNextStartedActivity().getStringExtra(SerialInfoActivity.SERIAL_CODE));

        text(info, R.id.activity_device_upgrade_name).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() { return text(info, R.id.activity_disk_manager_progress).getText().toString().matches("Upgrading [1-9][0-9]*%"); }
        });
        assertFalse(text(info, R.id.activity_device_upgrade_name).isEnabled());
    }

    @Test
    public void ipInfoShowsTheAddressOfTheActiveLink() throws Exception {
        final DeviceIPInfoActivity ip = start(DeviceIPInfoActivity.class);
        await(new Callable<Boolean>() {
            public Boolean call() { return text(ip, R.id.activity_device_ip_info).getText().toString().equals("127.0.0.1"); }
        });
    }
}
