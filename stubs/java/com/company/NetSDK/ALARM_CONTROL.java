package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure ALARM_CONTROL: only the fields the app reads and writes. */
public class ALARM_CONTROL {
}
