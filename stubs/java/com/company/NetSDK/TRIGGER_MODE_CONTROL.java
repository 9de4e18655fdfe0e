package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure TRIGGER_MODE_CONTROL: only the fields the app reads and writes. */
public class TRIGGER_MODE_CONTROL {
}
