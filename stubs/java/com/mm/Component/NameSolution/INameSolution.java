package com.mm.Component.NameSolution;

import com.company.NetSDK.DeviceLink;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the vendor name solution (P2P / domain login and port mapping). There is no P2P
 * cloud here: every device is reached at the device stand-in's address (nas.device.host,
 * nas.device.port). A P2P login (LoginDeviceType 0) names the device by serial number, gives
 * deviceIP "" and maps the device's HTTP port to that same port; a login by address gives the
 * address as deviceIP. Error codes of a failed login: -2147483548 wrong password, -2147483530
 * device not initialised, -2147483547 no such user, -1 no device answered.
 */
public class INameSolution {
    private static final INameSolution INSTANCE = new INameSolution();

    /** Serial number -> local port of the device's HTTP service, until clearAllPort. */
    private final Map<String, Integer> mPorts = new ConcurrentHashMap<String, Integer>();

    public static INameSolution instance() {
        return INSTANCE;
    }

    /* P2P servers, app service and cloud settings: there is no cloud here, nothing to set up. */

    public void AddP2PInfo(String server, String password, String url, int port) {
    }

    public void setAppService(String address, int port) {
    }

    public void setEasy4ipCloud(String address) {
    }

    public void setUseSSL(boolean useSSL) {
    }

    public void setUseCA(boolean useCA) {
    }

    /** The login details the component would use to log the device in again after a drop. */
    public void updatePreLoginDevice(DeviceLoginInfo info) {
    }

    /** Devices of a cloud account: there is no cloud, so none. */
    public String GetDeviceList(String userName, String password, String address) {
        return "";
    }

    public void clearAllPort() {
        mPorts.clear();
    }

    /**
     * Local port through which the device with this serial number serves devicePort. The device
     * stand-in serves HTTP (devicePort 80) itself, so this is its port; 0 when it does not answer
     * as that device.
     */
    public int getP2PPort(int devicePort, int localPort, String serial) {
        Integer port = mPorts.get(serial);
        if (port != null) {
            return port;
        }
        try {
            JsonObject info = new JsonParser().parse(DeviceLink.get(DeviceLink.host(), DeviceLink.port(), "/info", 2000)).getAsJsonObject();
            if (serial != null && serial.equals(info.get("serial").getAsString())) {
                mPorts.put(serial, DeviceLink.port());
                return DeviceLink.port();
            }
        } catch (IOException e) {
            // no answer: no port
        }
        return 0;
    }

    /**
     * Logs in at the device (POST /RPC2_Login). realP2PServer gets the P2P server used (the first
     * of info.p2pServer) for a P2P login.
     */
    public LoginHandle GetDeviceHandle(DeviceLoginInfo info, char[] realP2PServer) {
        LoginHandle reused = LoginManager.instance().reuse(info.deviceID, info.user, info.passWord);
        if (reused != null) {
            return reused;
        }
        boolean p2p = info.LoginDeviceType == 0;
        String serial = p2p ? info.deviceSequence : info.domain;
        LoginHandle handle = new LoginHandle();
        handle.deviceId = info.deviceID;
        JsonObject body = new JsonObject();
        body.addProperty("serial", serial);
        body.addProperty("user", info.user);
        body.addProperty("password", info.passWord);
        JsonObject reply;
        try {
            reply = new JsonParser().parse(DeviceLink.post(DeviceLink.host(), DeviceLink.port(), "/RPC2_Login", body.toString(), 10000)).getAsJsonObject();
        } catch (IOException e) {
            handle.errorCode = -1;
            return handle;
        }
        if (!reply.get("result").getAsBoolean()) {
            String reason = reply.getAsJsonObject("error").get("message").getAsString();
            if ("PasswordError".equals(reason)) {
                handle.errorCode = -2147483548;
            } else if ("NotInitialized".equals(reason)) {
                handle.errorCode = -2147483530;
            } else if ("UserNotExist".equals(reason)) {
                handle.errorCode = -2147483547;
            } else {
                handle.errorCode = -1;
            }
            return handle;
        }
        DeviceLink.Session session = DeviceLink.open(reply.get("session").getAsString(), serial);
        handle.handle = session.handle;
        handle.deviceIP = p2p ? "" : info.domain;
        handle.channelNumber = reply.getAsJsonObject("params").get("channels").getAsInt();
        if (p2p && realP2PServer != null && info.p2pServer != null && info.p2pServer.length > 0) {
            info.p2pServer[0].getChars(0, Math.min(info.p2pServer[0].length(), realP2PServer.length), realP2PServer, 0);
        }
        return LoginManager.instance().loggedIn(session, handle, info.user, info.passWord, session.port);
    }
}
