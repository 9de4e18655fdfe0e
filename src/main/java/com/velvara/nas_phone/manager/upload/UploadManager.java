/*
 * Queues local files for upload to the logged-in device and reports their progress through
 * OnUploadListener, keeping each entry's state in NAS_SqlTool rows. Public calls such as prepare,
 * pause, resume, delete and pauseAll do their database work on a shared thread pool and then post
 * a message code to mHandler. handleMessage runs on the main thread and is where the in-memory
 * queue uploadList, the running-tool map uploadMap and the counters currentUrlIndex and
 * currentCount are kept in step. startUpload hands the next queued entry to an OkHttpUploadTool
 * that runs on the pool and is given mHandler. An UPLOADED or UPLOAD_ERROR message then reaches
 * completed, which drops the entry and either starts the next one or posts UPLOAD_ALL_COMPLETED,
 * while getUploadInfos builds a separate sectioned list for display.
 */
package com.velvara.nas_phone.manager.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velvara.nas_phone.manager.download.NAS_SqlTool;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.util.ConstantUtils;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.NetWorkUtils;
import com.velvara.nas_phone.util.PreferenceUtils;
import com.velvara.nas_phone.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

/**
 * Public methods marked synchronized share the instance lock with startUpload and completed, which
 * handleMessage calls on the main thread, so a caller holding the lock makes message handling wait
 * until it returns.
 */
public class UploadManager {

    /**
     * Message codes for mHandler's what field, each selecting one case in handleMessage; codes 0
     * to 4 are the ones whose UploadInfo is read from msg.obj rather than from the Bundle.
     */
    public static final int UPLOAD_START = 0;
    public static final int UPLOADING = 1;
    public static final int UPLOAD_PAUSED = 2;
    public static final int UPLOADED = 3;
    public static final int UPLOAD_ERROR = 4;
    public static final int UPLOAD_PREPARE_START = 5;
    public static final int UPLOAD_PREPARED_START = 6;
    public static final int UPLOAD_PREPARE_SINGLE_END = 7;
    public static final int UPLOAD_PAUSED_SINGLE = 8;
    public static final int UPLOAD_DELETED_SINGLE = 9;
    public static final int UPLOAD_PAUSED_ALL = 10;
    public static final int UPLOAD_RESUME_ALL_START = 11;
    public static final int UPLOAD_ALL_COMPLETED = 12;
    public static final int UPLOAD_ERROR_PASUEDALL = 13;
    public static final int UPLOAD_ERROR_EXCESS = 14;
    public static final int UPLOAD_ERROR_NETWORK = 15;
    public static final int UPLOAD_ERROR_DEVICE_OFFLINE = 16;
    public static final int UPLOAD_GET_INFO = 17;
    public static final int UPLOAD_PREPAREING_SINGLE_END = 18;
    public static final int UPLOAD_DELETED_MULT = 19;
    public static final int UPLOAD_PAUSED_MULT = 20;
    public static final int EXCESS_ERROR_OVER_DOWLOAD_FOLDER = 1;
    public static final int EXCESS_ERROR_OVER_SDCARD_FOLDER = 2;
    /**
     * Bundle keys: PREPARE_INFO_SINGLE holds one parcelable UploadInfo and PREPARE_INFOS a
     * parcelable ArrayList of them, both read back in handleMessage.
     */
    public static final String PREPARE_INFO_SINGLE = "single_upload_info";
    public static final String PREPARE_INFOS = "prepare_infos";

    /**
     * Size of the one pool shared by database loads, batch prepares, pause work and every running
     * OkHttpUploadTool, so uploads and background bookkeeping compete for the same seven threads.
     */
    private final int MAX_THREAD_TASK = 7;
    /**
     * Ceiling on currentCount checked before each startUpload; at 1, a new upload begins only
     * after completed or a pause or delete handler has put the count back to 0.
     */
    private final int MAX_COUNT = 1;
    private static UploadManager uploadManager;
    /**
     * Running tools keyed by local file path (UploadInfo.getUrl), added in startUpload and removed
     * by completed and the pause and delete handlers; pause, delete and pauseAll look tools up
     * here to stop them.
     */
    private volatile HashMap<String,OkHttpUploadTool> uploadMap;
    /**
     * Queue for the current run, in the order its UPLOAD_PREPAREING_SINGLE_END messages were
     * handled; an entry is identified by its url and uploadPath pair.
     */
    private volatile ArrayList<UploadInfo> uploadList;
    /**
     * Display list passed to OnGetUploadInfoListener.finishLoad; the same instance is cleared and
     * refilled by every getUploadInfos call, so a listener that keeps it sees it change.
     */
    private volatile ArrayList<UploadInfo> mUploadInfos = new ArrayList<UploadInfo>();
    /**
     * Uploads started and not yet finished; startUpload raises it, and completed, the pause and
     * delete handlers, resumeAll and UPLOAD_PAUSED_ALL set it back to 0.
     */
    private AtomicInteger currentCount = new AtomicInteger(0);
    /**
     * Index in uploadList of the entry last started, -1 when none has started; because completed
     * removes the finished entry and steps this back by one, the next entry then sits at index +
     * 1.
     */
    private AtomicInteger currentUrlIndex = new AtomicInteger(-1);
    private Context mContext;

    private ExecutorService executorService;
    private NAS_SqlTool sqlTool;

    /**
     * Single UI listener, called only from handleMessage on the main thread; a later
     * setOnUploadListener replaces it.
     */
    private OnUploadListener onUploadListener;
    /**
     * Listener from the last getUploadInfos call, kept so UPLOAD_PREPARED_START can refresh the
     * display list through it.
     */
    private OnGetUploadInfoListener mGetUploadInfoListener;

    /**
     * Registered when a run starts (UPLOAD_PREPARED_START, UPLOAD_PREPARE_SINGLE_END) and
     * unregistered on UPLOAD_PAUSED_ALL and UPLOAD_ALL_COMPLETED; a non-null value marks it as
     * registered.
     */
    private NasWifiOpenBroadcatReceiver nasWifiOpenBroadcatReceiver;
    /**
     * Rows loaded on the pool by getUploadInfos and read by the UPLOAD_GET_INFO case; each load
     * replaces them.
     */
    private List<UploadInfo> uploadingInfoList;
    private List<UploadInfo> uploadedInfoList;
    /**
     * Set by pauseAll and cleared when UPLOAD_PAUSED_ALL is handled; while it is set, completed
     * still removes finished entries but starts nothing, so an upload that ends during the pause
     * does not start the next one. volatile because it is written on the calling thread and read
     * on the main thread.
     */
    private volatile boolean isPausedAllING = false;
    /**
     * True while a run is active: set by UPLOADING, UPLOAD_PREPARED_START,
     * UPLOAD_PREPARE_SINGLE_END and UPLOAD_RESUME_ALL_START, and cleared on full completion, on
     * pause-all, or when a pause leaves nothing started.
     */
    private boolean isStartAll = false;
    /**
     * One client shared by every upload tool, with 30-second connect, read and write timeouts and
     * retry on connection failure.
     */
    private OkHttpClient okHttpClient;

    /**
     * Pauses every upload when the app's Wi-Fi setting broadcast arrives while the network is not
     * WIFI; pauseAll ends by posting UPLOAD_PAUSED_ALL, which also unregisters this receiver.
     */
    class NasWifiOpenBroadcatReceiver extends BroadcastReceiver {

        public NasWifiOpenBroadcatReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent && intent.getAction()
                    .equals("com.velvara.nas_phone.wifi.setting_open")) {
                // The network state is read when the broadcast arrives, so a broadcast received
                // while on WIFI leaves uploads running.
                if (!NetWorkUtils.getNetWorkState(mContext).equals("WIFI")) {
                    pauseAll();
                }
            }
        }
    }

    /**
     * 是否全部上传
     */
    public boolean isStartAll() {
        return isStartAll;
    }

    /**
     * Every callback is made from mHandler on the main thread; uploadResume follows a single
     * resume, uploadPauseInfos a multi-pause, and uploadErrorPauseAll receives one of the three
     * ConstantUtils MANAGER error codes.
     */
    public interface OnUploadListener {

        void uploadStart(UploadInfo info);

        void uploadPrepareing();

        void uploadPrepared();

        void uploading(UploadInfo info);

        void uploaded(UploadInfo info);

        void uploadPause(UploadInfo info);

        void uploadPauseInfos(ArrayList<UploadInfo> infos);

        void uploadResume(UploadInfo info);

        void uploadResumeAllPrepareing();

        void allUploadComplete();

        void uploadError(UploadInfo info);

        void pauseAll();

        void uploadErrorPausedAll();

        void uploadErrorPauseAll(int errorCode);

    }

    /**
     * startLoad is called at once inside getUploadInfos; finishLoad follows either immediately,
     * when no device is current, or later from the UPLOAD_GET_INFO case on the main thread.
     */
    public interface OnGetUploadInfoListener {
        void startLoad();

        void finishLoad(ArrayList<UploadInfo> infos);
    }

    /**
     * Private so instances come only from getInstance; the stored context serves the network
     * checks, receiver registration and each OkHttpUploadTool.
     */
    private UploadManager(Context context) {
        mContext = context;
        uploadMap = new HashMap<>();
        uploadList = new ArrayList<>();
        sqlTool = NAS_SqlTool.getInstance(context);
        executorService = Executors.newFixedThreadPool(MAX_THREAD_TASK);
        okHttpClient = new OkHttpClient()
                .newBuilder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }

    /**
     * Double-checked creation under the class lock; the context from the first call is the one
     * kept, and later calls ignore their argument.
     */
    public static UploadManager getInstance(Context context) {
        if (uploadManager == null) {
            synchronized (UploadManager.class) {
                if (uploadManager == null) {
                    uploadManager = new UploadManager(context);
                }
            }
        }
        return uploadManager;
    }

    /**
     * Clears the shared display list and calls startLoad first, so a listener may see the list
     * empty while rows load. With no current device it finishes with that empty list and returns;
     * otherwise both row lists are read on the pool and UPLOAD_GET_INFO builds the result on the
     * main thread.
     */
    public synchronized void getUploadInfos(OnGetUploadInfoListener listener) {
        LogUtil.d(UploadManager.class, "getUploadInfos is enter");
        this.mGetUploadInfoListener = listener;
        mUploadInfos.clear();
        if (mGetUploadInfoListener != null) {
            mGetUploadInfoListener.startLoad();
        }
        if (null == LoginManager.getInstance().getCurrentDevice() && mGetUploadInfoListener != null) {
            mGetUploadInfoListener.finishLoad(mUploadInfos);
            return;
        }
        executorService.execute(new Runnable() {
            public void run() {
                uploadingInfoList = sqlTool
                        .getInfosUploadingByDevice(
                                LoginManager.getInstance().getCurrentDevice());
                uploadedInfoList = sqlTool
                        .getInfosUploadedByDevice(LoginManager.getInstance().getCurrentDevice());
                mHandler.sendEmptyMessage(UPLOAD_GET_INFO);
            }
        });

    }

    /**
     * 上传前准备
     *
     * @param url
     * @param uploadPath
     */
    public void prepare(String url, String uploadPath) {
        // Without a current device nothing is queued or stored, yet batch callers still post their
        // start message after the loop.
        if (null == LoginManager.getInstance().getCurrentDevice()) {
            return;
        }
        LogUtil.d(UploadManager.class, "prepare url:" + url + "--uploadPath:" + uploadPath);
        // The url is a local file path: it is sized here, and in startUpload it becomes the File
        // the tool sends.
        UploadInfo uploadInfo = new UploadInfo(url, uploadPath);
        uploadInfo.setStatus(UploadInfo.status_prepare);
        // Total size is taken from the local file before anything is sent; speed text starts at
        // 0KB/s and the ip records the current device.
        uploadInfo.setTotalSize(Utils.getFileSize(new File(url)));
        uploadInfo.setKbps("0KB/s");
        uploadInfo.setIp(LoginManager.getInstance().getCurrentDevice().getIp());

        //加入到上传列表
        Message msg = Message.obtain();
        // The append happens in the UPLOAD_PREPAREING_SINGLE_END case on the main thread rather
        // than here on the pool; since this message is posted before a batch caller's
        // UPLOAD_PREPARED_START, the main looper handles the append first.
        Bundle bundle = new Bundle();
        bundle.putParcelable(PREPARE_INFO_SINGLE,uploadInfo);
        msg.setData(bundle);
        msg.what = UPLOAD_PREPAREING_SINGLE_END;
        mHandler.sendMessage(msg);

        LogUtil.d(UploadManager.class, "prepare " + uploadList.size());

        // An existing row for the same url and uploadPath is reset to status_prepare with
        // updateUploadInfoStatusInit instead of being inserted again; a new pair gets a fresh row.
        UploadInfo upload = sqlTool.getUploadInfo(uploadInfo.getUrl(),uploadInfo.getUploadPath());
        LogUtil.d(UploadManager.class, "prepare upload:" + upload);
        if (upload == null) {
            sqlTool.insertUploadInfo(uploadInfo);
        } else {
            sqlTool.updateUploadInfoStatusInit(uploadInfo.getUrl(),
                    uploadInfo.getUploadPath(), UploadInfo.status_prepare);
        }
    }

    /**
     * 上传前准备
     *
     * @param localPaths
     * @param uploadPath
     */
    public synchronized void prepare(final ArrayList<String> localPaths, final String uploadPath) {
        if (null == localPaths) {
            return;
        }
        LogUtil.d(UploadManager.class, "prepare is enter uploadPath:" + uploadPath);
        executorService.execute(new Runnable() {
            public void run() {
                for (int i = 0; i < localPaths.size(); i++) {
                    prepare(localPaths.get(i), uploadPath);
                }
                //执行开始上传的动作
                mHandler.sendEmptyMessage(UPLOAD_PREPARED_START);
            }
        });
    }

    /**
     * 开始上传队列中的下一项
     */
    public synchronized void startUpload() {
        LogUtil.d(UploadManager.class, "startUpload is enter " + Thread.currentThread().getName());
        // With the Wi-Fi-only preference on and the network not WIFI, nothing starts and
        // UPLOAD_PAUSED_ALL resets the whole run.
        if (PreferenceUtils.getWifiOpen("wifi") && !NetWorkUtils.getNetWorkState(mContext).equals("WIFI")) {
            mHandler.sendEmptyMessage(UPLOAD_PAUSED_ALL);
            return;
        }
        // Claims the next slot; if nothing lies past it, the increment is undone. Example: two
        // entries with index 1 would reach 2, so it returns to 1 and the method returns.
        if (currentUrlIndex.incrementAndGet() >= uploadList.size()) {
            currentUrlIndex.decrementAndGet();
            return;
        }

        if (currentUrlIndex.get() != -1) {
            currentCount.incrementAndGet();
            LogUtil.d(UploadManager.class, "startUpload currentUrlIndex:" + currentUrlIndex.get());
            // An entry already marked status_paused is not sent: completed removes it and, unless
            // a pause-all is in progress, moves on to the entry after it.
            final UploadInfo uploadInfo = uploadList.get(currentUrlIndex.get());
            if (uploadInfo.getStatus() == UploadInfo.status_paused) {
                //已上传 无需上传
                completed(uploadInfo);
            } else {
                LogUtil.d(UploadManager.class, "startUpload --uploadList size:" + uploadList.size()
                        + "--url:" + uploadInfo.getUrl()
                        + "--currentUrlIndex:" + currentUrlIndex);
                // The status_uploading value on the queued object is what the pause and delete
                // handlers read to decide whether the running slot was freed.
                uploadInfo.setStatus(UploadInfo.status_uploading);
                final OkHttpUploadTool uploadtool = new OkHttpUploadTool(mContext, mHandler, new File(uploadInfo.getUrl())
                        , uploadInfo,uploadInfo.getUrl(), okHttpClient, sqlTool);
                // The tool goes into uploadMap before it runs so that pause, delete and pauseAll
                // can find it by local path and stop it.
                uploadMap.put(uploadInfo.getUrl(), uploadtool);
                executorService.execute(uploadtool);
            }
        }
    }


    /**
     * 完成 此次上传
     */
    public synchronized void completed(final UploadInfo info) {
        LogUtil.d(UploadManager.class, "completed currentUrlIndex:" + currentUrlIndex
                + "--thread:" + Thread.currentThread().getName());
        currentCount.set(0);
        uploadMap.remove(info.getUrl());
        // Removes every queued entry matching both url and uploadPath, not only the one at
        // currentUrlIndex.
        for (Iterator<UploadInfo> it = uploadList.iterator(); it.hasNext(); ) {
            UploadInfo uploadInfo = it.next();
            if (uploadInfo != null && uploadInfo.getUrl().equals(info.getUrl())
                    && uploadInfo.getUploadPath().equals(info.getUploadPath()) ) {
                LogUtil.d(UploadManager.class, "completed remove url:" + uploadInfo.getUrl());
                it.remove();
            }
        }

        // Removal shifts later entries left, so the index steps back to keep index + 1 on the next
        // entry. Example: queue [A, B, C] with A at index 0; removing A leaves [B, C] and index
        // -1, and since 0 < 2, startUpload begins B at index 0.
        if (currentUrlIndex.get() != -1) {
            currentUrlIndex.decrementAndGet();
        }
        if (!isPausedAllING) {
            LogUtil.d(UploadManager.class, "completed2 currentUrlIndex:" + currentUrlIndex
                    + "--uploadList.size():" + uploadList.size());
            if (currentUrlIndex.get() + 1 < uploadList.size()) {
                if (currentCount.get() < MAX_COUNT) {
                    startUpload();
                }
            } else {
                // Nothing lies past the index, e.g. removing B from [B] leaves size 0 with index
                // -1; the queue and counters are reset and UPLOAD_ALL_COMPLETED informs the
                // listener.
                LogUtil.d(UploadManager.class, "completed all currentUrlIndex:" + currentUrlIndex
                        + "--uploadList.size():" + uploadList.size());
                uploadList.clear();
                currentCount.set(0);
                currentUrlIndex.set(-1);
                mHandler.sendEmptyMessage(UPLOAD_ALL_COMPLETED);
            }
        }
    }

    /**
     * 恢复
     */
    public synchronized void resume(final UploadInfo uploadinfo) {
        LogUtil.d(UploadManager.class, "resume is enter");
        executorService.execute(new Runnable() {
            public void run() {
                prepare(uploadinfo.getUrl(), uploadinfo.getUploadPath());
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putParcelable(PREPARE_INFO_SINGLE,uploadinfo);
                msg.setData(bundle);
                msg.what = UPLOAD_PREPARE_SINGLE_END;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 暂停
     */
    public synchronized void pause(final UploadInfo uploadinfo) {
        LogUtil.d(UploadManager.class, "pause uploadinfo:" + uploadinfo);
        if (uploadinfo != null) {
            mHandler.sendEmptyMessage(UPLOAD_PREPARE_START);
            executorService.execute(new Runnable() {
                public void run() {
                    if (uploadinfo != null) {
                        OkHttpUploadTool uploadTool = uploadMap.get(uploadinfo.getUrl());
                        LogUtil.d(UploadManager.class, "pause uploadTool:" + uploadTool);
                        if (uploadTool != null) {
                            uploadTool.stopUpload();
                        }
                    }
                    sqlTool.updateUploadInfoStatus(uploadinfo.getUrl(),
                            uploadinfo.getUploadPath(), UploadInfo.status_paused);

                    Message msg = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(PREPARE_INFO_SINGLE,uploadinfo);
                    msg.setData(bundle);
                    msg.what = UPLOAD_PAUSED_SINGLE;
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * 暂停多个上传项
     */
    public synchronized void pauseUploadInfos(final ArrayList<UploadInfo> infos) {
        LogUtil.d(UploadManager.class,"pauseUploadInfos uploadinfo:" + infos);
        if (infos != null) {
            mHandler.sendEmptyMessage(UPLOAD_PREPARE_START);
            executorService.execute(new Runnable() {
                public void run() {
                    if (infos != null) {
                        for (int i = 0;i < infos.size();i ++) {
                            OkHttpUploadTool uploadTool = uploadMap.get(infos.get(i).getUrl());
                            LogUtil.d(UploadManager.class, "pauseUploadInfos uploadTool:" + uploadTool);
                            if (uploadTool != null) {
                                uploadTool.stopUpload();
                            }
                            sqlTool.updateUploadInfoStatus(infos.get(i).getUrl(),
                                    infos.get(i).getUploadPath(), UploadInfo.status_paused);
                        }

                        Message msg = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList(PREPARE_INFOS,infos);
                        msg.setData(bundle);
                        msg.what = UPLOAD_PAUSED_MULT;
                        mHandler.sendMessage(msg);

                    }
                }
            });
        }
    }

    /**
     * 删除
     *
     * @param uploadinfo
     */
    public void delete(final UploadInfo uploadinfo) {
        if (uploadinfo != null) {
            LogUtil.d(UploadManager.class,
                    "delete uploadinfo:" + uploadinfo.getUrl() + "--status:" + uploadinfo.getStatus());
            OkHttpUploadTool uploadTool = uploadMap.get(uploadinfo.getUrl());
            LogUtil.d(UploadManager.class, "delete uploadTool:" + uploadTool);
            if (uploadTool != null) {
                uploadTool.stopUpload();
            }
            sqlTool.deleteUploadInfo(uploadinfo.getUrl(), uploadinfo.getUploadPath());

            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putParcelable(PREPARE_INFO_SINGLE,uploadinfo);
            msg.setData(bundle);
            msg.what = UPLOAD_DELETED_SINGLE;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 删除多个上传项
     *
     * @param uploadinfos
     */
    public synchronized void deleteUploadInfos(final ArrayList<UploadInfo> uploadinfos) {
        if (uploadinfos != null ) {
            for (UploadInfo uploadInfo:uploadinfos) {
                OkHttpUploadTool uploadTool = uploadMap.get(uploadInfo.getUrl());
                LogUtil.d(UploadManager.class, "pause uploadTool:" + uploadTool);
                if (uploadTool != null) {
                    uploadTool.stopUpload();
                }
            }
            sqlTool.deleteUploadInfos(uploadinfos);

            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList(PREPARE_INFOS,uploadinfos);
            msg.setData(bundle);
            msg.what = UPLOAD_DELETED_MULT;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Starts a fresh run from the database: once startCheckState passes, the queue, tool map and
     * counters are reset on the calling thread, UPLOAD_RESUME_ALL_START notifies the listener, and
     * the pool re-prepares every row getInfosUploadingByDevice returns for the current device
     * before posting UPLOAD_PREPARED_START.
     */
    public synchronized void resumeAll() {
        LogUtil.d(UploadManager.class, "resumeAll is enter");
        if (!startCheckState(mContext)) {
            return;
        }
        uploadList.clear();
        uploadMap.clear();
        currentUrlIndex.set(-1);
        currentCount.set(0);
        mHandler.sendEmptyMessage(UPLOAD_RESUME_ALL_START);
        executorService.execute(new Runnable() {
            public void run() {

                List<UploadInfo> infos = sqlTool
                        .getInfosUploadingByDevice(
                                LoginManager.getInstance().getCurrentDevice());
                // A null result still posts UPLOAD_PREPARED_START; with an empty queue startUpload
                // returns without starting anything, though the receiver is registered and
                // isStartAll set.
                if (infos == null) {
                    mHandler.sendEmptyMessage(UPLOAD_PREPARED_START);
                    return;
                }
                LogUtil.d(UploadManager.class, "resumeAll infos size:" + infos.size());
                for (int i = 0; i < infos.size(); i++) {
                    prepare(infos.get(i).getUrl(), infos.get(i).getUploadPath());
                }
                mHandler.sendEmptyMessage(UPLOAD_PREPARED_START);
            }
        });
    }

    /**
     * Checks in a fixed order and reports only the first failure: no network posts
     * UPLOAD_ERROR_NETWORK, the Wi-Fi-only preference off WIFI posts UPLOAD_PAUSED_ALL, and a null
     * getDmssLoginHandle result posts UPLOAD_ERROR_DEVICE_OFFLINE; true means a run may start.
     */
    private boolean startCheckState(Context context) {
        if (!NetWorkUtils.isNetWorkAvailable(context)) {
            //断网异常
            mHandler.sendEmptyMessage(UPLOAD_ERROR_NETWORK);
            return false;
        } else if (PreferenceUtils.getWifiOpen("wifi") &&
                !NetWorkUtils.getNetWorkState(mContext).equals("WIFI")) {
            mHandler.sendEmptyMessage(UPLOAD_PAUSED_ALL);
            return false;
        } else if (null == LoginManager.getInstance().getDmssLoginHandle()) {
            mHandler.sendEmptyMessage(UPLOAD_ERROR_DEVICE_OFFLINE);
            return false;
        } else {
            return true;
        }
    }

    /**
     * The flag is raised before any tool stops so that completed, called for uploads ending
     * meanwhile, starts nothing new; UPLOAD_PAUSED_ALL, posted last, clears the queue and the
     * flag.
     */
    public synchronized void pauseAll() {
        LogUtil.d(UploadManager.class, "pauseAll is enter");
        isPausedAllING = true;
        mHandler.sendEmptyMessage(UPLOAD_PREPARE_START);
        executorService.execute(new Runnable() {
            public void run() {
                final HashMap<String, OkHttpUploadTool> tools;
                // The copy is taken under the instance lock that startUpload and completed hold
                // while changing uploadMap, so stopping tools here iterates a snapshot rather than
                // the live map.
                synchronized (UploadManager.this) {
                    tools = new HashMap<>(uploadMap);
                }
                Set<String> uploadInfos = tools.keySet();
                for (Iterator<String> it = uploadInfos.iterator(); it.hasNext(); ) {
                    String infoUrl = it.next();
                    OkHttpUploadTool uploadTool = tools.get(infoUrl);
                    if (uploadTool != null) {
                        uploadTool.stopUpload();
                    }
                }

                // After the tools stop, each row returned for the current device is set to
                // status_paused; a null result skips the writes but still posts UPLOAD_PAUSED_ALL.
                ArrayList<UploadInfo> infos = sqlTool
                        .getInfosUploadingByDevice(
                                LoginManager.getInstance().getCurrentDevice());
                if (infos == null) {
                    mHandler.sendEmptyMessage(UPLOAD_PAUSED_ALL);
                    return;
                }
                LogUtil.d(UploadManager.class, "pauseAll infos size:" + infos.size());
                for (int i = 0; i < infos.size(); i++) {
                    sqlTool.updateUploadInfoStatusInit(infos.get(i).getUrl(),
                            infos.get(i).getUploadPath(), UploadInfo.status_paused);
                }
                mHandler.sendEmptyMessage(UPLOAD_PAUSED_ALL);
            }
        });

    }

    public void setOnUploadListener(OnUploadListener onUploadListener) {
        this.onUploadListener = onUploadListener;
    }

    /**
     * 注册监听wifi开关的意图广播接收者
     */
    private void registerWifiOpenReceiver(Context context) {
        if (context != null && null == nasWifiOpenBroadcatReceiver) {
            nasWifiOpenBroadcatReceiver = new NasWifiOpenBroadcatReceiver();
            context.registerReceiver(nasWifiOpenBroadcatReceiver,
                    new IntentFilter("com.velvara.nas_phone.wifi.setting_open"));
        }
    }

    /**
     * 反注册监听wifi开关的意图广播接收者
     */
    private void unRegisterWifiOpenReceiver(Context context) {
        if (context != null && null != nasWifiOpenBroadcatReceiver) {
            context.unregisterReceiver(nasWifiOpenBroadcatReceiver);
            nasWifiOpenBroadcatReceiver = null;
        }
    }

    /**
     * Bound to the main looper, so every case below runs on the UI thread, one message at a time,
     * and every listener callback is made from here.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPLOAD_START:
                    UploadInfo uploadinfo_start = (UploadInfo) msg.obj;
                    if (onUploadListener != null) {
                        onUploadListener.uploadStart(uploadinfo_start);
                    }
                    break;
                case UPLOADING:
                    // Progress messages also mark the run as active.
                    isStartAll = true;
                    UploadInfo uploadingInfo = (UploadInfo) msg.obj;
                    if (onUploadListener != null) {
                        onUploadListener.uploading(uploadingInfo);
                    }
                    break;
                case UPLOADED:
                    // Finished and failed uploads both pass through completed before the listener
                    // hears of them, so by the callback the entry has left the queue and the next
                    // one may already have started.
                    UploadInfo uploadinfo = (UploadInfo) msg.obj;
                    completed(uploadinfo);
                    if (onUploadListener != null) {
                        onUploadListener.uploaded(uploadinfo);
                    }
                    break;
                case UPLOAD_PAUSED:
                    UploadInfo pausedInfo = (UploadInfo) msg.obj;
                    if (onUploadListener != null) {
                        LogUtil.d(UploadManager.class, "uploadPause url" + pausedInfo);
                        onUploadListener.uploadPause(pausedInfo);
                    }
                    break;
                case UPLOAD_ERROR:

                    UploadInfo errorInfo = (UploadInfo) msg.obj;
                    completed(errorInfo);
                    if (onUploadListener != null) {
                        onUploadListener.uploadError(errorInfo);
                    }
                    break;
                case UPLOAD_PREPARE_START:
                    if(onUploadListener != null) {
                        onUploadListener.uploadPrepareing();
                    }
                    break;
                // Posted after a batch prepare or resumeAll has queued all its appends, so the
                // queue is complete here. It refreshes the display list through the last
                // getUploadInfos listener, watches the Wi-Fi setting, and starts an upload only
                // when currentCount is below MAX_COUNT; otherwise the new entries wait for
                // completed.
                case UPLOAD_PREPARED_START:
                    isStartAll = true;
                    if (onUploadListener != null) {
                        onUploadListener.uploadPrepared();
                    }

                    if(mGetUploadInfoListener != null) {
                        getUploadInfos(mGetUploadInfoListener);
                    }

                    registerWifiOpenReceiver(mContext);
                    LogUtil.d(UploadManager.class,"UPLOAD_PREPARED_START is enter  currentCount:" + currentCount.get() + "--size:" + uploadList.size());
                    if (currentCount.get() < MAX_COUNT) {
                        startUpload();
                    } else {
                        //等待排队  已经开始
                        LogUtil.d(UploadManager.class,"waiting upload start currentCount:" + String.valueOf(currentCount));
                    }
                    break;
                case UPLOAD_PREPARE_SINGLE_END:

                    // Resume of a single entry: like UPLOAD_PREPARED_START it starts an upload
                    // only when none is running, but it does not refresh the display list.
                    isStartAll = true;
                    Bundle resumeData = msg.getData();
                    UploadInfo preuploadinfo_resume = (UploadInfo) resumeData.get(PREPARE_INFO_SINGLE);
                    if (onUploadListener != null) {
                        onUploadListener.uploadResume(preuploadinfo_resume);
                    }

                    registerWifiOpenReceiver(mContext);
                    if (currentCount.get() < MAX_COUNT) {
                        startUpload();
                    } else {
                        //等待排队 已经开始
                        LogUtil.d(UploadManager.class,"waiting upload start currentCount:" + String.valueOf(currentCount));
                    }
                    break;
                case UPLOAD_PAUSED_SINGLE:
                    Bundle pausedata = msg.getData();
                    UploadInfo pausedinfo = (UploadInfo) pausedata.get(PREPARE_INFO_SINGLE);
                    // The paused object takes the queued entry's status before that entry is
                    // removed, so the checks below see whether it was the running upload rather
                    // than the status it arrived with.
                    for (Iterator<UploadInfo> it = uploadList.iterator(); it.hasNext(); ) {
                        UploadInfo queuedInfo = it.next();
                        if (queuedInfo != null && queuedInfo.getUrl().equals(pausedinfo.getUrl())
                                && queuedInfo.getUploadPath().equals(pausedinfo.getUploadPath())) {
                            pausedinfo.setStatus(queuedInfo.getStatus());
                            it.remove();
                        }
                    }
                    OkHttpUploadTool pauseUploadTool = uploadMap.get(pausedinfo.getUrl());
                    LogUtil.d(UploadManager.class, "UPLOAD_PAUSED_SINGLE delete uploadTool:" + pauseUploadTool);
                    if (pauseUploadTool != null) {
                        pauseUploadTool.stopUpload();
                    }
                    uploadMap.remove(pausedinfo.getUrl());
                    LogUtil.d(UploadManager.class, "pause currentUrlIndex:" + String.valueOf(currentUrlIndex) + "--uploadList.size():" + uploadList.size());
                    // Index -1 means no upload was started in this run, so there is no slot to
                    // free; the run is marked inactive and only the listener is told.
                    if (currentUrlIndex.get() == -1) {
                        //说明全部暂停类  或有部分下载完成 下载任务列表为：0
                        isStartAll = false;
                        if(onUploadListener != null) {
                            onUploadListener.uploadPause(pausedinfo);
                        }
                    } else {
                        LogUtil.d(UploadManager.class, "pause currentCount:" + currentCount.get()
                                + "--currentUrlIndex:" + String.valueOf(currentUrlIndex)
                                + "--uploadList.size():" + uploadList.size()
                                + "--UploadInfo.status_uploading:" + pausedinfo.getStatus());
                        // If the paused entry was running, the slot is freed and the queue
                        // restarts from its head: pausing running A in [A, B] leaves [B], index
                        // -1, and startUpload begins B at index 0. If it was running and nothing
                        // remains, the run ends with UPLOAD_ALL_COMPLETED.
                        if (uploadList.size() > 0 && pausedinfo.getStatus() == UploadInfo.status_uploading) {
                            currentCount.set(0);
                            currentUrlIndex.set(-1);
                            if (currentCount.get() < MAX_COUNT) {
                                startUpload();
                            }
                        } else if (uploadList.size() == 0 && pausedinfo.getStatus() == UploadInfo.status_uploading) {
                            uploadList.clear();
                            currentCount.set(0);
                            currentUrlIndex.set(-1);
                            mHandler.sendEmptyMessage(UPLOAD_ALL_COMPLETED);
                        } else if (uploadList.size() == currentUrlIndex.get() + 1
                                && currentCount.get() == 0) {
                            //全部完成 仅限下载状态的可以进入
                            LogUtil.d(UploadManager.class, "upload all completed");
                            // A paused entry that was not running also ends the run when the index
                            // already points at the last entry and currentCount is 0.
                            uploadList.clear();
                            currentCount.set(0);
                            currentUrlIndex.set(-1);
                            isStartAll = false;
                            mHandler.sendEmptyMessage(UPLOAD_ALL_COMPLETED);
                        }

                        if (onUploadListener != null) {
                            onUploadListener.uploadPause(pausedinfo);
                        }
                    }
                    break;
                case UPLOAD_DELETED_SINGLE:
                    // Mirrors UPLOAD_PAUSED_SINGLE, but the queue is re-planned only when the
                    // deleted entry was actually queued, and the listener receives no callback
                    // here.
                    Bundle deletedata = msg.getData();
                    boolean isInUploadList = false;
                    UploadInfo deleteUploadinfo = (UploadInfo) deletedata.get(PREPARE_INFO_SINGLE);
                    if(deleteUploadinfo != null) {
                        for (Iterator<UploadInfo> it = uploadList.iterator(); it.hasNext(); ) {
                            UploadInfo queuedInfo = it.next();
                            if (queuedInfo != null && queuedInfo.getUrl().equals(deleteUploadinfo.getUrl())
                                    && queuedInfo.getUploadPath().equals(deleteUploadinfo.getUploadPath())) {
                                LogUtil.d(UploadManager.class, "UPLOAD_DELETED_SINGLE delete is in uploadlist url：" + deleteUploadinfo.getUrl());
                                deleteUploadinfo.setStatus(queuedInfo.getStatus());
                                isInUploadList = true;
                                it.remove();
                            }
                        }
                        OkHttpUploadTool uploadTool = uploadMap.get(deleteUploadinfo.getUrl());
                        LogUtil.d(UploadManager.class, "UPLOAD_DELETED_SINGLE delete uploadTool:" + uploadTool);
                        if (uploadTool != null) {
                            uploadTool.stopUpload();
                        }
                        uploadMap.remove(deleteUploadinfo.getUrl());
                        LogUtil.d(UploadManager.class, "UPLOAD_DELETED_SINGLE delete currentCount:" + currentCount.get()
                                + "--currentUrlIndex:" + currentUrlIndex
                                + "--uploadList.size():" + uploadList.size()
                                + "--UploadInfo.status_uploading:" + deleteUploadinfo.getStatus()
                                + "--url:" + deleteUploadinfo.getUrl()
                                + "--:" + isInUploadList
                        );
                        if (isInUploadList) {
                            if (uploadList.size() > 0 && deleteUploadinfo.getStatus() == UploadInfo.status_uploading) {
                                currentCount.set(0);
                                currentUrlIndex.set(-1);
                                if (currentCount.get() < MAX_COUNT) {
                                    startUpload();
                                }
                            } else if (uploadList.size() == 0 && deleteUploadinfo.getStatus() == UploadInfo.status_uploading) {
                                uploadList.clear();
                                currentCount.set(0);
                                currentUrlIndex.set(-1);
                                mHandler.sendEmptyMessage(UPLOAD_ALL_COMPLETED);
                            } else if (uploadList.size() == currentUrlIndex.get() + 1
                                    && currentCount.get() == 0) {
                                //全部完成
                                LogUtil.d(UploadManager.class, "upload all completed");
                                uploadList.clear();
                                currentCount.set(0);
                                currentUrlIndex.set(-1);
                                isStartAll = false;
                                mHandler.sendEmptyMessage(UPLOAD_ALL_COMPLETED);
                            }
                        }
                    }
                    break;
                case UPLOAD_PAUSED_MULT:
                    Bundle dataPausedInfos = msg.getData();
                    LogUtil.d(UploadManager.class,"UPLOAD_PAUSED_MULT is enter dataPausedInfos:" + dataPausedInfos);

                    if(dataPausedInfos != null) {
                        ArrayList<UploadInfo> infos = dataPausedInfos
                                .getParcelableArrayList(PREPARE_INFOS);
                        if(infos != null) {
                            // Removes every queued entry that matches any paused item and notes
                            // whether one of them was running; only then is the slot freed.
                            // Example: pausing A (running) and C in [A, B, C] leaves [B], which
                            // starts at index 0.
                            boolean isInUploading = false;
                            for (int i = 0;i < infos.size();i ++) {
                                for (Iterator<UploadInfo> it = uploadList.iterator(); it.hasNext(); ) {
                                    UploadInfo queuedInfo = it.next();
                                    if (queuedInfo != null && queuedInfo.getUrl().equals(infos.get(i).getUrl())
                                            && queuedInfo.getUploadPath().equals(infos.get(i).getUploadPath())) {
                                        LogUtil.d(UploadManager.class, "UPLOAD_PAUSED_MULT pause is in uploadlist url：" + infos.get(i).getUrl() + "--isInUploading:" + isInUploading);
                                        if (!isInUploading && queuedInfo.getStatus() == UploadInfo.status_uploading) {
                                            isInUploading = true;
                                        }
                                        it.remove();
                                    }
                                }
                            }

                            if (isInUploading) {
                                LogUtil.d(UploadManager.class, "UPLOAD_PAUSED_MULT end " + uploadList.size());
                                if (uploadList.size() > 0) {
                                    currentCount.set(0);
                                    currentUrlIndex.set(-1);
                                    if (currentCount.get() < MAX_COUNT) {
                                        startUpload();
                                    }
                                } else if (uploadList.size() == 0) {
                                    uploadList.clear();
                                    currentCount.set(0);
                                    currentUrlIndex.set(-1);
                                    mHandler.sendEmptyMessage(UPLOAD_ALL_COMPLETED);
                                } else if (uploadList.size() == currentUrlIndex.get() + 1) {
                                    //全部完成 仅限下载状态的可以进入
                                    LogUtil.d(UploadManager.class, "upload all completed");
                                    uploadList.clear();
                                    currentCount.set(0);
                                    currentUrlIndex.set(-1);
                                    isStartAll = false;
                                    mHandler.sendEmptyMessage(UPLOAD_ALL_COMPLETED);
                                }

                            }

                            if (onUploadListener != null) {
                                onUploadListener.uploadPauseInfos(infos);
                            }
                        }
                    }
                    break;
                case UPLOAD_DELETED_MULT:
                    Bundle dataDeletes = msg.getData();
                    ArrayList<UploadInfo> deleteInfos = dataDeletes
                            .getParcelableArrayList(PREPARE_INFOS);

                    break;
                case UPLOAD_PAUSED_ALL:
                    // Final step of pauseAll and of the Wi-Fi-only checks: any tool still in
                    // uploadMap is stopped, the queue, map and counters reset, isPausedAllING
                    // cleared so later completions behave normally, and the receiver removed. No
                    // rows are written here; only the pauseAll path marks them paused before
                    // posting.
                    Set<String> uploadInfos = uploadMap.keySet();
                    for (Iterator<String> it = uploadInfos.iterator(); it.hasNext(); ) {
                        String infoUrl = it.next();
                        OkHttpUploadTool uploadTool = uploadMap.get(infoUrl);
                        if (uploadTool != null) {
                            uploadTool.stopUpload();
                        }
                    }
                    uploadMap.clear();
                    uploadList.clear();
                    currentUrlIndex.set(-1);
                    currentCount.set(0);
                    isPausedAllING = false;
                    isStartAll = false;
                    unRegisterWifiOpenReceiver(mContext);
                    if (onUploadListener != null) {
                        onUploadListener.pauseAll();
                    }
                    break;
                case UPLOAD_RESUME_ALL_START:
                    isStartAll = true;
                    if (onUploadListener != null) {
                        onUploadListener.uploadResumeAllPrepareing();
                    }
                    break;
                case UPLOAD_ALL_COMPLETED:
                    // Ends the run: the flag is cleared and the Wi-Fi receiver is removed until
                    // the next start message.
                    isStartAll = false;
                    unRegisterWifiOpenReceiver(mContext);
                    if (onUploadListener != null) {
                        onUploadListener.allUploadComplete();
                    }
                    break;
                case UPLOAD_ERROR_PASUEDALL:
                    // Both error codes go through pauseAll, whose UPLOAD_PAUSED_ALL is handled
                    // later, so the listener hears the error before its pauseAll callback.
                    pauseAll();
                    if (onUploadListener != null) {
                        onUploadListener.uploadErrorPausedAll();
                    }
                    break;
                case UPLOAD_ERROR_EXCESS:
                    pauseAll();
                    if (onUploadListener != null) {
                        onUploadListener.uploadErrorPauseAll(ConstantUtils.MANAGER_EXCESS_ERROR);
                    }
                    break;
                case UPLOAD_ERROR_NETWORK:
                    // Network and device-offline errors come from startCheckState before anything
                    // has started, so they only notify and nothing is stopped.
                    if (onUploadListener != null) {
                        onUploadListener.uploadErrorPauseAll(ConstantUtils.MANAGER_NETWORK_ERROR);
                    }
                    break;
                case UPLOAD_ERROR_DEVICE_OFFLINE:
                    if (onUploadListener != null) {
                        onUploadListener.uploadErrorPauseAll(ConstantUtils.MANAGER_DEVICE_OFFLINE_ERROR);
                    }
                    break;
                case UPLOAD_GET_INFO:
                    LogUtil.d(UploadManager.class, "UPLOAD_GET_INFO is enter mGetUploadInfoListener:" + mGetUploadInfoListener);
                    if (mGetUploadInfoListener != null) {
                        // When both lists loaded and both are empty, the display list cleared in
                        // getUploadInfos is returned unchanged.
                        if (null != uploadingInfoList && uploadingInfoList.size() == 0
                                && null != uploadedInfoList && uploadedInfoList.size() == 0) {
                            mGetUploadInfoListener.finishLoad(mUploadInfos);
                        } else {
                            // 先排列，因下载ing
                            mUploadInfos.clear();
                            //第一个headerView
                            if (null != uploadingInfoList && uploadingInfoList.size() > 0) {
                                //加入到列表中
                                UploadInfo info_uploading_header = new UploadInfo();
                                // Header item typed SECTION_UPLOADING; the rows after it are typed
                                // ITEM_UPLOADING, and the second block uses SECTION_UPLOAD and
                                // ITEM_UPLOAD the same way. Example: two rows in the first list
                                // and one in the second give five items. A block is left out when
                                // its list is null or empty.
                                info_uploading_header.setType(UploadInfo.SECTION_UPLOADING);
                                mUploadInfos.add(info_uploading_header);
                                //数据是否在下载
                                for (int i = 0; i < uploadingInfoList.size(); i++) {
                                    // A row whose local path has a running tool takes that tool's
                                    // live total size, sent size and speed, but only when url and
                                    // uploadPath both match, since uploadMap is keyed by local
                                    // path alone.
                                    OkHttpUploadTool okHttpUploadTool = uploadMap.get(uploadingInfoList.get(i).getUrl());
                                    if (okHttpUploadTool != null) {
                                        if(null != okHttpUploadTool.uploadInfo) {
                                            UploadInfo uploadInfo = okHttpUploadTool.uploadInfo;
                                            if (uploadInfo != null && uploadInfo.getUrl().equals(uploadingInfoList.get(i).getUrl())
                                                    && uploadInfo.getUploadPath().equals(uploadingInfoList.get(i).getUploadPath())) {
                                                uploadingInfoList.get(i).setTotalSize(uploadInfo.getTotalSize());//总大小
                                                uploadingInfoList.get(i).setSendSize(uploadInfo.getSendSize());//已下载/上传数
                                                uploadingInfoList.get(i).setKbps(uploadInfo.getKbps());//网速
                                            }
                                        }
                                    }

                                    uploadingInfoList.get(i).setType(UploadInfo.ITEM_UPLOADING);

                                    mUploadInfos.add(uploadingInfoList.get(i));
                                }
                            }
                            if (null != uploadedInfoList && uploadedInfoList.size() > 0) {
                                UploadInfo info_uploaded_header = new UploadInfo();
                                info_uploaded_header.setType(UploadInfo.SECTION_UPLOAD);
                                mUploadInfos.add(info_uploaded_header);
                                for (int i = 0; i < uploadedInfoList.size(); i++) {
                                    uploadedInfoList.get(i).setType(UploadInfo.ITEM_UPLOAD);
                                    mUploadInfos.add(uploadedInfoList.get(i));
                                }
                            }


                            LogUtil.d(UploadManager.class, "UPLOAD_GET_INFO mUploadInfos size:" + mUploadInfos.size() + "--");
                            mGetUploadInfoListener.finishLoad(mUploadInfos);
                        }
                    }
                    break;
                case UPLOAD_PREPAREING_SINGLE_END:
                    //加入到上传管理中
                    Bundle preparedata = msg.getData();
                    // The main-thread half of prepare: the entry is appended unless one with the
                    // same url and uploadPath is already queued, so queuing the same pair twice
                    // does not add it twice.
                    UploadInfo prepareInfo = (UploadInfo) preparedata.get(PREPARE_INFO_SINGLE);
                    if(prepareInfo != null) {
                        if(uploadList != null && uploadList.size() > 0) {
                            boolean isInList = false;
                            for (Iterator<UploadInfo> it = uploadList.iterator(); it.hasNext(); ) {
                                UploadInfo uploadInfo = it.next();
                                if (uploadInfo != null && uploadInfo.getUrl().equals(prepareInfo.getUrl())
                                        && uploadInfo.getUploadPath().equals(prepareInfo.getUploadPath())) {
                                    //打开app重新加入的项目进行更新status
                                    prepareInfo.setStatus(UploadInfo.status_prepare);
                                    isInList = true;
                                    LogUtil.d(UploadManager.class, "UPLOAD_PREPAREING_SINGLE_END 111" + prepareInfo.getUrl());
                                    break;
                                }
                            }
                            LogUtil.d(UploadManager.class, "UPLOAD_PREPAREING_SINGLE_END 222" + prepareInfo.getUrl() + "--isInList:" + isInList);
                            if (!isInList) {
                                uploadList.add(prepareInfo);
                            }
                        } else {
                            //直接加入
                            LogUtil.d(UploadManager.class, "UPLOAD_PREPAREING_SINGLE_END 333" + prepareInfo.getUrl());
                            uploadList.add(prepareInfo);
                        }
                    }
                    break;
            }
        }
    };
}
