package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure NET_IN_WLAN_ACCESSPOINT: only the fields the app reads and writes. */
public class NET_IN_WLAN_ACCESSPOINT {
    public byte[] szSSID = new byte[36];
}
