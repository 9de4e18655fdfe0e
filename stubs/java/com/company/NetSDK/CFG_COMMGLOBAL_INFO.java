package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure CFG_COMMGLOBAL_INFO: only the fields the app reads and writes. */
public class CFG_COMMGLOBAL_INFO {
    public CFG_SCENE_INFO[] stuScense;

    public CFG_COMMGLOBAL_INFO(int nMaxChannels) {
        stuScense = new CFG_SCENE_INFO[] {new CFG_SCENE_INFO(nMaxChannels)};
    }
}
