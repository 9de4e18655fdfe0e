// Stand-in for the vendor talk component (com.mm.audiotalk.AudioTalker): two-way audio with a
// device. The stand-in has no audio path: a talk starts when its target has a login handle, and
// no sound is sampled or played.
package com.mm.audiotalk;

import com.mm.audiotalk.target.DeviceTalkTarget;

public class AudioTalker {

    private final DeviceTalkTarget mTarget;
    private boolean mTalking;

    public AudioTalker(DeviceTalkTarget target) {
        mTarget = target;
    }

    /** Speech enhancement (4 = noise suppression); there is no sound to enhance. */
    public void setSEnhanceMode(int mode) {
    }

    /** 1 when the talk started, 0 when it could not (no login handle). */
    public int startTalk() {
        mTalking = mTarget != null && mTarget.getLoginHandle() != 0;
        return mTalking ? 1 : 0;
    }

    /** 1 when a talk was stopped, 0 when none was running. */
    public int stopTalk() {
        boolean wasTalking = mTalking;
        mTalking = false;
        return wasTalking ? 1 : 0;
    }

    public void startSampleAudio() {
    }

    public void stopSampleAudio() {
    }

    public void stopSound() {
    }
}
