package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure USER_INFO_NEW: only the fields the app reads and writes. */
public class USER_INFO_NEW {
    public char[] name = new char[128];
    public char[] passWord = new char[128];
}
