/*
 * Queues file downloads from the currently logged-in device, runs one at a time, and keeps a
 * record of each download in a local database through NAS_SqlTool. The public calls (prepare,
 * pause, delete, pauseAll, prepareAll) do their database and file work on a thread pool and then
 * post a message to a main-looper Handler. That handler updates the queue (downloadList), the
 * URL-to-tool map and the index and count counters, and calls the listeners. start() takes the
 * entry at the next index and wraps it in a DownloadTool, whose callbacks post DOWNLOADEND or
 * DOWNLOADERROR. completed() then removes that entry and either starts the next one or reports
 * that all are done. getDownloadInfos loads the downloading and downloaded records for the device
 * and hands the listener one flat list with header rows.
 */
package com.velvara.nas_phone.manager.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.MimeTypeMap;

import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.util.CacheUtils;
import com.velvara.nas_phone.util.ConstantUtils;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.NetWorkUtils;
import com.velvara.nas_phone.util.PreferenceUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

/**
 * 下载管理类
 */
public class DownloadManager {
    /**
     * Created lazily by getInstance with the first context passed; later calls reuse it.
     */
    private static DownloadManager instance;
    private Context mContext;
    /**
     * Size of the background pool that runs preparation, database and file work. It does not limit
     * how many downloads run; MAX_COUNT does that.
     */
    private final int MAX_THREAD_TASK = 5;
    /**
     * Entries waiting or running. currentUrlIndex points into this list, and each finished, paused
     * or deleted entry is removed from it.
     */
    private volatile ArrayList<DownloadInfo> downloadList;

    /**
     * True after any start, progress or prepare-end message. Cleared by pause-all, by
     * all-completed, and when the queue empties.
     */
    public boolean isStartAll() {
        return isStartAll;
    }

    /**
     * Maps each URL to the tool handling it, so pause and delete can stop that transfer.
     */
    private volatile HashMap<String,DownloadTool> downloadMap;

    /**
     * Position in downloadList of the entry last started; -1 means none. start() increments it,
     * and completed() decrements it after a removal so that the next increment lands on the slot
     * the following entry has moved into.
     */
    private AtomicInteger currentUrlIndex=new AtomicInteger(-1);
    /**
     * Upper bound on running downloads. The prepare-end handlers call start() only while
     * currentCount is below it, so queued entries otherwise wait for completed().
     */
    private final int MAX_COUNT = 1;
    /**
     * Raised by start() and zeroed by completed() and by the pause, pause-all and delete handlers.
     */
    private AtomicInteger currentCount = new AtomicInteger(0);

    /**
     * Set by pauseAll() before tools are stopped, so completions that arrive meanwhile do not
     * start the next entry. Cleared when DOWNLOAD_PAUSED_ALL is handled.
     */
    private volatile boolean isPausedAllING =false;

    private NAS_SqlTool sqlTool;
    private ExecutorService executorService;
    private OkHttpClient mOkHttpClient;
    /**
     * The flat list handed to OnGetDownloadInfoListener. It is reused: cleared and refilled on
     * each load.
     */
    private volatile ArrayList<DownloadInfo> downloadInfos= new ArrayList<>();
    private OnDownloadListener onDownloadListener;
    private  OnGetDownloadInfoListener mListener;
    private NasWifiOpenBroadcatReceiver nasWifiOpenBroadcatReceiver;
    /**
     * Filled on a pool thread by getDownloadInfos and read on the main thread by the
     * DOWNLOAD_GET_INFO handler.
     */
    private List<DownloadInfo> downloadedInfoList;
    private  List<DownloadInfo> downloadingInfoList;
    private boolean isStartAll=false;

    // 下载状态
    public static final int DOWNLOADING = 0;
    /**
     * These codes are Handler "what" values. Codes 5 to 7 only lead to downloadErrorPausedAll with
     * a ConstantUtils code.
     */
    public static final int DOWNLOADSTART = 1;
    public static final int DOWNLOADEND = 2;
    public static final int DOWNLOADERROR = 3;
    public static final int DOWNLOADPAUSE = 4;
    public static final int DOWNLOAD_ERROR_EXCESS =  5;
    public static final int DOWNLOAD_ERROR_NETWORK = 6;
    public static final int DOWNLOAD_ERROR_DEVICE_OFFLINE = 7;

    /**
     * arg1 values for DOWNLOAD_ERROR_EXCESS, which select the error code reported.
     */
    public static final int EXCESS_ERROR_OVER_DOWLOAD_FOLDER = 1;
    public static final int EXCESS_ERROR_OVER_SDCARD_FOLDER = 2;

    /**
     * Runs on the main looper, so every listener callback here runs on the UI thread. The handler
     * is also passed to each DownloadTool, so messages can arrive from there as well as from this
     * class.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOADING:
                    // Progress values come from the bundle keys TOTAL_COMPELETE, FILE_SIZE and
                    // SPEED_KBS. The URL comes from obj and is passed on as null if obj is null.
                    Bundle bundle = msg.getData();
                    String urlStr=null;
                    if(msg.obj!=null){
                        urlStr =msg.obj.toString();
                    }
                    isStartAll=true;
                    if(onDownloadListener!=null){
                        onDownloadListener.downloadProgress(urlStr, bundle.getLong(TOTAL_COMPELETE),bundle.getLong(FILE_SIZE), bundle.getString(SPEED_KBS));
                    }
                    break;
                case DOWNLOADSTART:
                    String startUrl=null;
                    if(msg.obj!=null){
                        startUrl =msg.obj.toString();
                    }
                    Bundle data = msg.getData();
                    isStartAll=true;
                    if(onDownloadListener!=null){
                        onDownloadListener.downloadStart(startUrl,data.getLong(FILE_SIZE));
                    }
                    break;
                case DOWNLOADEND:
                    // completed() runs before the listener, so the queue has already moved on when
                    // downloadEnd is called. A null obj still zeroes currentCount inside
                    // completed().
                    final DownloadInfo endedInfo= (DownloadInfo) msg.obj;
                    completed( endedInfo);
                    if(onDownloadListener!=null){
                        onDownloadListener.downloadEnd(endedInfo);
                    }

                    break;

                case DOWNLOADERROR:
                    // A failed entry is removed like a finished one and the next entry starts;
                    // nothing here retries it.
                    DownloadInfo failedInfo= (DownloadInfo) msg.obj;
                    completed( failedInfo);
                    if(onDownloadListener!=null){
                        onDownloadListener.downloadError(failedInfo);
                    }
                    break;


                case DOWNLOADPAUSE:
                    Bundle pauseData = msg.getData();
                    // The paused info arrives in the bundle from pause(), which has already marked
                    // its record 3 in the database.
                    DownloadInfo info = (DownloadInfo)pauseData.get(PREPARE_INFO_SINGLE);
                    if (null != info) {
                        DownloadTool downloadTool = downloadMap.get(info.getUrl());
                        LogUtil.d(DownloadManager.class,"DOWNLOADPAUSE downloadTool:" +downloadTool);

                        if (downloadTool != null) {
                            downloadTool.pause();
                        }
                        // The tool is dropped from the map so later pause or delete calls no
                        // longer find this URL.
                        downloadMap.remove(info.getUrl());
                        if(downloadList!=null&&downloadList.size()>0){
                            Iterator<DownloadInfo> iterator = downloadList.iterator();
                            while (iterator.hasNext()) {
                                DownloadInfo downloadInfo = iterator.next();
                                if (null != downloadInfo) {
                                    if (downloadInfo.getUrl().equals(info.getUrl())) {
                                        // Takes the status of the queued entry with the same URL,
                                        // which is how the code learns whether it was the running
                                        // entry (status 1, set by start()). If the URL is not
                                        // queued, info keeps the status it arrived with.
                                        info.setStatus(downloadInfo.getStatus());
                                        iterator.remove(); //删除该下载任务
                                        LogUtil.d(DownloadManager.class,"DOWNLOADPAUSE remove sucess:");

                                    }
                                }
                            }
                        }
                        LogUtil.d(DownloadManager.class,"DOWNLOADPAUSE currentUrlIndex:" +currentUrlIndex.get()+"--size:"+downloadList.size()+"--status:"+info.getStatus());
                        //没有下载完之前 执行下一个下载
                        if (currentUrlIndex.get() + 1 <= downloadList.size()) {
                            //将正在下载的状态改为暂停状态
                            if (info.getStatus() == 1) {
                                // The paused entry is reported with status 3, the value pause()
                                // wrote to the database.
                                info.setStatus(3);
                                currentCount.set(0);
                                currentUrlIndex.set(-1);
                                start();
                            }
                        } else {
                            // If a waiting entry (status not 1) was paused, nothing restarts and
                            // the running download continues. Only an empty queue after pausing
                            // the running entry sends all-completed.
                            if (downloadList.size() == 0) {
                                if(info.getStatus()==1){
                                    currentCount.set(0);
                                    currentUrlIndex.set(-1);
                                    isStartAll=false;
                                    mHandler.sendEmptyMessage(DOWNLOAD_ALL_COMPLETED);
                                }
                            }
                        }

                        if(onDownloadListener!=null){
                            onDownloadListener.downloadPause(info);
                        }

                    }
                    break;

                case DOWNLOAD_PAUSED_ALL:
                    // Also sent directly by start() and startCheckState() when the Wi-Fi-only
                    // preference is set off Wi-Fi, so tools are paused here as well, not only in
                    // pauseAll().
                    Iterator<HashMap.Entry<String, DownloadTool>> it = downloadMap.entrySet().iterator();
                    while (it.hasNext()) {
                        HashMap.Entry<String, DownloadTool> entry = it.next();
                        DownloadTool tool = entry.getValue();
                        if (null != tool) {
                            tool.pause();
                        }
                    }
                    downloadMap.clear();
                    // After this the queue is empty; resumeAll() rebuilds it from the database.
                    downloadList.clear();
                    currentUrlIndex.set(-1);
                    currentCount.set(0);
                    isStartAll=false;
                    // Clearing the flag lets completed() start entries again.
                    isPausedAllING = false;
                    unRegisterWifiOpenReceiver(mContext);
                    if(onDownloadListener!=null){
                        onDownloadListener.downloadPauseAll();
                    }
                    break;
                case DOWNLOAD_ERROR_EXCESS:
                    // pauseAll() stops everything. Only arg1 values 1 and 2 produce a listener
                    // report; any other value reports nothing.
                    pauseAll();
                    if (onDownloadListener != null) {
                        if (msg.arg1 == EXCESS_ERROR_OVER_DOWLOAD_FOLDER) {
                            onDownloadListener.downloadErrorPausedAll(ConstantUtils.MANAGER_EXCESS_FOLDER_ERROR);
                        } else if (msg.arg1 == EXCESS_ERROR_OVER_SDCARD_FOLDER) {
                            onDownloadListener.downloadErrorPausedAll(ConstantUtils.MANAGER_EXCESS_ERROR);
                        }
                    }
                    break;
                case DOWNLOAD_ERROR_NETWORK:
                    if (onDownloadListener != null) {
                        // startCheckState() sends this and the device-offline code instead of
                        // queuing anything, so there is no queue to reset.
                        onDownloadListener.downloadErrorPausedAll(ConstantUtils.MANAGER_NETWORK_ERROR);
                    }
                    break;
                case DOWNLOAD_ERROR_DEVICE_OFFLINE:
                    if (onDownloadListener != null) {
                        onDownloadListener.downloadErrorPausedAll(ConstantUtils.MANAGER_DEVICE_OFFLINE_ERROR);
                    }
                    break;
                case DOWNLOAD_PREPARE_START:
                    if (onDownloadListener != null) {
                        onDownloadListener.downloadPrepareing();
                    }
                    break;
                case DOWNLOAD_GET_INFO:
                    // Without a listener the loaded lists are left unused.
                    if (mListener == null) {
                        break;
                    }
                    // When both lists are empty, the list already cleared by getDownloadInfos is
                    // returned as is.
                    if(downloadingInfoList!=null&&downloadingInfoList.size()==0&&downloadedInfoList!=null&&downloadedInfoList.size()==0){
                        mListener.finishLoad(downloadInfos);
                        break;
                    }
                    LogUtil.d(DownloadManager.class,"DOWNLOAD_GET_INFO is enter");
                    downloadInfos.clear();
                    if (null != downloadingInfoList && downloadingInfoList.size() > 0) {
                        // Layout: a type-1 header, then type-3 rows for downloading entries, then
                        // a type-0 header and type-2 rows for downloaded ones. Example: 2
                        // downloading and 1 downloaded give types [1,3,3,0,2], five items.
                        DownloadInfo headTop = new DownloadInfo();
                        headTop.setType(1);
                        downloadInfos.add(headTop);
                        for (int i = 0; i < downloadingInfoList.size(); i++) {
                            downloadingInfoList.get(i).setType(3);
                            downloadInfos.add(downloadingInfoList.get(i));
                        }
                    }
                    if (null != downloadedInfoList && downloadedInfoList.size() > 0) {
                        DownloadInfo headBottom = new DownloadInfo();
                        headBottom.setType(0);
                        downloadInfos.add(headBottom);
                        for (int i = 0; i < downloadedInfoList.size(); i++) {
                            downloadedInfoList.get(i).setType(2);
                            downloadInfos.add(downloadedInfoList.get(i));
                        }
                    }
                    mListener.finishLoad(downloadInfos);
                    break;
                case DOWNLOAD_PREPARE_END:
                    Bundle prepareData = msg.getData();
                    // The list posted by prepare(), prepareCustomPath() or prepareAll() is
                    // appended to the queue.
                    ArrayList<DownloadInfo> infos= (ArrayList<DownloadInfo>) prepareData.get(PREPARE_INFOS);
                    downloadList.addAll(infos);
                    isStartAll = true;
                    // Registers the receiver only once, since the method checks whether the field
                    // is still null.
                    registerWifiOpenReceiver(mContext);
                    if (null != mListener) {
                        // Reloads the list so the UI shows the new rows.
                        getDownloadInfos(mListener);
                    }
                    // Starts only when nothing is running. Otherwise the new entries wait until
                    // completed() reaches them.
                    if(currentCount.get()<MAX_COUNT){
                        start();
                    }else{
                        LogUtil.d(DownloadManager.class,"DOWNLOAD_PREPARE_END waiting currentCount:"+currentCount.get());
                    }
                    if (onDownloadListener != null) {
                        onDownloadListener.downloadPrepared();
                    }
                    break;

                case DOWNLOAD_PREPARE_SINGLE_END:
                    Bundle singleEnddata = msg.getData();
                    // Same as DOWNLOAD_PREPARE_END for one entry, without reloading the list or
                    // calling downloadPrepared.
                    DownloadInfo singleInfo = (DownloadInfo)singleEnddata.get(PREPARE_INFO_SINGLE);
                    downloadList.add(singleInfo);
                    isStartAll = true;
                    registerWifiOpenReceiver(mContext);
                    if(currentCount.get()<MAX_COUNT){
                        start();
                    }else{
                        LogUtil.d(DownloadManager.class,"DOWNLOAD_PREPARE_SINGLE_END waiting");
                    }
                    break;
                case DOWNLOAD_ALL_COMPLETED:
                    isStartAll = false;
                    // The receiver is only needed while downloads are queued.
                    unRegisterWifiOpenReceiver(mContext);
                    if(onDownloadListener!=null){
                        onDownloadListener.allDownloadComplete();
                    }
                    break;
                case DOWNLOAD_DELETE_COMPLETED:
                    Bundle deleteData = msg.getData();
                    // Posted by delete(), which has already removed the record and the temp file
                    // and called delete() on the tool.
                    DownloadInfo deletedInfo = (DownloadInfo)deleteData.get(PREPARE_INFO_SINGLE);
                    if (null != deletedInfo) {
                        DownloadTool downloadTool = downloadMap.get(deletedInfo.getUrl());
                        LogUtil.d(DownloadManager.class,"DOWNLOAD_DELETE_COMPLETED downloadTool:" +downloadTool);
                        if (downloadTool != null) {
                            downloadTool.pause();
                        }
                        downloadMap.remove(deletedInfo.getUrl());
                        if(downloadList!=null&&downloadList.size()>0){
                            Iterator<DownloadInfo> iterator = downloadList.iterator();
                            while (iterator.hasNext()) {
                                DownloadInfo downloadInfo = iterator.next();
                                if (null != downloadInfo) {
                                    if (downloadInfo.getUrl().equals(deletedInfo.getUrl())) {
                                        LogUtil.d(DownloadManager.class,"DOWNLOAD_DELETE_COMPLETED downloadInfo status:" +downloadInfo.getStatus());
                                        // As in the pause case, the queued status tells whether
                                        // the deleted entry was the running one.
                                        deletedInfo.setStatus(downloadInfo.getStatus());
                                        iterator.remove();//删除该下载任务

                                    }
                                }
                            }
                        }
                        LogUtil.d(DownloadManager.class,"DOWNLOAD_DELETE_COMPLETED currentUrlIndex:" +currentUrlIndex.get()+"--size:"+downloadList.size()+"--status:"+deletedInfo.getStatus());
                        //没有下载完之前 执行下一个下载
                        if (currentUrlIndex.get() + 1 <= downloadList.size() && deletedInfo.getStatus()==1) {
                            currentCount.set(0);
                            currentUrlIndex.set(-1);
                            start();
                        } else{
                            // An empty queue resets the counters here. All-completed is sent only
                            // when the deleted item was the running one.
                            if(downloadList.size() == 0){
                                currentCount.set(0);
                                currentUrlIndex.set(-1);
                                if(deletedInfo.getStatus()==1){
                                    isStartAll=false;
                                    mHandler.sendEmptyMessage(DOWNLOAD_ALL_COMPLETED);
                                }
                            }

                        }
                    }
                    break;
            }
        }
    };

    /**
     * Bundle keys shared with the DownloadTool messages and the prepare, pause and delete
     * messages.
     */
    public static final String TOTAL_COMPELETE = "total_Compelete";
    public static final String SPEED_KBS = "speed_kbs";
    public static final String FILE_SIZE = "file_size";
    public static final String PREPARE_INFO_SINGLE="info";
    public static final String PREPARE_INFOS="infos";

    /**
     * These codes start at 11, so they do not collide with the state codes 0 to 7.
     */
    public static final int DOWNLOAD_PREPARE_START=11;
    public static final int DOWNLOAD_PAUSED_ALL=12;
    public static final int DOWNLOAD_GET_INFO=13;

    public static final int DOWNLOAD_PREPARE_END=14;
    public static final int DOWNLOAD_PREPARE_SINGLE_END=15;
    public static final int DOWNLOAD_ALL_COMPLETED=16;
    public static final int DOWNLOAD_DELETE_COMPLETED=17;

    /**
     * A partial download is kept as fileName plus this suffix next to the final file. ready() and
     * delete() build that same name.
     */
    public static final String FILE_TMP_SUFFIX=".tmp";

    private DownloadManager(Context context) {
        // The context is kept for cache paths, media scanning and the receiver.
        mContext = context;
        downloadList = new ArrayList<>();
        downloadMap=new HashMap<>();
        sqlTool = NAS_SqlTool.getInstance(context);
        executorService = Executors.newFixedThreadPool(MAX_THREAD_TASK);
        // One client with 30-second connect, read and write timeouts is shared by every
        // DownloadTool.
        mOkHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }
    /**
     * The lock is taken only while the instance is still null. The context argument matters only
     * on the first call.
     */
    public static DownloadManager getInstance(Context context) {
        if (null == instance) {
            synchronized (DownloadManager.class) {
                if (null == instance) {
                    instance = new DownloadManager(context);
                }
            }
        }
        return instance;
    }


    /**
     * 获取下载列表 动态加载
     * @param listener
     */
    public synchronized void getDownloadInfos(final OnGetDownloadInfoListener listener) {
        LogUtil.d(DownloadManager.class,"getDownloadInfos is enter");
        // The listener is kept so that DOWNLOAD_PREPARE_END can reload the list later.
        mListener = listener;
        downloadInfos.clear();
        if( downloadingInfoList!=null){
            downloadingInfoList.clear();
        }
        if( downloadedInfoList!=null){
            downloadedInfoList.clear();
        }
        if (mListener != null) {
            // startLoad runs on the caller's thread before any loading.
            mListener.startLoad();
        }
        // With no device, finishLoad gets the empty list right away on the caller's thread.
        if(LoginManager.getInstance().getCurrentDevice() == null && mListener != null){
            mListener.finishLoad(downloadInfos);
            return;
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Both queries are filtered by the current device. The DOWNLOAD_GET_INFO handler
                // then builds the list on the main thread.
                downloadingInfoList = sqlTool.getInfosDownloadingByDevice(LoginManager.getInstance().getCurrentDevice());
                downloadedInfoList = sqlTool.getInfosDownloadedByDevice(LoginManager.getInstance().getCurrentDevice());
                mHandler.sendEmptyMessage(DOWNLOAD_GET_INFO);
            }
        });
    }

    /**
     * 准备下载 单个
     * @param urlString
     * @param saveType
     */
    public synchronized void prepare(final String urlString, final String saveType) {
        //当设备不存在时 不让下载
        if(LoginManager.getInstance().getCurrentDevice() == null){
            // With no device nothing is queued and no message is sent.
            return;
        }
          executorService.execute(new Runnable() {
            @Override
            public void run() {
                final String savePath = CacheUtils.getDownloadFoldPath(mContext,saveType);
                DownloadInfo info = ready(urlString, savePath,saveType);
                if(info!=null){
                    // An entry is queued only while its final file is absent. ready() already
                    // returns null when that file exists, so this check repeats that test on the
                    // same path.
                    if(!new File(CacheUtils.getDownloadFoldPath(mContext,saveType)+"/"+info.getFileName()).exists()) {
                        //准备结束
                        Message message = Message.obtain();
                        Bundle bundlle = new Bundle();
                        bundlle.putParcelable(PREPARE_INFO_SINGLE, info);
                        message.what = DOWNLOAD_PREPARE_SINGLE_END;
                        message.setData(bundlle);
                        mHandler.sendMessage(message);
                    }
                }
            }
        });

    }

    /**
     * Decides what to do with one URL. If the final file exists, the URL is recorded as finished
     * (a new status-2 record, or the old one updated to 2), DOWNLOADEND is posted, and null is
     * returned. With no record, a new one is made. With a record, the download resumes from the
     * temp file if it exists; otherwise the record is recreated.
     */
    private DownloadInfo ready(String urlString, String savePath,String saveType) {
         final String SUFFIX = FILE_TMP_SUFFIX;
        DownloadInfo downloadInfo =null;
        //当设备不存在时 不让下载
        if(LoginManager.getInstance().getCurrentDevice() == null){
            return null;
        }
        String[] urlParts = urlString.split("/");
        // The file name is the last "/" segment of the URL. Example: ".../dir/clip.mp4" gives
        // "clip.mp4" and the temp name "clip.mp4.tmp".
        final String fileName = urlParts[urlParts.length-1];
        final String tempFileName = fileName+SUFFIX;
        DownloadInfo info = sqlTool.getDownloadInfoInfoByUrl(urlString);
        LogUtil.d(DownloadManager.class,"ready is enter urlString:" +urlString +"--savePath:"+savePath+"--saveType:"+saveType+"--downloadInfo:"+info);
        if(new File(savePath+"/"+fileName).exists()){
            if (info == null) {
                try {
                    File destFile = new File(savePath+"/"+fileName);
                    String destPath = destFile.getAbsolutePath();
                    // This date format has no time part, unlike the one in initFirst.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = new Date(System.currentTimeMillis());
                    // Both size fields are set to the existing file's length, and the status is 2.
                    final DownloadInfo info1 = new DownloadInfo(0,destFile.length(),destFile.length(),
                            urlString,fileName,tempFileName,saveType,
                            2,
                            format.format(date),
                            destPath,
                            LoginManager.getInstance().getCurrentDevice().getIp());
                    sqlTool.insertDownloadInfo(info1);
                    Message msg = new Message();
                    msg.what = DOWNLOADEND;
                    msg.obj = info1;
                    // completed() will not find this URL in the queue. If a download is running,
                    // its slot count is restored and the queue does not advance.
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    LogUtil.d(DownloadManager.class,"ready Exception:" +e.getMessage());
                }
            }else{
                sqlTool.updateDownloadInfoStatus(urlString,2);
                Message msg = new Message();
                msg.what = DOWNLOADEND;
                msg.obj = info;
                mHandler.sendMessage(msg);
            }
            // Null tells the callers not to queue this URL.
            return null;
        }else if(info==null){
            downloadInfo = initFirst(urlString, fileName, tempFileName, savePath,saveType);
        }else{
            // Computed only for the log line.
            String downloadFoldPath = savePath.substring(0,savePath.lastIndexOf("/"));
            LogUtil.d(DownloadManager.class,"ready downloadFoldPath:" + downloadFoldPath);
            //临时文件不存在时重新创建下载记录
            if(!new File(savePath + "/" + tempFileName).exists()){
                sqlTool.deleteDownloadInfoByUrl(urlString);
                downloadInfo = initFirst(urlString, fileName, tempFileName, savePath,saveType);
            }else {
                downloadInfo =info;
                // Resets the status to 0 in memory and in the database, so start() will not treat
                // the entry as paused.
                downloadInfo.setStatus(0);
                sqlTool.updateDownloadInfoStatus(urlString, 0);
            }
        }
       return downloadInfo;
    }

    /**
     * Builds a new record with zero sizes, status 0 and path saveDir/fileName, and inserts it. An
     * exception is logged. If it happens before the object is built (for example, no current
     * device), null is returned and the URL is not queued.
     */
    private DownloadInfo initFirst(String urlstr, String fileName,String tempFileName, String savePath,String saveType) {
        DownloadInfo info = null;
        try {
            String destPath = savePath + "/" + fileName;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date(System.currentTimeMillis());
            info = new DownloadInfo(0, 0,0,
                    urlstr,fileName,tempFileName,saveType,
                    0,
                    format.format(date),
                    destPath,
                    LoginManager.getInstance().getCurrentDevice().getIp());
            //插入准备 数据
            sqlTool.insertDownloadInfo(info);
        } catch (Exception e) {
            LogUtil.d(DownloadManager.class,"initFirst Exception:" +e.getMessage());
        }
        return info;
    }

    /**
     * 准备下载 多个
     * @param urlStrings
     * @param saveType
     */
    public synchronized void prepare(final ArrayList<String> urlStrings, final String saveType) {

        // Unlike the single-URL prepare, there is no device check up front. With no device,
        // ready() returns null for each URL and an empty list is posted.
        if (urlStrings == null) {
            return;
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<DownloadInfo> infos = new ArrayList<>();
                for (int i = 0; i < urlStrings.size(); i++) {
                    String savePath = CacheUtils.getDownloadFoldPath(mContext,saveType);
                    DownloadInfo info = ready(urlStrings.get(i), savePath,saveType);
                    if(info!=null){
                        if(!new File(CacheUtils.getDownloadFoldPath(mContext,saveType)+"/"+info.getFileName()).exists()) {
                            infos.add(info);
                        }
                    }

                }
                    //准备结束
                    Message message = Message.obtain();
                    message.what = DOWNLOAD_PREPARE_END;
                    Bundle bundlle = new Bundle();
                    bundlle.putSerializable(PREPARE_INFOS, infos);
                    message.setData(bundlle);
                    mHandler.sendMessage(message);
            }
        });

    }

    /**
     * Same as the multi-URL prepare but into a caller-given directory, with save type "custom". It
     * checks info.getPath() rather than a cache folder path.
     */
    public void prepareCustomPath(final ArrayList<String> urlStrings,final String savePath){
        if (urlStrings == null) {
            return;
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<DownloadInfo> infos = new ArrayList<>();
                for (int i = 0; i < urlStrings.size(); i++) {
                    DownloadInfo info = ready(urlStrings.get(i), savePath,"custom");
                    if(info!=null){
                        if(!new File(info.getPath()).exists()) {
                            infos.add(info);
                        }
                    }

                }
                //准备结束
                Message message = Message.obtain();
                message.what = DOWNLOAD_PREPARE_END;
                Bundle bundlle = new Bundle();
                bundlle.putSerializable(PREPARE_INFOS, infos);
                message.setData(bundlle);
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Starts the entry after currentUrlIndex. Callers must reset or decrement the index first.
     */
    private synchronized void start() {
        // With the Wi-Fi-only preference set off Wi-Fi, everything is paused instead of starting.
        if(PreferenceUtils.getWifiOpen("wifi") && !NetWorkUtils.getNetWorkState(mContext).equals("WIFI")){
            mHandler.sendEmptyMessage(DOWNLOAD_PAUSED_ALL);
            return;
        }

        // The index is clamped to the last slot. Example: an empty queue turns -1 into 0, which is
        // >= 0, so it goes back to -1 and all-completed is sent.
        if (currentUrlIndex.incrementAndGet() >= downloadList.size()) {
            currentUrlIndex.decrementAndGet();
        }
        if (currentUrlIndex.get() == -1) {
            mHandler.sendEmptyMessage(DOWNLOAD_ALL_COMPLETED);
            return;
        }
        final DownloadInfo downloadInfo = downloadList.get(currentUrlIndex.get());
        // A status-3 entry is not started. completed() removes it and moves to the next one.
        if (downloadInfo.getStatus() == 3) {
            completed(downloadInfo);
            return;
        }

        // The slot is counted before the tool exists, so the prepare-end handlers see it as busy.
        currentCount.incrementAndGet();
        LogUtil.d(DownloadManager.class,"start() startDowload start:" +downloadInfo.getUrl());
        // The callbacks only post messages, so queue changes happen on the main thread whatever
        // thread the tool calls them on.
        DownloadTool httpTool = new DownloadTool(mContext, mHandler, mOkHttpClient, new DownloadTool.DownloadComplated() {
            @Override
            public void onComplated(DownloadInfo info) {
                if(info!=null){
                    String extension = info.getPath().substring(info.getPath().lastIndexOf(".")+1, info.getPath().length());
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    if(mimeType==null){
                        mimeType="file/*";
                    }
                    LogUtil.d(DownloadManager.class,"start() downloadCompeleted info:" +info.getUrl()+"--mimeType:"+mimeType+"--type:"+extension);
                    // Adds the finished file to the media store so media queries can find it.
                    MediaScannerConnection.scanFile(mContext, new String[]{info.getPath()}, new String[]{mimeType}, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            LogUtil.d(DownloadManager.class,"onScanCompleted path:" +path);
                        }
                    });
                }
                Message msg = new Message();
                msg.what = DOWNLOADEND;
                msg.obj = info;
                mHandler.sendMessage(msg);

            }

            @Override
            public void onException(DownloadInfo info) {
                Message msg = new Message();
                msg.what = DOWNLOADERROR;
                msg.obj = info;
                mHandler.sendMessage(msg);

            }
        });

        // A tool left from an earlier run of the same URL is replaced.
        if (downloadMap.containsKey(downloadInfo.getUrl())) {
            downloadMap.remove(downloadInfo.getUrl());
        }
        downloadMap.put(downloadInfo.getUrl(), httpTool);

        // Status 1 marks the running entry. The pause and delete handlers read it from the queued
        // copy.
        downloadInfo.setStatus(1);
        httpTool.start(downloadInfo);
        LogUtil.d(DownloadManager.class,"start() startDowload end:" +downloadInfo.getUrl());

    }

    public synchronized void completed(DownloadInfo info) {
        LogUtil.d(DownloadManager.class,"complated is enter isPausedAllING:" +isPausedAllING+"--threadname:"+Thread.currentThread().getName());
        // The slot is freed before the null check, so a null info still zeroes the running count.
        int runningCount = currentCount.getAndSet(0);
        if (info == null) {
            return;
        }
        downloadMap.remove(info.getUrl());
        boolean queued = false;
        Iterator<DownloadInfo> iterator = downloadList.iterator();
        while (iterator.hasNext()) {
            DownloadInfo downloadInfo = iterator.next();
            if (null != downloadInfo) {
                if (downloadInfo.getUrl().equals(info.getUrl())) {
                    queued = true;
                    iterator.remove();//删除该下载任务
                }
            }
        }
        // An entry that is not in the queue does not free the running slot or move the index.
        if (!queued && runningCount > 0) {
            currentCount.set(runningCount);
            return;
        }
        // Example: index 0 with queue [A,B]. A is removed, leaving [B], and the index drops to -1,
        // so start() increments it to 0, which is B.
        if(currentUrlIndex.get()!=-1){
            currentUrlIndex.decrementAndGet();
        }
        // Completions between pauseAll() and the DOWNLOAD_PAUSED_ALL message remove their entry
        // but start nothing.
        if (isPausedAllING) {
            return;
        }
        //没有下载完之前 执行下一个下载
        if (currentUrlIndex.get() + 1 <= downloadList.size()) {
            start();
        } else {
            downloadList.clear();
            currentCount.set(0);
            currentUrlIndex.set(-1);
            isStartAll=false;
            mHandler.sendEmptyMessage(DOWNLOAD_ALL_COMPLETED);
        }
    }

    /**
     * On a pool thread: stops the tool if this URL has one, marks the record 3 in the database,
     * then posts DOWNLOADPAUSE. Both branches post the same message.
     */
    public synchronized void pause(final DownloadInfo info) {
        if (null != info) {

            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    DownloadTool downloadHttpTool = downloadMap.get(info.getUrl());
                    LogUtil.d(DownloadManager.class,"paused is click downloadHttpTool:" +downloadHttpTool+"--status:"+info.getStatus()+"--urlString:"+info.getUrl());
                    if(downloadHttpTool != null){
                        downloadHttpTool.pause();
                        sqlTool.updateDownloadInfoStatus(info.getUrl(), 3);
                        Message msg = new Message();
                        msg.what = DOWNLOADPAUSE;
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(PREPARE_INFO_SINGLE,info);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }else {
                        sqlTool.updateDownloadInfoStatus(info.getUrl(), 3);
                        Message msg = new Message();
                        msg.what = DOWNLOADPAUSE;
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(PREPARE_INFO_SINGLE,info);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                }
            });

        }
    }

    /**
     * Sends the preparing message, sets the flag that stops completed() from chaining, pauses
     * every tool on a pool thread, marks this device's downloading records 3, then posts
     * DOWNLOAD_PAUSED_ALL to reset the queue.
     */
    public synchronized void pauseAll() {
        mHandler.sendEmptyMessage(DOWNLOAD_PREPARE_START);
        isPausedAllING = true;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(DownloadManager.class,"pauseAll is enter time:" +System.currentTimeMillis());
                // Holding the manager's lock keeps start() and completed(), which are
                // synchronized, from changing downloadMap during the iteration.
                synchronized (DownloadManager.this) {
                Iterator<HashMap.Entry<String, DownloadTool>> downloadTools = downloadMap.entrySet().iterator();
                if (null != downloadTools) {
                    while (downloadTools.hasNext()) {
                        HashMap.Entry<String, DownloadTool> entry = downloadTools.next();
                        DownloadTool tool = entry.getValue();
                        if (null != tool) {
                            tool.pause();
                        }
                    }
                }
                }
                ArrayList<DownloadInfo> infosDownloading = sqlTool.getInfosDownloadingByDevice(LoginManager.getInstance().getCurrentDevice());
                if (null != infosDownloading) {
                    for (int i = 0; i < infosDownloading.size(); i++) {
                        sqlTool.updateDownloadInfoStatus(infosDownloading.get(i).getUrl(), 3);
                    }
                }
                LogUtil.d(DownloadManager.class,"pauseAll is end time:" +System.currentTimeMillis());
                mHandler.sendEmptyMessage(DOWNLOAD_PAUSED_ALL);
            }
        });

    }

    public synchronized void resume(String urlString, String saveType) {
        LogUtil.d(DownloadManager.class,"resume is enter");
        // Re-preparing continues from the temp file when ready() finds both the record and the
        // temp file.
        prepare(urlString, saveType);
    }

    /**
     * Runs only when startCheckState passes. The queue state is reset on the caller's thread
     * before prepareAll reloads it from the database.
     */
    public synchronized void resumeAll() {
        if(startCheckState(mContext)){
            mHandler.sendEmptyMessage(DOWNLOAD_PREPARE_START);
            downloadList.clear();
            downloadMap.clear();
            currentUrlIndex.set(-1);
            currentCount.set(0);
            isStartAll = true;
            prepareAll();
        }

    }

    /**
     * Checks the network, then the Wi-Fi-only preference, then the login handle. The first failing
     * check sends its message, and true is returned only when all pass.
     */
    private boolean startCheckState(Context context) {
        boolean status = false;
        if(!NetWorkUtils.isNetWorkAvailable(context)){
            mHandler.sendEmptyMessage(DOWNLOAD_ERROR_NETWORK);
        }else if(PreferenceUtils.getWifiOpen("wifi") && !NetWorkUtils.getNetWorkState(mContext).equals("WIFI")){
            mHandler.sendEmptyMessage(DOWNLOAD_PAUSED_ALL);
        }else if(LoginManager.getInstance().getDmssLoginHandle() == null){
            mHandler.sendEmptyMessage(DOWNLOAD_ERROR_DEVICE_OFFLINE);
        }else{
            status = true;
        }
        return status;
    }

    public synchronized void prepareAll() {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(DownloadManager.class,"prepareAll is start:"+System.currentTimeMillis());
                // Loads every downloading record; this query, unlike pauseAll's, is not filtered
                // by device.
                ArrayList<DownloadInfo> infosDownloading = sqlTool.getInfosDownloading();
                if (null != infosDownloading) {
                    LogUtil.d(DownloadManager.class,"prepareAll is infos:"+infosDownloading.size());
                    for (int i = 0; i < infosDownloading.size(); i++) {
                        // Each record is set to 0 in memory and in the database, so start() will
                        // not skip it as paused.
                        sqlTool.updateDownloadInfoStatus(infosDownloading.get(i).getUrl(), 0);
                        infosDownloading.get(i).setStatus(0);
                    }
                }
                LogUtil.d(DownloadManager.class,"prepareAll is end:"+System.currentTimeMillis());

                //准备结束
                Message message = Message.obtain();
                message.what = DOWNLOAD_PREPARE_END;
                Bundle bundlle = new Bundle();
                bundlle.putSerializable(PREPARE_INFOS, infosDownloading);
                message.setData(bundlle);
                mHandler.sendMessage(message);
            }
        });

    }

    /**
     * On a pool thread: stops the tool via delete(), removes the temp file and the database
     * record, then posts DOWNLOAD_DELETE_COMPLETED. The final file is not touched here.
     */
    public synchronized void delete(final DownloadInfo info) {
        if (null != info) {

            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    DownloadTool downloadHttpTool = downloadMap.get(info.getUrl());
                    LogUtil.d(DownloadManager.class,"delete is click downloadHttpTool:" +downloadHttpTool+"--urlString:"+info.getUrl()+"--status:"+info.getStatus());
                    if(downloadHttpTool != null){
                        downloadHttpTool.delete();
                    }
                    // The temp path is the record's directory plus the file name plus ".tmp";
                    // "/s/Download/a.jpg" gives "/s/Download/a.jpg.tmp".
                    String path = info.getPath().substring(0,info.getPath().lastIndexOf("/"));
                    File file = new File(path+"/"+info.getFileName()+FILE_TMP_SUFFIX);
                    if(file.exists()){
                        file.delete();
                    }
                    sqlTool.deleteDownloadInfoByUrl(info.getUrl());
                    Message msg = new Message();
                    msg.what = DOWNLOAD_DELETE_COMPLETED;
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(PREPARE_INFO_SINGLE,info);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            });

        }
    }

    /**
     * 设置下载监听
     * @param onDownloadListener
     */
    public void setOnDownloadListener(OnDownloadListener onDownloadListener){
        // One listener at a time; a later call replaces it. Every use checks it for null.
        this.onDownloadListener=onDownloadListener;
    }

    /**
     * 下载进度监听
     */
    public interface OnDownloadListener{
        void downloadProgress(String url,long totalComplete,long fileSize,String speed);
        void allDownloadComplete();
        void downloadStart(String url,long fileSize);
        void downloadEnd(DownloadInfo info);
        void downloadError(DownloadInfo info);
        void downloadPause(DownloadInfo info);
        /**
         * Receives the ConstantUtils codes chosen by the error handlers.
         */
        void downloadErrorPausedAll(int errorCode);
        void downloadPauseAll();
        void downloadPrepareing();
        void downloadPrepared();
    }

    /**
     * Registered when entries are queued and removed on pause-all or all-completed, so the
     * broadcast only matters while downloads are queued.
     */
    private void registerWifiOpenReceiver(Context context) {
        if (context != null && nasWifiOpenBroadcatReceiver == null) {
            nasWifiOpenBroadcatReceiver = new NasWifiOpenBroadcatReceiver();
            IntentFilter filter = new IntentFilter("com.velvara.nas_phone.wifi.setting_open");
            context.registerReceiver(nasWifiOpenBroadcatReceiver, filter);
        }
    }

    /**
     * The field is nulled so the next registration can create a new receiver.
     */
    private void unRegisterWifiOpenReceiver(Context context) {
        if (context != null && nasWifiOpenBroadcatReceiver != null) {
            context.unregisterReceiver(nasWifiOpenBroadcatReceiver);
            nasWifiOpenBroadcatReceiver = null;
        }
    }

    /**
     * On the Wi-Fi-setting action, pauses everything when the device is not on Wi-Fi. It never
     * resumes anything.
     */
    class NasWifiOpenBroadcatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent==null){
                return;
            }
            if (!intent.getAction().equals("com.velvara.nas_phone.wifi.setting_open")) {
                return;
            }
            if(!NetWorkUtils.getNetWorkState(mContext).equals("WIFI")){
                pauseAll();
            }
        }
    }

    /**
     * 获取下载文件监听
     */
    public interface OnGetDownloadInfoListener {
        /**
         * Called on the caller's thread from getDownloadInfos.
         */
        void startLoad();
        /**
         * Usually called on the main thread from the handler, but on the caller's thread when no
         * device is set.
         */
        void finishLoad(ArrayList<DownloadInfo> infos);
    }


}
