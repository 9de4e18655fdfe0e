/*
 * Declares what a music playback screen must offer: showing play time, total time, track details,
 * buffer percent, play state, playback mode and errors, plus requests to toggle playback, skip
 * tracks or close the screen.
 */
package com.velvara.nas_phone.music.musicplay;

import com.velvara.nas_phone.music.bean.MusicBean;
import com.velvara.nas_phone.music.media.Playlist;

public interface IMusicPlayView {
    /* 重新设置播放时间 */
    void showPlayTime(int time);

    /* 设置总时间 */
    void showTotalTime(int time);

    void showMusicInfo(MusicBean musicBean);

    void showVoiceStatus();

    /* 音乐播放或暂停 */
    void playOrPause();

    void playPre();

    void playNext();

    /* 播放器准备结束 */
    void prepareComplete();

    /* 给播放按钮显示状态*/
    void showPlayStatus(boolean palying);

    void finishActivity();

    void setPlaybackMode(Playlist.PlaylistPlaybackMode mode);

    void showBufferPercent(int percent);

    /* 播放错误 */
    void playError(int errorType, int error);
}
