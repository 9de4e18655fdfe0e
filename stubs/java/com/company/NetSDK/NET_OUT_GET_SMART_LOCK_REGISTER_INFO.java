package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure NET_OUT_GET_SMART_LOCK_REGISTER_INFO: only the fields the app reads and writes. */
public class NET_OUT_GET_SMART_LOCK_REGISTER_INFO {
    public int nTotalCount;
    public int nReturnCount;
    public NET_SMART_LOCK_REGISTER_INFO[] stuRegisterInfo = new NET_SMART_LOCK_REGISTER_INFO[0];
}
