package com.mm.Component.Login;

/** Stand-in for the vendor login component's listener of device sessions. */
public interface ILoginListener {
    /** The device of a session stopped answering; the session is gone. */
    void onDisConnect(String sSerialNumber, int nDevicePort, String deviceId);

    /** A login just succeeded; returning false (with handle.errorCode set) refuses it. */
    boolean onDeviceRealLogin(LoginInfo info, LoginHandle handle, String sSerialNumber);

    /** A session is about to be logged out. */
    void onBeforeLogout(String deviceId);
}
