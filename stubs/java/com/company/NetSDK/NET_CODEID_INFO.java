package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure NET_CODEID_INFO: only the fields the app reads and writes. */
public class NET_CODEID_INFO {
    public byte[] szSerialNumber = new byte[32];
    public boolean bEnable;
}
