package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure MEDIAFILE_FACE_DETECTION_PARAM: only the fields the app reads and writes. */
public class MEDIAFILE_FACE_DETECTION_PARAM {
    public NET_TIME stuStartTime = new NET_TIME();
    public NET_TIME stuEndTime = new NET_TIME();
    public int nChannelID;
    public int emPicType;
    public boolean bDetailEnable;
}
