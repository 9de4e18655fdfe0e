package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure NET_WIRELESS_DEVICE_INFO: only the fields the app reads and writes. */
public class NET_WIRELESS_DEVICE_INFO {
}
