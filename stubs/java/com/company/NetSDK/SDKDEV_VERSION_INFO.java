package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure SDKDEV_VERSION_INFO: only the fields the app reads and writes. */
public class SDKDEV_VERSION_INFO {
    public byte[] szSoftWareVersion = new byte[64];
    public byte[] szDevType = new byte[64];
}
