package com.velvara.nas_phone.sur.playback;

import com.velvara.nas_phone.sur.playcontrol.PlayCallback;
import com.mm.Api.Time;

/**
 * Adds playback events to PlayCallback: record-query failure, time-bar clearing, player time,
 * finish and status changes.
 */
public interface PlaybackCallback extends PlayCallback {

    public void onQueryReordFaild(int channel, int type);

    public void onClearTimeBar(int type);

    public void notifyFishBtn(boolean b);

    public void onPlayerTime(int channelId, Time time);

    public void onPlayFinished(int channel);
    
    public void onPlayStatusChanged(int mState, int channelIndex);
    
}
