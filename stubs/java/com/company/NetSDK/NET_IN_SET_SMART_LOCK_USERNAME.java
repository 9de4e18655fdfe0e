package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure NET_IN_SET_SMART_LOCK_USERNAME: only the fields the app reads and writes. */
public class NET_IN_SET_SMART_LOCK_USERNAME {
    public byte[] szSerialNumber = new byte[32];
    public int emType;
    public byte[] szUserID = new byte[32];
    public byte[] szName = new byte[32];
}
