package com.mm.buss.talk;

import com.mm.Component.Login.LoginHandle;

/**
 * What TalkServer.startTalk talks to: the login, and for a talk through an NVR channel the
 * channel number as mTargetID.
 */
public class TalkInParam {
    public LoginHandle loginHandle;
    public String mTargetID;
    public boolean isTalkWithChannel;
}
