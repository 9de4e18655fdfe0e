package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure NET_GET_WIRELESS_DEVICE_STATE: only the fields the app reads and writes. */
public class NET_GET_WIRELESS_DEVICE_STATE {
    public int nStartIndex;
    public int nQueryNum;
    public int nRetQueryNum;
    public NET_WIRELESS_DEVICE_INFO[] pstuDeviceInfo;

    public NET_GET_WIRELESS_DEVICE_STATE(int nMaxCount) {
        nQueryNum = nMaxCount;
        pstuDeviceInfo = new NET_WIRELESS_DEVICE_INFO[nMaxCount];
        for (int i = 0; i < nMaxCount; i++) {
            pstuDeviceInfo[i] = new NET_WIRELESS_DEVICE_INFO();
        }
    }
}
