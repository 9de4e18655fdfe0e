package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure NET_IN_GET_AUTHORITY_INFO_LIST: only the fields the app reads and writes. */
public class NET_IN_GET_AUTHORITY_INFO_LIST {
}
