package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure CFG_SCENE_INFO: only the fields the app reads and writes. */
public class CFG_SCENE_INFO {
    public int emName;
    public int[] pnAlarmInChannels;

    public CFG_SCENE_INFO(int nMaxChannels) {
        pnAlarmInChannels = new int[nMaxChannels];
    }
}
