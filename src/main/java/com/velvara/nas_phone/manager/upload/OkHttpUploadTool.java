/*
 * Runs one resumable upload of a local file to the NAS over HTTP. run reports start, marks the
 * database row as uploading, and asks the server through GET action=getUploadLength how many bytes
 * it already has. A failed query falls back to offset 0. The offset chosen then drives a POST
 * action=upload whose FileRequestBody begins there. Progress callbacks post UPLOADING with a
 * speed, and the final response posts UPLOADED or UPLOAD_ERROR and records the status through
 * NAS_SqlTool. state is read on OkHttp and main threads; stopUpload and oKStartUpload take the
 * object lock so a pause cannot slip past a request being issued.
 */
package com.velvara.nas_phone.manager.upload;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.velvara.nas_phone.manager.GetDataManager;
import com.velvara.nas_phone.manager.download.NAS_SqlTool;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.UIUtility;
import com.velvara.nas_phone.util.Utils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 上传帮助类
 */
public class OkHttpUploadTool implements Runnable {

    /**
     * Receives UploadManager message codes, with uploadInfo as the object for most of them.
     */
    private Handler mHandler;

    /**
     * The same instance is updated in place and sent as msg.obj in every progress message.
     */
    public UploadInfo uploadInfo; // 上传信息

    private File file; // 要上传的文件

    /**
     * The upload POST. stopUpload cancels it along with offestCall.
     */
    private Call call;
    /**
     * The getUploadLength query.
     */
    private Call offestCall;

    private OkHttpClient mOkHttpClient;

    // 记录上次发送的字节数、时间，用于计算上传速度
    private long lastTimeMillis;
    /**
     * Value of currentBytes at the last speed sample. It counts only bytes of the current request,
     * not the resume offset.
     */
    private long lastsendSize = 0;

    private Context mContext;
    private final NAS_SqlTool mSqlTool;
    /**
     * Device ANDROID_ID followed by the logged-in user. It is sent as the uuid parameter and is
     * passed to makeToken.
     */
    private String androidId;
    /**
     * Set only from a getUploadLength reply that parses to a value between 0 and filesize;
     * otherwise it stays or is reset to 0.
     */
    private long getOffset = 0; // 上传偏移量，根据服务器告知本地获取
    private String url;

    private enum Upload_State {
        Uploading, Pause, Ready, Compeleted, Exception
    }

    /**
     * Starts Ready. oKStartUpload sets Uploading, stopUpload sets Pause, and the upload callbacks
     * set Compeleted or Exception. Being volatile lets callback threads see changes without taking
     * the lock.
     */
    private volatile Upload_State state = Upload_State.Ready;
    /**
     * Stays 0 when the file is null or missing, and that 0 is then sent as fileLength.
     */
    private long filesize;


    public OkHttpUploadTool(Context context, Handler handler,
                            File file, UploadInfo uploadInfo, String url,
                            OkHttpClient okHttpClient, NAS_SqlTool sqlTool) {
        LogUtil.d(OkHttpUploadTool.class,"OkHttpUploadTool new "+uploadInfo.getStatus()+"--"+uploadInfo.getUrl()+"--getName:"+Thread.currentThread().getName());
        this.mContext = context;
        this.mHandler = handler;
        this.mSqlTool = sqlTool;
        this.file = file;
        this.url = url;
        this.uploadInfo = uploadInfo;
        // Callbacks reuse this client instead of creating their own.
        this.mOkHttpClient = okHttpClient;
        // 获取Android设备的唯一的标识设备ID
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + LoginManager.getInstance().getLoginUser();
    }

    /**
     * Meant to run on a worker thread. It only issues the offset query; the upload itself starts
     * from that query's callback.
     */
    @Override
    public void run() {
        LogUtil.d(OkHttpUploadTool.class,"OkHttpUploadTool run:"+Thread.currentThread().getName());
        //第一步先把上传任务设置成上传中，回调Handler更新
        Message msg = new Message();
        msg.what = UploadManager.UPLOAD_START;
        msg.obj = uploadInfo;
        // Start is reported and the row is marked uploading even when the task was already paused;
        // the pause check comes after.
        mHandler.sendMessage(msg);

        mSqlTool.updateUploadInfoStatus(uploadInfo.getUrl(), uploadInfo.getUploadPath(), UploadInfo.status_uploading); // 更新为上传中

        if (state == Upload_State.Pause) {// 已暂停
            return;
        }

        // Token lifetime argument of 86,400 seconds.
        String token = GetDataManager.getInstance().makeToken(androidId, 24 * 60 * 60 /* 24h */);
        // Text after the last '/' of the local URL, e.g. "/sdcard/a/b.jpg" gives "b.jpg". A URL
        // with no '/' is used whole because lastIndexOf returns -1.
        String fileName = uploadInfo.getUrl().substring(uploadInfo.getUrl().lastIndexOf("/") + 1, uploadInfo.getUrl().length());
        // 获取文件总长度
        if (file != null && file.exists()) {
            filesize = file.length();
        }

        // A port of 0 or less sends UPLOAD_ERROR_PASUEDALL and makes no request.
        if (LoginManager.getInstance().getP2PPort() <= 0) {
            mHandler.sendEmptyMessage(UploadManager.UPLOAD_ERROR_PASUEDALL);
        } else {
            // 1. 从服务器首先获取文件上传的偏移量（已上传的长度）
            final String getUploadLengthUrl = "http://" + LoginManager.getInstance().getBaseIp() + ":" + LoginManager.getInstance().getP2PPort()
                    + "/Limited-Resource" + uploadInfo.getUploadPath() + "/" + fileName
                    + "?action=getUploadLength" + "&uuid=" + androidId + "&token=" + token;
            // Uri.encode leaves the listed characters unescaped, so the URL's separators and query
            // syntax survive while other characters are percent-encoded.
            final Request getUploadLengthRequest = new Request.Builder()
                    .addHeader("Connection", "close")
                    .get()
                    .url(Uri.encode(getUploadLengthUrl, "-![.:/,%?&=]"))
                    .build();
            LogUtil.d(OkHttpUploadTool.class, "111:" + System.currentTimeMillis() + "--getUploadLength path:" + uploadInfo.getUploadPath() + "/" + fileName);
            LogUtil.d(OkHttpUploadTool.class, "getUploadOffest url:" + uploadInfo.getUrl() + "--path:" + uploadInfo.getUploadPath());
            getUploadOffest(getUploadLengthRequest, token, fileName);
        }
    }

    /**
     * Asynchronous; both callbacks run on OkHttp's threads, not the caller's.
     */
    private void getUploadOffest(final Request getUploadLengthRequest,
                                 final String token, final String fileName) {
        LogUtil.d(OkHttpUploadTool.class, "getUploadOffest thread:" + Thread.currentThread().getName());
        offestCall = mOkHttpClient.newCall(getUploadLengthRequest);

        offestCall.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // After a failure, cancelling the finished query only marks it canceled.
                if (offestCall != null) {
                    offestCall.cancel();
                }

                // The port is checked again because it may have become unavailable since run.
                if (LoginManager.getInstance().getP2PPort() <= 0) {
                    mHandler.sendEmptyMessage(UploadManager.UPLOAD_ERROR_PASUEDALL);
                } else {
                    LogUtil.d(OkHttpUploadTool.class, "getUploadLength onFailure thread:" + Thread.currentThread().getName()
                            + "--exception:" + e.getMessage());

                    // 2. 继续向服务器发送post请求，从0位置上传文件
                    String startUploadUrl = "http://" + LoginManager.getInstance().getBaseIp() + ":" + LoginManager.getInstance().getP2PPort()
                            + "/Limited-Resource" + uploadInfo.getUploadPath() + "/" + fileName
                            + "?action=upload" + "&uuid=" + androidId + "&token=" + token
                            + "&offset=0" + "&fileLength=" + filesize;
                    LogUtil.d(OkHttpUploadTool.class, "getUploadLength onFailure path:" + uploadInfo.getUploadPath() + "/" + fileName);
                    // A pause that arrives during the query stops the upload here; oKStartUpload
                    // checks again under the lock.
                    if (state != Upload_State.Pause) {
                        // 上传
                        oKStartUpload(startUploadUrl, file, uploadInfo, 0, filesize);
                        LogUtil.d(OkHttpUploadTool.class, "333:" + System.currentTimeMillis());
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole reply body is read into memory; it is expected to be short.
                byte[] bytes = response.body().bytes();
                LogUtil.d(OkHttpUploadTool.class, "444 getUploadLength onResponse body:"
                        + Utils.byteArray2String(bytes) + "--thread:" + Thread.currentThread().getName()
                        + "--" + uploadInfo.getUrl());
                String body = Utils.byteArray2String(bytes);
                // 响应形如 key=value，value 为服务器上已有的长度
                if (null != body) {
                    // A reply such as "length=4096" gives offset 4096. Any reply that does not
                    // split into exactly two parts leaves getOffset unchanged.
                    String[] getUploadResult = body.split("=");
                    if (getUploadResult != null && getUploadResult.length == 2) {
                        try {
                            long serverOffset = Long.parseLong(getUploadResult[1]);
                            // Values below 0 or above filesize fall back to 0. A full server copy
                            // (value equal to filesize) is kept and leads to an empty body being
                            // posted from that offset.
                            getOffset = (serverOffset >= 0 && serverOffset <= filesize) ? serverOffset : 0;
                        } catch (NumberFormatException e) {
                            getOffset = 0;
                        }
                    }
                }

                if (offestCall != null) {
                    offestCall.cancel();
                }

                // 上传
                if (state != Upload_State.Pause) {
                    // Both branches build the same URL and differ only in the offset passed and
                    // sent.
                    if (getOffset > 0) { // 该文件在服务器上中已存在，从offest处开始上传
                        // 2. 继续向服务器发送post请求，上传文件
                        String startUploadUrl = "http://" + LoginManager.getInstance().getBaseIp() + ":" + LoginManager.getInstance().getP2PPort()
                                + "/Limited-Resource" + uploadInfo.getUploadPath() + "/" + fileName
                                + "?action=upload" + "&uuid=" + androidId + "&token=" + token
                                + "&offset=" + getOffset + "&fileLength=" + filesize;
                        oKStartUpload(startUploadUrl, file, uploadInfo, getOffset, filesize);
                    } else { //  该文件在服务器上中不存在，从0位置开始上传
                        String startUploadUrl = "http://" + LoginManager.getInstance().getBaseIp() + ":" + LoginManager.getInstance().getP2PPort()
                                + "/Limited-Resource" + uploadInfo.getUploadPath() + "/" + fileName
                                + "?action=upload" + "&uuid=" + androidId + "&token=" + token
                                + "&offset=0" + "&fileLength=" + filesize;
                        oKStartUpload(startUploadUrl, file, uploadInfo, 0, filesize);
                    }
                }
            }
        }); // 等待返回数据
    }


    /**
     * Sends the file from offset as a POST and turns its progress and outcome into handler
     * messages and database updates.
     */
    private void oKStartUpload(String startUploadUrl, File file, final UploadInfo uploadInfo,
                               final long offset, final long filesize) {
        // Checked and set under the lock that stopUpload uses, so a pause either wins here or
        // comes after state is Uploading.
        synchronized (this) {
            if (state == Upload_State.Pause) {
                return;
            }
            state = Upload_State.Uploading;
        }
        // Starts the speed clock, so the first UPLOADING message comes at least 500 ms into the
        // request.
        lastTimeMillis = System.currentTimeMillis();
        if (state == Upload_State.Uploading) {
            ProgressListener progressListener = new ProgressListener() {

                @Override
                public void onProgress(long currentBytes, long contentLength, boolean done) {//单位B
                    LogUtil.d(OkHttpUploadTool.class, "onProgress " + Thread.currentThread().getName() + "--currentBytes:" + currentBytes);
                    // Progress that arrives after a pause, error or completion cancels the upload
                    // call instead of reporting.
                    if (state != Upload_State.Uploading) {
                        OkHttpUploadTool.this.cancel();
                    } else {
                        long newTimeMillis = System.currentTimeMillis();
                        // lastTimeMillis is set when the upload starts, so the first report
                        // comes after 500 ms. Example: 1,048,576 bytes in 500 ms gives
                        // 2,097,152 B/s.
                        if ((newTimeMillis - lastTimeMillis) >= 500 && state == Upload_State.Uploading) {//每隔500ms更新一次数据
                            long diff = currentBytes - lastsendSize;
                            // abs keeps the shown speed non-negative.
                            long speed = Math.abs(diff * 1000 / (newTimeMillis - lastTimeMillis));
                            String kbps = UIUtility.speedToShow(speed);
                            lastTimeMillis = newTimeMillis;
                            lastsendSize = currentBytes;

                            uploadInfo.setTotalSize(filesize);
                            // Adds the resume offset. Example: offset 4,000 and 1,000 bytes sent
                            // in this request gives 5,000.
                            uploadInfo.setSendSize(offset + currentBytes);
                            uploadInfo.setKbps(kbps);

                            Message msg = new Message();
                            msg.what = UploadManager.UPLOADING;
                            msg.obj = uploadInfo;
                            mHandler.sendMessage(msg);
                        }
                    }
                }
            };
            OkHttpClient client = mOkHttpClient;// 共用一个
            // The body's length is filesize minus offset, so only the part the server lacks is
            // sent.
            FileRequestBody fileRequestBody = new FileRequestBody(file, "Application/octet-stream", offset, progressListener);
            LogUtil.d(OkHttpUploadTool.class, "run path:" + uploadInfo.getUploadPath() + "host:" + LoginManager.getInstance().getBaseIp() + ":" + LoginManager.getInstance().getP2PPort() + "--Content-Length:" + (filesize - offset));
            Request rangeRequest = new Request.Builder()
                    .addHeader("Connection", "close")
                    .addHeader("Host", LoginManager.getInstance().getBaseIp() + ":" + LoginManager.getInstance().getP2PPort())
                    .addHeader("Content-Length", "filesize-offset")
                    .url(Uri.encode(startUploadUrl, "-![.:/,%?&=]"))
                    .post(fileRequestBody)
                    .build();

            // stopUpload may run between the first check and here while call is still null;
            // checking again under the lock keeps a paused task from creating a request it could
            // not cancel.
            synchronized (this) {
                if (state == Upload_State.Pause) {
                    return;
                }
                call = client.newCall(rangeRequest);
            }

            //异步请求
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.d(OkHttpUploadTool.class, "onFailure is enter " + e.getMessage() + "--getStatus:" + uploadInfo.getStatus() + "--" + call.isCanceled() + "getName:" + Thread.currentThread().getName() + "--" + uploadInfo.getUrl());
                    // A canceled call, whether from stopUpload or from a cancel after the task
                    // finished, reports nothing.
                    if (!call.isCanceled()) { // 非主动取消时回调UI刷新
                        state = Upload_State.Exception;
                        // Error path: the UPLOAD_ERROR message is delivered after a 1,000 ms
                        // delay, and this callback thread also waits 1,000 ms before writing the
                        // error status.
                        if (uploadInfo.getStatus() != UploadInfo.status_uploaded) {
                            Message msg = new Message();
                            msg.what = UploadManager.UPLOAD_ERROR;
                            msg.obj = uploadInfo;
                            mHandler.sendMessageDelayed(msg, 1000);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            mSqlTool.updateUploadInfoStatus(uploadInfo.getUrl(), uploadInfo.getUploadPath(), UploadInfo.status_error);
                            OkHttpUploadTool.this.cancel();
                        } else {
                            // If the task was already recorded as uploaded, a later failure stores
                            // paused rather than error.
                            mSqlTool.updateUploadInfoStatus(uploadInfo.getUrl(), uploadInfo.getUploadPath(), UploadInfo.status_paused);
                            OkHttpUploadTool.this.cancel();
                        }
                    }
                }


                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    LogUtil.d(OkHttpUploadTool.class, "onResponse is enter isSuccessful:" + response.isSuccessful() + "--getName:" + Thread.currentThread().getName() + "--" + uploadInfo.getUrl());
                    // Closing first is harmless because isSuccessful only reads the status code
                    // (200–299).
                    response.close();
                    if (response != null && response.isSuccessful()) {//上传成功
                        // Success: sizes are set to the full file, the object is marked uploaded,
                        // UPLOADED is posted, and the same values are saved.
                        state = Upload_State.Compeleted;
                        uploadInfo.setTotalSize(filesize);
                        uploadInfo.setSendSize(filesize);
                        uploadInfo.setStatus(UploadInfo.status_uploaded); // 上传完成

                        Message msg = new Message();
                        msg.what = UploadManager.UPLOADED;
                        msg.obj = uploadInfo;
                        mHandler.sendMessage(msg);
                        mSqlTool.updateUploadInfos(uploadInfo.getUrl(), uploadInfo.getUploadPath(), uploadInfo.getStatus(), filesize, filesize);

                        // Path is the file's absolute path with ".tmp" appended; it is removed
                        // only after a successful upload.
                        File tempFile = new File(file.getAbsoluteFile() + ".tmp");
                        if (tempFile.exists()) {
                            tempFile.delete(); // 上传成功则删除本地存储的临时文件
                        }
                        OkHttpUploadTool.this.cancel();
                    } else if (response != null && !response.isSuccessful()) {// 失败
                        state = Upload_State.Exception;
                        if (uploadInfo.getStatus() != UploadInfo.status_uploaded) {
                            Message msg = new Message();
                            msg.what = UploadManager.UPLOAD_ERROR;
                            msg.obj = uploadInfo;
                            mHandler.sendMessageDelayed(msg, 1000);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            mSqlTool.updateUploadInfoStatus(uploadInfo.getUrl(), uploadInfo.getUploadPath(), UploadInfo.status_error);
                            OkHttpUploadTool.this.cancel();
                        } else {
                            mSqlTool.updateUploadInfoStatus(uploadInfo.getUrl(), uploadInfo.getUploadPath(), UploadInfo.status_paused);
                            OkHttpUploadTool.this.cancel();
                        }
                    }
                }
            });

        }
    }

    /**
     * 取消上传
     */
    public void cancel() {
        // Cancels only the upload call; it leaves the offset query and state alone.
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * 停止上传
     */
    public void stopUpload() {
        LogUtil.d(OkHttpUploadTool.class, "stopUpload is enter call:" + call);
        // Setting Pause and cancelling happen under one lock, so oKStartUpload either sees Pause
        // or has already stored call for this method to cancel.
        synchronized (this) {
            state = Upload_State.Pause;
            if (offestCall != null) {
                offestCall.cancel();
            }
            if (call != null) {
                call.cancel();
            }
        }
    }
}
