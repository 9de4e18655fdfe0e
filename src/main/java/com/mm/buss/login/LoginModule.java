/*
 * Prepares device logins and responds to the results of device connections. At construction it
 * registers itself as the single listener-backed object with LoginManager and sets up the
 * name-resolution service's servers. Login parameters come from stored Device records: their
 * device type picks either a peer-to-peer path, keyed by serial number, or a direct domain path.
 * When a real login completes, the onDeviceRealLogin callback may reject the device, or otherwise
 * refresh the stored device and its channels. Disconnect and pre-logout events are passed on to
 * the registered listeners. init must supply a Context before any login callback arrives.
 */
package com.mm.buss.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDKDEV_SYSTEM_ATTR_CFG;
import com.company.NetSDK.SDKDEV_VERSION_INFO;
import com.company.NetSDK.SDK_MULTIPLAY_EN;
import com.mm.Api.LoginParam;
import com.mm.Component.Login.ILoginListener;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginInfo;
import com.mm.Component.Login.LoginManager;
import com.mm.Component.NameSolution.DeviceLoginInfo;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.buss.oem.OEMMoudle;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.StringUtility;
import com.mm.params.IN_GetDevConfig;
import com.mm.params.OUT_GetDevConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LoginModule implements ILoginListener {
    
    /**
     * Created lazily by instance() and then reused, so the constructor's registrations happen at
     * most once per process.
     */
    private static LoginModule mModule;
    
    /**
     * Set only by init; onDeviceRealLogin reads SharedPreferences through it, so it must be set
     * before logins complete.
     */
    private Context mContext;
    
    /**
     * Relay addresses by region: getLoginInfo uses them as the domain for peer-to-peer devices,
     * and getDeviceListByAccount uses them as the name server.
     */
    private static final String P2PURL = "www.relay-cn.example:443";
    private static final String P2PURL_OVERSEAS = "www.relay-intl.example:443";
    private static final int P2P_PORT = 8800;
    private static final String DAHUAURL = "www.dyn-b.example:443";
    private static final String QUICKURL = "www.dyn-a.example:443";
    
    public static final String P2P_STRATEGY = "policy.example:443";
    /**
     * Peer server names. Their order in each p2pServer array sets which region is tried first, and
     * getLoginHandle compares the server that answered against them.
     */
    private static final String P2P_SERVER_OVERSEAS = "peer-intl.example";
    private static final String P2P_SERVER_CHINA = "peer-cn.example";
    private static final String P2P_SERVER_PASSWORD = "<P2P_SERVER_PASSWORD>";
    
    private static final String DH_APP_SERVICE_ADDR = "appsvc.example";
    private static final int DH_APP_SERVICE_PORT = 12378;
    private static final String DH_APP_SERVICE = DH_APP_SERVICE_ADDR + ":" + DH_APP_SERVICE_PORT;
    private static final String DH_APP_SERVICE_KEY = "";
    
    /**
     * Receives disconnect and pre-logout events in the order the listeners were attached; null
     * entries are skipped when events are sent.
     */
    private ArrayList<ILoginStateChangeListener> mListeners;
    
    /**
     * Registers this object for login callbacks. It then adds the China peer server and the app
     * service to name resolution, and turns on SSL and CA checking for later resolutions.
     */
    private LoginModule() {
        
        /* PC长连接设备，监听*/
        LoginManager.instance().attachListener(this);
        
        mListeners = new ArrayList<ILoginStateChangeListener>();
        // P2P主机
        INameSolution.instance().AddP2PInfo(P2P_SERVER_CHINA, P2P_SERVER_PASSWORD, P2PURL, P2P_PORT);
        // AppServices
        INameSolution.instance().AddP2PInfo(DH_APP_SERVICE, DH_APP_SERVICE_KEY, DH_APP_SERVICE, DH_APP_SERVICE_PORT);
        INameSolution.instance().setAppService(DH_APP_SERVICE_ADDR, DH_APP_SERVICE_PORT);
        INameSolution.instance().setEasy4ipCloud(P2P_SERVER_OVERSEAS);
        INameSolution.instance().setUseSSL(true);
        INameSolution.instance().setUseCA(true);
    }
    
    /**
     * No locking here: the first call creates the instance and every later call returns that same
     * one.
     */
    public static LoginModule instance() {
        if (mModule == null) {
            mModule = new LoginModule();
        }
        return mModule;
    }
    
    public void init(Context context) {
        mContext = context;
    }
    
    public void attachLoginStateChangeListener(ILoginStateChangeListener listener) {
        mListeners.add(listener);
    }
    
    public void detachLoginStateChangeListener(ILoginStateChangeListener listener) {
        mListeners.remove(listener);
    }
    
    /**
     * 根据通道id获取登录参数
     * 
     * @param channelID 通道id
     */
    public LoginParam getLoginParam(int channelID) {
        Device device = DeviceManager.instance().getDeviceByChannelID(channelID);
        // An unknown channel gives an empty LoginParam rather than null, so callers always get an
        // object back.
        return (device != null) ? getLoginParam(device) : new LoginParam();
    }
    
    /**
     * 根据设备获取登录参数
     * 
     * @param device 设备
     */
    public LoginParam getLoginParam(Device device) {
        
        // Copies credentials and port, then fills in the address fields according to the stored
        // device type.
        LoginParam param = new LoginParam();
        
        param.deviceID = String.valueOf(device.getId());
        param.user = device.getUserName();
        param.passWord = device.getPassWord();
        param.port = Integer.valueOf(device.getPort());
        
        // Types 0 and 4 both log in by serial number and differ only in which peer server is
        // listed first (overseas for 0, China for 4). Types 1–2 and 3 use the stored IP as a
        // domain, with login types 1 and 2. Any other type leaves the address fields unset.
        switch (device.getDeviceType()) {
            case 0: {
                param.loginType = 0;
                param.deviceSequence = device.getIp();
                param.p2pServer = new String[] {P2P_SERVER_OVERSEAS, P2P_SERVER_CHINA};
            }
                break;
            case 1:
            case 2: {
                param.loginType = 1;
                param.domain = device.getIp();
            }
                break;
            case 3: {
                param.loginType = 2;
                param.domain = device.getIp();
            }
                break;
            case 4: {
                param.loginType = 0;
                param.deviceSequence = device.getIp();
                param.p2pServer = new String[] {P2P_SERVER_CHINA, P2P_SERVER_OVERSEAS};
            }
                break;
            default:
                break;

        }
        
        return param;
    }
    
    /**
     * 登录获取句柄
     */
    public LoginHandle getLoginHandle(Device device) {        
        // Builds the login info from the stored type, so a device recorded as type 4 tries the
        // China server first.
        DeviceLoginInfo loginInfo = getLoginInfo(device);
        loginInfo.iP2PMode = 1;
        
        // Output buffer that the resolver call fills with the peer server that answered.
        char[] realP2PServer = new char[256];
        Log.d("LoginModule", "getLoginHandle start " + System.currentTimeMillis());
        LoginHandle handle = INameSolution.instance().GetDeviceHandle(loginInfo, realP2PServer);
        Log.d("LoginModule", "getLoginHandle end time" + System.currentTimeMillis());
        // A zero handle means the login failed; in that case nothing is written back and the
        // handle is returned as it is.
        if (handle.handle != 0L) {
            // 去掉缓冲区末尾的空字符
            String strP2PServer = new String(realP2PServer).trim();
            Log.d("LoginModule", "realP2PServer:" + strP2PServer);
            
            // 更新设备类型
            Device tempDevice = DeviceManager.instance().getDeviceByID(device.getId());
            // Copies the caller's edited fields onto the stored record, so a successful login also
            // saves those edits.
            if (tempDevice != null) {
                tempDevice.setDeviceName(device.getDeviceName());
                tempDevice.setIp(device.getIp());
                tempDevice.setPort(device.getPort());
                tempDevice.setUserName(device.getUserName());
                tempDevice.setPassWord(device.getPassWord());
                tempDevice.setPreviewType(device.getPreviewType());
                tempDevice.setPlaybackType(device.getPlaybackType());
                
                // Records which region answered. Type 0 lists overseas first and type 4 lists
                // China first, so the next login tries the working server first. Any other reply
                // leaves the type unchanged.
                if (P2P_SERVER_OVERSEAS.equals(strP2PServer)) {
                    tempDevice.setDeviceType(0);
                } else if (P2P_SERVER_CHINA.equals(strP2PServer)) {
                    tempDevice.setDeviceType(4);
                }
                
                DeviceManager.instance().updateDevice(tempDevice);
                // 更新登录信息
                INameSolution.instance().updatePreLoginDevice(getLoginInfo(tempDevice));
            }
        }
        
        return handle;
    }
    
    /**
     * 获取登录信息
     */
    public DeviceLoginInfo getLoginInfo(Device device) {
        // Same type mapping as getLoginParam. It also sets the peer-to-peer mode, the NetSDK
        // option for devices whose getType() is 1, and a relay domain that matches the preferred
        // region.
        DeviceLoginInfo loginInfo = new DeviceLoginInfo();
        
        loginInfo.deviceID = String.valueOf(device.getId());
        loginInfo.user = device.getUserName();
        loginInfo.passWord = device.getPassWord();
        loginInfo.port = Integer.valueOf(device.getPort());
        loginInfo.iP2PMode = 1;
        int type = device.getType();
        if (type == 1) {
            loginInfo.isNetSDKOpt = 1;
        }
        
        switch (device.getDeviceType()) {
            case 0: {
                loginInfo.LoginDeviceType = 0;
                loginInfo.deviceSequence = device.getIp();
                loginInfo.p2pServer = new String[] {P2P_SERVER_OVERSEAS, P2P_SERVER_CHINA};
                loginInfo.domain = P2PURL_OVERSEAS;
            }
                break;
            case 1:
            case 2: {
                loginInfo.LoginDeviceType = 1;
                loginInfo.domain = device.getIp();
            }
                break;
            case 3: {
                loginInfo.LoginDeviceType = 2;
                loginInfo.domain = device.getIp();
            }
                break;
            case 4: {
                loginInfo.LoginDeviceType = 0;
                loginInfo.deviceSequence = device.getIp();
                loginInfo.p2pServer = new String[] {P2P_SERVER_CHINA, P2P_SERVER_OVERSEAS};
                loginInfo.domain = P2PURL;
            }
                break;
            default:
                break;

        }
        
        return loginInfo;        
    }   
    
    /**
     * Logs out by the device id string that LoginManager keys on.
     */
    public void logOut(int id) {
        // 登出设备
        LoginManager.instance().logout(String.valueOf(id));
    }
    
    public void logOutAll() {
        LoginManager.instance().logoutAllDevice();
    }
    
    /**
     * TVT设备别的设备下面过滤
     */
    public static boolean filtrateDevice(LoginHandle handle, StringBuffer devType) {
        boolean isLimit = false;
        String identifier = OEMMoudle.instance().getIdentifier();
        if (!"KL".equals(identifier)) {
            SDKDEV_VERSION_INFO devVersionInfo = new SDKDEV_VERSION_INFO();
            // State query command 15 fills the version info, waiting at most 5000 ms.
            boolean result = INetSDK.QueryDevState(handle.handle, 15, devVersionInfo, 5000);
            if (result) {
                devType.append(StringUtility.byteArray2String(devVersionInfo.szDevType));
                
                IN_GetDevConfig inParam = new IN_GetDevConfig();
                inParam.nCommand = 1;
                inParam.nChannelID = 0;
                OUT_GetDevConfig outParam = new OUT_GetDevConfig();
                outParam.outData = new Object[1];
                SDKDEV_SYSTEM_ATTR_CFG deviceInfo = new SDKDEV_SYSTEM_ATTR_CFG();
                outParam.outData[0] = deviceInfo;
                // Reads system attributes for channel 0; the device type code below comes from
                // deviceInfo.
                result = ConfigManager.instance().getDevConfig(handle.handle, inParam, outParam);
                int type = deviceInfo.byDevType;
                // Only these two type codes are recorded on the handle for later use.
                if (type == 31 || type == 46) {
                    handle.dvrType = type;
                }
                switch (type) {
                    case 1:
                    case 2:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 25:
                    case 27:
                    case 28:
                    case 31:
                    case 32:
                    case 42:
                    case 43:
                    case 46: {
                        // 所有KL产品，除KL以外的其他OEM设备都需要过滤;
                        String devVersionString = StringUtility.byteArray2String(devVersionInfo.szSoftWareVersion);
                        if (devVersionString.contains("KL")) {
                            isLimit = true;
                        } else if (!"DH".equals(identifier)) {
                            boolean isFiltrate = Boolean.parseBoolean(OEMMoudle.instance().getIsIdentifier());
                            if (isFiltrate) {
                                isLimit = !devVersionString.contains(identifier);
                            }
                        }
                        break;
                    }
                    case 26: {
                        // Type code 26 is always refused, whatever the version.
                        isLimit = true;
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        return isLimit;
    }
    
    /**
     * 更新通道信息
     */
    private void updateChannelInfo(LoginHandle handle, String devType) {
        // Device type strings containing "VTO" mark a door-station-style device; this only affects
        // single-channel devices below.
        boolean isVTO = devType.contains("VTO");
        int channelCount = handle.channelNumber;
        if (channelCount > 0) {
            String[] chnNames = new String[channelCount];
            // Names are "<default name> 01", "<default name> 02", and so on. Locale.US keeps the
            // zero-padded digits in ASCII, so channel 10 gets "10".
            for (int i = 0; i < chnNames.length; ++i) {
                chnNames[i] = String.format(Locale.US,
                        "%s %02d",
                        OEMMoudle.instance().getDefaultChnName(),
                        i + 1);
            }
            Device device = DeviceManager.instance().getDeviceByID(Integer.valueOf(handle.deviceId));
            if (device != null) {
                // Names are rewritten only when the channel count has changed, so the names of an
                // unchanged device are left alone.
                if (device.getChannelCount() != channelCount) {
                    // 更新通道名称
                    ChannelManager.instance().updateChannelNames(Integer.valueOf(handle.deviceId), chnNames);
                }
                // Only a single-channel device is classified: the VTO flag goes on the device and
                // on its channel 0, and every other single-channel device is written as 0.
                if (channelCount == 1) {
                    // 若通道个数为1，需根据设备类型判断写int值
                    DeviceManager.instance()
                            .updateDeviceAboutVTO(isVTO ? 1 : 0,
                                    Integer.valueOf(handle.deviceId));
                    // 只有单通道才会区分类型，除了VTO其他都是普通ipc设备
                    ChannelManager.instance()
                            .updateChannelVTO(isVTO ? 1 : 0,
                                    Integer.valueOf(handle.deviceId),
                                    0);
                }
            }
        }
    }
    
    /**
     * Used for devices whose getType() is 1: it writes only the device's VTO flag and leaves the
     * channels untouched.
     */
    private void UpdateHasDoor(LoginHandle handle, String devType) {
        boolean isVTO = devType.contains("VTO");
        Device device = DeviceManager.instance().getDeviceByID(Integer.valueOf(handle.deviceId));
        if (device != null) {
            DeviceManager.instance()
                    .updateDeviceAboutVTO(isVTO ? 1 : 0,
                            Integer.valueOf(handle.deviceId));
        }
    }
    
    /**
     * 更新预览通道
     */
    private void updatePreviewChannel(LoginHandle handle) {
        // The channel count is read before any update, and insertZeroChannel receives that count.
        Device device = DeviceManager.instance().getDeviceByID(Integer.valueOf(handle.deviceId));
        if (device != null) {
            boolean isPreview = device.isSupportPreview();
            int channelCount = device.getChannelCount();
            SDK_MULTIPLAY_EN multiPlay = new SDK_MULTIPLAY_EN();
            // System-info command 257 fills multiPlay, waiting at most 5000 ms; if the query
            // fails, the stored preview flag is kept.
            boolean getMultiPlay = INetSDK.QuerySystemInfo(handle.handle,
                    257,
                    multiPlay,
                    5000);
            if (getMultiPlay) {
                // 巡视功能接口通道个数非零
                boolean supportPreview = multiPlay.nEnable > 0;
                // Writes to the database and touches the zero channel only when support actually
                // changed, so repeated logins cost nothing here.
                if (isPreview != supportPreview) {
                    device.setSupportPreview(supportPreview);
                    DeviceManager.instance().updateDevice(device);
                    ChannelManager.instance().insertZeroChannel(device, channelCount);
                }
            }
        }
    }
    
    /**
     * 通过账号获取所有设备
     */
    public int getDeviceListByAccount(String userName, String userPsw, int type, List<Device> deviceList) {
        // Picks the name server by account type. Types 1, 2 and 4 have their own addresses, and 0,
        // 3 or any other value falls back to the overseas relay.
        String nsAddress = P2PURL_OVERSEAS;
        switch (type) {
            case 1:
                nsAddress = QUICKURL;
                break;
            case 2:
                nsAddress = DAHUAURL;
                break;
            case 4:
                nsAddress = P2PURL;
                break;
            case 0:
                nsAddress = P2PURL_OVERSEAS;
                break;
            default:
                break;
        }
        
        String result = INameSolution.instance().GetDeviceList(userName, userPsw, nsAddress);
        // Parsing fills deviceList, and its return value is passed back to the caller unchanged.
        return DeviceListParse.instance().parseListStr(result, deviceList, type);
    }
    
    @Override
    public void onDisConnect(String sSerialNumber, int nDevicePort, String deviceId) {
        // Only logs; every non-null listener is then told about the serial, port and device id.
        LogHelper.d("LivePreviewFragment",
                "LoginModule onDisConnect：" + sSerialNumber,
                null);
        for (ILoginStateChangeListener listener : mListeners) {
            if (listener != null) {
                listener.onDisconnect(sSerialNumber, nDevicePort, deviceId);
            }
        }
    }
    
    @Override
    public boolean onDeviceRealLogin(LoginInfo info, LoginHandle handle, String sSerialNumber) {
        LogHelper.d("LivePreviewFragment",
                "LoginModule onDeviceRealLogin：" + handle + "--deviceId:" + sSerialNumber,
                null);
        // Returns true when the device is not in the database, so an unknown id is never refused
        // here.
        boolean bRet = true;
        Device device = DeviceManager.instance().getDeviceByID(Integer.valueOf(info.deviceId));
        if (device != null) {
            // 保存端口映射信息,用于显示在UI上
            SharedPreferences config = mContext.getSharedPreferences("mapport", 0);
            SharedPreferences.Editor editor = config.edit();
            editor.putInt(device.getIp(), info.devicePort);
            editor.commit();
            if (device != null) {
                StringBuffer sb = new StringBuffer();
                // The filter check comes first, so a refused device skips all channel and preview
                // updates. On refusal an error code is set on the handle and false is returned.
                if (filtrateDevice(handle, sb)) {// TVT设备别的设备下面过滤
                    handle.errorCode = -2147483569;
                    bRet = false;
                } else if (device.getType() == 1) {
                    UpdateHasDoor(handle, sb.toString());
                } else {
                    updateChannelInfo(handle, sb.toString());
                    updatePreviewChannel(handle);
                }
            }
        }
        
        return bRet;
    }
    
    @Override
    public void onBeforeLogout(String deviceId) {
        // Gives each non-null listener the chance to act before the device with this id is logged
        // out.
        for (ILoginStateChangeListener listener : mListeners) {
            if (listener != null) {
                listener.onBeforeLogout(deviceId);
            }
        }
    }
    
}
