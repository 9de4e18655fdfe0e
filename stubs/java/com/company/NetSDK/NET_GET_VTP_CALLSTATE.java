package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure NET_GET_VTP_CALLSTATE: only the fields the app reads and writes. */
public class NET_GET_VTP_CALLSTATE {
    public int emCallType;
    public String szCallID;
    public String szTargetID;
    public int emCallState;
}
