package com.company.NetSDK;

/** Stand-in for the vendor NetSDK LAN search callback: called once per device found. */
public interface CB_fSearchDevicesCB {
    void invoke(DEVICE_NET_INFO_EX pDevNetInfo);
}
