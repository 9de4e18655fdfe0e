package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure NET_CTRL_VTP_DISCONNECT: only the fields the app reads and writes. */
public class NET_CTRL_VTP_DISCONNECT {
    public int emCallType;
    public String szCallID;
    public String szTargetID;
}
