package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure NET_DEVICE_DISCOVERY_INFO: only the fields the app reads and writes. */
public class NET_DEVICE_DISCOVERY_INFO {
    public byte[] szSerialNo = new byte[48];
    public byte[] szMachineName = new byte[64];
    public byte[] szIPv4Address = new byte[64];
    public byte[] szMac = new byte[40];
    public byte[] szDeviceType = new byte[64];
    public byte[] szProtocol = new byte[32];
}
