package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure DISKCTRL_PARAM: only the fields the app reads and writes. */
public class DISKCTRL_PARAM {
    public int nIndex;
    public int ctrlType;
}
