package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure SDK_IN_UPLOAD_REMOTE_FILE: only the fields the app reads and writes. */
public class SDK_IN_UPLOAD_REMOTE_FILE {
    public String pszFileSrc;
    public String pszFileDst;
    public String pszFolderDst;
    public int nPacketLen;
}
