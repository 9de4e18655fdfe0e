/*
 * Searches all record files on one channel for a time range and reports them to a listener with
 * the playback stream type that produced them. doTask sets the device modes and pages through
 * results with its private queryRecordFiles. When a successful search finds nothing, it retries
 * once on the other playback stream type. onPostExecute passes back the result code, window index,
 * device, channel id and number, files and stream type.
 */
package com.mm.buss.queryrecord;

import android.annotation.SuppressLint;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Channel;
import com.mm.db.Device;
import com.mm.logic.utility.StreamTypeUtils;
import com.mm.logic.utility.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class QueryRecordFileTask extends BaseTask {

    private OnQueryRecordResultListener mListener;
    private int                         mWindeoIndex;
    public Channel               mChannel;
    private NET_TIME                    mStartTime;
    private NET_TIME                    mEndTime;
    /**
     * Page size: one SDK call fills at most this many records.
     */
    private static final int                 MAX_RECORDS_SIZE = 100;       
    private List<NET_RECORDFILE_INFO>   mRecordfiles;
    private int                         mPlaybackStreamType;
    public QueryRecordFileTask(int windowIndex, Device loginDevice, Channel channel, NET_TIME startTime,
            NET_TIME endTime, OnQueryRecordResultListener listener) {
        this.mWindeoIndex = windowIndex;
        this.mLoginDevice = loginDevice;
        this.mChannel = channel;
        this.mStartTime = startTime;
        this.mEndTime = endTime;
        this.mListener = listener;
        this.mRecordfiles = new ArrayList<NET_RECORDFILE_INFO>();
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.onQueryRecordResult(result, mWindeoIndex, mLoginDevice, mChannel.getId(),
            		mChannel.getNum(), this.mRecordfiles, mPlaybackStreamType);
        }
    }

    /**
     * Pages through results like QueryRecordByTypeServer.queryRecordFiles but keeps every file
     * type. It allows up to three failed attempts per page and clips each record to the window. A
     * full page of 100 continues by recursion from the last record's end time. Returns false with
     * the list emptied if any page keeps failing.
     */
    @SuppressLint("UseValueOf")
    private boolean queryRecordFiles(List<NET_RECORDFILE_INFO> recordfiles, long loginHandle, int channelNum, NET_TIME startTime,
            NET_TIME endTime) {
        int failedAttempts = 0;
        while (failedAttempts < 3) {

            NET_RECORDFILE_INFO[] fileInfos = new NET_RECORDFILE_INFO[MAX_RECORDS_SIZE];
            for (int i = 0; i < fileInfos.length; i++) {
                fileInfos[i] = new NET_RECORDFILE_INFO();
            }
            Integer fileCount = new Integer(0);
 
            boolean ret = INetSDK.QueryRecordFile(loginHandle, channelNum, 0, startTime, endTime, "", fileInfos,
                    fileCount, 5000, false);
            if (!ret) {
                failedAttempts++;
                continue;
            }
            for (int i = 0; i < fileCount.intValue(); i++) {
                int compare = TimeUtils.compareNetTime(startTime, fileInfos[i].starttime);
                if (compare > 0) {
                    fileInfos[i].starttime = startTime;
                }
                int compare1 = TimeUtils.compareNetTime(endTime, fileInfos[i].endtime);
                if (compare1 < 0) {
                    fileInfos[i].endtime = endTime;
                }
                
                recordfiles.add(fileInfos[i]);
            }

            // a full page means more records may follow; continue from the last one
            if (fileCount.intValue() == fileInfos.length) {
                NET_RECORDFILE_INFO lastRecord = fileInfos[fileInfos.length - 1];
                // The next page starts at the last record's end time, already clipped to endTime,
                // and its return value becomes this call's result.
                return queryRecordFiles(recordfiles, loginHandle, channelNum, lastRecord.endtime, endTime);
            }

            return true;
        }
        recordfiles.clear();
        return false;
    }
    
    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        
        mPlaybackStreamType = mLoginDevice.getPlaybackType();
        INetSDK.SetDeviceMode(loginHandle.handle, 8, 0);
        INetSDK.SetDeviceMode(loginHandle.handle, 6, mLoginDevice.getPlaybackType());
        // Files go straight into mRecordfiles, which onPostExecute later reports.
        boolean ret = this.queryRecordFiles(this.mRecordfiles, loginHandle.handle,
                mChannel.getNum(), this.mStartTime, this.mEndTime);
        // A failed first search ends the task at once with the SDK error; only a successful but
        // empty search moves on to the other stream type.
        if (!ret) {
            return INetSDK.GetLastError();
        } else {
            if (this.mRecordfiles.size() == 0) {
                // retry with the other playback stream type
                int otherPlaybackType = StreamTypeUtils.getAnotherPlaybackType(mLoginDevice.getPlaybackType());
                // Device mode 6 is switched to the other playback type so the second search looks
                // at that stream.
                INetSDK.SetDeviceMode(loginHandle.handle, 6, otherPlaybackType);
                boolean bRet = this.queryRecordFiles(this.mRecordfiles, loginHandle.handle,
                		mChannel.getNum(), this.mStartTime, this.mEndTime);
                if(!bRet)
                	return INetSDK.GetLastError();
                
                if (this.mRecordfiles.size() == 0) {
                    // no record file found
                    return -2147483624;
                } else {
                    // Records that the files came from the other stream, so the listener is told
                    // which stream held them.
                    mPlaybackStreamType = otherPlaybackType;
                }
            }
        }
        // 0 is returned when either the first search or the retry found files.
        return 0;
    }

    public interface OnQueryRecordResultListener {

        public void onQueryRecordResult(int result, int windowIndex, Device loginDevice, int channelId,
        		int channelNum, List<NET_RECORDFILE_INFO> recordFiles,int playbackType);

    }

}
