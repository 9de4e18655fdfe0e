/*
 * Holds the app's single login session with a NAS device, logging in on one background thread and
 * reporting progress to a main-looper Handler that broadcasts state changes and pauses or resumes
 * transfers. init must run first, because every login path and callback posts to mHander and uses
 * the context it stores. Each login path clears session state with setLoginInitStatu, logs out the
 * previous session, obtains a LoginHandle, then sets login_type, baseIp and p2PPort before posting
 * LOGIN_SUCESS or LOGIN_ERROR. After a P2P success the handler starts P2pPortTask to refresh the
 * port every 10 seconds. A LoginModule disconnect triggers a re-login, and any connectivity
 * broadcast pauses transfers and photo backup.
 */
package com.velvara.nas_phone.manager.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.velvara.nas_phone.bean.LVInfo;
import com.velvara.nas_phone.device.photo_back.PhotoBackupService;
import com.velvara.nas_phone.main.NasApplication;
import com.velvara.nas_phone.main.NetworkChangeReceiver;
import com.velvara.nas_phone.manager.GetDataManager;
import com.velvara.nas_phone.manager.download.DownloadManager;
import com.velvara.nas_phone.manager.download.NAS_SqlTool;
import com.velvara.nas_phone.manager.upload.UploadManager;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.NetWorkUtils;
import com.velvara.nas_phone.util.PreferenceUtils;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.buss.chennelname.ChannelNameModule;
import com.mm.buss.login.ILoginStateChangeListener;
import com.mm.buss.login.LoginModule;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements NetworkChangeListener so init can hook it to connectivity broadcasts, and
 * ILoginStateChangeListener so LoginModule can report disconnects through onDisconnect.
 */
public class LoginManager implements NetworkChangeReceiver.NetworkChangeListener, ILoginStateChangeListener {
    /**
     * Public because P2pPortTask posts it; the handler reads the new port from msg.arg1.
     */
    public static final int LOGIN_NEW_P2P_PORT = 666;
    /**
     * Message codes posted from the login thread to mHander and handled on the main looper.
     */
    private static final int LOGIN_SUCESS = 1001;
    private static final int LOGIN_ERROR = 1002;
    private static final int LOGIN_ING = 1003;
    private static final int LOGIN_OFFLINE = 1004;
    private static final int LOGIN_FAIL = 1005;

    public static final int DEV_TYPE_P2P_OVERSEAS = 1;
    /**
     * Chosen when the LoginHandle carries a deviceIP: baseIp becomes that IP and p2PPort becomes
     * 80.
     */
    public static final int DEV_TYPE_IP = 3;

    /**
     * Extra key holding the LoginHandle errorCode on a LOGIN_DEVICE_ERROR broadcast; it is absent
     * when no handle came with the message.
     */
    public static final String LOGINHANDLE_ERROR = "loginhandle_error";
    /**
     * Broadcast actions, one per handler case: ONLINE_DEVICE on success, LOGIN_DEVICE_ERROR on
     * error, LOGINING_DEVICE during re-login, OFFLINE_DEVICE on disconnect.
     */
    public static final String ONLINE_DEVICE = "com.velvara.nas_phone.online_device";
    public static final String LOGIN_DEVICE_ERROR = "com.velvara.nas_phone.online_device_error";
    public static final String LOGINING_DEVICE = "com.velvara.nas_phone.logining_device";
    public static final String OFFLINE_DEVICE = "com.velvara.nas_phone.offline_device";

    /**
     * Lazily created by getInstance.
     */
    private static LoginManager mLoginManager;
    private Context context;
    private boolean firstInHome = true;
    /**
     * The port-refresh timer and its task exist only after a P2P success; they are cancelled
     * before a new one starts, on offline, on an IP success and in setLoginInitStatu.
     */
    private P2pPortTask mTask;
    private Timer mTimer;
    private Device mCurrentDevice;
    /**
     * Port paired with baseIp: 80 for IP logins, the INameSolution result for P2P logins, and
     * later replaced by LOGIN_NEW_P2P_PORT messages.
     */
    private int p2PPort;//端口号
    public String baseIp;
    /**
     * Null from setLoginInitStatu until a login succeeds, and left null after a failed re-login.
     */
    private LoginHandle loginHandle;
    private boolean hasDiskAccess = true; //该LV是否有共享空间访问权限
    /**
     * Null until init runs, so any login method called before init fails on it.
     */
    private Handler mHander;
    public int login_type=0;//dev_type 0：未知 1:p2p_oversea海外 3:ip
    private String loginUser;//当前登录的用户名
    private ArrayList<String> userInfo;
    /**
     * totalLength and usedLength are zeroed by setLoginInitStatu on every new login.
     */
    private long totalLength=0;
    private long usedLength=0;//使用的总空间
    private long freeLength=0;//剩余的总空间
    /**
     * Set true when a login starts; cleared only by the LOGIN_SUCESS, LOGIN_ERROR and LOGIN_FAIL
     * cases.
     */
    private boolean loginIng;//设备正在登录中
    private ArrayList<LVInfo> mLvInfo = new ArrayList<>();//所有LV的信息，包括使用空间，剩余空间，总空间，名称
    private ArrayList<LVInfo> mLvFreeSpace = new ArrayList<>();
    private boolean isNoDisk = false;//系统无硬盘
    private NetworkChangeReceiver mRececiver;
    /**
     * A single-thread executor, so login requests run one after another and never interleave their
     * clearAllPort, logOut and getLoginHandle calls.
     */
    private ExecutorService mLonginService = Executors.newSingleThreadExecutor();

    public boolean isLoginIng() {
        return loginIng;
    }

    public void setLoginIng(boolean loginIng) {
        this.loginIng = loginIng;
    }

    /**
     * Attaching here makes LoginModule call onDisconnect and onBeforeLogout on this instance.
     */
    public LoginManager() {
        LoginModule.instance().attachLoginStateChangeListener(this);
    }

    public boolean isHasDiskAccess() {
        return hasDiskAccess;
    }

    public void setHasDiskAccess(boolean hasDiskAccess) {
        this.hasDiskAccess = hasDiskAccess;
    }

    public String getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(String loginUser) {
        this.loginUser = loginUser;
    }

    public ArrayList<String> getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(ArrayList<String> userInfo) {
        this.userInfo = userInfo;
    }

    public int getLogin_type() {
        return login_type;
    }

    public void setLogin_type(int login_type) {
        this.login_type = login_type;
    }

    public long getFreeLength() {
        return freeLength;
    }

    public void setFreeLength(long freeLength) {
        this.freeLength = freeLength;
    }

    public long getUsedLength() {
        return usedLength;
    }

    public void setUsedLength(long usedLength) {
        this.usedLength = usedLength;
    }

    public boolean isNoDisk() {
        return isNoDisk;
    }

    public void setNoDisk(boolean noDisk) {
        isNoDisk = noDisk;
    }

    /**
     * Synchronized so two threads cannot build the handler and receiver at once.
     */
    @SuppressLint("HandlerLeak")
    public synchronized void init(final Context context) {
        this.context = context;
        // Bound to the main looper, so broadcasts, transfer managers and timer changes are handled
        // on the main thread even though messages come from the login executor and the Timer
        // thread.
        mHander = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case LOGIN_NEW_P2P_PORT:
                        int newPort = msg.arg1;
                        LogUtil.d(LoginManager.class,"LOGIN_NEW_P2P_PORT is enter"+"newPort:"+newPort+"--"+"login_type:"+login_type);
                        // A port message from a task that outlived a switch to an IP login is
                        // ignored, so the IP login's port 80 is kept.
                        if (login_type == DEV_TYPE_P2P_OVERSEAS) {
                            p2PPort = newPort;
                        }
                        break;
                    // Clears loginIng, broadcasts ONLINE_DEVICE, resumes transfers depending on
                    // the network, then starts or stops the port timer; nothing happens beyond the
                    // flag if no current device is set.
                    case LOGIN_SUCESS:
                        loginIng=false;
                        if (mCurrentDevice != null){
                            LogUtil.d(LoginManager.class,"LOGIN_SUCESS is enter"+"networkstate:"+(NetWorkUtils.getNetWorkState(context))+"--"+System.currentTimeMillis());
                            //发广播
                            Intent intent = new Intent();
                            intent.setAction(ONLINE_DEVICE);
                            context.sendBroadcast(intent);
                            //续传记录的上传任务
                            if (NetWorkUtils.getNetWorkState(context).equals("WIFI")) {
                                UploadManager.getInstance(context).resumeAll();
                                DownloadManager.getInstance(context).resumeAll();
                                if (PreferenceUtils.getAutoBackUp("photo_backup")) {
                                    Intent intent1 = new Intent(context, PhotoBackupService.class);
                                    intent1.setAction("action_photo_backup_start");
                                    // From Android O a background app must use
                                    // startForegroundService; the "type" extra of 1 is added only
                                    // on that path.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        intent1.putExtra("type",1);
                                        context.startForegroundService(intent1);
                                    } else {
                                        context.startService(intent1);
                                    }
                                }
                            }else if (!(NetWorkUtils.getNetWorkState(context).equals("WIFI"))&&!PreferenceUtils.getWifiOpen("wifi")) {
                                UploadManager.getInstance(context).resumeAll();
                                DownloadManager.getInstance(context).resumeAll();
                            }
                            // Any old timer and task are cancelled first so only one P2pPortTask
                            // polls. With schedule(task, 10000, 10000) the first check runs 10 s
                            // after login and then every 10 s.
                            if (login_type == DEV_TYPE_P2P_OVERSEAS) {
                                if (mTimer != null) {
                                    mTimer.cancel();
                                    mTimer = null;
                                }
                                if (mTask != null) {
                                    mTask.cancel();
                                    mTask = null;
                                }
                                //每10秒钟,检测端口变化.
                                mTimer = new Timer();
                                mTask = new P2pPortTask(mCurrentDevice, mHander);
                                mTimer.schedule(mTask, 10000, 10000);

                            } else {
                                if (mTimer != null) {
                                    mTimer.cancel();
                                    mTimer = null;
                                }
                                if (mTask != null) {
                                    mTask.cancel();
                                    mTask = null;
                                }
                            }
                        }
                        break;
                    // msg.obj is the failed LoginHandle; its errorCode is forwarded when present.
                    // The broadcast is skipped if no current device is set, though loginIng is
                    // still cleared.
                    case LOGIN_ERROR:
                        loginIng=false;
                        if(mCurrentDevice != null) {
                            LoginHandle errorloginHandle = (LoginHandle) msg.obj;
                            LogUtil.d(LoginManager.class, "LOGIN_ERROR is enter");
                            //发广播
                            Intent intent_error = new Intent();
                            if (errorloginHandle != null) {
                                intent_error.putExtra(LOGINHANDLE_ERROR, errorloginHandle.errorCode);
                            }
                            intent_error.setAction(LOGIN_DEVICE_ERROR);
                            context.sendBroadcast(intent_error);
                        }
                        break;
                    // Sent during re-login; it neither checks the current device nor changes
                    // loginIng.
                    case LOGIN_ING:
                        LogUtil.d(LoginManager.class,"LOGIN_ING is enter");
                        Intent intent_logining = new Intent();
                        intent_logining.setAction(LOGINING_DEVICE);
                        context.sendBroadcast(intent_logining);
                        break;
                    // Leaves loginIng alone. It broadcasts OFFLINE_DEVICE, pauses both transfer
                    // queues, sends the backup service its stop action and cancels the port timer.
                    case LOGIN_OFFLINE:
                        LogUtil.d(LoginManager.class,"LOGIN_OFFLINE is enter");
                        if (mCurrentDevice != null){
                            //发广播
                            Intent intent_offline = new Intent();
                            intent_offline.setAction(OFFLINE_DEVICE);
                            context.sendBroadcast(intent_offline);
                            //暂停所有的上传任务
                            UploadManager.getInstance(context).pauseAll();
                            DownloadManager.getInstance(context).pauseAll();
                            Intent intent2 = new Intent(context, PhotoBackupService.class);
                            intent2.setAction("action_photo_backup_stop");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                intent2.putExtra("type",1);
                                context.startForegroundService(intent2);
                            } else {
                                context.startService(intent2);
                            }
                            if (mTimer != null) {
                                mTimer.cancel();
                                mTimer = null;
                            }
                            if (mTask != null) {
                                mTask.cancel();
                                mTask = null;
                            }
                        }
                        break;
                    // Clears the flag only; no broadcast is sent, so receivers learn nothing of
                    // this outcome.
                    case LOGIN_FAIL:
                        loginIng = false;
                        break;
                }
                super.handleMessage(msg);
            }
        };

        // The receiver is registered on this context for CONNECTIVITY_ACTION, and this instance
        // becomes its listener, so connectivity changes reach onNetworkChange.
        mRececiver = new NetworkChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(mRececiver, intentFilter);
        mRececiver.setNetworkChangeListener(this);
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null.
     */
    public static LoginManager getInstance() {
        if (mLoginManager == null) {
            synchronized (LoginManager.class) {
                if (mLoginManager == null) {
                    mLoginManager = new LoginManager();
                }
            }
        }
        return mLoginManager;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    /**
     * Returns the stored list itself, so callers that change it change this manager's state.
     */
    public ArrayList<LVInfo> getmLvInfo() {
        return mLvInfo;
    }

    public void setmLvInfo(ArrayList<LVInfo> mLvInfo) {
        this.mLvInfo = mLvInfo;
    }

    public ArrayList<LVInfo> getmLvFreeSpace() {
        return mLvFreeSpace;
    }

    public void setmLvFreeSpace(ArrayList<LVInfo> mLvFreeSpace) {
        this.mLvFreeSpace = mLvFreeSpace;
    }

    public boolean isFirstInHome() {
        return firstInHome;
    }

    public void setFirstInHome(boolean firstInHome) {
        this.firstInHome = firstInHome;
    }

    public Device getCurrentDevice() {
        return mCurrentDevice;
    }

    /**
     * Changes only the device reference; handle, ports and timer keep their values.
     */
    public void setCurrentDevice(Device device) {
        mCurrentDevice = device;
    }

    public int getP2PPort() {
        return p2PPort;
    }

    public void setP2PPort(int port) {
        p2PPort = port;
    }

    public void setBaseIP(String ip) {
        baseIp = ip;
    }

    public String getBaseIp() {
        return baseIp;
    }

    /**
     * Null while a login is in progress or after a failed one.
     */
    public LoginHandle getDmssLoginHandle() {
        return loginHandle;
    }

    public void setLoginHandle(LoginHandle loginhandle) {
        loginHandle = loginhandle;
    }

    /**
     * Runs on every connectivity broadcast, pauses both transfer queues and stops photo backup. In
     * this class they are resumed only by the LOGIN_SUCESS case, so a later successful login
     * restarts them.
     */
    @Override
    public void onNetworkChange() {
        LogUtil.d(LoginManager.class,"onNetworkChange is enter");
        //暂停所有的上传任务
        UploadManager.getInstance(context).pauseAll();
        DownloadManager.getInstance(context).pauseAll();
        //暂停备份服务
        Intent intent = new Intent(context, PhotoBackupService.class);
        intent.setAction("action_photo_backup_stop");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra("type",1);
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Called by LoginModule when the connection drops: it reports the device offline, then logs in
     * again on the executor, following the same success and failure paths as loginAndGetPort.
     */
    @Override
    public void onDisconnect(String devIp, int devPort, String deviceId) {
        LogUtil.d(LoginManager.class,"onDisconnect"+" devIp:"+devIp+"--devPort:"+devPort+"--deviceId:"+deviceId);
        // Posted before the re-login starts so the UI and transfers stop first; setLoginInitStatu
        // then clears the handle and timer.
        mHander.sendEmptyMessage(LOGIN_OFFLINE);
        loginIng = true;
        setLoginInitStatu();
        mLonginService.execute(new Runnable() {
            @Override
            public void run() {
                // Ports from the dropped session are cleared before logging out and in again.
                INameSolution.instance().clearAllPort();
                if (mCurrentDevice != null) {
                    //先退出上一次登录
                    LoginModule.instance().logOut(mCurrentDevice.getId());
                    mHander.sendEmptyMessage(LOGIN_ING);
                    if (mCurrentDevice != null) {
                        // The device is read again from DeviceManager by id, so the re-login uses
                        // the stored record; this object later replaces mCurrentDevice.
                        Device mDevice = DeviceManager.instance().getDeviceByID(mCurrentDevice.getId());
                        LoginManager.getInstance().setLoginUser(mDevice.getUserName());
                        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mDevice);
                        LogUtil.d(LoginManager.class,"DeviceDisConnect loginHandle:"+loginHandle+"--"+"loginHandle.handle:"+loginHandle.handle);
                        // A handle value of 0 marks a failed login; anything else counts as
                        // success.
                        if (loginHandle.handle != 0) {
                            LogUtil.d(LoginManager.class,"DeviceDisConnect loginHandle LOGIN_SUCESS deviceIP:"+loginHandle.deviceIP);
                            // An empty or null deviceIP is treated as a P2P connection.
                            if (loginHandle.deviceIP == null || loginHandle.deviceIP.isEmpty()) {
                                //海外p2p
                                LoginManager.getInstance().setLogin_type(DEV_TYPE_P2P_OVERSEAS);
                                if (mCurrentDevice!=null) {
                                    int p2PPortForHttp = INameSolution.instance().getP2PPort(80, 0, mCurrentDevice.getIp());
                                    LogUtil.d(LoginManager.class,"DeviceDisConnect loginHandle LOGIN_SUCESS p2PPortForHttp:"+p2PPortForHttp);
                                    LoginManager.getInstance().setBaseIP("127.0.0.1");
                                    LoginManager.getInstance().setP2PPort(p2PPortForHttp);
                                }else {
                                    Message msg = mHander.obtainMessage();
                                    msg.what = LOGIN_FAIL;
                                    mHander.sendMessage(msg);
                                }
                            }else {
                                //ip
                                LoginManager.getInstance().setBaseIP(loginHandle.deviceIP);
                                // Parsing "80" gives the int 80, the port used for direct IP
                                // access.
                                LoginManager.getInstance().setP2PPort(Integer.parseInt("80"));
                                LoginManager.getInstance().setLogin_type(DEV_TYPE_IP);
                            }

                            // mCurrentDevice is shared and can be replaced through
                            // setCurrentDevice while this runs, so it is checked again before
                            // success is reported; if it is null, LOGIN_FAIL is posted.
                            if (mCurrentDevice!=null) {
                                LoginManager.getInstance().setCurrentDevice(mDevice);
                                LoginManager.getInstance().setLoginHandle(loginHandle);
                                mHander.sendEmptyMessage(LOGIN_SUCESS);
                                // Called after LOGIN_SUCESS is posted, with the user name and the
                                // value 1.
                                GetDataManager.getInstance().privacySpacesSetAuthType(mCurrentDevice.getUserName(), 1);//隐私空间
                            }else {
                                Message msg = mHander.obtainMessage();
                                msg.what = LOGIN_FAIL;
                                mHander.sendMessage(msg);
                            }
                        } else {
                            LogUtil.d(LoginManager.class,"DeviceDisConnect loginHandle LOGIN_ERROR");
                            // The handle is cleared and the failed one goes in msg.obj so the
                            // LOGIN_ERROR case can forward its errorCode.
                            LoginManager.getInstance().setLoginHandle(null);
                            Message msg = mHander.obtainMessage();
                            msg.what = LOGIN_ERROR;
                            msg.obj = loginHandle;
                            mHander.sendMessage(msg);
                        }
                    } else {
                        Message msg = mHander.obtainMessage();
                        msg.what = LOGIN_FAIL;
                        mHander.sendMessage(msg);
                    }
                }else {
                    // Without a current device there is nothing to re-login; LOGIN_FAIL only
                    // clears loginIng.
                    Message msg = mHander.obtainMessage();
                    msg.what = LOGIN_FAIL;
                    mHander.sendMessage(msg);
                }

            }
        });
    }

    /**
     * Only logs; no state changes before logout.
     */
    @Override
    public void onBeforeLogout(String deviceId) {
        LogUtil.d(LoginManager.class,"onBeforeLogout d"+"--"+"deviceId:"+deviceId);
    }

    /**
     * With a null device it posts LOGIN_FAIL at once. Otherwise it sets the current device on the
     * caller's thread before queueing, so getCurrentDevice shows the new device while the login is
     * still pending.
     */
    public void loginAndGetPort(Device device) { //不自动添加设备到设备列表
        LogUtil.d(LoginManager.class,"loginAndGetPort "+"start:"+System.currentTimeMillis());
        if (device == null) {
            Message msg = mHander.obtainMessage();
            msg.what = LOGIN_FAIL;
            mHander.sendMessage(msg);
        } else {
            getInstance().setCurrentDevice(device);
            loginIng = true;
            setLoginInitStatu();
            mLonginService.execute(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(LoginManager.class,"loginAndGetPort "+"execute"+" enter"+"start:"+System.currentTimeMillis());
                    if (device!=null) {
                        //清除所有端口
                        INameSolution.instance().clearAllPort();

                        // Ends any earlier session for this device id before logging in again.
                        LoginModule.instance().logOut(device.getId());
                        LoginManager.getInstance().setLoginUser(device.getUserName());
                        // The login itself runs on the executor thread, never on the main thread.
                        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
                        if (loginHandle.handle != 0) {
                            LogUtil.d(LoginManager.class, "autoLogin sucess ip:"+loginHandle.deviceIP);
                            if (loginHandle.deviceIP == null || loginHandle.deviceIP.isEmpty()) {
                                //p2p_oversea
                                LoginManager.getInstance().setLogin_type(DEV_TYPE_P2P_OVERSEAS);
                                LoginManager.getInstance().setBaseIP("127.0.0.1");
                                LogUtil.d(LoginManager.class, "autoLogin p2PPortForHttp start");
                                int p2PPortForHttp = INameSolution.instance().getP2PPort(80, 0, device.getIp());
                                LogUtil.d(LoginManager.class, "autoLogin p2PPortForHttp:" + p2PPortForHttp);
                                LoginManager.getInstance().setP2PPort(p2PPortForHttp);
                            }else{
                                //ip
                                LoginManager.getInstance().setLogin_type(DEV_TYPE_IP);
                                LoginManager.getInstance().setBaseIP(loginHandle.deviceIP);
                                LoginManager.getInstance().setP2PPort(Integer.parseInt("80"));
                            }
                            // The handle is stored before LOGIN_SUCESS is posted, so receivers of
                            // ONLINE_DEVICE can read it through getDmssLoginHandle.
                            LoginManager.getInstance().setLoginHandle(loginHandle);
                            Message msg = mHander.obtainMessage();
                            msg.what = LOGIN_SUCESS;
                            msg.obj = loginHandle;
                            mHander.sendMessage(msg);
                            //隐私空间
                            GetDataManager.getInstance().privacySpacesSetAuthType(device.getUserName(), 1);
                        } else {
                            Message msg = mHander.obtainMessage();
                            msg.what = LOGIN_ERROR;
                            msg.obj = loginHandle;
                            mHander.sendMessage(msg);
                        }
                    }
                }
            });
        }
    }

    /**
     * Like loginAndGetPort, but the device is stored first. On failure the stored record is
     * removed, and on success its channel names are saved.
     */
    public void loginAndGetPortAndAddDevice(Device device) {
        if (device == null) {
            Message msg = mHander.obtainMessage();
            msg.what = LOGIN_FAIL;
            mHander.sendMessage(msg);
        } else {
            loginIng = true;
            setLoginInitStatu();
            getInstance().setCurrentDevice(device);
            mLonginService.execute(new Runnable() {
                @Override
                public void run() {
                    if (device!=null) {
                        // The stored row gets channel count 1 and NasApplication.DEVICE_PORT. The
                        // Device returned by insertDevice is not used; the passed device keeps its
                        // own fields.
                        insertDevice(1, device.getIp(), device.getDeviceName(), String.valueOf(NasApplication.DEVICE_PORT), device.getUserName(), device.getPassWord());
                        // The value read from the "devices" sequence becomes the device's id, and
                        // that id is used below for channel names and for deletion on failure.
                        int deviceId = DBHelper.instance().getSequence("devices");
                        device.setId(deviceId);
                        LoginManager.getInstance().setLoginUser(device.getUserName());
                        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
                        LogUtil.d(LoginManager.class,"loginAndGetPortAndAddDevice deviceId:"+deviceId+"--"+"loginHandle"+loginHandle.handle+"--ip:"+device.getIp());
                        if (loginHandle.handle!=0) {
                             if (loginHandle.deviceIP==null||loginHandle.deviceIP.isEmpty()){
                                 //p2p_oversea
                                 LoginManager.getInstance().setBaseIP("127.0.0.1");
                                 LoginManager.getInstance().setLogin_type(DEV_TYPE_P2P_OVERSEAS);
                                 int p2PPortForHttp = INameSolution.instance().getP2PPort(80, 0, device.getIp());
                                 LoginManager.getInstance().setP2PPort(p2PPortForHttp);
                            }else{
                                 //ip
                                 LoginManager.getInstance().setLogin_type(DEV_TYPE_IP);
                                 LoginManager.getInstance().setBaseIP(loginHandle.deviceIP);
                                 LoginManager.getInstance().setP2PPort(Integer.parseInt("80"));
                             }
                            LoginManager.getInstance().setLoginHandle(loginHandle);
                            Message msg = mHander.obtainMessage();
                            msg.what = LOGIN_SUCESS;
                            msg.obj = loginHandle;
                            // sendToTarget posts to mHander, the handler that obtained the
                            // message.
                            msg.sendToTarget();
                            //隐私空间
                            GetDataManager.getInstance().privacySpacesSetAuthType(device.getUserName(), 1);
                            //视频源数据获取
                            List<String> channelNames = new ArrayList<>();
                            // Channel names are requested with -1. A return of 0 is taken as
                            // success; any other value leaves stored channel names untouched.
                            int ret = ChannelNameModule.instance().getChannelNames(loginHandle, -1, channelNames);
                            if (ret == 0) {
                                ChannelManager.instance().updateChannelNames(deviceId, channelNames.toArray(new String[channelNames.size()]));
                            }
                        }else{
                            DeviceManager.instance().delDeviceById(deviceId);//登录失败,移除设备.
                            Message msg = mHander.obtainMessage();
                            msg.what = LOGIN_ERROR;
                            msg.obj = loginHandle;
                            msg.sendToTarget();
                        }
                        // Runs after both success and failure: the upload and download records
                        // tied to the current device's IP are updated through NAS_SqlTool.
                        if (getInstance().getCurrentDevice()!=null) {
                            String ip = getInstance().getCurrentDevice().getIp();
                            NAS_SqlTool.getInstance(context).updateUploadedInfoInvisibleByDevice(ip);
                            NAS_SqlTool.getInstance(context).updateDownloadedInfoInvisibleByDevice(ip);
                        }
                    }
                }
            });
        }
    }

    /**
     * 插入设备
     */
    private Device insertDevice(int channelCount, String ip, String deviceName, String port,
                                String userName, String password) {
        // A fresh random UUID gives each inserted record its own uid; type, device type, preview
        // type 1 and playback type 2 are fixed for every insert.
        UUID uid = UUID.randomUUID();
        Device device = new Device();
        device.setType(0);
        device.setIp(ip);
        device.setDeviceName(deviceName);
        device.setPort(port);
        device.setUserName(userName);
        device.setPassWord(password);
        device.setChannelCount(channelCount);
        device.setDeviceType(0);
        device.setUid(uid.toString().trim());
        device.setPreviewType(1);
        device.setPlaybackType(2);
        DeviceManager.instance().addDevice(device);
        return device;
    }

    /**
     * Resets session data to logged-out defaults before each login: handle null, sizes zero,
     * noDisk false, disk access true. It also cancels the port timer so a stale task cannot post
     * ports, and resets the player engine if one exists.
     */
    public void setLoginInitStatu() {
        getInstance().setLoginHandle(null);
        getInstance().setTotalLength(0L);
        getInstance().setUsedLength(0L);
        getInstance().setNoDisk(false);
        getInstance().setUserInfo(null);
        getInstance().setHasDiskAccess(true);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        if (NasApplication.getInstance().getPlayerEngineInterface() != null){
            NasApplication.getInstance().getPlayerEngineInterface().reset();
        }
    }
}
