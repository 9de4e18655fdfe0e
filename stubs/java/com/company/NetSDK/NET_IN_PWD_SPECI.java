package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure NET_IN_PWD_SPECI: only the fields the app reads and writes. */
public class NET_IN_PWD_SPECI {
    public byte[] szMac = new byte[40];
}
