package com.velvara.nas_phone.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.velvara.nas_phone.NasFixture;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.device.DeviceFragment;
import com.velvara.nas_phone.device.DiskManagerActivity;
import com.velvara.nas_phone.download_folder.DownloadFolderFragment;
import com.velvara.nas_phone.main.home.HomeFragment;
import com.velvara.nas_phone.main.home.PasswordErrorActivity;
import com.velvara.nas_phone.manager.download.NAS_SqlTool;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.manager.upload.UploadInfo;
import com.velvara.nas_phone.setting.PrivacyProtocolActivity;
import com.velvara.nas_phone.setting.SettingFragment;
import com.velvara.nas_phone.transport.TransportFragment;
import com.velvara.nas_phone.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import nasdevice.NasDevice;

/** Jobs A1-A10: the program from its start (SplashActivity) or from the screen a job starts on. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String PHOTOS = "/lv/MultiMedia/Photo";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private NasFixture fixture;
    /** The device now: the fixture's, or the one a test started again. */
    private NasDevice nas;

    @Before
    public void startNas() throws Exception {
        fixture = new NasFixture(tmp.getRoot());
        nas = fixture.nas;
        // the login manager lives as long as the process: a new process starts with no device
        LoginManager.getInstance().setFirstInHome(true);
        LoginManager.getInstance().setCurrentDevice(null);
        LoginManager.getInstance().setLoginInitStatu();
    }

    @After
    public void stopNas() {
        fixture.stop();
        if (nas != fixture.nas) {
            nas.stop();
        }
        System.clearProperty("nas.device.storage");
    }

    /** The NAS as the add-device screens store it (P2P by serial number). */
    private static Device storedNas(String password) {
        Device device = new Device();
        device.setIp(NasFixture.SERIAL);
        device.setPort(String.valueOf(NasApplication.DEVICE_PORT));
        device.setDeviceName("Home NAS");
        device.setUserName("admin");
        device.setPassWord(password);
        device.setChannelCount(1);
        device.setUid("uid-1");
        DeviceManager.instance().addDevice(device);
        device.setId(DBHelper.instance().getSequence("devices"));
        return device;
    }

    private static <T> T await(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        fail("timed out");
        return null;
    }

    private static Intent awaitStarted(final Activity activity) throws Exception {
        return await(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(activity).getNextStartedActivity();
            }
        });
    }

    private static void awaitText(final Activity activity, final int id, final String text) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) activity.findViewById(id)).getText().toString()) ? true : null;
            }
        });
    }

    /** The first broadcast of this action sent after the first {@code seen}. */
    private static Intent awaitBroadcast(final int seen, final String action) throws Exception {
        return await(new Callable<Intent>() {
            @Override
            public Intent call() {
                List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
                for (Intent i : sent.subList(Math.min(seen, sent.size()), sent.size())) {
                    if (action.equals(i.getAction())) {
                        return i;
                    }
                }
                return null;
            }
        });
    }

    private static int sent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
    }

    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static String text(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    private String capacity(long usedMB) {
        return text(R.string.device_free, usedMB + "MB", tmp.getRoot().getTotalSpace() / 1024 / 1024 / 1024 + "GB");
    }

    /** An upload the queue was sending (status 1) when the app lost its device or network. */
    private static File sendingUpload() throws Exception {
        File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "report.pdf");
        write(local, 1000);
        NAS_SqlTool.getInstance(RuntimeEnvironment.getApplication()).insertUploadInfo(
                new UploadInfo(local.getPath(), 1000, PHOTOS, 0, "0KB/s", "", 3, 1, NasFixture.SERIAL));
        return local;
    }

    private static int uploadStatus(File local) {
        return NAS_SqlTool.getInstance(RuntimeEnvironment.getApplication()).getUploadInfo(local.getPath(), PHOTOS).getStatus();
    }

    private static void awaitPaused(final File local) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return uploadStatus(local) == 3 ? true : null;
            }
        });
    }

    /** A user's tap: home drops a tap that follows the last one within 500 ms. */
    private static void tap(Activity activity, int id) {
        SystemClock.sleep(600);
        activity.findViewById(id).performClick();
    }

    private static void write(File f, int bytes) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[bytes]);
        out.close();
    }

    @Test
    public void a1_splashWaitsThenOpensTheTermsOnTheFirstStartEvenWhenItsTimerRunsLate() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(splash).getNextStartedActivity());
        // a timer thread that gets to run only 2 s after the splash started (a busy phone)
        Field startTime = SplashActivity.class.getDeclaredField("startTime");
        startTime.setAccessible(true);
        startTime.setLong(splash, System.currentTimeMillis() - 2000);
        splash.new sqlThread().run();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(PrivacyProtocolGuideActivity.class.getName(), started(shadowOf(splash).getNextStartedActivity()));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void a2_acceptedTermsAreKeptAndTheNextStartGoesHome() throws Exception {
        PrivacyProtocolGuideActivity guide = Robolectric.buildActivity(PrivacyProtocolGuideActivity.class).setup().get();
        int[] links = {R.id.software_license_agreement, R.id.privacy_protocol};
        String[] pages = {"help/software_license_agreement.html", "help/privacy_protocol.html"};
        for (int i = 0; i < links.length; i++) {
            guide.findViewById(links[i]).performClick();
            Activity page = Robolectric.buildActivity(PrivacyProtocolActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
            assertEquals("file:///android_asset/" + pages[i], shadowOf((WebView) page.findViewById(R.id.myWebView)).getLastLoadedUrl());
            page.getAssets().open(pages[i]).close();
        }
        assertFalse(guide.findViewById(R.id.privacy_protocol_btn_next_step).isEnabled());

        guide.findViewById(R.id.privacy_protocol_iv_read).performClick();
        guide.findViewById(R.id.privacy_protocol_btn_next_step).performClick();

        assertEquals(MainActivity.class.getName(), started(shadowOf(guide).getNextStartedActivity()));
        assertTrue(guide.isFinishing());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), started(awaitStarted(splash)));
    }

    @Test
    public void a3_loginAtStartOverP2PAndAgainByTappingTheDevice() throws Exception {
        PreferenceUtils.putBoolean("read_privacy_protocol", true);
        storedNas("admin12345");
        int seen = sent();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        awaitBroadcast(seen, LoginManager.ONLINE_DEVICE);
        assertEquals("127.0.0.1", LoginManager.getInstance().getBaseIp());
        assertEquals(nas.getPort(), LoginManager.getInstance().getP2PPort());

        Activity main = Robolectric.buildActivity(MainActivity.class, awaitStarted(splash)).setup().get();
        assertEquals("Home NAS", ((TextView) main.findViewById(R.id.home_device_name)).getText().toString());
        awaitText(main, R.id.home_device_size, capacity(0));
        tap(main, R.id.home_login);
        assertEquals(text(R.string.logining_device), ((TextView) main.findViewById(R.id.home_device_size)).getText().toString());
        awaitText(main, R.id.home_device_size, capacity(0));
    }

    @Test
    public void a4_homeShowsTheVolumesUseAndTheTilesTheUserMayOpen() throws Exception {
        write(new File(tmp.getRoot(), "lv/MultiMedia/Movie/film.mp4"), 3 * 1024 * 1024);
        storedNas("admin12345");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        awaitText(main, R.id.home_device_size, capacity(3));
        await(new Callable<Object>() {
            @Override
            public Object call() {
                return LoginManager.getInstance().getUserInfo();
            }
        });
        assertTrue(main.findViewById(R.id.home_sur_iv).isEnabled());

        // the user's rights name photos only
        LoginManager.getInstance().getUserInfo().retainAll(Collections.singleton("Photo"));
        controller.pause().resume();
        tap(main, R.id.home_music);
        assertEquals(text(R.string.non_privileged), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        tap(main, R.id.home_photo);
        assertEquals("com.velvara.nas_phone.photo.album.PhotoAlbumActivity", started(shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void a5_wrongPasswordLeadsToNewCredentialsThatAreSavedAndLogIn() throws Exception {
        Device nasDevice = storedNas("wrong");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Dialog dialog = await(new Callable<Dialog>() {
            @Override
            public Dialog call() {
                return ShadowDialog.getLatestDialog();
            }
        });
        dialog.findViewById(R.id.dialog_delete_confirm).performClick();
        Intent reenter = shadowOf(main).getNextStartedActivity();
        assertEquals(PasswordErrorActivity.class.getName(), started(reenter));

        PasswordErrorActivity error = Robolectric.buildActivity(PasswordErrorActivity.class, reenter).setup().get();
        ((EditText) error.findViewById(R.id.add_serial_account)).setText("admin");
        EditText password = (EditText) error.findViewById(R.id.add_serial_password);
        password.setText("admin12345");
        password.requestFocus();
        error.findViewById(R.id.add_serial_btn_save).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(error).getResultCode() == Activity.RESULT_OK ? true : null;
            }
        });
        assertEquals("admin12345", DeviceManager.instance().getDeviceByID(nasDevice.getId()).getPassWord());
        shadowOf(main).receiveResult(reenter, Activity.RESULT_OK, shadowOf(error).getResultIntent());
        awaitText(main, R.id.home_device_size, capacity(0));
    }

    @Test
    public void a6_theDrawerSwitchesTheMainScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.home_menu);
        int[] rows = {R.id.left_menu_device, R.id.left_menu_download, R.id.left_menu_transport, R.id.left_menu_setting, R.id.left_menu_home};
        Class<?>[] screens = {DeviceFragment.class, DownloadFolderFragment.class, TransportFragment.class, SettingFragment.class, HomeFragment.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i], main.getSupportFragmentManager().findFragmentById(R.id.main_content).getClass());
        }
    }

    @Test
    public void a6_homeTilesOpenTheirScreensAndWithoutDeviceTheAddScreen() throws Exception {
        MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(empty, R.id.home_no_device);
        assertEquals("com.velvara.nas_phone.device.add_device.ScanSerialActivity", started(shadowOf(empty).getNextStartedActivity()));

        storedNas("admin12345");
        LoginManager.getInstance().setFirstInHome(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitText(main, R.id.home_device_size, capacity(0));
        int[] tiles = {R.id.home_file, R.id.home_photo, R.id.home_video, R.id.home_music, R.id.home_download, R.id.home_sur};
        String[] screens = {"file.ui.FileMainActivity", "photo.album.PhotoAlbumActivity", "video.ui.VideoMainActivity",
                "music.MusicActivity", "download.DownloadActivity", "sur.SurveillanceActivity"};
        for (int i = 0; i < tiles.length; i++) {
            tap(main, tiles[i]);
            assertEquals("com.velvara.nas_phone." + screens[i], started(shadowOf(main).getNextStartedActivity()));
        }
    }

    @Test
    public void a7_twoBacksWithinTwoSecondsLeaveTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(text(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void a8_droppedDeviceGoesOfflinePausesTransfersAndResumesThemAfterLogin() throws Exception {
        storedNas("admin12345");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitText(main, R.id.home_device_size, capacity(0));
        File upload = sendingUpload();

        int seen = sent();
        nas.stop();
        awaitBroadcast(seen, LoginManager.OFFLINE_DEVICE);
        awaitPaused(upload);
        assertEquals(text(R.string.offline_tip), ((TextView) main.findViewById(R.id.home_device_size)).getText().toString());
        // the reconnect right after the drop finds no device; the user taps the device once it is back
        awaitBroadcast(seen, LoginManager.LOGIN_DEVICE_ERROR);
        nas = NasDevice.start();
        tap(main, R.id.home_login);
        final File stored = new File(tmp.getRoot(), "lv/MultiMedia/Photo/report.pdf");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stored.length() == 1000 ? true : null;
            }
        });
    }

    @Test
    public void a8_offWifiANetworkChangePausesTransfersAndTheWifiOnlySwitchKeepsThemPaused() throws Exception {
        storedNas("admin12345");
        // Wi-Fi only, on a mobile network from the start, so no login resumes the upload below
        PreferenceUtils.putWifiState("wifi", true);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitText(main, R.id.home_device_size, capacity(0));
        File upload = sendingUpload();
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitPaused(upload);

        int seen = sent();
        tap(main, R.id.home_login);
        awaitBroadcast(seen, LoginManager.ONLINE_DEVICE);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, uploadStatus(upload));
        assertFalse(new File(tmp.getRoot(), "lv/MultiMedia/Photo/report.pdf").exists());
    }

    @Test
    public void a9_theStartMarksUnfinishedTransfersPaused() throws Exception {
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(InitStartService.class.getName(), started(start));
        NAS_SqlTool sql = NAS_SqlTool.getInstance(RuntimeEnvironment.getApplication());
        sql.insertUploadInfo(new UploadInfo("/sdcard/a.jpg", 10, "/lv/p", 5, "0KB/s", "", 3, 1, NasFixture.SERIAL));
        sql.insertUploadInfo(new UploadInfo("/sdcard/b.jpg", 10, "/lv/p", 10, "0KB/s", "", 2, 2, NasFixture.SERIAL));

        Robolectric.buildService(InitStartService.class, start).create().startCommand(0, 1);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sql.getUploadInfo("/sdcard/a.jpg", "/lv/p").getStatus() == 3 ? true : null;
            }
        });
        assertEquals(2, sql.getUploadInfo("/sdcard/b.jpg", "/lv/p").getStatus());
    }

    @Test
    public void a10_aDeviceWithoutVolumesOpensTheDiskManagerToFormat() throws Exception {
        nas.stop();
        System.setProperty("nas.device.storage", "blank");
        nas = NasDevice.start();
        storedNas("admin12345");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent format = awaitStarted(main);
        assertEquals(DiskManagerActivity.class.getName(), started(format));
        assertTrue(format.getBooleanExtra("need_format_disk", false));
    }
}
