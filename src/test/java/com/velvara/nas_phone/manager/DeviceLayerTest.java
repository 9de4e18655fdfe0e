package com.velvara.nas_phone.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.company.NetSDK.ALARM_NAS_FILE_REMOVE_STATUS_INFO;
import com.company.NetSDK.CB_fMessageCallBack;
import com.mm.buss.login.LoginModule;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.velvara.nas_phone.bean.CommonResponseParams;
import com.velvara.nas_phone.bean.ElementInfo;
import com.velvara.nas_phone.file.ui.AlarmListenModule;
import com.velvara.nas_phone.manager.download.DownloadManager;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.manager.upload.UploadManager;
import com.velvara.nas_phone.util.CacheUtils;
import com.velvara.nas_phone.util.ErrorHelper;
import com.velvara.nas_phone.util.UIUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import nasdevice.NasDevice;

/**
 * The app's device layer (LoginManager, LoginModule, GetDataManager, AlarmListenModule) against
 * the NAS device stand-in, through the SDK and login stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceLayerTest {
    private static final String SERIAL = "NAS7X1T0000042";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private NasDevice nas;

    /**
     * Each test is a fresh app process: the transfer managers are singletons that keep the first
     * test's context and its registered receivers.
     */
    private static void newProcess() throws Exception {
        for (Object[] singleton : new Object[][] {{UploadManager.class, "uploadManager"}, {DownloadManager.class, "instance"}}) {
            Field f = ((Class<?>) singleton[0]).getDeclaredField((String) singleton[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Before
    public void startNas() throws Exception {
        newProcess();
        System.setProperty("nas.device.port", "0");
        System.setProperty("nas.device.root", tmp.getRoot().getPath());
        System.setProperty("nas.device.serial", SERIAL);
        System.setProperty("nas.device.user", "admin");
        System.setProperty("nas.device.password", "pass1234");
        nas = NasDevice.start();
    }

    @After
    public void stopNas() {
        LoginModule.instance().logOutAll();
        nas.stop();
    }

    /** A NAS stored as the add-device screen stores it (P2P by serial number). */
    private static Device storedDevice(String password) {
        Device device = new Device();
        device.setType(0);
        device.setDeviceType(0);
        device.setIp(SERIAL);
        device.setPort("37777");
        device.setDeviceName("Home NAS");
        device.setUserName("admin");
        device.setPassWord(password);
        device.setUid("uid-" + password);
        device.setChannelCount(1);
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

    private static int sentCount() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
    }

    /** The first broadcast of one of these actions among those sent after the first {@code seen}. */
    private static Intent awaitBroadcast(final int seen, final String... actions) throws Exception {
        return await(new Callable<Intent>() {
            @Override
            public Intent call() {
                List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
                for (Intent i : sent.subList(Math.min(seen, sent.size()), sent.size())) {
                    for (String a : actions) {
                        if (a.equals(i.getAction())) {
                            return i;
                        }
                    }
                }
                return null;
            }
        });
    }

    private static Intent login(String password) throws Exception {
        Device device = storedDevice(password);
        LoginManager.getInstance().setCurrentDevice(device);
        int seen = sentCount();
        LoginManager.getInstance().loginAndGetPort(device);
        return awaitBroadcast(seen, LoginManager.ONLINE_DEVICE, LoginManager.LOGIN_DEVICE_ERROR);
    }

    private static void write(File f, String text) throws IOException {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void loginGoesOnlineOverP2PAtTheDevicePort() throws Exception {
        Intent result = login("pass1234");

        assertEquals(LoginManager.ONLINE_DEVICE, result.getAction());
        assertNotEquals(0, LoginManager.getInstance().getDmssLoginHandle().handle);
        assertEquals(LoginManager.DEV_TYPE_P2P_OVERSEAS, LoginManager.getInstance().getLogin_type());
        assertEquals("127.0.0.1", LoginManager.getInstance().getBaseIp());
        assertEquals(nas.getPort(), LoginManager.getInstance().getP2PPort());
    }

    @Test
    public void wrongPasswordIsBroadcastWithItsErrorCode() throws Exception {
        Intent result = login("wrong");

        assertEquals(LoginManager.LOGIN_DEVICE_ERROR, result.getAction());
        assertEquals(-2147483548, result.getIntExtra(LoginManager.LOGINHANDLE_ERROR, 0));
        assertNull(LoginManager.getInstance().getDmssLoginHandle());
    }

    @Test
    public void deviceThatStopsAnsweringIsReportedOffline() throws Exception {
        assertEquals(LoginManager.ONLINE_DEVICE, login("pass1234").getAction());

        int seen = sentCount();
        nas.stop();

        assertNotNull(awaitBroadcast(seen, LoginManager.OFFLINE_DEVICE));
        // the reconnect that follows finds no device
        assertEquals(-1, awaitBroadcast(seen, LoginManager.LOGIN_DEVICE_ERROR).getIntExtra(LoginManager.LOGINHANDLE_ERROR, 0));
    }

    @Test
    public void fileListComesFromTheDeviceFolder() throws Exception {
        write(new File(tmp.getRoot(), "lv/MultiMedia/Photo/beach.jpg"), "jpeg");
        new File(tmp.getRoot(), "lv/MultiMedia/Photo/Trip").mkdirs();
        login("pass1234");

        CommonResponseParams list = GetDataManager.getInstance().getFileList("/lv/MultiMedia/Photo/");

        assertEquals(2, list.elementInfo.size());
        ElementInfo dir = list.elementInfo.get(0);
        ElementInfo file = list.elementInfo.get(1);
        assertEquals("Directory", dir.type);
        assertEquals("/lv/MultiMedia/Photo/Trip", dir.directory.path);
        assertEquals("File", file.type);
        assertEquals("/lv/MultiMedia/Photo/beach.jpg", file.file.path);
        assertEquals(4L, file.file.Size.longValue());
    }

    @Test
    public void removeFilesResultArrivesAsAlarmWithTheRequestId() throws Exception {
        File photo = new File(tmp.getRoot(), "lv/MultiMedia/Photo/old.jpg");
        write(photo, "x");
        login("pass1234");
        final BlockingQueue<Object[]> alarms = new ArrayBlockingQueue<Object[]>(10);
        AlarmListenModule listener = new AlarmListenModule();
        listener.setCallback(new CB_fMessageCallBack() {
            @Override
            public boolean invoke(int lCommand, long lLoginID, Object obj, String pchDVRIP, int nDVRPort) {
                alarms.add(new Object[] {lCommand, obj});
                return true;
            }
        });
        assertTrue(listener.listen(true));
        final Object[] accepted = new Object[1];

        GetDataManager.getInstance().removeFilesNew(new ArrayList<String>(Collections.singletonList("/lv/MultiMedia/Photo/old.jpg")),
                "phone-7", new GetDataManager.GetDataResultInterface() {
                    @Override
                    public void onSucess(Object result) {
                        accepted[0] = result;
                    }

                    @Override
                    public void onFailure(int code) {
                        accepted[0] = code;
                    }
                });

        assertEquals(Boolean.TRUE, accepted[0]);
        Object[] alarm = alarms.poll(10, TimeUnit.SECONDS);
        listener.listen(false);
        assertNotNull(alarm);
        assertEquals(13141, alarm[0]);
        ALARM_NAS_FILE_REMOVE_STATUS_INFO info = (ALARM_NAS_FILE_REMOVE_STATUS_INFO) alarm[1];
        assertEquals("phone-7", UIUtility.bytesToString(info.szID));
        assertEquals(2, info.emStatus);
        assertFalse(photo.exists());
    }

    @Test
    public void creatingAnExistingFolderFailsWithTheNameExistsCode() throws Exception {
        new File(tmp.getRoot(), "lv/MultiMedia/Photo/Trip").mkdirs();
        login("pass1234");
        final int[] code = {0};

        GetDataManager.getInstance().createDirectory("/lv/MultiMedia/Photo/Trip", new GetDataManager.GetDataResultInterface() {
            @Override
            public void onSucess(Object result) {
                code[0] = 1;
            }

            @Override
            public void onFailure(int c) {
                code[0] = c;
            }
        });

        assertEquals(ErrorHelper.NAS_ERROR_FILE_NAME_AREADY_EXIST, code[0]);
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void uploadStoresThePhoneFileInTheNasFolder() throws Exception {
        login("pass1234");
        File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
        write(local, "uploaded through the upload queue");
        final File stored = new File(tmp.getRoot(), "lv/MultiMedia/Photo/notes.txt");

        UploadManager.getInstance(RuntimeEnvironment.getApplication())
                .prepare(new ArrayList<String>(Collections.singletonList(local.getPath())), "/lv/MultiMedia/Photo");

        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stored.exists() ? true : null;
            }
        });
        assertEquals("uploaded through the upload queue", read(stored));
    }

    @Test
    public void downloadFetchesTheNasFileToThePhone() throws Exception {
        write(new File(tmp.getRoot(), "lv/MultiMedia/Music/song.mp3"), "not really an mp3");
        // a phone with a mounted SD card that has room (the download checks the free space)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        login("pass1234");
        final File saved = new File(CacheUtils.getDownloadFoldPath(RuntimeEnvironment.getApplication(), "music"), "song.mp3");
        saved.delete();

        DownloadManager.getInstance(RuntimeEnvironment.getApplication()).prepare("/lv/MultiMedia/Music/song.mp3", "music");

        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saved.exists() && !DownloadManager.getInstance(RuntimeEnvironment.getApplication()).isStartAll() ? true : null;
            }
        });
        assertEquals("not really an mp3", read(saved));
    }
}
