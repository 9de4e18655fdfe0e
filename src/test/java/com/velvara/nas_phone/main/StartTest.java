/*
 * Runs the app's start and home-screen jobs against a local NasDevice: splash and terms, login
 * over P2P, home's capacity line and tiles, the drawer, leaving with back, dropped devices and
 * network changes that pause uploads, the start service, and a device without volumes.
 * LoginManager outlives a single test, so @Before resets it to a new-process state and @After
 * stops any device a test started in place of the fixture's. Helpers poll with waitFor for started
 * activities, texts and upload status, since these can arrive late. Tests that need a login store
 * the fixture device with NasFixture.store before home is built.
 */
package com.velvara.nas_phone.main;

import static com.velvara.nas_phone.NasFixture.awaitBroadcast;
import static com.velvara.nas_phone.NasFixture.sent;
import static com.velvara.nas_phone.NasFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import java.util.concurrent.Callable;

import nasdevice.NasDevice;

/** Jobs A1-A10: the program from its start (SplashActivity) or from the screen a job starts on. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The NAS folder the upload helpers record and check.
     */
    private static final String PHOTOS = "/lv/MultiMedia/Photo";

    /**
     * Not logged in up front, unlike the file tests; each test decides whether to store a device.
     */
    @Rule
    public final NasFixture fixture = new NasFixture();
    /** The device now: the fixture's, or the one a test started again. */
    private NasDevice nas;

    @Before
    public void newProcess() {
        nas = fixture.nas;
        // the login manager lives as long as the process: a new process starts with no device
        LoginManager.getInstance().setFirstInHome(true);
        LoginManager.getInstance().setCurrentDevice(null);
        LoginManager.getInstance().setLoginInitStatu();
    }

    @After
    public void stopRestartedNas() {
        // Only a device a test started is stopped here; the fixture's own device is not.
        if (nas != fixture.nas) {
            nas.stop();
        }
        // Cleared so the blank storage chosen in a10 does not carry over to devices later tests
        // start.
        System.clearProperty("nas.device.storage");
    }

    /**
     * Waits until the activity has started something and returns that Intent.
     */
    private static Intent awaitStarted(final Activity activity) {
        return waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(activity).getNextStartedActivity();
            }
        });
    }

    /**
     * Polls the TextView until its text equals text exactly.
     */
    private static void awaitText(final Activity activity, final int id, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) activity.findViewById(id)).getText().toString());
            }
        });
    }

    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Formats one of the app's string resources with args, as the screens do.
     */
    private static String text(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /**
     * Home's capacity line for usedMB megabytes: used is usedMB plus "MB", and total is the
     * fixture root's total space in whole GiB, rounded down by the integer divisions, so
     * 107374182400 bytes gives "100GB".
     */
    private String capacity(long usedMB) {
        return text(R.string.device_free, usedMB + "MB", fixture.nas.getRoot().getTotalSpace() / 1024 / 1024 / 1024 + "GB");
    }

    /** An upload the queue was sending (status 1) when the app lost its device or network. */
    private static File sendingUpload() throws Exception {
        // A 1000-byte file of zeros in the app's files dir, recorded in the upload table for
        // PHOTOS on the fixture serial.
        File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "report.pdf");
        write(local, 1000);
        NAS_SqlTool.getInstance(RuntimeEnvironment.getApplication()).insertUploadInfo(
                new UploadInfo(local.getPath(), 1000, PHOTOS, 0, "0KB/s", "", 3, 1, NasFixture.SERIAL));
        return local;
    }

    /**
     * Reads the current status of this file's record for PHOTOS.
     */
    private static int uploadStatus(File local) {
        return NAS_SqlTool.getInstance(RuntimeEnvironment.getApplication()).getUploadInfo(local.getPath(), PHOTOS).getStatus();
    }

    /**
     * Status 3 is the paused state the tests wait for.
     */
    private static void awaitPaused(final File local) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return uploadStatus(local) == 3;
            }
        });
    }

    /** A user's tap: home drops a tap that follows the last one within 500 ms. */
    private static void tap(Activity activity, int id) {
        // 600 ms is more than the 500 ms window, so each tap is taken even when it follows
        // another.
        SystemClock.sleep(600);
        activity.findViewById(id).performClick();
    }

    /**
     * Home logged in to the stored NAS on a mobile network with Wi-Fi only on: the login resumed no
     * transfer, so an upload added now stays as it is put.
     */
    private MainActivity homeOnMobileWifiOnly() {
        // Stores the device, turns on the Wi-Fi-only setting, reports a mobile network, then waits
        // for capacity(0), which shows the login has finished.
        NasFixture.store("admin12345");
        PreferenceUtils.putWifiState("wifi", true);
        network(ConnectivityManager.TYPE_MOBILE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitText(main, R.id.home_device_size, capacity(0));
        return main;
    }

    /** The phone's active network from now on (Wi-Fi or mobile). */
    private static void network(int type) {
        // Replaces the active network with a connected one of the given type; later connectivity
        // checks see it.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Creates the parent folders and fills f with the given number of zero bytes.
     */
    private static void write(File f, int bytes) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[bytes]);
        out.close();
    }

    @Test
    public void a1_splashWaitsThenOpensTheTermsOnTheFirstStartEvenWhenItsTimerRunsLate() throws Exception {
        // Right after setup the splash has started nothing; it waits first.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(splash).getNextStartedActivity());
        // a timer thread that gets to run only 2 s after the splash started (a busy phone)
        Field startTime = SplashActivity.class.getDeclaredField("startTime");
        startTime.setAccessible(true);
        startTime.setLong(splash, System.currentTimeMillis() - 2000);
        // run is called directly on the test thread, and the main looper is then idled so whatever
        // it posted is carried out.
        splash.new SplashWaitThread().run();
        shadowOf(Looper.getMainLooper()).idle();

        // With no terms accepted, the first start leads to the terms guide, and the splash
        // finishes.
        assertEquals(PrivacyProtocolGuideActivity.class.getName(), started(shadowOf(splash).getNextStartedActivity()));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void a2_acceptedTermsAreKeptAndTheNextStartGoesHome() throws Exception {
        PrivacyProtocolGuideActivity guide = Robolectric.buildActivity(PrivacyProtocolGuideActivity.class).setup().get();
        int[] links = {R.id.software_license_agreement, R.id.privacy_protocol};
        String[] pages = {"help/software_license_agreement.html", "help/privacy_protocol.html"};
        // For each link: click it, build the page from the started Intent, check the WebView's
        // URL, and open the asset, which throws if that file is not packaged.
        for (int i = 0; i < links.length; i++) {
            guide.findViewById(links[i]).performClick();
            Activity page = Robolectric.buildActivity(PrivacyProtocolActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
            assertEquals("file:///android_asset/" + pages[i], shadowOf((WebView) page.findViewById(R.id.myWebView)).getLastLoadedUrl());
            page.getAssets().open(pages[i]).close();
        }
        // Next step stays disabled until the read mark is tapped.
        assertFalse(guide.findViewById(R.id.privacy_protocol_btn_next_step).isEnabled());

        guide.findViewById(R.id.privacy_protocol_iv_read).performClick();
        guide.findViewById(R.id.privacy_protocol_btn_next_step).performClick();

        assertEquals(MainActivity.class.getName(), started(shadowOf(guide).getNextStartedActivity()));
        assertTrue(guide.isFinishing());
        // A new splash after acceptance goes straight to MainActivity, so the acceptance was
        // stored.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), started(awaitStarted(splash)));
    }

    @Test
    public void a3_loginAtStartOverP2PAndAgainByTappingTheDevice() throws Exception {
        // Marks the terms as read, so the splash leads to home.
        PreferenceUtils.putBoolean("read_privacy_protocol", true);
        NasFixture.store("admin12345");
        // Taken before the splash starts, so the wait below is for an ONLINE_DEVICE broadcast this
        // start sends.
        int seen = sent();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        awaitBroadcast(seen, LoginManager.ONLINE_DEVICE);
        // The login reached the local device, so base IP and P2P port point at it.
        assertEquals("127.0.0.1", LoginManager.getInstance().getBaseIp());
        assertEquals(nas.getPort(), LoginManager.getInstance().getP2PPort());

        // Home is built from the Intent the splash started.
        Activity main = Robolectric.buildActivity(MainActivity.class, awaitStarted(splash)).setup().get();
        assertEquals("Home NAS", ((TextView) main.findViewById(R.id.home_device_name)).getText().toString());
        awaitText(main, R.id.home_device_size, capacity(0));
        // Tapping login first shows logining_device, then capacity again once the login is done.
        tap(main, R.id.home_login);
        assertEquals(text(R.string.logining_device), ((TextView) main.findViewById(R.id.home_device_size)).getText().toString());
        awaitText(main, R.id.home_device_size, capacity(0));
    }

    @Test
    public void a4_homeShowsTheVolumesUseAndTheTilesTheUserMayOpen() throws Exception {
        // 3 * 1024 * 1024 bytes, so home reports 3MB used.
        write(new File(fixture.nas.getRoot(), "lv/MultiMedia/Movie/film.mp4"), 3 * 1024 * 1024);
        NasFixture.store("admin12345");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        awaitText(main, R.id.home_device_size, capacity(3));
        // Waits until the user's rights are loaded before checking tiles.
        waitFor(new Callable<Object>() {
            @Override
            public Object call() {
                return LoginManager.getInstance().getUserInfo();
            }
        });
        assertTrue(main.findViewById(R.id.home_sur_iv).isEnabled());

        // the user's rights name photos only
        LoginManager.getInstance().getUserInfo().retainAll(Collections.singleton("Photo"));
        // The pause and resume come before the taps, so home shows again with rights narrowed to
        // Photo.
        controller.pause().resume();
        // Music is outside the rights: a non_privileged toast, and nothing is started.
        tap(main, R.id.home_music);
        assertEquals(text(R.string.non_privileged), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        tap(main, R.id.home_photo);
        assertEquals("com.velvara.nas_phone.photo.album.PhotoAlbumActivity", started(shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void a5_wrongPasswordLeadsToNewCredentialsThatAreSavedAndLogIn() throws Exception {
        // Stored with a wrong password, so the login fails and home shows a dialog.
        Device nasDevice = NasFixture.store("wrong");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Dialog dialog = waitFor(new Callable<Dialog>() {
            @Override
            public Dialog call() {
                return ShadowDialog.getLatestDialog();
            }
        });
        // Confirming the dialog leads to PasswordErrorActivity through the reenter Intent.
        dialog.findViewById(R.id.dialog_delete_confirm).performClick();
        Intent reenter = shadowOf(main).getNextStartedActivity();
        assertEquals(PasswordErrorActivity.class.getName(), started(reenter));

        PasswordErrorActivity error = Robolectric.buildActivity(PasswordErrorActivity.class, reenter).setup().get();
        ((EditText) error.findViewById(R.id.add_serial_account)).setText("admin");
        EditText password = (EditText) error.findViewById(R.id.add_serial_password);
        password.setText("admin12345");
        password.requestFocus();
        // Saving admin/admin12345 ends with RESULT_OK and updates the stored device's password.
        error.findViewById(R.id.add_serial_btn_save).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(error).getResultCode() == Activity.RESULT_OK ? true : null;
            }
        });
        assertEquals("admin12345", DeviceManager.instance().getDeviceByID(nasDevice.getId()).getPassWord());
        // Handing that result to home makes it log in with the new credentials.
        shadowOf(main).receiveResult(reenter, Activity.RESULT_OK, shadowOf(error).getResultIntent());
        awaitText(main, R.id.home_device_size, capacity(0));
    }

    @Test
    public void a6_theDrawerSwitchesTheMainScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the drawer.
        tap(main, R.id.home_menu);
        int[] rows = {R.id.left_menu_device, R.id.left_menu_download, R.id.left_menu_transport, R.id.left_menu_setting, R.id.left_menu_home};
        Class<?>[] screens = {DeviceFragment.class, DownloadFolderFragment.class, TransportFragment.class, SettingFragment.class, HomeFragment.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            // Each row's fragment change takes effect only after the main looper is idled; the
            // last row returns to HomeFragment.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i], main.getSupportFragmentManager().findFragmentById(R.id.main_content).getClass());
        }
    }

    /** The device chosen after the drawer was built is the one the opened drawer names. */
    @Test
    public void a6_theOpenedDrawerNamesTheCurrentDevice() {
        // The device is set only after home and its drawer have been built.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device device = new Device();
        device.setIp("SN0001");
        device.setDeviceName("Office NAS");
        LoginManager.getInstance().setCurrentDevice(device);
        tap(main, R.id.home_menu);
        assertEquals("Office NAS", ((TextView) main.findViewById(R.id.left_menu_device_name)).getText().toString());
    }

    @Test
    public void a6_homeTilesOpenTheirScreensAndWithoutDeviceTheAddScreen() throws Exception {
        // With no device stored, the no-device tile opens the add-device screen.
        MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(empty, R.id.home_no_device);
        assertEquals("com.velvara.nas_phone.device.add_device.ScanSerialActivity", started(shadowOf(empty).getNextStartedActivity()));

        NasFixture.store("admin12345");
        // Reset as @Before does, ahead of a second home screen in the same test.
        LoginManager.getInstance().setFirstInHome(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitText(main, R.id.home_device_size, capacity(0));
        int[] tiles = {R.id.home_file, R.id.home_photo, R.id.home_video, R.id.home_music, R.id.home_download, R.id.home_sur};
        String[] screens = {"file.ui.FileMainActivity", "photo.album.PhotoAlbumActivity", "video.ui.VideoMainActivity",
                "music.MusicActivity", "download.DownloadActivity", "sur.SurveillanceActivity"};
        // Tiles and the screen classes they must start are paired by index.
        for (int i = 0; i < tiles.length; i++) {
            tap(main, tiles[i]);
            assertEquals("com.velvara.nas_phone." + screens[i], started(shadowOf(main).getNextStartedActivity()));
        }
    }

    @Test
    public void a7_twoBacksWithinTwoSecondsLeaveTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back shows exit_tip and keeps the activity; a second one straight after
        // finishes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(text(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void a8_droppedDeviceGoesOfflinePausesTransfersAndResumesThemAfterLogin() throws Exception {
        // Logged in on a mobile network with Wi-Fi-only on.
        MainActivity main = homeOnMobileWifiOnly();
        File upload = sendingUpload();

        int seen = sent();
        // Stopping the device makes home broadcast OFFLINE_DEVICE, pause the sending upload and
        // show offline_tip.
        nas.stop();
        awaitBroadcast(seen, LoginManager.OFFLINE_DEVICE);
        awaitPaused(upload);
        assertEquals(text(R.string.offline_tip), ((TextView) main.findViewById(R.id.home_device_size)).getText().toString());
        // the reconnect right after the drop finds no device; the user taps the device once it is back, on Wi-Fi
        assertEquals(-1, awaitBroadcast(seen, LoginManager.LOGIN_DEVICE_ERROR).getIntExtra(LoginManager.LOGINHANDLE_ERROR, 0));
        // Kept in nas so @After stops it.
        nas = NasDevice.start();
        // Back on Wi-Fi, the tap logs in and the paused upload goes on.
        network(ConnectivityManager.TYPE_WIFI);
        tap(main, R.id.home_login);
        final File stored = new File(fixture.nas.getRoot(), "lv/MultiMedia/Photo/report.pdf");
        // Done once the stored file holds all 1000 bytes.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stored.length() == 1000 ? true : null;
            }
        });
    }

    @Test
    public void a8_offWifiANetworkChangePausesTransfersAndTheWifiOnlySwitchKeepsThemPaused() throws Exception {
        MainActivity main = homeOnMobileWifiOnly();
        File upload = sendingUpload();
        // A connectivity change while on mobile pauses the upload.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitPaused(upload);

        int seen = sent();
        // Logging in on mobile with Wi-Fi-only on resumes nothing.
        tap(main, R.id.home_login);
        awaitBroadcast(seen, LoginManager.ONLINE_DEVICE);
        // Leaves time for any resume to start, then runs pending main-thread work before checking.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Still paused, and no file on the device.
        assertEquals(3, uploadStatus(upload));
        assertFalse(new File(fixture.nas.getRoot(), "lv/MultiMedia/Photo/report.pdf").exists());
    }

    @Test
    public void a9_theStartMarksUnfinishedTransfersPaused() throws Exception {
        // Starting the app queued InitStartService; that same Intent is used to run it.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(InitStartService.class.getName(), started(start));
        NAS_SqlTool sql = NAS_SqlTool.getInstance(RuntimeEnvironment.getApplication());
        // Two records: a.jpg must become status 3, b.jpg must keep status 2.
        sql.insertUploadInfo(new UploadInfo("/sdcard/a.jpg", 10, "/lv/p", 5, "0KB/s", "", 3, 1, NasFixture.SERIAL));
        sql.insertUploadInfo(new UploadInfo("/sdcard/b.jpg", 10, "/lv/p", 10, "0KB/s", "", 2, 2, NasFixture.SERIAL));

        // Creates the service, then delivers one start with flags 0 and start id 1.
        Robolectric.buildService(InitStartService.class, start).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sql.getUploadInfo("/sdcard/a.jpg", "/lv/p").getStatus() == 3 ? true : null;
            }
        });
        assertEquals(2, sql.getUploadInfo("/sdcard/b.jpg", "/lv/p").getStatus());
    }

    @Test
    public void a10_aDeviceWithoutVolumesOpensTheDiskManagerToFormat() throws Exception {
        // The fixture's device is replaced by one with blank storage, kept in nas so @After stops
        // it and clears the property.
        nas.stop();
        System.setProperty("nas.device.storage", "blank");
        nas = NasDevice.start();
        NasFixture.store("admin12345");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Home's first start is the disk manager, with need_format_disk true.
        Intent format = awaitStarted(main);
        assertEquals(DiskManagerActivity.class.getName(), started(format));
        assertTrue(format.getBooleanExtra("need_format_disk", false));
    }
}
