/*
 * Searches one channel's record files of a given type and reports them to a listener, together
 * with the stream type they were found on. doTask takes the device's playback type, sets device
 * modes and asks QueryRecordByTypeServer for matching files. If that fails or finds nothing, it
 * switches to the other playback stream type and searches once more. onPostExecute hands back the
 * list with the window index, record type and the queryType flag given at construction.
 */
package com.mm.buss.queryrecord;

import android.util.Log;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Channel;
import com.mm.db.Device;
import com.mm.logic.utility.StreamTypeUtils;

import java.util.ArrayList;
import java.util.List;

public class QueryRecordFileByTypeTask extends BaseTask {

    private OnQueryRecordResultByTypeListener mListener;
    private int                       mWindeoIndex;
    public Channel                    mChannel;
    private NET_TIME                  mStartTime;
    private NET_TIME                  mEndTime;
    private int                       mRecordType;
    /**
     * Not used in the search; it is only passed back to the listener.
     */
    private boolean                   mQueryType;
    private List<NET_RECORDFILE_INFO> mRecordfiles;
    private int                       mPlaybackStreamType;

    public QueryRecordFileByTypeTask(int windowIndex, Device loginDevice, Channel channel, NET_TIME startTime,
            NET_TIME endTime, int recordType, OnQueryRecordResultByTypeListener listener,boolean queryType) {
        this.mWindeoIndex = windowIndex;
        this.mLoginDevice = loginDevice;
        this.mChannel = channel;
        this.mStartTime = startTime;
        this.mEndTime = endTime;
        this.mRecordType = recordType;
        this.mListener = listener;
        this.mRecordfiles = new ArrayList<NET_RECORDFILE_INFO>();
        this.mQueryType = queryType;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.onQueryRecordResultByType(result, mWindeoIndex, mLoginDevice, mChannel, this.mRecordfiles,mPlaybackStreamType,mRecordType,mQueryType);
        }
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        
        // Starts from the device's own playback type; it changes only if the retry is what finds
        // the files.
        mPlaybackStreamType = mLoginDevice.getPlaybackType();
        INetSDK.SetDeviceMode(loginHandle.handle, 8, 0);

        INetSDK.SetDeviceMode(loginHandle.handle, 6, mLoginDevice.getPlaybackType());
        boolean ret = QueryRecordByTypeServer.instance().queryRecordFiles(this.mRecordfiles, loginHandle.handle, mChannel.getNum(),
                this.mStartTime, this.mEndTime,this.mRecordType);
        // Unlike QueryRecordFileTask, a failed first search also leads to the retry; the list is
        // empty in either case, because a failed search clears it, so the retry does not append to
        // earlier results.
        if (!ret || this.mRecordfiles.size() == 0) {
            // retry with the other playback stream type
            int otherPlaybackType = StreamTypeUtils.getAnotherPlaybackType(mLoginDevice.getPlaybackType());
            INetSDK.SetDeviceMode(loginHandle.handle, 6, otherPlaybackType);
            ret = QueryRecordByTypeServer.instance().queryRecordFiles(this.mRecordfiles, loginHandle.handle, mChannel.getNum(),
                    this.mStartTime, this.mEndTime,this.mRecordType);
            Log.d("aaaaa", "aaa:"+INetSDK.GetLastError()+"--:"+ret);
            if (!ret) {
                return INetSDK.GetLastError();
            } else {
                if (this.mRecordfiles.size() == 0) {
                    // no record file found
                    return -2147483624;
                } else {
                    mPlaybackStreamType = otherPlaybackType;
                }
            }
        }
        // 0 means files were found, on whichever stream mPlaybackStreamType now names.
        return 0;
    }

    public interface OnQueryRecordResultByTypeListener {

        public void onQueryRecordResultByType(int result, int windowIndex, Device loginDevice, Channel channel, List<NET_RECORDFILE_INFO> recordFiles,int playbackType,int recordType,boolean queryType);

    }

}
