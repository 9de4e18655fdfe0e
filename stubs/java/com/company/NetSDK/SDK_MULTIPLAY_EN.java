package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure SDK_MULTIPLAY_EN: only the fields the app reads and writes. */
public class SDK_MULTIPLAY_EN {
    public int nEnable;
}
