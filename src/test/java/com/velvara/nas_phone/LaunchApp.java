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

import java.io.File;
import java.io.FileOutputStream;

import nasdevice.NasDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: {@code mvn -B test -Dtest=LaunchApp [-Dlaunch.clicks=id1,id2,...]}. Starts the device
 * stand-in, launches the manifest's launcher activity, follows the clicks (and the activities each
 * one starts), prints each screen's view tree and writes target/launch/screen-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        NasDevice device = NasDevice.start();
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

    /** Runs the main looper for a while in real time (the app works on threads too), following started activities. */
    private static Activity settle(Activity activity) throws Exception {
        long end = System.currentTimeMillis() + Long.getLong("launch.wait", 3000L);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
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
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/launch/screen-" + n + ".png");
        out.getParentFile().mkdirs();
        FileOutputStream fos = new FileOutputStream(out);
        try { bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos); } finally { fos.close(); }
        System.out.println("== wrote " + out.getAbsolutePath());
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
