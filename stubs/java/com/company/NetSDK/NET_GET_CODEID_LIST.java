package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure NET_GET_CODEID_LIST: only the fields the app reads and writes. */
public class NET_GET_CODEID_LIST {
    public NET_CODEID_INFO[] pstuCodeIDInfo;

    public NET_GET_CODEID_LIST(int nMaxCount) {
        pstuCodeIDInfo = new NET_CODEID_INFO[nMaxCount];
        for (int i = 0; i < nMaxCount; i++) {
            pstuCodeIDInfo[i] = new NET_CODEID_INFO();
        }
    }
}
