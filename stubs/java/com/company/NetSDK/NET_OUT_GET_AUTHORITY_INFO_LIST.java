package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure NET_OUT_GET_AUTHORITY_INFO_LIST: only the fields the app reads and writes. */
public class NET_OUT_GET_AUTHORITY_INFO_LIST {
    public int nRetAuthInfoCount;
    public NET_AUTHORITY_INFO[] stuAuthInfo = new NET_AUTHORITY_INFO[0];
}
