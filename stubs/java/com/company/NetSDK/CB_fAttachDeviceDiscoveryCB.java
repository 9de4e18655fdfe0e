package com.company.NetSDK;

/** Stand-in for the vendor NetSDK callback of a device discovery run through a logged-in device. */
public interface CB_fAttachDeviceDiscoveryCB {
    void invoke(long lAttachHandle, NET_DEVICE_DISCOVERY_INFO pDeviceInfo, int nDeviceNum);
}
