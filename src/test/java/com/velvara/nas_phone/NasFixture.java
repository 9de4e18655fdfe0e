package com.velvara.nas_phone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mm.buss.login.LoginModule;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.velvara.nas_phone.main.NasApplication;
import com.velvara.nas_phone.manager.download.DownloadManager;
import com.velvara.nas_phone.manager.download.NAS_SqlTool;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.manager.upload.UploadManager;
import com.velvara.nas_phone.util.UIUtility;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import nasdevice.NasDevice;

/**
 * For the screen tests, as a rule ({@code @Rule public final NasFixture fixture = new NasFixture();}):
 * each test gets the NAS device stand-in in-process on a fresh folder, a phone with a mounted SD
 * card, and a fresh start of the app's process-wide managers; with loggedIn() the phone is logged
 * in to the device before the test. Also the waits and taps the screen tests share.
 */
public class NasFixture extends ExternalResource {
    public static final String SERIAL = "NAS1A2B3C4D5E6F";
    /** The UID the app keeps the stored NAS under (alarm pushes name it). */
    public static final String UID = "uid-nas";
    /** The device of the running test. */
    public NasDevice nas;
    private final TemporaryFolder folder = new TemporaryFolder();
    private final Map<String, String> settings = new LinkedHashMap<String, String>();
    private boolean login;

    /** Logs in to the device before each test. */
    public NasFixture loggedIn() {
        login = true;
        return this;
    }

    /** A device setting (nas.device.*) for this class's tests, cleared after each. */
    public NasFixture with(String key, String value) {
        settings.put(key, value);
        return this;
    }

    @Override
    protected void before() throws Throwable {
        folder.create();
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
        System.setProperty("nas.device.root", folder.getRoot().getAbsolutePath());
        System.setProperty("nas.device.serial", SERIAL);
        System.setProperty("nas.device.user", "admin");
        System.setProperty("nas.device.password", "admin12345");
        for (Map.Entry<String, String> setting : settings.entrySet()) {
            System.setProperty(setting.getKey(), setting.getValue());
        }
        nas = NasDevice.start();
        if (login) {
            login();
        }
    }

    /**
     * Lets the running transfers and requests end and their last messages in first (3 s at most):
     * they would report into the next test.
     */
    @Override
    protected void after() {
        try {
            long end = System.currentTimeMillis() + 3000;
            for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                quiet = working() ? 0 : quiet + 1;
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            LoginModule.instance().logOutAll();
            nas.stop();
            for (String key : settings.keySet()) {
                System.clearProperty(key);
            }
            folder.delete();
        }
    }

    /** Whether a thread is in the app's transfer or request code, or runs an HTTP call. */
    private static boolean working() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                String c = frame.getClassName();
                if (c.startsWith("com.velvara.nas_phone.manager.") || c.startsWith("com.velvara.nas_phone.device.photo_back.")
                        || c.startsWith("okhttp3.") && c.endsWith("$AsyncCall")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Logs in as the app does at start and waits for the session. */
    public void login() {
        Device d = new Device();
        d.setDeviceType(0);
        d.setIp(SERIAL);
        d.setPort("37777");
        d.setDeviceName("Home NAS");
        d.setUserName("admin");
        d.setPassWord("admin12345");
        login(d);
    }

    /** Logs in to the device as the app does at start and waits for the session. */
    public static void login(Device device) {
        LoginManager.getInstance().setLoginHandle(null);
        LoginManager.getInstance().loginAndGetPort(device);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoginManager.getInstance().getDmssLoginHandle() != null;
            }
        });
    }

    /** The NAS as the add-device screens store it (P2P by serial number), with its id. */
    public static Device store(String password) {
        Device device = new Device();
        device.setIp(SERIAL);
        device.setPort(String.valueOf(NasApplication.DEVICE_PORT));
        device.setDeviceName("Home NAS");
        device.setUserName("admin");
        device.setPassWord(password);
        device.setChannelCount(1);
        device.setUid(UID);
        DeviceManager.instance().addDevice(device);
        device.setId(DBHelper.instance().getSequence("devices"));
        return device;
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

    /**
     * Runs the main looper until the condition gives a value (not null, not false) and returns it
     * (15 s at most).
     */
    public static <T> T waitFor(Callable<T> condition) {
        return waitFor(condition, 0);
    }

    /** As waitFor, with the main looper's clock moving 100 ms each round (screens that poll on a timer). */
    public static <T> T waitTicking(Callable<T> condition) {
        return waitFor(condition, 100);
    }

    private static <T> T waitFor(Callable<T> condition, long tickMs) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(tickMs, TimeUnit.MILLISECONDS);
                T value = condition.call();
                if (value != null && !Boolean.FALSE.equals(value)) {
                    return value;
                }
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** How many broadcasts the app has sent so far. */
    public static int sent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
    }

    /** Waits for the first broadcast of this action after the first {@code seen} ones. */
    public static Intent awaitBroadcast(final int seen, final String action) {
        return waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                List<Intent> all = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
                for (Intent i : all.subList(Math.min(seen, all.size()), all.size())) {
                    if (action.equals(i.getAction())) {
                        return i;
                    }
                }
                return null;
            }
        });
    }

    /** A tap a second after the last one, so the screens' double-tap guard lets it through. */
    public static void tap(View view) {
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

    public static TextView text(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    /** The row view of an adapter position, after laying the list out. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2560);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The phone's MediaStore (install with Robolectric.setupContentProvider(Media.class, "media")):
     * one in-memory table per kind (external/images/media -> images_media, ...).
     */
    public static class Media extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            return true;
        }

        private String table(Uri uri) {
            String table = uri.getPathSegments().get(1) + "_" + uri.getPathSegments().get(2);
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT,"
                    + " _display_name TEXT, _size INTEGER, date_added INTEGER, datetaken INTEGER, album TEXT,"
                    + " artist TEXT, duration INTEGER, video_id INTEGER)");
            return table;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(table(uri), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
