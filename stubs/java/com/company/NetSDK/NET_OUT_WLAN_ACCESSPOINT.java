package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure NET_OUT_WLAN_ACCESSPOINT: only the fields the app reads and writes. */
public class NET_OUT_WLAN_ACCESSPOINT {
    public int nCount;
}
