package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure NET_AUTHORITY_INFO: only the fields the app reads and writes. */
public class NET_AUTHORITY_INFO {
    public int emMainAuthority;
    public int emSubAuthority;
    public int nChannel;
}
