package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure SDKDEV_WLAN_INFO: only the fields the app reads and writes. */
public class SDKDEV_WLAN_INFO {
    public byte[] szSSID = new byte[36];
    public int nEncryption;
    public byte[][] szKeys = new byte[4][32];
    public byte[] szWPAKeys = new byte[128];
    public byte byConnectedFlag;
}
