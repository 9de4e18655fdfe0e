/*
 * Carries the parameters of one record query as public fields that the constructor sets: window
 * index, channel id, start and end times, record type and a boolean query type flag.
 */
package com.velvara.nas_phone.sur.playback;

import com.company.NetSDK.NET_TIME;

public class PlaybackQuerys {
    public int mWinIndex;
    public int mChannelId;
    public NET_TIME mStartTime;
    public NET_TIME mEndTime;
    public int mRecordType;
    public boolean mQueryType;

    public PlaybackQuerys(int winIndex, int channelId, NET_TIME startTime, NET_TIME endTime,
            int recordType, boolean queryType) {
        mWinIndex = winIndex;
        mChannelId = channelId;
        mStartTime = startTime;
        mEndTime = endTime;
        mRecordType = recordType;
        mQueryType = queryType;
    }

}
