package com.velvara.nas_phone.sur;

import static com.velvara.nas_phone.NasFixture.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.velvara.nas_phone.NasFixture;
import com.velvara.nas_phone.manager.login.LoginManager;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * For the surveillance tests (with NasFixture): the phone logged in to the device stand-in as the
 * app logs in to a device it has stored, and taps and touches.
 */
public final class SurDevice {
    private static final String NAME = "NAS";
    public static final String UID = "uid-nas";

    private SurDevice() {
    }

    /** Stores the device as adding it does and logs in to it as the app's start does. */
    public static Device login() throws Exception {
        Device device = new Device();
        device.setDeviceName(NAME);
        device.setIp(NasFixture.SERIAL);
        device.setPort("37777");
        device.setUserName("admin");
        device.setPassWord("admin12345");
        device.setUid(UID);
        DeviceManager.instance().addDevice(device);
        device = DeviceManager.instance().getDeviceByUID(UID);
        LoginManager.getInstance().loginAndGetPort(device);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoginManager.getInstance().getDmssLoginHandle() != null;
            }
        });
        return device;
    }

    /** A tap after a pause, so the screens' fast-double-click guard lets it through. */
    public static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Touches the view at (x, y) of it; raw coordinates are the same. */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
