package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure SDK_HARDDISK_STATE: only the fields the app reads and writes. */
public class SDK_HARDDISK_STATE {
    public int dwDiskNum;
    public NET_DEV_DISKSTATE[] stDisks = new NET_DEV_DISKSTATE[] {new NET_DEV_DISKSTATE()};
}
