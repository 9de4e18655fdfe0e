/*
 * Defines the callbacks a player engine uses to report preparing, buffering percent, stream
 * errors, pause, start, stop, completion, track changes, progress in seconds and total duration.
 */
package com.velvara.nas_phone.music.media;

import com.velvara.nas_phone.music.bean.MusicBean;

public interface PlayerEngineListener {
    void onPrepare();
    void onTrackBuffering(int percent);
    void onTrackStreamError(int what, int extra);
    void onTrackPause();
    boolean onTrackStart();
    void onTrackStop();
    void onTrackComplete();
    void onTrackChanged(MusicBean playerTrack); //切换歌曲
    void onTrackProgress(int seconds);
    void onTrackTotalTime(int currDuration);
}
