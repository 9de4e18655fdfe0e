// Stand-in for the vendor talk component's target (com.mm.audiotalk.target.DeviceTalkTarget):
// which device (login handle) and, optionally, which channel of it an AudioTalker talks to.
// With no audio path, only the login handle is kept; the format and channel settings are taken
// and dropped.
package com.mm.audiotalk.target;

public class DeviceTalkTarget {

    private long mLoginHandle;

    public void setLoginHandle(long loginHandle) {
        mLoginHandle = loginHandle;
    }

    public long getLoginHandle() {
        return mLoginHandle;
    }

    /** Let the talker pick the audio format the device offers. */
    public void setAutoDecideParam(boolean autoDecide) {
    }

    public void setPackType(int packType) {
    }

    /** true: talk to one channel of the device (setTalkChannel); false: to the device itself. */
    public void setTalkWithChannel(boolean withChannel) {
    }

    public void setTalkChannel(int channel) {
    }
}
