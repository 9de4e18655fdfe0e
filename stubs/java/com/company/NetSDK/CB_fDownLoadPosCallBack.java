package com.company.NetSDK;

/** Stand-in for the vendor NetSDK download progress callback (dwDownLoadSize -1 = finished). */
public interface CB_fDownLoadPosCallBack {
    void invoke(long lPlayHandle, int dwTotalSize, int dwDownLoadSize);
}
