/*
 * Singleton helper that collects all record files on one channel for a time range, paging through
 * the SDK 100 entries at a time. Each page is trimmed to the requested window and optionally
 * filtered by record file type before being appended to the caller's list. A full page triggers a
 * recursive call for the rest of the range.
 */
package com.mm.buss.queryrecord;

import android.annotation.SuppressLint;
import android.util.Log;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.logic.utility.TimeUtils;

import java.util.List;

public class QueryRecordByTypeServer {

    private static final int                 MAX_RECORDS_SIZE = 100;
    private static QueryRecordByTypeServer   mInstance;

    public  static QueryRecordByTypeServer instance(){
        if(mInstance == null){
            mInstance = new QueryRecordByTypeServer();
        }
        return mInstance;
    }
    
    @SuppressLint("UseValueOf")
    public boolean queryRecordFiles(List<NET_RECORDFILE_INFO> recordfiles, long loginHandle, int channelNum, NET_TIME startTime,
            NET_TIME endTime,int queryFileType) {
        int failedAttempts = 0;
        // A page may fail up to three times before the whole search gives up; the counter starts
        // over on every page, since each page is a new call.
        while (failedAttempts < 3) {

            NET_RECORDFILE_INFO[] fileInfos = new NET_RECORDFILE_INFO[MAX_RECORDS_SIZE];
            for (int i = 0; i < fileInfos.length; i++) {
                fileInfos[i] = new NET_RECORDFILE_INFO();
            }
            Integer fileCount = new Integer(0);

            boolean ret = INetSDK.QueryRecordFile(loginHandle, channelNum, 0, startTime, endTime, "", fileInfos,
                    fileCount, 5000, false);
            Log.d("aaaaa", "bbb:"+INetSDK.GetLastError()+"--:"+ret);
            if (!ret) {
                failedAttempts++;
                continue;
            }
            // Records are clipped to the query window: asking for 10:00 to 12:00 and getting a
            // file from 09:50 to 10:20 stores 10:00 to 10:20.
            for (int i = 0; i < fileCount.intValue(); i++) {
                int compare = TimeUtils.compareNetTime(startTime, fileInfos[i].starttime);
                if (compare > 0) {
                    fileInfos[i].starttime = startTime;
                }
                int compare1 = TimeUtils.compareNetTime(endTime, fileInfos[i].endtime);
                if (compare1 < 0) {
                    fileInfos[i].endtime = endTime;
                }
                
                // A queryFileType of -1 keeps every file; any other value keeps only files whose
                // nRecordFileType matches it.
                if(queryFileType != -1){
                    if(fileInfos[i].nRecordFileType == queryFileType){
                        recordfiles.add(fileInfos[i]);
                    }
                    
                }else{
                    recordfiles.add(fileInfos[i]);
                }
            }

            // a full page means more records may follow; continue from the last one
            if (fileCount.intValue() == fileInfos.length) {
                NET_RECORDFILE_INFO lastRecord = fileInfos[fileInfos.length - 1];
                return queryRecordFiles(recordfiles, loginHandle, channelNum, lastRecord.endtime, endTime,queryFileType);
            }

            return true;
        }
        // Giving up empties the shared list, which also discards pages already gathered by outer
        // recursive calls.
        recordfiles.clear();
        return false;
    }

}
