/*
 * Lazily created singleton that starts record-file searches and forwards their results to one
 * registered callback. queryRecord launches a new QueryRecordFileTask per call, with this module
 * as its listener. When a task finishes, onQueryRecordResult passes everything except the channel
 * id on to the callback set at that moment, and drops the result if none is set.
 */
package com.mm.buss.queryrecord;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.db.Channel;
import com.mm.db.Device;

import java.util.List;

public class QueryRecoedModule implements QueryRecordFileTask.OnQueryRecordResultListener {

    private static QueryRecoedModule mModule;
    private QueryRecordCallback      mCallback;

    private QueryRecoedModule() {

    }

    public static QueryRecoedModule instance() {
        if (mModule == null) {
            mModule = new QueryRecoedModule();
        }
        return mModule;
    }

    /**
     * Replaces any earlier callback; with a null callback, finished searches go unreported.
     */
    public void setCallback(QueryRecordCallback callback) {
        mCallback = callback;
    }

    public void queryRecord(int windowIndex, Device device, Channel channel, NET_TIME startTime, NET_TIME endTime) {
        QueryRecordFileTask task = new QueryRecordFileTask(windowIndex, device, channel, startTime, endTime,
                this);
        task.execute();
    }

    @Override
    public void onQueryRecordResult(int result, int windowIndex, Device loginDevice, int channelID, int channelNum,
            List<NET_RECORDFILE_INFO> recorsFiles, int playbackType) {
        if (mCallback != null) {
            mCallback.onQueryRecord(result, windowIndex, loginDevice, channelNum, recorsFiles, playbackType);
        }
    }

    public interface QueryRecordCallback {

        public void onQueryRecord(int result, int windowIndex, Device loginDevice, int channelNum,
                List<NET_RECORDFILE_INFO> recorsFiles, int playbackType);
    }

}
