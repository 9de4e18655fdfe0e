package com.velvara.nas_phone.sur.push;

import static com.velvara.nas_phone.NasFixture.tap;
import static com.velvara.nas_phone.NasFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.buss.c2dm.C2DMBaseReceiver;
import com.mm.db.DeviceManager;
import com.velvara.nas_phone.NasFixture;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.c2dm.C2DMReceiver;
import com.velvara.nas_phone.sur.SurveillanceActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * V8, V9, V11: alarm pushes, the alarm message list and the motion-push channels, with the phone
 * logged in to the device stand-in. The tests stand in for the push service: they deliver its
 * broadcasts (a push, a registration id) as it would.
 */
@RunWith(RobolectricTestRunner.class)
public class PushFragmentTest {
    @Rule
    public final NasFixture fixture = new NasFixture();
    private Application app;

    @Before
    public void login() throws Exception {
        NasFixture.login(NasFixture.store("admin12345"));
        app = RuntimeEnvironment.getApplication();
    }

    /** The push service's broadcast, handled as the app's manifest receiver and C2DM service handle it. */
    private void deliver(Intent broadcast) throws Exception {
        app.sendBroadcast(broadcast.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(C2DMReceiver.class, started(broadcast.getAction())).create().startCommand(0, 1);
    }

    /** The next service the app started with this action (others it started are passed over). */
    private Intent started(String action) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            Intent service = shadowOf(app).getNextStartedService();
            if (service == null) {
                Thread.sleep(20);
            } else if (action.equals(service.getAction())) {
                return service;
            }
        }
        throw new AssertionError("not started: " + action);
    }

    private static ListView messages(Activity activity) {
        return (ListView) activity.findViewById(R.id.device_listview);
    }

    /** V11, V8: an alarm push is saved and notified; its notification opens the message list, where messages are shown, deleted and refreshed. */
    @Test
    public void alarmPushOpensMessageList() throws Exception {
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        deliver(new Intent(C2DMBaseReceiver.C2DM_INTENT).putExtra("msg", "Cam::" + NasFixture.UID + "::1::VideoMotion::2026-01-02 03:04:05::"));
        waitFor(() -> shadowOf(notifications).size() == 1);
        deliver(new Intent(C2DMBaseReceiver.C2DM_INTENT).putExtra("msg", "Cam::" + NasFixture.UID + "::0::VideoMotion::2026-01-02 03:09:00::"));
        waitFor(() -> shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)
                .toString().equals("2026-01-02 03:09:00"));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SurveillanceActivity.class.getName(), open.getComponent().getClassName());

        final SurveillanceActivity activity = Robolectric.buildActivity(SurveillanceActivity.class, open).setup().get();
        assertTrue(activity.findViewById(R.id.sur_tab_push).isSelected());
        final ListView list = messages(activity);
        assertEquals(2, list.getCount() - list.getHeaderViewsCount());
        int first = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
        TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_message);
        assertEquals(activity.getString(R.string.message_toast, "2026-01-02 03:09:00", "1"), text.getText().toString());

        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(first, null, list), first, first);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(1, list.getCount() - list.getHeaderViewsCount());
        TextView time = (TextView) list.getAdapter().getView(first, null, list).findViewById(R.id.push_time);
        assertEquals("2026-01-02 03:04:05", time.getText().toString());

        tap(activity.findViewById(R.id.activity_sur_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(0, list.getCount() - list.getHeaderViewsCount());

        // a push that comes in while the list is shown appears when the list is pulled down
        deliver(new Intent(C2DMBaseReceiver.C2DM_INTENT).putExtra("msg", "Cam::" + NasFixture.UID + "::0::VideoMotion::2026-01-02 04:00:00::"));
        waitFor(() -> shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)
                .toString().equals("2026-01-02 04:00:00"));
        assertEquals(0, list.getCount() - list.getHeaderViewsCount());
        pull(list);
        assertEquals(1, list.getCount() - list.getHeaderViewsCount());
    }

    /** A finger pulls the list down from its top and lets go. */
    private static void pull(ListView list) {
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {0, 1000, 1000};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(now, now, actions[i], 10, ys[i], 0);
            list.onTouchEvent(event);
            event.recycle();
        }
    }

    /** V9: the chosen channel is subscribed to motion pushes on the device, and kept as the device's alarm info. */
    @Test
    public void motionPushChannelsAreSubscribed() throws Exception {
        SurveillanceActivity activity = Robolectric.buildActivity(SurveillanceActivity.class).setup().get();
        chooseFirstChannel(activity);
        // The phone asks the push service for a registration id, which answers with it.
        assertEquals("com.google.android.gsf", started("com.google.android.c2dm.intent.REGISTER").getPackage());
        deliver(new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT).putExtra("registration_id", "reg-1"));
        waitFor(() -> activity.getString(R.string.push_push_sucess).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[{\"type\":\"VideoMotion\",\"channels\":[0]}]", DeviceManager.instance().getDeviceByUID(NasFixture.UID).getAlarmInfo());
    }

    /** Leaving while the push waits for its registration id does not hold the screen, and the push still ends on the device. */
    @Test
    public void leavingDuringAPushDoesNotWaitForIt() throws Exception {
        ActivityController<SurveillanceActivity> screen = Robolectric.buildActivity(SurveillanceActivity.class).setup();
        chooseFirstChannel(screen.get());
        started("com.google.android.c2dm.intent.REGISTER");
        long left = System.currentTimeMillis();
        screen.pause().stop().destroy();
        assertTrue(System.currentTimeMillis() - left < 3000);
        deliver(new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT).putExtra("registration_id", "reg-1"));
        waitFor(() -> "[{\"type\":\"VideoMotion\",\"channels\":[0]}]".equals(DeviceManager.instance().getDeviceByUID(NasFixture.UID).getAlarmInfo()));
    }

    /** Opens the push tab's channel choice and confirms the first channel. */
    private static void chooseFirstChannel(SurveillanceActivity activity) throws Exception {
        tap(activity.findViewById(R.id.sur_tab_push));
        tap(activity.findViewById(R.id.activity_sur_setting));
        Intent choose = shadowOf(activity).getNextStartedActivityForResult().intent;
        final PushActivity channels = Robolectric.buildActivity(PushActivity.class, choose).setup().get();
        final ListView rows = messages(channels);
        waitFor(() -> rows.getCount() - rows.getHeaderViewsCount() == 4);
        int first = rows.getHeaderViewsCount();
        rows.performItemClick(rows.getAdapter().getView(first, null, rows), first, first);
        tap(channels.findViewById(R.id.activity_sur_menu));
        assertEquals(Activity.RESULT_OK, shadowOf(channels).getResultCode());
        shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, shadowOf(channels).getResultIntent());
    }
}
