package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure SDKDEV_SYSTEM_ATTR_CFG: only the fields the app reads and writes. */
public class SDKDEV_SYSTEM_ATTR_CFG {
    public byte byDevType;
}
