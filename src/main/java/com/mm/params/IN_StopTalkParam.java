package com.mm.params;

/**
 * How StopTalkTask ends a talk; for a door station (VTO) also whether to hang up the call.
 */
public class IN_StopTalkParam {
    public boolean mIsVTO;
    public boolean mIsDisConnect;
    public String mCallId;
    public String mTargetID;
}
