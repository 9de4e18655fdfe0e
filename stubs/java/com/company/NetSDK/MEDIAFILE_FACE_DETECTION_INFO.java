package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure MEDIAFILE_FACE_DETECTION_INFO: only the fields the app reads and writes. */
public class MEDIAFILE_FACE_DETECTION_INFO {
    public int ch;
    public NET_TIME starttime = new NET_TIME();
    public NET_TIME endtime = new NET_TIME();
    public int size;
    public int nPicIndex;
    public byte[] szFilePath = new byte[260];
    public int bDriveNo;
    public int nCluster;
}
