package com.velvara.nas_phone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.velvara.nas_phone.manager.download.DownloadManager;
import com.velvara.nas_phone.manager.download.NAS_SqlTool;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.manager.upload.UploadManager;
import com.velvara.nas_phone.util.UIUtility;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import nasdevice.NasDevice;

/**
 * For the screen tests: the NAS device stand-in in-process on a test folder, a phone with a
 * mounted SD card logged in to it, and a fresh start of the app's process-wide managers.
 */
public class NasFixture {
    public static final String SERIAL = "NAS1A2B3C4D5E6F";
    public final NasDevice nas;

    public NasFixture(File root) throws Exception {
        // each test is a new app process: these singletons keep the first test's context
        Object[][] singletons = {{UploadManager.class, "uploadManager"}, {DownloadManager.class, "instance"},
                {NAS_SqlTool.class, "instance"}};
        for (Object[] s : singletons) {
            Field f = ((Class<?>) s[0]).getDeclaredField((String) s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // file URIs are worked out from this test's app folders, not the first test's
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // and no tap of the last test counts as the first half of a double tap
        Field lastClick = UIUtility.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, Long.MIN_VALUE / 2);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        System.setProperty("nas.device.port", "0");
        System.setProperty("nas.device.root", root.getAbsolutePath());
        System.setProperty("nas.device.serial", SERIAL);
        System.setProperty("nas.device.user", "admin");
        System.setProperty("nas.device.password", "admin12345");
        nas = NasDevice.start();
    }

    /** Logs in as the app does at start and waits for the session. */
    public void login() throws Exception {
        Device d = new Device();
        d.setDeviceType(0);
        d.setIp(SERIAL);
        d.setPort("37777");
        d.setDeviceName("Home NAS");
        d.setUserName("admin");
        d.setPassWord("admin12345");
        LoginManager.getInstance().setLoginHandle(null);
        LoginManager.getInstance().loginAndGetPort(d);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoginManager.getInstance().getDmssLoginHandle() != null;
            }
        });
    }

    /** Lets the last transfer messages in first: they would report into the next test. */
    public void stop() {
        final long settled = System.currentTimeMillis() + 300;
        waitForQuietly(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > settled;
            }
        });
        LoginModule.instance().logOutAll();
        nas.stop();
    }

    /** The stand-in's file for a NAS path, with the given text (null: a folder). */
    public File put(String nasPath, String text) throws IOException {
        File f = new File(nas.getRoot(), nasPath);
        if (text == null) {
            f.mkdirs();
            return f;
        }
        write(f, text);
        return f;
    }

    public static void write(File f, String text) throws IOException {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    private static void waitForQuietly(Callable<Boolean> condition) {
        try {
            waitFor(condition);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The row view of an adapter position, after laying the list out. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2560);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
