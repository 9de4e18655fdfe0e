package com.mm.params;

import com.mm.db.Device;

/**
 * What StartTalkTask starts: the device, and for a door station (VTO) the call to attach to and
 * the callback the SDK tells the call state through; mIndex is handed back to the listener.
 */
public class IN_StartTalkParam {
    public Device mLoginDevice;
    public boolean mIsVTO;
    public boolean mTalkWithChannel;
    public String mTargetID;
    public String mCallID;
    public Object mCallStateCallBack;
    public int mIndex;
}
