package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure CFG_ANALYSERULES_INFO: only the fields the app reads and writes. */
public class CFG_ANALYSERULES_INFO {

    public CFG_ANALYSERULES_INFO(int nMaxRules) {
    }
}
