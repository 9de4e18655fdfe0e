/*
 * Holds one playback result as public fields that the constructor sets: a result code, a window
 * index, a device and channel, the list of record files, and the playback and record types.
 */
package com.velvara.nas_phone.sur.playback;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.mm.db.Channel;
import com.mm.db.Device;

import java.util.List;

public class PlaybackCameras {
    public int mResult;
    public int mWindowIndex;
    public Device mLoginDevice;
    public Channel mChannel;
    public List<NET_RECORDFILE_INFO> mRecorsFiles;
    public int mPlaybackType;
    public int mRecordType;

    public PlaybackCameras(int result, int windowIndex, Device loginDevice, Channel channel,
            List<NET_RECORDFILE_INFO> recorsFiles, int playbackType, int recordType) {
        mResult = result;
        mWindowIndex = windowIndex;
        mLoginDevice = loginDevice;
        mChannel = channel;
        mRecorsFiles = recorsFiles;
        mPlaybackType = playbackType;
        mRecordType = recordType;
    }

}
