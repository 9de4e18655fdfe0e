package com.company.NetSDK;

import java.io.Serializable;

/** Stand-in for the vendor NetSDK structure ALARM_FILE_COMPRESS_STATUS_INFO: only the fields the app reads and writes. */
public class ALARM_FILE_COMPRESS_STATUS_INFO implements Serializable {
    private static final long serialVersionUID = 1L;
    public byte[] szID = new byte[128];
    public int emType;
    public byte[][] szSrcList = new byte[16][260];
    public byte[] szDstPath = new byte[260];
    public int emStatus;
    public int nProgress;
}
