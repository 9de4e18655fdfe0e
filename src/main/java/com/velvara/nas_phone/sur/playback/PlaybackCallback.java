/*
 * Playback listener contract extending PlayCallback: most events carry a window index and report
 * record-query failures, time-bar clears, play time, completion and status changes, plus a
 * fish-mode flag.
 */
package com.velvara.nas_phone.sur.playback;

import com.velvara.nas_phone.sur.playcontrol.PlayCallback;
import com.mm.Api.Time;

public interface PlaybackCallback extends PlayCallback {

    public void onQueryReordFaild(int winIndex, int errorCode);

    public void onClearTimeBar(int winIndex);

    public void notifyFishBtn(boolean isFishMode);

    public void onPlayerTime(int winIndex, Time time);

    public void onPlayFinished(int winIndex);
    
    public void onPlayStatusChanged(int winIndex, int status);
    
}
