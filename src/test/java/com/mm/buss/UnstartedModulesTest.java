/*
 * Drives each com.mm.buss task and module once against a NAS device saved by store, records what
 * each listener reports into results under a fixed name, and compares the whole map with the
 * expected codes in one assertion. Tasks finish asynchronously, so awaitResults pumps the
 * Robolectric main looper and polls until all 25 results are in or 20 seconds pass. The test then
 * checks the QR round trip of DeviceModule and sends one push subscription through
 * INetSDK.TransmitInfoForWeb with the NAS's login handle.
 */
package com.mm.buss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_OUT_GET_SMART_LOCK_REGISTER_INFO;
import com.company.NetSDK.NET_OUT_PWD_SPECI;
import com.company.NetSDK.NET_OUT_USER_MNG_GETCAPS;
import com.company.NetSDK.NET_OUT_WLAN_ACCESSPOINT;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.company.NetSDK.NET_WIRELESS_DEVICE_INFO;
import com.company.NetSDK.NET_WLAN_ACCESSPOINT_INFO;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.account.AccountModule;
import com.mm.buss.alarmbox.CancelMessageAlarm;
import com.mm.buss.alarmbox.DelAlarmPartTask;
import com.mm.buss.alarmbox.GetAlarmBoxChildsTask;
import com.mm.buss.alarmbox.GetSmartLockInfoTask;
import com.mm.buss.alarmbox.QueryAlarmStateTask;
import com.mm.buss.alarmbox.QueryParListTask;
import com.mm.buss.alarmbox.SetAlarmBoxModeTask;
import com.mm.buss.alarmbox.SetSmarLockUsername;
import com.mm.buss.alarmmotion.AlarmMotionModule;
import com.mm.buss.alarmout.AlarmOutModule;
import com.mm.buss.device.DeviceModule;
import com.mm.buss.device.GetAuthListTask;
import com.mm.buss.device.GetDeviceSSIDListTask;
import com.mm.buss.device.ResetPwdTask;
import com.mm.buss.device.SetDeviceSSIDTask;
import com.mm.buss.login.LoginModule;
import com.mm.buss.push.PushSetRequestCfg;
import com.mm.buss.pwdspecifiaction.GetPwdSpecificationListener;
import com.mm.buss.pwdspecifiaction.GetPwdSpecificationMacListener;
import com.mm.buss.pwdspecifiaction.GetPwdSpecificationMacTask;
import com.mm.buss.pwdspecifiaction.GetPwdSpecificationTask;
import com.mm.buss.queryrecord.QueryRecoedModule;
import com.mm.buss.remotedevice.FormatSDCardTask;
import com.mm.buss.remotedevice.QuerySDCardStateTask;
import com.mm.buss.talk.StartTalkTask;
import com.mm.buss.talk.StopTalkTask;
import com.mm.buss.talk.TalkOutParam;
import com.mm.db.AlarmBoxDevice;
import com.mm.db.AlarmPart;
import com.mm.db.Channel;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.params.IN_StartTalkParam;
import com.mm.params.IN_StopTalkParam;
import com.velvara.nas_phone.NasFixture;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * X: the com.mm.buss tasks and modules nothing in the app starts. Used by a caller, each logs in
 * at the device and runs through its SDK stand-in call to its listener; calls the NAS has no
 * counterpart for report the SDK's "not supported".
 */
@RunWith(RobolectricTestRunner.class)
public class UnstartedModulesTest {
    /**
     * The code 16 of the 25 expected results carry.
     */
    private static final int UNSUPPORTED = INetSDK.NET_UNSUPPORTED;

    @Rule
    public final NasFixture fixture = new NasFixture();
    /** What each listener was told, by name. */
    private final Map<String, Object> results = new TreeMap<String, Object>();

    /**
     * Sets both type fields to the same value and uses NasFixture.SERIAL as the address; the id
     * comes from DBHelper's devices sequence read after the device is added, and the QR check
     * later compares it.
     */
    private Device store(int type) {
        Device device = new Device();
        device.setType(type);
        device.setDeviceType(type);
        device.setIp(NasFixture.SERIAL);
        device.setPort("37777");
        device.setDeviceName("NAS " + type);
        device.setUserName("admin");
        device.setPassWord("admin12345");
        device.setUid("uid-" + type);
        device.setChannelCount(1);
        DeviceManager.instance().addDevice(device);
        device.setId(DBHelper.instance().getSequence("devices"));
        return device;
    }

    /**
     * Locks the map awaitResults polls, so a listener on any thread and the polling loop never
     * interleave.
     */
    private void put(String name, Object value) {
        synchronized (results) {
            results.put(name, value);
        }
    }

    /**
     * Polls every 20 ms for up to 20 s; Robolectric leaves main-looper tasks pending until idle()
     * runs them, so without it posted listener calls would never arrive.
     */
    private void awaitResults(int count) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (results) {
                if (results.size() >= count) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        synchronized (results) {
            // Reached only after the deadline; the message lists, sorted, which names did arrive.
            assertEquals(results.toString(), count, results.size());
        }
    }

    @Test
    public void eachTaskRunsThroughItsStandInCall() throws Exception {
        // Type 0 is the NAS every call below uses; type 2 gives the alarm box SetAlarmBoxModeTask
        // needs.
        final Device nasDevice = store(0);
        // The cast holds only if the manager hands back an AlarmBoxDevice for type 2.
        AlarmBoxDevice box = (AlarmBoxDevice) DeviceManager.instance().getAllDevice(store(2).getDeviceType()).get(0);

        // Modules report through the callback set beforehand, so each setCallback must precede its
        // calls.
        AccountModule.instance().setCallback(new AccountModule.AccountCallBack() {
            public void onModifyPW(int result) { put("account.modifyPW", result); }
        });
        AccountModule.instance().modifyPW(nasDevice, "admin12345", "admin56789");

        new CancelMessageAlarm(nasDevice, new CancelMessageAlarm.OnCancelMessageAlarmListener() {
            public void onCancelMessageAlarmResult(int result) { put("alarmbox.cancelAlarm", result); }
        }).execute();
        new DelAlarmPartTask(nasDevice, "PART01", new DelAlarmPartTask.OnDelAlarmPartListener() {
            public void onDelAlarmPartResult(int result) { put("alarmbox.delPart", result); }
        }).execute();
        // Takes no device and reports a list; its size is recorded and expected to be 0.
        new GetAlarmBoxChildsTask(new GetAlarmBoxChildsTask.GetChildFininshListener() {
            public void callbackResult(ArrayList<AlarmPart> childDevices) { put("alarmbox.children", childDevices.size()); }
        }).execute();
        new GetSmartLockInfoTask(nasDevice, new GetSmartLockInfoTask.OnGetSmartLockInfoListener() {
            public void onGetSmartLockInfoResult(int result, NET_OUT_GET_SMART_LOCK_REGISTER_INFO out) { put("alarmbox.lockInfo", result); }
        }, "PART01").execute();
        new QueryAlarmStateTask(nasDevice, 0, new Object(), new QueryAlarmStateTask.OnQueryAlarmStateListener() {
            public void onQueryAlarmStateResult(int result, Object out) { put("alarmbox.alarmState", result); }
        }).execute();
        new QueryParListTask(nasDevice, new QueryParListTask.OnQueryParListListener() {
            public void onQueryParListResult(int result, int userId, List<NET_WIRELESS_DEVICE_INFO> parts) { put("alarmbox.parts", result); }
        }).execute();
        AlarmPart part = new AlarmPart();
        part.setEnable(true);
        part.setChannelID(3);
        // Reports a boolean, not a code; expected false.
        new SetAlarmBoxModeTask(new SetAlarmBoxModeTask.SetModeFininshListener() {
            public void callbackSetMode(boolean result) { put("alarmbox.mode", result); }
        }, new ArrayList<AlarmPart>(Arrays.asList(part)), 1, box).execute();
        new SetSmarLockUsername(nasDevice, new SetSmarLockUsername.OnSetSmarLockUsernameListener() {
            public void onSetSmarLockUsernameResult(int result, String name, String userId, String partSN) { put("alarmbox.lockUser", result); }
        }, "PART01", "Front door", "7").execute();

        AlarmMotionModule.instance().setCallback(new AlarmMotionModule.AlarmMotionCallBack() {
            public void onGetAlarmInfoConfig(int result, LoginHandle handle, Integer in, Integer out, CFG_ALARMIN_INFO info) {
                put("alarmmotion.get", result);
            }
            public void onSetAlarmInfoConfig(int result) { put("alarmmotion.set", result); }
        });
        // Both calls report through the one callback set above, under separate names.
        AlarmMotionModule.instance().getAlarmMotionInfoAsync(nasDevice, 0);
        AlarmMotionModule.instance().setAlarmMotionInfo(nasDevice, 0, new CFG_ALARMIN_INFO());

        // Each of the four calls below reports on its own callback method, giving four results.
        AlarmOutModule.instance().setCallback(new AlarmOutModule.AlarmOutCallBack() {
            public void onQueryStates(int result, ALARM_CONTROL[] c) { put("alarmout.states", result); }
            public void onIOContril(int result, ALARM_CONTROL[] c) { put("alarmout.io", result); }
            public void onQueryAlarmTriggerMode(int result, TRIGGER_MODE_CONTROL[] m) { put("alarmout.queryMode", result); }
            public void onSetAlarmTriggerMode(int result, TRIGGER_MODE_CONTROL[] m) { put("alarmout.setMode", result); }
        });
        AlarmOutModule.instance().queryStates(nasDevice);
        AlarmOutModule.instance().ioControl(nasDevice, new ALARM_CONTROL[] {new ALARM_CONTROL()});
        AlarmOutModule.instance().queryAlarmOutMode(nasDevice);
        AlarmOutModule.instance().setAlarmTriggerMode(nasDevice, new TRIGGER_MODE_CONTROL[] {new TRIGGER_MODE_CONTROL()});

        // Takes no listener, so it adds nothing to results and is not among the 25.
        new GetAuthListTask(nasDevice).execute();
        // These device tasks take an address and credentials in place of a stored Device.
        new GetDeviceSSIDListTask(new GetDeviceSSIDListTask.GetDeviceSSIDListener() {
            public void onGetDeviceSSIDResult(int errorCode, NET_OUT_WLAN_ACCESSPOINT wlans) { put("device.ssidList", errorCode); }
        }, "127.0.0.1", "admin", "admin12345").execute();
        new SetDeviceSSIDTask(new SetDeviceSSIDTask.SetDeviceSSIDListener() {
            public void onSetDeviceSSIDResult(int errorCode) { put("device.setSsid", errorCode); }
        }, "127.0.0.1", "admin", "admin12345", new NET_WLAN_ACCESSPOINT_INFO(), "wifi-key").execute();
        // Code and message are joined into one string so one entry checks both.
        new ResetPwdTask(new ResetPwdTask.ResetPwdListener() {
            public void onResetPwdResult(int errorCode, String data) { put("device.resetPwd", errorCode + " " + data); }
        }, "123456").execute();

        new GetPwdSpecificationTask(nasDevice, new GetPwdSpecificationListener() {
            public void onGetPwdSpecificationResult(int result, NET_OUT_USER_MNG_GETCAPS caps) { put("pwdspec.device", result); }
        }).execute();
        new GetPwdSpecificationMacTask("3c:ef:8c:00:00:01", new GetPwdSpecificationMacListener() {
            public void onGetPwdSpecificationMacResult(int result, NET_OUT_PWD_SPECI speci) { put("pwdspec.mac", result); }
        }).execute();

        QueryRecoedModule.instance().setCallback(new QueryRecoedModule.QueryRecordCallback() {
            public void onQueryRecord(int result, int window, Device device, int channelNum, List<NET_RECORDFILE_INFO> files, int type) {
                put("queryrecord", result);
            }
        });
        QueryRecoedModule.instance().queryRecord(0, nasDevice, new Channel(), new NET_TIME(), new NET_TIME());

        new FormatSDCardTask(nasDevice, new FormatSDCardTask.OnFormatSDCardListener() {
            public void onFormatSDResult(int error) { put("remotedevice.format", error); }
        }).execute();
        new QuerySDCardStateTask(nasDevice, new QuerySDCardStateTask.OnQuerySDCardListener() {
            public void onQuerySDCardResult(int result, int used, int unused) { put("remotedevice.state", result); }
        }).execute();

        IN_StartTalkParam talk = new IN_StartTalkParam();
        talk.mLoginDevice = nasDevice;
        // StopTalkTask starts only inside this listener, so stop runs after start has reported.
        new StartTalkTask(talk, new StartTalkTask.OnStartTalkResultListener() {
            public void onStartTalkResult(int result, int channel, int deviceId, TalkOutParam out) {
                put("talk.start", result);
                new StopTalkTask(new IN_StopTalkParam(), new StopTalkTask.OnStopTalkResultListener() {
                    public void onStopTalkResult(int result) { put("talk.stop", result); }
                }).execute();
            }
        }).execute();

        // 25 is every listener result above; GetAuthListTask has none.
        awaitResults(25);
        Map<String, Object> expected = new TreeMap<String, Object>();
        // These 16 names are expected to report UNSUPPORTED.
        for (String unsupported : new String[] {"account.modifyPW", "alarmbox.cancelAlarm", "alarmbox.delPart",
                "alarmbox.alarmState", "alarmbox.parts", "alarmmotion.get", "alarmmotion.set", "alarmout.states",
                "alarmout.io", "alarmout.queryMode", "alarmout.setMode", "device.ssidList", "pwdspec.device",
                "pwdspec.mac", "queryrecord", "remotedevice.format"}) {
            expected.put(unsupported, UNSUPPORTED);
        }
        // These four are expected to fail with -1.
        for (String failed : new String[] {"alarmbox.lockInfo", "alarmbox.lockUser", "device.setSsid", "remotedevice.state"}) {
            expected.put(failed, -1);
        }
        expected.put("alarmbox.children", 0);
        expected.put("alarmbox.mode", false);
        expected.put("device.resetPwd", "-1 cloud service not reachable");
        expected.put("talk.start", 0);
        expected.put("talk.stop", 0);
        // Map equality ignores order, so the 25 entries are checked all at once.
        assertEquals(expected, results);

        // the device module's QR payload carries the stored devices; scanned back, the NAS is known
        String qr = DeviceModule.instance().creatQRCodeString(new ArrayList<Device>(Arrays.asList(nasDevice)));
        // The test expects the NAS's id under key -1 and an empty list under key 0.
        HashMap<Integer, List<Integer>> scanned = DeviceModule.instance().parseQRResultWithExists(qr, 0);
        assertEquals(Arrays.asList(nasDevice.getId()), scanned.get(-1));
        assertTrue(scanned.get(0).isEmpty());

        // the push subscription request is one the device takes
        PushSetRequestCfg push = new PushSetRequestCfg("reg-1", 86400, "user@example.com", "secret",
                new HashMap<String, ArrayList<Integer>>(java.util.Collections.singletonMap("VideoMotion", new ArrayList<Integer>(Arrays.asList(0)))));
        push.m_configNmae = "reg-1";
        // Reply buffer; trim below strips its unused zero bytes before JSON parsing.
        byte[] out = new byte[4096];
        // The call must succeed, and the reply's result field must then be true.
        assertTrue(INetSDK.TransmitInfoForWeb(LoginModule.instance().getLoginHandle(nasDevice).handle, push.Serialize(), out, 5000));
        assertTrue(new JSONObject(new String(out, "UTF-8").trim()).getBoolean("result"));
    }
}
