package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure NET_DEVICEINFO_Ex: only the fields the app reads and writes. */
public class NET_DEVICEINFO_Ex {
}
