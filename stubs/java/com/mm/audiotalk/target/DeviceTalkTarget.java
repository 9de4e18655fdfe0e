// Stand-in for the vendor talk component's target (com.mm.audiotalk.target.DeviceTalkTarget):
// which device (login handle) and, optionally, which channel of it an AudioTalker talks to.
package com.mm.audiotalk.target;

public class DeviceTalkTarget {

    private long mLoginHandle;
    private boolean mAutoDecideParam;
    private int mPackType;
    private boolean mTalkWithChannel;
    private int mTalkChannel;

    public void setLoginHandle(long loginHandle) {
        mLoginHandle = loginHandle;
    }

    public long getLoginHandle() {
        return mLoginHandle;
    }

    /** Let the talker pick the audio format the device offers. */
    public void setAutoDecideParam(boolean autoDecide) {
        mAutoDecideParam = autoDecide;
    }

    public void setPackType(int packType) {
        mPackType = packType;
    }

    /** true: talk to one channel of the device (setTalkChannel); false: to the device itself. */
    public void setTalkWithChannel(boolean withChannel) {
        mTalkWithChannel = withChannel;
    }

    public void setTalkChannel(int channel) {
        mTalkChannel = channel;
    }
}
