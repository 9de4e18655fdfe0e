package com.mm.Component.Login;

/** Stand-in for the vendor login component's description of a device that just logged in. */
public class LoginInfo {
    public String deviceId;
    public int devicePort;
}
