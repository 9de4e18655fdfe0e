package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure CFG_ALARMIN_INFO: only the fields the app reads and writes. */
public class CFG_ALARMIN_INFO {
}
