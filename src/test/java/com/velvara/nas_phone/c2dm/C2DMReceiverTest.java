/*
 * Checks alarm pushes end to end: a known device is stored, the message table is filled past its
 * limit with 101 old rows, and then C2DMReceiver.onMessage is given push intents. Each push is
 * read from MessagesManager afterwards, and the test counts the notifications the app posted.
 */
package com.velvara.nas_phone.c2dm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.mm.buss.c2dm.C2DMBaseReceiver;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.Messages;
import com.mm.db.MessagesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * V11: an alarm push is stored for its device (at most about 100 kept) and shown.
 */
@RunWith(RobolectricTestRunner.class)
public class C2DMReceiverTest {

    /**
     * Builds an intent with the action the receiver handles; the whole alarm travels as one
     * "::"-separated string in the "msg" extra.
     */
    private static Intent push(String msg) {
        Intent intent = new Intent(C2DMBaseReceiver.C2DM_INTENT);
        intent.putExtra("msg", msg);
        return intent;
    }

    @Test
    public void alarmPushIsStoredForItsDeviceAndTheOldestDropped() {
        Application app = RuntimeEnvironment.getApplication();
        Device device = new Device();
        device.setDeviceName("Home NAS");
        device.setIp("SN-HOME");
        device.setPort("37777");
        device.setUid("uid-home");
        DeviceManager.instance().addDevice(device);
        // 101 earlier alarms under the same device name put the store at its limit before the push
        // arrives, so the push has to evict one.
        for (int i = 0; i < 101; i++) {
            Messages old = new Messages();
            old.setDeviceName("Home NAS");
            old.setAlarmTime("old " + i);
            MessagesManager.instance().addMessage(old);
        }
        C2DMReceiver receiver = new C2DMReceiver();

        // The second field is the uid that ties the push to the device stored above; the third
        // field becomes the channel number, and the fifth becomes the alarm time (both are
        // asserted below).
        receiver.onMessage(app, push("Cam::uid-home::2::VideoMotion::2026-01-02 03:04:05::||extra"));
        // the receiver closed the database after the push; later reads open it again
        List<Messages> messages = MessagesManager.instance().getMessageByName("Home NAS");
        // 101 old rows plus the new one, minus the oldest dropped, leaves 101.
        assertEquals(101, messages.size());
        assertEquals("2026-01-02 03:04:05", messages.get(0).getAlarmTime());
        assertEquals(2, messages.get(0).getChannelNum());
        // The list is newest first, so index 0 is the push and the last row is "old 1"; "old 0" is
        // the one removed.
        assertEquals("old 1", messages.get(messages.size() - 1).getAlarmTime());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());

        // a push for a device this phone does not know is dropped
        receiver.onMessage(app, push("Cam::uid-other::0::VideoMotion::2026-01-02 03:05:00::"));
        // An unknown uid leaves both the stored count and the single notification unchanged.
        assertEquals(101, MessagesManager.instance().getAllMessageCount());
        assertEquals(1, shadowOf(notifications).size());
    }
}
