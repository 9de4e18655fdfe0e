package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure NET_CTRL_CLEAR_ALARM: only the fields the app reads and writes. */
public class NET_CTRL_CLEAR_ALARM {
    public int nChannelID;
    public boolean bEventType;
    public int nEventType;
}
