package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure NET_OUT_VTP_CALL_STATE_ATTACH: only the fields the app reads and writes. */
public class NET_OUT_VTP_CALL_STATE_ATTACH {
}
