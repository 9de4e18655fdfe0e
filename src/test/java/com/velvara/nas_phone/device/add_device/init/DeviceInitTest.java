/*
 * Runs the set-up flow for a device that has no admin password, with the phone's Wi-Fi state faked
 * through Robolectric's connectivity and Wi-Fi shadows. wifi sets the active network, the SSID and
 * the network id, and a test calls it again mid-flow to move the phone onto the device's hotspot.
 * Each set-up test starts AddDeviceInitActiviy in one mode and steps through it with next and
 * newPassword. It ends in awaitFinish, which wakes the screen's sleeping threads until the button
 * reads Finish, then checks the login, the single stored device and the move to MainActivity.
 */
package com.velvara.nas_phone.device.add_device.init;

import static com.velvara.nas_phone.NasFixture.text;
import static com.velvara.nas_phone.NasFixture.waitTicking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Button;

import com.mm.db.DeviceManager;
import com.velvara.nas_phone.NasFixture;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.device.add_device.AddDeviceGuide2Activiy;
import com.velvara.nas_phone.main.MainActivity;
import com.velvara.nas_phone.manager.login.LoginManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Setting up a new (uninitialised) device: D15 choosing wired or wireless set-up, D16 wired (LAN
 * search, InitDevAccount sets the password, login), D17 over the device's hotspot (the UDP
 * message sets the password, the phone goes back to its Wi-Fi, login).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInitTest {
    /** A new device: no admin password yet. */
    @Rule
    public final NasFixture fixture = new NasFixture().with("nas.device.password", "");

    private final Context app = RuntimeEnvironment.getApplication();

    private void wifi(String ssid, int networkId) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi NetworkInfo. It is set both as the active network and as the TYPE_WIFI
        // entry, so either lookup sees Wi-Fi.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        // The connection's SSID and network id are what the screens read. The id lets a test later
        // see which network the phone was switched back to.
        WifiInfo connection = ShadowWifiInfo.newInstance();
        shadowOf(connection).setSSID(ssid);
        shadowOf(connection).setNetworkId(networkId);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(connection);
    }

    /**
     * The mode travels as a Serializable extra alongside the serial.
     */
    private static AddDeviceInitActiviy start(AddDeviceInitActiviy.CurrentMode mode) {
        return Robolectric.buildActivity(AddDeviceInitActiviy.class, new Intent(RuntimeEnvironment.getApplication(), AddDeviceInitActiviy.class)
                .putExtra(AddDeviceInitActiviy.ADD_DEVICE_INIT_MODE, mode).putExtra("serial", NasFixture.SERIAL)).setup().get();
    }

    /**
     * One button moves every step on and, at the end, reads Finish.
     */
    private static void next(Activity init) {
        NasFixture.tap(init.findViewById(R.id.activity_guide3_nextstep));
    }

    /** Types the new admin password twice and goes on. */
    private static void newPassword(Activity init) {
        text(init, R.id.input_password).setText("Admin1234");
        text(init, R.id.input_password_again).setText("Admin1234");
        next(init);
    }

    /** The set-up waits 15 s for the device to restart; wakes its worker threads instead. */
    private static void awaitFinish(final AddDeviceInitActiviy init) throws Exception {
        waitTicking(new Callable<Boolean>() {
            public Boolean call() {
                // A thread is interrupted only when its stack has more than one frame, its top
                // frame is a sleep call and the stack's text mentions AddDeviceInitActiviy. Other
                // sleeping threads are left alone.
                for (Thread t : Thread.getAllStackTraces().keySet()) {
                    StackTraceElement[] stack = t.getStackTrace();
                    if (stack.length > 1 && stack[0].getMethodName().startsWith("sleep") && String.valueOf(Arrays.asList(stack)).contains("AddDeviceInitActiviy")) {
                        t.interrupt();
                    }
                }
                // Each pass interrupts any new sleeper, so a flow that sleeps several times is
                // woken each time until the button text becomes Finish.
                return ((Button) init.findViewById(R.id.activity_guide3_nextstep)).getText().toString().equals("Finish");
            }
        });
        // The set-up must end logged in to the device whose ip field holds the serial, with
        // exactly one device stored.
        assertNotNull(LoginManager.getInstance().getDmssLoginHandle());
        assertEquals(NasFixture.SERIAL, LoginManager.getInstance().getCurrentDevice().getIp());
        assertEquals(1, DeviceManager.instance().getAllDevice(0).size());
        next(init);
        Intent main = shadowOf(init).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void initModeIsChosenOnlyOnWifi() throws Exception {
        AddDeviceGuide2Activiy guide = Robolectric.buildActivity(AddDeviceGuide2Activiy.class,
                new Intent(app, AddDeviceGuide2Activiy.class).putExtra("serial", NasFixture.SERIAL)).setup().get();
        guide.findViewById(R.id.add_device_guide2_img2).performClick();
        // Without Wi-Fi the choice shows an alert and starts nothing.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(guide).getNextStartedActivity());

        // Once on Wi-Fi, both choices open the set-up for a result, each with its own mode.
        wifi("HomeNet", 1);
        guide.findViewById(R.id.add_device_guide2_img2).performClick();
        Intent wired = shadowOf(guide).getNextStartedActivityForResult().intent;
        assertEquals(AddDeviceInitActiviy.CurrentMode.WIRELED, wired.getSerializableExtra(AddDeviceInitActiviy.ADD_DEVICE_INIT_MODE));
        assertEquals(NasFixture.SERIAL, wired.getStringExtra("serial"));
        guide.findViewById(R.id.add_device_guide2_img1).performClick();
        Intent wireless = shadowOf(guide).getNextStartedActivityForResult().intent;
        assertEquals(AddDeviceInitActiviy.CurrentMode.WIRELESS, wireless.getSerializableExtra(AddDeviceInitActiviy.ADD_DEVICE_INIT_MODE));

        // the set-up's "add again" closes the guide too
        shadowOf(guide).receiveResult(wireless, AddDeviceInitActiviy.CLOSE_DEVICE_INIT, null);
        // Receiving CLOSE_DEVICE_INIT from the set-up makes the guide finish with that same result
        // code, passing the close on to its own caller.
        assertTrue(guide.isFinishing());
        assertEquals(AddDeviceInitActiviy.CLOSE_DEVICE_INIT, shadowOf(guide).getResultCode());
    }

    @Test
    public void wiredSetUpFindsTheDeviceSetsItsPasswordAndLogsIn() throws Exception {
        wifi("HomeNet", 1);
        // The first step starts a search for the device. The wait ends when the password field is
        // present in the layout.
        final AddDeviceInitActiviy init = start(AddDeviceInitActiviy.CurrentMode.WIRELED);
        next(init);
        waitTicking(new Callable<Boolean>() {
            public Boolean call() { return init.findViewById(R.id.input_password) != null; }
        });
        newPassword(init);
        awaitFinish(init);
        // The stored device keeps the password typed in newPassword.
        assertEquals("Admin1234", LoginManager.getInstance().getCurrentDevice().getPassWord());
    }

    @Test
    public void hotspotSetUpSendsTheWifiAndPasswordToTheDeviceAndLogsIn() throws Exception {
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration home = new WifiConfiguration();
        // Added to the shadow WifiManager so the home network gets an id. The SSID is quoted, as
        // WifiConfiguration stores it.
        home.SSID = "\"HomeNet\"";
        home.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        int homeId = wifiManager.addNetwork(home);
        wifi("HomeNet", homeId);
        final AddDeviceInitActiviy init = start(AddDeviceInitActiviy.CurrentMode.WIRELESS);

        // the phone joins the device's hotspot
        wifi("NASSSID_4E6F", homeId + 1);
        // With the phone on the hotspot, the Wi-Fi step fills the field with the home network's
        // quoted SSID.
        init.findViewById(R.id.activity_guide3_wifi_config_next).performClick();
        assertEquals("\"HomeNet\"", text(init, R.id.wifi_ssid).getText().toString());
        text(init, R.id.wifi_config_input_password).setText("home-key");
        next(init);
        newPassword(init);
        awaitFinish(init);
        // getLastEnabledNetwork records the last enableNetwork call, with the network id as its
        // first element. The set-up must therefore have re-enabled the home network last.
        assertEquals(homeId, (int) shadowOf(wifiManager).getLastEnabledNetwork().first);
    }
}
