package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure NET_CTRL_ALARMBELL: only the fields the app reads and writes. */
public class NET_CTRL_ALARMBELL {
    public int nChannelID;
}
