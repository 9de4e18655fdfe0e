package com.company.NetSDK;

/**
 * Stand-in for the vendor NetSDK alarm callback: called from the SDK's event thread with the alarm
 * command (e.g. 13141), the login handle, the ALARM_* structure and the device address.
 */
public interface CB_fMessageCallBack {
    boolean invoke(int lCommand, long lLoginID, Object obj, String pchDVRIP, int nDVRPort);
}
