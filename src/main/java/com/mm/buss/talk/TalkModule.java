package com.mm.buss.talk;

import com.mm.params.IN_StopTalkParam;

/**
 * Keeps the door-station call-state attach handle between StartTalkTask and StopTalkTask, and
 * stops a talk in the background.
 */
public class TalkModule {
    private static TalkModule mModule;

    private long mStateHandle;

    public static synchronized TalkModule instance() {
        if (mModule == null) {
            mModule = new TalkModule();
        }
        return mModule;
    }

    public synchronized void setStateHandle(long stateHandle) {
        mStateHandle = stateHandle;
    }

    public synchronized long getStateHandle() {
        return mStateHandle;
    }

    public void stopTalk(IN_StopTalkParam param) {
        new StopTalkTask(param, null).execute();
    }
}
