/*
 * Drives the device page in MainActivity and the screens it opens, with the app logged in to the
 * in-process NAS device. Each test first stores the NAS the way the add-device screens do and logs
 * in to that stored record. It then clicks rows or dialog buttons and waits on the main looper for
 * the screen to show the device's answer. Results are read from views, started intents,
 * broadcasts, toasts, LoginManager and the device database.
 */
package com.velvara.nas_phone.device;

import static com.velvara.nas_phone.NasFixture.awaitBroadcast;
import static com.velvara.nas_phone.NasFixture.text;
import static com.velvara.nas_phone.NasFixture.waitTicking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.company.NetSDK.DeviceLink;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.velvara.nas_phone.NasFixture;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.device.add_device.AddDeviceActivity;
import com.velvara.nas_phone.device.add_device.ScanSerialActivity;
import com.velvara.nas_phone.device.photo_back.PhotoBackupActivity;
import com.velvara.nas_phone.device.photo_back.PhotoBackupService;
import com.velvara.nas_phone.main.MainActivity;
import com.velvara.nas_phone.manager.download.NAS_SqlTool;
import com.velvara.nas_phone.manager.login.LoginManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The device page (MainActivity's drawer -> Device) and its screens against the device stand-in:
 * D1 the page, D2 device info and firmware upgrade (D3 its serial as QR code), D4 the NAS
 * address, D5 editing the login, D8 factory reset, D9 deleting the device.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePageTest {
    /**
     * This extra device setting gives the device a firmware newer than the one it runs, so
     * DeviceInfoActivity offers an upgrade; NasFixture clears the property after each test.
     */
    @Rule
    public final NasFixture fixture = new NasFixture().with("nas.device.firmware", "2.800.0000.0.R");

    private final Application app = RuntimeEnvironment.getApplication();
    private Device device;

    /**
     * Logging in with the stored record, and not a fresh Device, makes the session's current
     * device carry a database id; the edit and delete tests look the device up by that id.
     */
    @Before
    public void loginToStoredNas() {
        device = NasFixture.store("admin12345");
        NasFixture.login(device);
    }

    /**
     * setup() takes the activity through create, start and resume, so its views are built and its
     * first requests are sent before the test reads anything.
     */
    private static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** MainActivity's drawer choice "Device". */
    private static View devicePage(MainActivity main) {
        // Idling lets the drawer's fragment switch commit before the page is looked up in
        // main_content. Calling this again rebuilds the page, which is how a change to the user's
        // rights becomes visible.
        main.findViewById(R.id.left_menu_device).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
    }

    /**
     * Each call takes one intent off the shadow's queue of started activities, so calls in a row
     * each see the screen that their own row opened.
     */
    private static String opened(MainActivity main, View page, int row) {
        page.findViewById(row).performClick();
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void devicePageShowsTheDeviceAndLeadsToItsScreens() throws Exception {
        // The sizes are set directly on LoginManager. The test expects 1536 to be shown as "1GB"
        // and 4096 as "4GB", i.e. each divided by 1024 with the fraction dropped (1.5 becomes 1).
        LoginManager.getInstance().setUsedLength(1536);
        LoginManager.getInstance().setTotalLength(4096);
        MainActivity main = start(MainActivity.class);
        View page = devicePage(main);
        assertEquals("Home NAS", ((TextView) page.findViewById(R.id.device_info_name)).getText().toString());
        assertEquals("Used 1GB / Total 4GB", ((TextView) page.findViewById(R.id.device_device_size)).getText().toString());
        assertEquals(DeviceInfoActivity.class.getName(), opened(main, page, R.id.device_info_next_rl));
        assertEquals(DiskManagerActivity.class.getName(), opened(main, page, R.id.device_disk_manager_next_rl));
        assertEquals(DeviceIPInfoActivity.class.getName(), opened(main, page, R.id.device_ip_info_next_rl));
        assertEquals(PhotoBackupActivity.class.getName(), opened(main, page, R.id.device_photo_backup_next_rl));

        // a user without the Settings right sees no settings rows
        LoginManager.getInstance().setUserInfo(new ArrayList<String>(Arrays.asList("File", "Photo")));
        // The rights list has no "Settings" entry; the page is reopened so it reads the new list.
        page = devicePage(main);
        assertEquals(View.GONE, page.findViewById(R.id.device_disk_manager_next_rl).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.device_restore_factory_settings_next_rl).getVisibility());
    }

    @Test
    public void deviceInfoOffersTheNewFirmwareAndShowsTheUpgradeProgress() throws Exception {
        final DeviceInfoActivity info = start(DeviceInfoActivity.class);
        // The screen polls on a timer, so the wait moves the looper clock. The label reads
        // "Upgrade" only once the device has answered with its versions.
        waitTicking(new Callable<Boolean>() {
            public Boolean call() { return text(info, R.id.activity_device_upgrade_name).getText().toString().equals("Upgrade"); }
        });
        assertEquals("NAS-S1", text(info, R.id.activity_device_product_model_name).getText().toString());
        assertEquals(NasFixture.SERIAL, text(info, R.id.activity_device_serial_number_name).getText().toString());
        assertEquals("2.600.0000.1", text(info, R.id.activity_device_system_version_name).getText().toString());
        // The new version is shown without the trailing ".R" of the configured setting.
        assertEquals("2.800.0000.0", text(info, R.id.activity_device_build_new_version).getText().toString());
        assertEquals("2020-01-15", text(info, R.id.activity_device_build_date_new_name).getText().toString());
        info.findViewById(R.id.activity_device_serial_iv).performClick();
        // Tapping the QR icon opens SerialInfoActivity and passes the serial in its extra.
        assertEquals(NasFixture.SERIAL, shadowOf(info).getNextStartedActivity().getStringExtra(SerialInfoActivity.SERIAL_CODE));

        text(info, R.id.activity_device_upgrade_name).performClick();
        waitTicking(new Callable<Boolean>() {
            // The pattern needs a non-zero leading digit, so a report of 0% does not count as
            // progress. While the upgrade runs, the upgrade label is disabled.
            public Boolean call() { return text(info, R.id.activity_disk_manager_progress).getText().toString().matches("Upgrading [1-9][0-9]*%"); }
        });
        assertFalse(text(info, R.id.activity_device_upgrade_name).isEnabled());
    }

    @Test
    public void ipInfoShowsTheAddressOfTheActiveLink() throws Exception {
        final DeviceIPInfoActivity ip = start(DeviceIPInfoActivity.class);
        waitTicking(new Callable<Boolean>() {
            public Boolean call() { return text(ip, R.id.activity_device_ip_info).getText().toString().equals("127.0.0.1"); }
        });
    }

    @Test
    public void editedLoginIsStoredAndLogsIn() throws Exception {
        MainActivity main = start(MainActivity.class);
        devicePage(main).findViewById(R.id.device_login_info_next_rl).performClick();
        // The login row opens AddDeviceActivity with an intent that carries the stored device; the
        // form is built from that intent, so it opens prefilled with the serial.
        Intent edit = shadowOf(main).getNextStartedActivity();
        final AddDeviceActivity form = Robolectric.buildActivity(AddDeviceActivity.class, edit).setup().get();
        assertEquals(NasFixture.SERIAL, text(form, R.id.add_serial_number).getText().toString());
        text(form, R.id.add_serial_device).setText("Office NAS");
        text(form, R.id.add_serial_account).setText("admin");
        text(form, R.id.add_serial_password).setText("admin12345");
        // The save button goes through the double-tap guard, so NasFixture.tap moves the clock a
        // second before clicking.
        NasFixture.tap(form.findViewById(R.id.add_serial_btn_save));
        waitTicking(new Callable<Boolean>() {
            public Boolean call() { return form.isFinishing(); }
        });
        assertEquals(MainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        // The new name is stored under the same id, which shows the record was updated in place.
        assertEquals("Office NAS", DeviceManager.instance().getDeviceByID(device.getId()).getDeviceName());
    }

    @Test
    public void factoryResetIsConfirmedAndDone() throws Exception {
        MainActivity main = start(MainActivity.class);
        devicePage(main).findViewById(R.id.device_restore_factory_settings_next_rl).performClick();
        // The reset runs only after the dialog's confirm button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_restore_confirm).performClick();
        waitTicking(new Callable<Boolean>() {
            public Boolean call() { return "Factory settings restored".equals(ShadowToast.getTextOfLatestToast()); }
        });
        // the reset device ends the session and no longer takes the old password
        awaitBroadcast(0, LoginManager.OFFLINE_DEVICE);
        awaitBroadcast(0, LoginManager.LOGIN_DEVICE_ERROR);
    }

    @Test
    public void deletedDeviceIsLoggedOutAndForgotten() throws Exception {
        // A backup album stored for the serial lets the test check that deleting the device also
        // clears the device's backup settings.
        NAS_SqlTool.getInstance(app).insertBackupAlbum(NasFixture.SERIAL, "/sdcard/DCIM/Camera");
        // The handle is saved before the delete because the session is gone afterwards;
        // DeviceLink.get is then expected to return null for it.
        final long handle = LoginManager.getInstance().getDmssLoginHandle().handle;
        MainActivity main = start(MainActivity.class);
        final View page = devicePage(main);
        page.findViewById(R.id.device_delete_device).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_confirm).performClick();
        waitTicking(new Callable<Boolean>() {
            public Boolean call() { return page.findViewById(R.id.home_no_device).getVisibility() == View.VISIBLE; }
        });
        assertNull(LoginManager.getInstance().getCurrentDevice());
        assertNull(DeviceManager.instance().getDeviceByID(device.getId()));
        assertTrue(NAS_SqlTool.getInstance(app).getBackupAlbumInfos(NasFixture.SERIAL).isEmpty());
        assertNull(DeviceLink.get(handle));
        Intent stop = shadowOf(app).getNextStartedService();
        // Other services may have been started before this one, so the loop skips ahead to the
        // PhotoBackupService intent.
        while (!stop.getComponent().getClassName().equals(PhotoBackupService.class.getName())) {
            stop = shadowOf(app).getNextStartedService();
        }
        assertEquals(PhotoBackupService.ACTION_PHOTO_BACKUP_STOP, stop.getAction());
        // and the page now offers to add a device
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ScanSerialActivity.class.getName(), opened(main, page, R.id.home_no_device));
    }
}
