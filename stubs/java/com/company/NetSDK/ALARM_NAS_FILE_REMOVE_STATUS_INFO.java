package com.company.NetSDK;

import java.io.Serializable;

/** Stand-in for the vendor NetSDK structure ALARM_NAS_FILE_REMOVE_STATUS_INFO: only the fields the app reads and writes. */
public class ALARM_NAS_FILE_REMOVE_STATUS_INFO implements Serializable {
    private static final long serialVersionUID = 1L;
    public byte[] szID = new byte[128];
    public int emStatus;
}
