package com.company.NetSDK;

import java.io.Serializable;

/** Stand-in for the vendor NetSDK structure NET_RECORDFILE_INFO: only the fields the app reads and writes. */
public class NET_RECORDFILE_INFO implements Serializable {
    private static final long serialVersionUID = 1L;
    public int ch;
    public char[] filename = new char[260];
    public int size;
    public NET_TIME starttime = new NET_TIME();
    public NET_TIME endtime = new NET_TIME();
    public int driveno;
    public int startcluster;
    public int nRecordFileType;
    public byte bImportantRecID;
    public byte bHint;
}
