package com.mm.buss.login;

/**
 * Told by LoginModule when a logged-in device stops answering and before a device is logged out.
 */
public interface ILoginStateChangeListener {

    void onDisconnect(String devIp, int devPort, String deviceId);

    void onBeforeLogout(String deviceId);
}
