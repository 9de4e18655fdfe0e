package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure NET_OUT_USER_MNG_GETCAPS: only the fields the app reads and writes. */
public class NET_OUT_USER_MNG_GETCAPS {
}
