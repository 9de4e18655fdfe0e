package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure NET_GET_CODEID_COUNT: only the fields the app reads and writes. */
public class NET_GET_CODEID_COUNT {
    public int nCodeIDCount;
}
