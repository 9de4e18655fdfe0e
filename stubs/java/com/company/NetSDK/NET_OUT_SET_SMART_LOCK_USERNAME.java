package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure NET_OUT_SET_SMART_LOCK_USERNAME: only the fields the app reads and writes. */
public class NET_OUT_SET_SMART_LOCK_USERNAME {
}
