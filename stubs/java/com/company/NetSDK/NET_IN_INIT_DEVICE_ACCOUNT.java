package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure NET_IN_INIT_DEVICE_ACCOUNT: only the fields the app reads and writes. */
public class NET_IN_INIT_DEVICE_ACCOUNT {
    public byte[] szMac = new byte[40];
    public byte[] szUserName = new byte[128];
    public byte[] szPwd = new byte[128];
    public byte byInitStatus;
    public byte byPwdResetWay;
}
