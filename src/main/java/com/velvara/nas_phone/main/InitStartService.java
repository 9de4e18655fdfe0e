/*
 * Runs at app start to bring interrupted transfers to a stopped state. It loads the download and
 * upload records the database still lists as in progress and rewrites their status in one batch
 * each. onStartCommand can first promote the service to the foreground, then passes the intent to
 * IntentService, which calls onHandleIntent on its worker thread.
 */
package com.velvara.nas_phone.main;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.velvara.nas_phone.manager.download.DownloadInfo;
import com.velvara.nas_phone.manager.download.NAS_SqlTool;
import com.velvara.nas_phone.manager.upload.UploadInfo;
import com.velvara.nas_phone.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * APP启动初始化服务类
 */

public class InitStartService extends IntentService {

    private static final String TAG = "InitStartService";

    public InitStartService() {
        super("InitStartService");
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        LogUtil.d(InitStartService.class,
                "InitStartService onStartCommand is enter");
        // A type extra of 1 promotes the service to the foreground with notification id 1. Any
        // other value, including a missing extra that reads as 0, leaves it in the background.
        int type = intent.getIntExtra("type", 0);

        if (type == 1) {
            startForeground(1, new Notification());
        }

        // IntentService queues the intent in this call; without it onHandleIntent would never run.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtil.d(InitStartService.class,
                "InitStartService onHandleIntent is enter");
        NAS_SqlTool sqlTools = NAS_SqlTool.getInstance(getApplicationContext());
        List<DownloadInfo> downloadInfos = sqlTools
                .getInfosDownloading();
        List<UploadInfo> uploadInfos = sqlTools.getInfosUploading();
        if (downloadInfos != null
                && downloadInfos.size() > 0) {
            ArrayList<DownloadInfo> downloadPauseInfos = new ArrayList<DownloadInfo>();
            // Records already at status 3 are left out, so the batch update only touches rows
            // whose status changes.
            for (int i = 0; i < downloadInfos.size(); i++) {
                if (downloadInfos != null
                        && downloadInfos.get(i).getStatus() != 3) {
                    downloadPauseInfos.add(downloadInfos.get(i));
                }
            }
            LogUtil.d(InitStartService.class,
                    "onHandleIntent downloadPauseInfos size:"
                            + downloadPauseInfos.size());
            sqlTools.updateDownloadInfosStatus(downloadPauseInfos, 3);
        }
        if (uploadInfos != null && uploadInfos.size() > 0) {
            ArrayList<UploadInfo> uploadPauseInfos = new ArrayList<UploadInfo>();

            // Null entries are skipped, and only uploads not yet at status_paused are collected
            // for the single batch update.
            for (int i = 0; i < uploadInfos.size(); i++) {
                if (uploadInfos.get(i) != null
                        && uploadInfos.get(i).getStatus() != UploadInfo.status_paused) {
                    uploadPauseInfos.add(uploadInfos.get(i));
                }
            }
            LogUtil.d(InitStartService.class,
                    "onHandleIntent uploadPauseInfos size:"
                            + uploadPauseInfos.size());
            sqlTools.updateUploadInfosStatusInit(uploadPauseInfos, UploadInfo.status_paused);
        }

        LogUtil.d(InitStartService.class,
                "InitStartService onHandleIntent is end");
    }

}
