package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure NET_IN_START_DEVICE_DISCOVERY: only the fields the app reads and writes. */
public class NET_IN_START_DEVICE_DISCOVERY {
    public int emSubClassID;
    public int nTimeOut;
}
