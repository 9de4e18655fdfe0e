package com.velvara.nas_phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.velvara.nas_phone.main.NasApplication;
import com.velvara.nas_phone.util.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import nasdevice.NasDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: {@code mvn -B test -Dtest=LaunchApp [-Dlaunch.clicks=id1,id2,...]}. Starts the device
 * stand-in, launches the manifest's launcher activity, follows the clicks (and the activities each
 * one starts), prints each screen's view tree and writes target/launch/screen-N.png. It starts as
 * a returning user (terms accepted, the stand-in NAS added: the home of the logged-in NAS);
 * -Dlaunch.fresh=true starts as a first run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        NasDevice device = NasDevice.start();
        // sounds the app plays (the scanner's beep) have no media here: each is a silent clip
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        if (!Boolean.getBoolean("launch.fresh")) returningUser();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity activity = settle(start(launch));
            int shot = 0;
            report(activity, shot++);
            for (String idName : System.getProperty("launch.clicks", "").split(",")) {
                idName = idName.trim();
                if (idName.isEmpty()) continue;
                int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
                View v = id == 0 ? null : activity.findViewById(id);
                if (v == null) { System.out.println("!! no view with id '" + idName + "'"); continue; }
                System.out.println(">> click " + idName);
                v.performClick();
                activity = settle(activity);
                report(activity, shot++);
            }
        } finally {
            device.stop();
        }
    }

    /**
     * What an earlier start left behind (a run here starts with empty app data): the terms accepted
     * and the stand-in NAS added as the add-device screens add it. -Dlaunch.fresh=true skips this.
     */
    private static void returningUser() {
        PreferenceUtils.putBoolean("read_privacy_protocol", true);
        Device nas = new Device();
        nas.setIp(System.getProperty("nas.device.serial", "NAS1A2B3C4D5E6F"));
        nas.setPort(String.valueOf(NasApplication.DEVICE_PORT));
        nas.setDeviceName("My NAS");
        nas.setUserName(System.getProperty("nas.device.user", "admin"));
        nas.setPassWord(System.getProperty("nas.device.password", "admin12345"));
        nas.setChannelCount(1);
        nas.setUid(UUID.randomUUID().toString());
        nas.setPreviewType(1);
        nas.setPlaybackType(2);
        DeviceManager.instance().addDevice(nas);
    }

    /**
     * Runs the main looper for a while in real time, its clock moving with it (the app works on
     * threads too and posts delayed work) and a frame drawn each step, following started activities.
     */
    private static Activity settle(Activity activity) throws Exception {
        long end = System.currentTimeMillis() + Long.getLong("launch.wait", 3000L);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            frame(activity).recycle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                System.out.println(">> started " + next);
                activity = start(next);
                end = System.currentTimeMillis() + Long.getLong("launch.wait", 3000L);
            }
            Thread.sleep(50);
        }
        return activity;
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void report(Activity activity, int n) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen " + n + ": " + activity.getClass().getName());
        dump(root, "  ");
        Bitmap bitmap = frame(activity);
        File out = new File("target/launch/screen-" + n + ".png");
        out.getParentFile().mkdirs();
        FileOutputStream fos = new FileOutputStream(out);
        try { bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos); } finally { fos.close(); }
        System.out.println("== wrote " + out.getAbsolutePath());
    }

    /** The window drawn as the display draws it (views that scroll, like the drawer, move on draw). */
    private static Bitmap frame(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (v.getId() != View.NO_ID) {
            try { id = " #" + v.getResources().getResourceEntryName(v.getId()); } catch (RuntimeException ignored) { }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
