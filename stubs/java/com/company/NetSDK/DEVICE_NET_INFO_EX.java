package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure DEVICE_NET_INFO_EX: only the fields the app reads and writes. */
public class DEVICE_NET_INFO_EX {
    public byte byInitStatus;
    public byte byPwdResetWay;
    public byte[] szDeviceType = new byte[64];
    public byte[] szIP = new byte[64];
    public byte[] szMac = new byte[40];
    public byte[] szSerialNo = new byte[48];
}
