package com.mm.Component.Login;

/**
 * Stand-in for the vendor login component's login result: handle 0 means the login failed and
 * errorCode says why (-2147483548 wrong password, -2147483530 device not initialised, -1 no
 * answer); deviceIP is "" for a P2P login.
 */
public class LoginHandle {
    public long handle;
    public String deviceIP;
    public int errorCode;
    public int dvrType;
    public int channelNumber;
    public String deviceId;

    @Override
    public String toString() {
        return "LoginHandle{handle=" + handle + ", deviceIP=" + deviceIP + ", errorCode=" + errorCode + ", deviceId=" + deviceId + "}";
    }
}
