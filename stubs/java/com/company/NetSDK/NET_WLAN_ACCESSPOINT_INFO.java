package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure NET_WLAN_ACCESSPOINT_INFO: only the fields the app reads and writes. */
public class NET_WLAN_ACCESSPOINT_INFO {
    public byte[] szSSID = new byte[36];
    public int nAuthMode;
    public int nEncrAlgr;
}
