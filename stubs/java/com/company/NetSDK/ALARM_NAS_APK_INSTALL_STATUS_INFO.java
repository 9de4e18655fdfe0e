package com.company.NetSDK;

import java.io.Serializable;

/** Stand-in for the vendor NetSDK structure ALARM_NAS_APK_INSTALL_STATUS_INFO: only the fields the app reads and writes. */
public class ALARM_NAS_APK_INSTALL_STATUS_INFO implements Serializable {
    private static final long serialVersionUID = 1L;
    public int emStatus;
}
