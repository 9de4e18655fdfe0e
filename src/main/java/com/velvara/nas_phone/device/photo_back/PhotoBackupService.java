/*
 * Backs up photos from the selected MediaStore folders to the logged-in NAS device over HTTP, one
 * file at a time. A start action cancels any tracked uploads, clears the queue, sets backuping and
 * runs a full scan on a single-thread executor. The scan result goes to the handler, which starts
 * the upload at the head of the queue. Each upload's OkHttp callback posts a finish, fail or error
 * message, and the handler drops that path and chains the next one. A one-minute poll on the
 * handler appends newly added photos, and broadcasts report progress, completion and the lack of a
 * WiFi connection.
 */
package com.velvara.nas_phone.device.photo_back;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;

import com.velvara.nas_phone.manager.GetDataManager;
import com.velvara.nas_phone.manager.download.NAS_SqlTool;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.manager.upload.ProgressListener;
import com.velvara.nas_phone.manager.upload.ProgressRequestBody;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.NetWorkUtils;
import com.velvara.nas_phone.util.PreferenceUtils;
import com.velvara.nas_phone.util.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PhotoBackupService extends Service {

    /**
     * Message what-codes: scan done, upload enqueued, upload succeeded, a single file failed but
     * the backup goes on, poll done, and a fatal error that stops the whole backup.
     */
    private final int GET_BACKPHOTOS_FINISH = 10001;
    private final int START_UPLOAD = 10002;
    private final int FINISH_UPLOAD = 10003;
    private final int FAIL_UPLOAD = 10004;
    private final int UPDATE_BACKPHOTOS_FINISH = 10005;
    private final int ERROR_BACKPHOTOS_FINISH = 10006;
    /**
     * Bundle keys passed from the tasks and OkHttp callbacks to the handler.
     */
    private final String COMPLETE_TIME = "complete_time";
    private final String COMPLETE_PATH = "complete_path";
    private final String START_PATH = "start_path";
    /**
     * Set on the executor thread by each upload task from file.length(), but only when the file
     * exists. It is then sent as fileLength in the upload URL.
     */
    private long filesize;
    /**
     * Queue of paths still to upload. Index 0 is the one in flight. A path leaves the queue only
     * when its finish or fail message arrives.
     */
    private ArrayList<String> backupPhotos = new ArrayList<>();
    /**
     * START and STOP are accepted as intent actions or through setAction. The other actions are
     * only broadcast by this service.
     */
    public static final String ACTION_PHOTO_BACKUP_START = "action_photo_backup_start";
    public static final String ACTION_PHOTO_BACKUP_STOP = "action_photo_backup_stop";
    public static final String ACTION_PHOTO_BACKUPING_PROGRESS = "photo_backuping_progress";
    public static final String ACTION_PHOTO_BACKUP_COMPLETE = "photo_backup_complete";
    public static final String ACTION_PHOTO_BACKUP_NOT_IN_WIFI = "action_photo_backup_not_in_wifi";
    /**
     * BACKUP_PHOTOS keys the path list in scan and poll results. LEFT_COUNT is the queue size in a
     * progress broadcast, and it counts the file being started.
     */
    public static final String BACKUP_PHOTOS = "backup_photos";
    public static final String LEFT_COUNT = "left_count";
    /**
     * Written by the start/stop calls and the handler, and read there and through the binder.
     * Once false, no further upload is chained.
     */
    private volatile boolean backuping = false;

    /**
     * Uploads are tagged with their photo path, so cancel() can find them in this client's
     * dispatcher.
     */
    private OkHttpClient okHttpClient;

    /**
     * Maps each started path to its Call. An entry is added on START_UPLOAD and removed on finish,
     * fail, error, stop or a new start.
     */
    private volatile HashMap<String, Call> uploadMap;

    /**
     * ANDROID_ID concatenated with the login user. It is assigned only in onStartCommand's start
     * branch and is used as the uuid and token input of each upload.
     */
    private String androidId;

    /**
     * Written on the executor thread and handed to START_UPLOAD with the path being started.
     */
    private Call mStartCall;

    /**
     * A single thread, so a scan and the upload starts run one after another in submission order.
     * The HTTP transfers themselves run on OkHttp's threads.
     */
    private ExecutorService executor;

    /**
     * Device model. It names the album created on the NAS and is the album segment of every upload
     * URL.
     */
    private String newAlbumName;

    /**
     * Scans queued by starts whose results the handler has not yet taken.
     */
    private int pendingScans;

    /**
     * When the last scan or poll read MediaStore; the next poll takes photos added since.
     */
    private long lastPollTime;

    @Override
    public void onCreate() {
        super.onCreate();
        // androidId is only set on a start action, so it is still null in this log line.
        LogUtil.d(PhotoBackupService.class, "onCreate is enter model:" + Build.MODEL + "--device:" +
                Build.DEVICE + "--SERIAL:" + Build.SERIAL + "--androidId:" + androidId + "---PRODUCT:" + Build.PRODUCT);
        newAlbumName = android.os.Build.MODEL;
        // 30-second connect, read and write timeouts. A read or write timeout reaches onFailure
        // with "timeout" in its message and is treated there as a single-file failure.
        okHttpClient = new OkHttpClient().newBuilder().connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
        uploadMap = new HashMap<>();
        executor = Executors.newSingleThreadExecutor();

    }

    /**
     * Every message is sent with sendMessage and runs on this handler's looper, so the lists and
     * the map are only touched there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            // After onDestroy the executor is shut down: a late scan or upload result starts and
            // re-posts nothing.
            if (executor.isShutdown()) {
                return;
            }

            switch (msg.what) {

                case GET_BACKPHOTOS_FINISH:
                    // Only the scan of the last start is used; an earlier one still pending is
                    // dropped, so a double start runs one upload chain.
                    if (--pendingScans > 0) {
                        break;
                    }
                    // A new scan replaces the queue outright rather than merging with it.
                    backupPhotos.clear();
                    Bundle msgData = msg.getData();
                    // Both scan paths put a list under BACKUP_PHOTOS, possibly an empty one.
                    backupPhotos.addAll(msgData.getStringArrayList(BACKUP_PHOTOS));

                    if (backuping && backupPhotos != null && backupPhotos.size() > 0) { // 开启上传任务
                        // Only the head is started here. FINISH_UPLOAD and FAIL_UPLOAD start each
                        // following file.
                        executor.execute(new StartUploadTask(backupPhotos.get(0)));
                    } else { //发出任务完成的广播

                        Intent intent = new Intent();

                        intent.setAction(ACTION_PHOTO_BACKUP_COMPLETE);

                        sendBroadcast(intent);
                    }

                    // Starts the one-minute poll for newly added photos. The poll reschedules
                    // itself through UPDATE_BACKPHOTOS_FINISH; a poll already pending from an
                    // earlier start is replaced, so only one runs.
                    mHandler.removeCallbacks(updateRecentPhotoTask);
                    mHandler.postDelayed(updateRecentPhotoTask, 60 * 1000);

                    break;
                case START_UPLOAD:

                    Bundle startData = msg.getData();
                    String startPath = startData.getString(START_PATH);
                    // The key is the same path the request is tagged with, so cancel(key) reaches
                    // this call. A second put for the same path replaces the earlier call.
                    uploadMap.put(startPath, (Call) msg.obj);

                    break;
                // Success path: forget the call for this path, drop the path from the queue, stamp
                // the backup time, then chain the next file or broadcast completion.
                case FINISH_UPLOAD:

                    Bundle data = msg.getData();
                    String photoPath = data.getString(COMPLETE_PATH);
                    if (photoPath != null){
                        Iterator<Map.Entry<String, Call>> iterator = uploadMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, Call> next = iterator.next();
                            if (next.getKey() != null && next.getKey().equals(photoPath)) {
                                if (next.getValue() != null) {
                                    cancel(next.getKey());
                                }
                                iterator.remove();
                            }
                        }
                    }

                    LogUtil.d(PhotoBackupService.class, "completed photoPath:" + photoPath + "--backuping:" + backuping);

                    if (backupPhotos.contains(photoPath)) {

                        // remove(String) resolves to remove(Object), which deletes only the first
                        // equal entry.
                        backupPhotos.remove(photoPath);

                    }

                    // Stored as local time in the pattern yyyy-MM-dd HH:mm:ss under
                    // "last_backup_photo_time". Only successful uploads update it.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                    String time = formatter.format(curDate);

                    PreferenceUtils.putString("last_backup_photo_time", time);

                    // The head is chained only while backuping holds, so after a stop the finished
                    // upload does not start another.
                    if (backupPhotos.size() > 0 && backuping) {//如果还剩余文件，继续上传
                        executor.execute(new StartUploadTask(backupPhotos.get(0)));

                        //发出任务完成的广播
                    } else if (backupPhotos.size() == 0 || !backuping) {

                        Intent intent = new Intent();

                        intent.setAction(ACTION_PHOTO_BACKUP_COMPLETE);

                        sendBroadcast(intent);
                    }

                    break;
                // Single-file failure (a missing file or a timeout): the path is skipped for this
                // run but the chain goes on. The path is not written to the backed-up table, so a
                // later full scan offers it again if the file still exists.
                case FAIL_UPLOAD:

                    Bundle failData = msg.getData();
                    String failPhotoPath = failData.getString(COMPLETE_PATH);

                    if (failPhotoPath != null){
                        Iterator<Map.Entry<String, Call>> iterator = uploadMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, Call> next = iterator.next();
                            if (next.getKey() != null && next.getKey().equals(failPhotoPath)) {
                                if (next.getValue() != null) {
                                    cancel(next.getKey());
                                }
                                iterator.remove();
                            }
                        }
                    }


                    if (backupPhotos.contains(failPhotoPath)) {

                        backupPhotos.remove(failPhotoPath);

                    }

                    if (backupPhotos.size() > 0 && backuping) {//如果还剩余文件，继续上传
                        executor.execute(new StartUploadTask(backupPhotos.get(0)));

                        //发出任务完成的广播
                    } else if (backupPhotos.size() == 0 || !backuping) {

                        Intent intent = new Intent();

                        intent.setAction(ACTION_PHOTO_BACKUP_COMPLETE);

                        sendBroadcast(intent);
                    }


                    break;

                // Poll result: the new paths are appended to the queue. When the queue held
                // nothing else before, the list size equals the queue size, and the head is
                // started. Example: an empty queue plus 2 new paths gives 2 == 2, so the upload
                // starts. A queue of 3 plus 2 gives 2 != 5, so the running chain reaches them
                // instead.
                case UPDATE_BACKPHOTOS_FINISH:

                    Bundle updateDate = msg.getData();
                    if (updateDate != null) {

                        ArrayList<String> updateList = updateDate.getStringArrayList(BACKUP_PHOTOS);

                        if (updateList != null && updateList.size() > 0) {

                            backupPhotos.addAll(updateList);

                        }

                        if (backuping) {

                            if (updateList.size() == backupPhotos.size() && backupPhotos.size() > 0) {

                                executor.execute(new StartUploadTask(backupPhotos.get(0)));

                            }
                        }
                    }

                    // The poll reschedules itself only from here and from the scan result, so it
                    // stops whenever a poll posts nothing.
                    mHandler.removeCallbacks(updateRecentPhotoTask);
                    mHandler.postDelayed(updateRecentPhotoTask, 60 * 1000);

                    break;

                // Fatal error: stops the backup, cancels and forgets every tracked call, and
                // reports completion. The queue is left as is until the next start clears it.
                case ERROR_BACKPHOTOS_FINISH:

                    backuping = false;

                    Iterator<Map.Entry<String, Call>> iterator = uploadMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, Call> next = iterator.next();
                        if (next.getValue() != null) {
                            cancel(next.getKey());
                        }
                        iterator.remove();
                    }

                    Intent stopIntent = new Intent();

                    stopIntent.setAction(ACTION_PHOTO_BACKUP_COMPLETE);
                    sendBroadcast(stopIntent);

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Same start/stop handling as onStartCommand, reached through the binder's service reference.
     * It does not check for a current device, refresh androidId or enter the foreground.
     */
    public void setAction(String action) {

        if (ACTION_PHOTO_BACKUP_START.equals(action)) {

            // Earlier uploads are cancelled before the flag is set, so their callbacks see
            // isCanceled() and post nothing.
            if (uploadMap != null) {
                Iterator<Map.Entry<String, Call>> iterator = uploadMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Call> next = iterator.next();
                    if (next.getValue() != null) {
                        cancel(next.getKey());
                    }
                    iterator.remove();
                }
            }
            if (backupPhotos != null) {
                backupPhotos.clear();
            }
            backuping = true;
            // Paired with the decrement in GET_BACKPHOTOS_FINISH, so only the newest of
            // overlapping scans is used.
            pendingScans++;
            executor.execute(new GetBackupPhotosTask());
        } else if (ACTION_PHOTO_BACKUP_STOP.equals(action)) {
            // Clearing the flag first keeps any result still arriving from chaining a further
            // upload.
            backuping = false;
            Iterator<Map.Entry<String, Call>> iterator = uploadMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Call> next = iterator.next();
                if (next.getValue() != null) {
                    cancel(next.getKey());
                }
                iterator.remove();
            }

            Intent intent = new Intent();

            intent.setAction(PhotoBackupService.ACTION_PHOTO_BACKUP_COMPLETE);

            sendBroadcast(intent);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {

        LogUtil.d(PhotoBackupService.class, "onUnbind is enter");

        return super.onUnbind(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {


        LogUtil.d(PhotoBackupService.class, "onBind is enter");

        return binder;
    }


    /**
     * getService gives a bound client direct access to setAction. getBackupState reads the
     * volatile flag from the caller's thread.
     */
    public class BackUpBinder extends Binder {

        PhotoBackupService getService() {

            return PhotoBackupService.this;

        }

        boolean getBackupState() {

            return backuping;
        }

    }

    public final IBinder binder = new BackUpBinder();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // A null intent (the service restarted with no pending start) triggers nothing.
        if (intent == null) {

            return super.onStartCommand(intent, flags, startId);

        }

        String action = intent.getAction();

        int type = intent.getIntExtra("type", 0);

        // type 1 puts the service in the foreground with notification id 1 and an empty
        // Notification.
        if (type == 1) {

            startForeground(1, new Notification());

        }

        LogUtil.d(PhotoBackupService.class, "onStartCommand is enter action:" + action);

        // Without a current device neither start nor stop is handled here.
        if (LoginManager.getInstance().getCurrentDevice() == null) {

            return super.onStartCommand(intent, flags, startId);

        }

        if (ACTION_PHOTO_BACKUP_START.equals(action)) {

            // Rebuilt on every start, so a change of login user changes the uuid and token input
            // of later uploads.
            androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID) + LoginManager.getInstance().getLoginUser();

            if (uploadMap != null) {
                Iterator<Map.Entry<String, Call>> iterator = uploadMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Call> next = iterator.next();
                    if (next.getValue() != null) {
                        cancel(next.getKey());
                    }
                    iterator.remove();
                }
            }

            if (backupPhotos != null) {
                backupPhotos.clear();
            }

            backuping = true;

            pendingScans++;
            executor.execute(new GetBackupPhotosTask());

            return super.onStartCommand(intent, flags, startId);
        } else if (ACTION_PHOTO_BACKUP_STOP.equals(action)) {

            backuping = false;

            Iterator<Map.Entry<String, Call>> iterator = uploadMap.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, Call> next = iterator.next();
                if (next.getValue() != null) {
                    cancel(next.getKey());
                }
                iterator.remove();
            }

            Intent stopIntent = new Intent();

            stopIntent.setAction(ACTION_PHOTO_BACKUP_COMPLETE);

            sendBroadcast(stopIntent);

            return super.onStartCommand(intent, flags, startId);
        }


        return super.onStartCommand(intent, flags, startId);

    }

    /**
     * Walks both queued and running calls and cancels each whose request tag equals the given tag.
     * Upload requests are tagged with their photo path, so the path keys of uploadMap serve
     * directly as tags.
     */
    public void cancel(Object tag) {

        LogUtil.d(PhotoBackupService.class, "cacel tag:" + tag);
        Dispatcher dispatcher = okHttpClient.dispatcher();

        for (Call call : dispatcher.queuedCalls()) {

            if (tag.equals(call.request().tag())) {

                call.cancel();

            }

        }
        for (Call call : dispatcher.runningCalls()) {

            if (tag.equals(call.request().tag())) {

                call.cancel();

            }
        }
    }

    /**
     * Cancels the tracked calls but leaves the map entries in place. Tasks already queued on the
     * executor still run after shutdown(), but the handler drops their results.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        LogUtil.d(PhotoBackupService.class, "onDestroy is enter");

        if (uploadMap != null) {
            Iterator<Map.Entry<String, Call>> iterator = uploadMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Call> next = iterator.next();
                if (next.getValue() != null) {
                    // requests are tagged with the photo path
                    cancel(next.getKey());
                }
            }
        }

        if (mHandler != null) {

            // Stops the pending poll, so no poll runs against a destroyed service.
            mHandler.removeCallbacks(updateRecentPhotoTask);
        }

        if (executor != null) {
            executor.shutdown();
        }
    }


    /**
     * Full scan: collects every image in a selected album folder that is not yet recorded as
     * backed up for the current device, then posts the list as GET_BACKPHOTOS_FINISH.
     */
    class GetBackupPhotosTask implements Runnable {

        @Override
        public void run() {

            ArrayList<String> newBackupPhotos = new ArrayList<>();

            newBackupPhotos.clear();

            // Taken before the query, so a photo added while the scan runs still falls inside the
            // next poll's window.
            lastPollTime = System.currentTimeMillis();

            if (LoginManager.getInstance().getCurrentDevice() != null) {

                // Both lists are keyed by the current device's IP, so each NAS has its own album
                // choice and backup record.
                ArrayList<String> backupAlbumInfos = NAS_SqlTool.getInstance(getApplicationContext())
                        .getBackupAlbumInfos(LoginManager.getInstance().getCurrentDevice().getIp());

                ArrayList<String> backupedPhotos = NAS_SqlTool.getInstance(getApplicationContext())
                        .getBackupedPhotos(LoginManager.getInstance().getCurrentDevice().getIp());



                // With no albums selected, the list stays empty, and the handler then broadcasts
                // completion straight away.
                if (backupAlbumInfos != null && backupAlbumInfos.size() > 0) {

                    Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            null,
                            null,
                            null, null);

                    if (cursor != null) {

                        while (cursor.moveToNext()) {// 游标往后移动
                            String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));//获取_data字段，路径
                            // Parent directory of the file: "/sdcard/DCIM/Camera/a.jpg" gives
                            // "/sdcard/DCIM/Camera". It must equal a stored album path exactly.
                            String folderpath = path.substring(0, path.lastIndexOf("/"));//一级父文件夹路径
                            long filesize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                            // Keeps a path only when it is in a selected folder, not already
                            // listed, does not have the extension "downloading", exists on disk
                            // and is not a directory.
                            if (backupAlbumInfos != null && backupAlbumInfos.size() > 0 && backupAlbumInfos.contains(folderpath)
                                    && !newBackupPhotos.contains(path) && !"downloading".equals(Utils.getExtensionName(path)) && Utils.checkExists(path) && !Utils.checkIsDirectory(path)) {

                                LogUtil.d(PhotoBackupService.class, "GetBackupPhotosTask add path:" + path);

                                newBackupPhotos.add(path);

                            }

                        }
                        cursor.close();
                    }

                }

                if( backupedPhotos != null ){

                    LogUtil.d(PhotoBackupService.class, "GetBackupPhotosTask backupedPhotos size:" + backupedPhotos.size());

                }


                // Drops the paths recorded as backed up for this device.
                newBackupPhotos.removeAll(backupedPhotos);

                LogUtil.d(PhotoBackupService.class, "GetBackupPhotosTask newBackupPhotos size:" + newBackupPhotos.size() + "--" + newBackupPhotos);

            }

            //创建新相册
            GetDataManager.getInstance().createNewAlbum("/", newAlbumName);


            Message obtain = Message.obtain();

            Bundle bundle = new Bundle();

            bundle.putStringArrayList(BACKUP_PHOTOS, newBackupPhotos);

            obtain.setData(bundle);


            obtain.what = GET_BACKPHOTOS_FINISH;

            mHandler.sendMessage(obtain);

        }
    }

    private class StartUploadTask implements Runnable {

        public String photoPath;

        public StartUploadTask(String s) {

            photoPath = s;
        }

        @Override
        public void run() {

            // Off WiFi the task broadcasts and returns without posting any message, so no next
            // upload is chained. The queue and flag stay as they are.
            if (!NetWorkUtils.getNetWorkState(getApplicationContext()).equals("WIFI")) {

                Intent intent = new Intent();

                intent.setAction(ACTION_PHOTO_BACKUP_NOT_IN_WIFI);

                sendBroadcast(intent);

                return;

            }

            // Last path segment: "/sdcard/DCIM/Camera/a.jpg" gives "a.jpg".
            String name = photoPath.substring(photoPath.lastIndexOf("/") + 1, photoPath.length());

            File file = new File(photoPath);
            if (file.exists()) {
                filesize = file.length();
            }

            String token = GetDataManager.getInstance().makeToken(androidId, 24 * 3600);

            // Without a P2P port nothing can be addressed, so the error message stops the whole
            // backup rather than skipping this file.
            if (LoginManager.getInstance().getP2PPort() <= 0) {
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString(COMPLETE_PATH, photoPath);
                msg.setData(bundle);
                msg.what = ERROR_BACKPHOTOS_FINISH;
                mHandler.sendMessage(msg);
            } else {
                // Upload target: album folder newAlbumName with the file name. The query carries
                // the uuid, a token built from it, offset 0 and the file length.
                String url = "http://" + LoginManager.getInstance().getBaseIp()
                        + ":" + LoginManager.getInstance().getP2PPort()
                        + "/Limited-Resource/lv/MultiMedia/Photo/"
                        + newAlbumName + "/" + name
                        + "?action=upload" + "&uuid=" + androidId + "&token=" + token + "&offset=0&" + "fileLength=" + filesize;

                LogUtil.d(PhotoBackupService.class, "oKStartUpload photoPath:" + photoPath);

                // the query carries the access token, so only the path is logged
                LogUtil.d(PhotoBackupService.class, "oKStartUpload url:" + url.substring(0, url.indexOf("?")));


                Intent intent = new Intent();

                intent.setAction(ACTION_PHOTO_BACKUPING_PROGRESS);

                // Read on the executor thread while the handler owns the queue. The count still
                // includes this file, because it is removed only on finish or fail.
                intent.putExtra(LEFT_COUNT, backupPhotos.size());

                sendBroadcast(intent);

                RequestBody requestBody = RequestBody.create(MediaType.parse("Application/octet-stream"), file);

                // The listener is empty, so the wrapper reports no progress.
                ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestBody, new ProgressListener() {
                    @Override
                    public void onProgress(long contentWrittenLength, long contentLength, boolean done) {

                    }
                });

                // Uri.encode keeps the listed characters as they are and percent-encodes the rest.
                // A space in "my photo.jpg" becomes %20, while the URL's ":", "/", "?", "&" and
                // "=" stay intact. The tag is the photo path that cancel() matches on.
                Request request = new Request.Builder()
                        .url(Uri.encode(url, "-![.:/,%?&=]"))
                        .header("Connection", "close")
                        .post(progressRequestBody)
                        .tag(photoPath)
                        .build();

                mStartCall = okHttpClient.newCall(request);

                // Both callbacks run on OkHttp threads and only post messages to the handler,
                // which does all queue work.
                mStartCall.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        LogUtil.d(PhotoBackupService.class, "startUpload onFailure " + call.toString() + "--" + e.getMessage() + "--" + call.isCanceled());

                        // A cancelled call (from stop, start, error or onDestroy) ends quietly
                        // without a message.
                        if (call != null && !call.isCanceled()) {


                            // Matching is case-insensitive. A missing file or a timeout skips just
                            // this file. Any other I/O error stops the whole backup.
                            if (e != null && e.getMessage() != null && (e.getMessage().toLowerCase().contains("no such file or directory") ||
                                    e.getMessage().toLowerCase().contains("timeout"))) {
                                Message msg = Message.obtain();

                                Bundle bundle = new Bundle();

                                bundle.putString(COMPLETE_PATH, photoPath);

                                msg.setData(bundle);

                                msg.what = FAIL_UPLOAD;

                                mHandler.sendMessage(msg);
                            } else {


                                Message msg = Message.obtain();

                                Bundle bundle = new Bundle();

                                msg.setData(bundle);

                                msg.what = ERROR_BACKPHOTOS_FINISH;

                                mHandler.sendMessage(msg);
                            }

                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        LogUtil.d(PhotoBackupService.class, "startUpload onResponse " + response.body().toString());
                        // Closing releases the connection. isSuccessful only checks the status
                        // code kept on the response, which is 2xx for success.
                        response.close();

                        if (response != null && response.isSuccessful()) {
                            long curTime = System.currentTimeMillis();

                            if (LoginManager.getInstance().getCurrentDevice() != null && photoPath != null) {

                                // Records the folder, the path, the finish time in milliseconds as
                                // text and the status "finish" under the device's IP.
                                NAS_SqlTool.getInstance(PhotoBackupService.this).insertBackupPhoto(
                                        LoginManager.getInstance().getCurrentDevice().getIp(),
                                        photoPath.substring(0, photoPath.lastIndexOf("/")),
                                        photoPath,
                                        String.valueOf(curTime),
                                        "finish");
                            }

                            Message msg = Message.obtain();

                            Bundle bundle = new Bundle();

                            bundle.putString(COMPLETE_PATH, photoPath);

                            bundle.putLong(COMPLETE_TIME, curTime);

                            msg.setData(bundle);

                            msg.what = FINISH_UPLOAD;

                            mHandler.sendMessage(msg);

                        } else {

                            // A non-2xx reply is treated as fatal and stops the whole backup.
                            Message msg = Message.obtain();

                            Bundle bundle = new Bundle();

                            msg.setData(bundle);

                            msg.what = ERROR_BACKPHOTOS_FINISH;

                            mHandler.sendMessage(msg);
                        }
                    }
                });

                // Sent after enqueue, carrying this file's call with its path.
                Message msg = Message.obtain();

                Bundle bundle = new Bundle();

                bundle.putString(START_PATH, photoPath);

                msg.setData(bundle);

                // The Call just enqueued. The handler files it under START_PATH so stop and start
                // can cancel it.
                msg.obj = mStartCall;

                msg.what = START_UPLOAD;

                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * The one-minute poll for photos in the selected albums added since the last scan or poll.
     * It runs on the handler's looper.
     */
    Runnable updateRecentPhotoTask = new Runnable() {
        @Override
        public void run() {

            // Without a current device nothing is posted, so the poll is not rescheduled until the
            // next scan result.
            if (LoginManager.getInstance().getCurrentDevice() != null) {

                ArrayList<String> newBackupPhotos = new ArrayList<>();

                if (LoginManager.getInstance().getCurrentDevice() != null) {

                    ArrayList<String> backupAlbumInfos = NAS_SqlTool.getInstance(getApplicationContext())
                            .getBackupAlbumInfos(LoginManager.getInstance().getCurrentDevice().getIp());

                    ArrayList<String> backupedPhotos = NAS_SqlTool.getInstance(getApplicationContext())
                            .getBackupedPhotos(LoginManager.getInstance().getCurrentDevice().getIp());

                    // date_added is in whole seconds, so the second of the last read is taken
                    // again; photos already queued or backed up are filtered out below.
                    long pollFrom = lastPollTime - 1000;
                    // Updated before the query, matching the scan, so the next window starts here.
                    lastPollTime = System.currentTimeMillis();
                    Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            null,
                            null,
                            null, null);

                    if (cursor != null) {
                        while (cursor.moveToNext()) {// 游标往后移动

                            String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));//获取_data字段，路径
                            // date_added is in seconds, so it is scaled to milliseconds. Example:
                            // if the last read was at 120500 ms, a photo added at 120.2 s is
                            // stored as 120 and becomes 120000. That is below 120500 but at or
                            // above the pollFrom of 119500, so it is still taken.
                            long timeStamp = cursor.getLong(cursor.getColumnIndexOrThrow("date_added")) * 1000;
                            if (timeStamp >= pollFrom) {
                                String folderpath = path.substring(0, path.lastIndexOf("/"));
                                // Same folder, extension and existence checks as the full scan.
                                if (backupAlbumInfos != null && backupAlbumInfos.size() > 0 && backupAlbumInfos.contains(folderpath)
                                        && !"downloading".equals(Utils.getExtensionName(path)) && Utils.checkExists(path)) {
                                    newBackupPhotos.add(path);
                                }
                            }
                        }
                        cursor.close();
                    }

                    if (backupedPhotos != null) {

                        newBackupPhotos.removeAll(backupedPhotos);

                    }
                    // Drops paths already queued, so appending to the queue does not list a file
                    // twice.
                    newBackupPhotos.removeAll(backupPhotos);
                }

                Message obtain = Message.obtain();

                Bundle bundle = new Bundle();

                bundle.putStringArrayList(BACKUP_PHOTOS, newBackupPhotos);

                obtain.setData(bundle);

                obtain.what = UPDATE_BACKPHOTOS_FINISH;

                // The poll already runs on the handler's looper, so this message is handled after
                // the poll returns, like the executor's results.
                mHandler.sendMessage(obtain);
            }
        }
    };

}
