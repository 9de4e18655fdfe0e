package com.mm.buss.c2dm;

/**
 * One alarm push as parsed by a data center: device name, UID, channel, alarm type and time, and
 * the local device it belongs to.
 */
public class PushMsgHolder {
    public String mStrDevName;
    public String mStrUID;
    public String mStrChnNum;
    public String mStrAlarmType;
    public String mStrDateTime;
    public boolean mIsBelong;
    public int mDeviceId;
}
