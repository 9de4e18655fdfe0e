package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure NET_CTRL_LOWRATEWPAN_REMOVE: only the fields the app reads and writes. */
public class NET_CTRL_LOWRATEWPAN_REMOVE {
    public byte[] szSerialNumber = new byte[32];
}
