package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure NET_DEV_DISKSTATE: only the fields the app reads and writes. */
public class NET_DEV_DISKSTATE {
    public int dwVolume;
    public int dwFreeSpace;
}
