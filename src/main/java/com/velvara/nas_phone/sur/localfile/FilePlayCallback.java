/*
 * Playback callback that adds a per-window report of a file's begin and end time.
 */
package com.velvara.nas_phone.sur.localfile;

import com.velvara.nas_phone.sur.playback.PlaybackCallback;
import com.mm.Api.Time;

public interface FilePlayCallback extends PlaybackCallback
{
    /**
     * 返回文件的开始和结束时间的回调
     */
    void onFileTime(int winIndex, Time begineTime,Time endTime);
    
}
