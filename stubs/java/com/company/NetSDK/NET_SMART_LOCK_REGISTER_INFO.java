package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure NET_SMART_LOCK_REGISTER_INFO: only the fields the app reads and writes. */
public class NET_SMART_LOCK_REGISTER_INFO {
    public byte[] szName = new byte[32];
    public int emType;
}
