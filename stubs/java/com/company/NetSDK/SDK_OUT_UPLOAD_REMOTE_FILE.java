package com.company.NetSDK;

/** Stand-in for the vendor NetSDK structure SDK_OUT_UPLOAD_REMOTE_FILE: only the fields the app reads and writes. */
public class SDK_OUT_UPLOAD_REMOTE_FILE {
}
