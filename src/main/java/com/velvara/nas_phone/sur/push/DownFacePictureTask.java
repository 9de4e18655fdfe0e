/*
 * Downloads one face-detection picture of a device channel in the background, can build a small
 * thumbnail from it, and shows the outcome in an ImageView. doInBackground gets a login handle,
 * searches INetSDK for face pictures in a three-second window from the given start time, takes the
 * last match and starts a download with this object as progress callback. It then blocks on the
 * shared Event until invoke signals completion or 10 seconds pass. onPostExecute, on the UI
 * thread, releases the device login, notifies the listener and updates the ImageView only if its
 * tag still matches.
 */
package com.velvara.nas_phone.sur.push;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.company.NetSDK.CB_fDownLoadPosCallBack;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.MEDIAFILE_FACE_DETECTION_INFO;
import com.company.NetSDK.MEDIAFILE_FACE_DETECTION_PARAM;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.util.UIUtility;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.logic.utility.TimeUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The String arguments passed to execute are not read; every input comes through the constructor.
 */
public class DownFacePictureTask extends AsyncTask<String, Integer, Integer> implements CB_fDownLoadPosCallBack{
    private static final String TAG = "DownFacePictureTask";
    /**
     * Result codes returned by doInBackground and passed unchanged to onPostExecute and the
     * listener.
     */
    public static final int DOWNLOAD_SUCCESS 	= 0; 		//下载成功
    public static final int DOWNLOAD_EXSITS 	= -1; 	//下载存在
    public static final int DOWNLOAD_FAILED 	= -2;		//下载失败
    public static final int DOWNLOAD_NORECORD 	= -3;		//下载不存在

    //图片规格 10为小图，11为大图
    public final static int PICTURE_SMALL = 10; 			//图片都是小图
    /**
     * Besides choosing the picture type in the search, only PICTURE_SMALL triggers thumbnail
     * generation; any other value leaves emPicType as the new param object had it.
     */
    public final static int PICTURE_BIG = 11; 			//图片都是大图

    /**
     * Handle returned by DownloadByRecordFile; 0 means the download did not start, otherwise it is
     * passed to StopDownload.
     */
    private long mPlayHandle;

    private int mPictureSize;

    private int mChannelNum;

    private String mFacePicPath;

    /**
     * If this file already exists, the task skips all network work and reports DOWNLOAD_EXSITS.
     */
    private String mFacePicThumbPath;

    private String mBasePath;

    /**
     * Expected in yyyy-MM-dd HH:mm:ss form, since both the parser and TimeUtils read it with that
     * pattern.
     */
    private String mStartTime;

    private ImageView mImageView;

    private String mTag;

    private Event mEvent = new Event(false);

    private Device mDevice;

    private OnDownLoadFacePicListener mListener;

    /**
     * Decoded in doInBackground and shown in onPostExecute; null unless decoding succeeded.
     */
    private Bitmap mBitmap;

    /**
     * Reused for every decode, so the sample size and bounds flag carry over between passes; an
     * inSampleSize of 1 means full resolution.
     */
    private BitmapFactory.Options mOptions;

    public interface OnDownLoadFacePicListener{
        void OnDownLoadFacePic(int result, String facePicPath, String facePicThumbPath);
    }

    /**
     *
     * @param pictureSize 图片规格
     * @param imageView 用于显示图片的View
     * @param device 图片所在设备
     * @param channelNum 图片所在通道号
     * @param tag 标识
     * @param basePath 图片路径
     * @param listener 回调接口
     */
    public DownFacePictureTask(int pictureSize, ImageView imageView, Device device,
                               int channelNum, String tag, String basePath, String facePicPath,
                               String facePicThumbPath, String startTime,
                               OnDownLoadFacePicListener listener){
        super();
        mPictureSize = pictureSize;
        mImageView = imageView;
        mDevice = device;
        mChannelNum = channelNum;
        mTag = tag;
        mBasePath = basePath;
        mFacePicThumbPath = facePicThumbPath;
        mFacePicPath = facePicPath;
        mStartTime = startTime;
        mListener = listener;
        mOptions = new BitmapFactory.Options();
        mOptions.inSampleSize = 1;
        // The base directory is created on the calling thread, and the result is only logged; the
        // task continues either way.
        boolean created = UIUtility.createFilePath(null, mBasePath);
        LogHelper.d(TAG,created?"\u521b\u5efa\u8def\u5f84\u6210\u529f\uff1a"+mBasePath:"\u521b\u5efa\u8def\u5f84\u5931\u8d25",null);
    }

    @Override
    protected Integer doInBackground(String... str) {
        if(mDevice == null){
            return DOWNLOAD_FAILED;
        }

        // An existing thumbnail counts as an earlier download, even for PICTURE_BIG.
        File fileTmp = new File(mFacePicThumbPath);
        if(fileTmp.exists()){
            LogHelper.d(TAG,"\u5df2\u6709\u7f29\u7565\u56fe\uff0c\u4e0d\u91cd\u590d\u4e0b\u8f7d\uff0c\u4efb\u52a1\u7ed3\u675f",null);
            return DOWNLOAD_EXSITS;
        }

        LoginHandle parentLoginHandle = LoginModule.instance().getLoginHandle(mDevice);
        long parentloginHandle = parentLoginHandle.handle;
        
        // A 0 handle means no login, so the task stops before any SDK search.
        if(parentloginHandle == 0){
            LogHelper.d(TAG,"\u767b\u5f55\u8bbe\u5907\u5931\u8d25",null);
            return DOWNLOAD_FAILED;
        }
        LogHelper.d(TAG,"\u767b\u5f55\u8bbe\u5907\u6210\u529f",null);

        NET_TIME startTime;
        NET_TIME endTime;
        MEDIAFILE_FACE_DETECTION_PARAM detectionParam = new MEDIAFILE_FACE_DETECTION_PARAM();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = null;
        try {
            date = sdf.parse(mStartTime);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        // If parsing failed, the calendar stays at the current time, so the window end becomes now
        // plus 3 seconds while the start still comes from TimeUtils.
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        // Example: a start of 12:00:00 gives an end of 12:00:03.
        calendar.add(Calendar.SECOND, 3);
        startTime = TimeUtils.String2NetTime(mStartTime, "yyyy-MM-dd HH:mm:ss");
        endTime = TimeUtils.Calendar2NetTime(calendar);

        detectionParam.stuStartTime = startTime;
        detectionParam.stuEndTime = endTime;

        detectionParam.nChannelID = mChannelNum;
        if (mPictureSize == PICTURE_SMALL) {
            detectionParam.emPicType = 2;// 小图
        }else if (mPictureSize == PICTURE_BIG){
            detectionParam.emPicType = 1;// 大图
        }
        detectionParam.bDetailEnable = false;
        // 查询类型6：人脸检测文件
        long findFileHandle = INetSDK.FindFileEx(parentloginHandle, 6, detectionParam, 5000);

        // A nonzero handle means the search opened; on failure the SDK's last error is logged,
        // masked to its low 16 bits.
        if (0 != findFileHandle) {
            // At most 5 results are fetched in one call; each array slot is created first so none
            // is null when handed to FindNextFileEx.
            int count = 5;
            MEDIAFILE_FACE_DETECTION_INFO[] facedet = new MEDIAFILE_FACE_DETECTION_INFO[count];
            for (int i = 0; i < facedet.length; i++) {
                facedet[i] = new MEDIAFILE_FACE_DETECTION_INFO();
            }
            int findCount = INetSDK.FindNextFileEx(findFileHandle, 6, facedet, 5000);
            LogHelper.d(TAG, "\u67e5\u8be2\u6210\u529f\uff0c\u67e5\u8be2\u5230\u56fe\u7247\u6570\u91cf\u4e3a"+findCount, null);
            LogHelper.d(TAG, "\u5173\u95ed\u67e5\u8be2\u53e5\u67c4", null);
            // The search handle is closed before the download starts, since the needed result is
            // already in facedet.
            INetSDK.FindCloseEx(findFileHandle);
            if(findCount > 0){
                // Uses the last returned match; with findCount 3 that is facedet[2].
                MEDIAFILE_FACE_DETECTION_INFO mediaFileFaceDetectionInfo = facedet[findCount - 1];
                NET_RECORDFILE_INFO recordFile = new NET_RECORDFILE_INFO();

                recordFile.ch = mediaFileFaceDetectionInfo.ch;
                recordFile.nRecordFileType = 0x04;
                recordFile.starttime = mediaFileFaceDetectionInfo.starttime;
                recordFile.endtime = mediaFileFaceDetectionInfo.endtime;
                recordFile.size = mediaFileFaceDetectionInfo.size;
                // nPicIndex is split across two byte fields, high byte into bImportantRecID and
                // low byte into bHint, so 0x0102 gives 1 and 2; bits above 16 are dropped.
                recordFile.bImportantRecID = (byte) (mediaFileFaceDetectionInfo.nPicIndex >> 8);
                recordFile.bHint = (byte) mediaFileFaceDetectionInfo.nPicIndex;

                // Copies the path byte by byte into filename, which must be at least as long as
                // szFilePath.
                for (int j = 0; j < mediaFileFaceDetectionInfo.szFilePath.length; j++) {
                    recordFile.filename[j] = (char) mediaFileFaceDetectionInfo.szFilePath[j];
                }
                recordFile.starttime = mediaFileFaceDetectionInfo.starttime;
                recordFile.driveno = mediaFileFaceDetectionInfo.bDriveNo;// 通道所在盘符号
                recordFile.startcluster = mediaFileFaceDetectionInfo.nCluster;// 起始簇号

                LogHelper.d(TAG, "\u5f00\u59cb\u4e0b\u8f7d\u56fe\u7247\uff0c\u8def\u5f84\u4e3a\uff1a" + mFacePicPath, null);
                // Passing this registers invoke as the progress callback for the download.
                mPlayHandle = INetSDK.DownloadByRecordFile(parentloginHandle, recordFile, mFacePicPath, this);
                // Any partial file at mFacePicPath is deleted so a later run does not find it.
                if(0 == mPlayHandle) {
                    LogHelper.d(TAG, "Download picture failed:" + (INetSDK.GetLastError() & 0xffff), null);
                    File fileTmpNew = new File(mFacePicPath);
                    if(fileTmpNew.exists()) {
                        fileTmpNew.delete();
                    }
                    return DOWNLOAD_FAILED;
                }else{
                    try {
                        // bSet is checked under the same lock that invoke holds while setting it,
                        // so a completion arriving before wait is not missed; the wait returns
                        // after 10000 ms at most.
                        synchronized (mEvent) {
                            if (!mEvent.bSet) {
                                mEvent.wait(10000);
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Called in both outcomes, so the download is ended even after a timeout.
                    INetSDK.StopDownload(mPlayHandle);
                    if (mEvent.bSet){
                        LogHelper.d(TAG, "\u4e0b\u8f7d\u56fe\u7247\u6210\u529f", null);
                        mEvent.resetEvent();
                        LogHelper.d(TAG, "\u751f\u6210\u7f29\u7565\u56fe", null);
                        if (mPictureSize == PICTURE_SMALL) {
                            try{
                                // This first pass reads only the dimensions; a width above 64 then
                                // sets the sample size to width/64, e.g. width 200 gives 3, while
                                // narrower pictures keep 1.
                                mOptions.inJustDecodeBounds = true;
                                mBitmap = BitmapFactory.decodeFile(mFacePicPath, mOptions);
                                if (mOptions.outWidth > 64) {
                                    mOptions.inSampleSize = mOptions.outWidth / 64;
                                }
                                mOptions.inJustDecodeBounds = false;
                                mBitmap = BitmapFactory.decodeFile(mFacePicPath, mOptions);

                                if(mBitmap != null){
                                    LogHelper.d(TAG, "\u751f\u6210\u7f29\u7565\u56fe\u6210\u529f", null);
                                    // Forces an exact 64 by 64 thumbnail, whatever the aspect
                                    // ratio.
                                    mBitmap = Bitmap.createScaledBitmap(mBitmap, 64, 64, false);
                                    UIUtility.saveBitmapToSDCard(mBitmap, mFacePicThumbPath);

                                }
                            }catch (OutOfMemoryError e){
                                // On running out of memory, retries with a fixed sample size of 10
                                // and a 50 by 50 thumbnail.
                                mOptions.inSampleSize = 10;
                                mBitmap = BitmapFactory.decodeFile(mFacePicPath, mOptions);
                                if(mBitmap != null){
                                    mBitmap = Bitmap.createScaledBitmap(mBitmap, 50, 50, false);
                                    UIUtility.saveBitmapToSDCard(mBitmap, mFacePicThumbPath);
                                }
                            }
                        } else {
                            // A big picture is shown as downloaded, at full size.
                            mBitmap = BitmapFactory.decodeFile(mFacePicPath, mOptions);
                        }
                        // Success is reported even if decoding produced no bitmap.
                        return DOWNLOAD_SUCCESS;
                    }else{
                        // Timed out or interrupted, so the possibly incomplete file is removed.
                        LogHelper.d(TAG, "\u7b49\u5f85\u8d85\u65f6\uff0c\u5220\u9664\u6b8b\u7f3a\u56fe\u7247\uff1a", null);
                        File fileTmpTimeout = new File(mFacePicPath);
                        if (fileTmpTimeout.exists()) {
                            fileTmpTimeout.delete();
                        }
                        return DOWNLOAD_FAILED;
                    }
                }
            }else{
                // The search ran but found nothing in the window.
                return DOWNLOAD_NORECORD;
            }
        }else {
            LogHelper.d(TAG, "\u67e5\u8be2\u56fe\u7247\u5931\u8d25 " + (INetSDK.GetLastError() & 0xffff), null);
            return DOWNLOAD_FAILED;
        }

    }

    @Override
    protected void onPostExecute(Integer result) {
        // Releases the device's login under its id as a string, whatever the result.
        if (mDevice != null) {
            LoginManager.instance().release(String.valueOf(mDevice.getId()));
        }
        // The listener is told before the ImageView changes.
        if(mListener != null){
            mListener.OnDownLoadFacePic(result, mFacePicPath, mFacePicThumbPath);
        }
        // The view changes only if its tag still equals mTag.
        if(mImageView.getTag().equals(mTag)) {
            // DOWNLOAD_EXSITS leaves the view as it is; every failure code shows the default face
            // drawable.
            if (result == DOWNLOAD_SUCCESS){
                mImageView.setImageBitmap(mBitmap);
            }else if(result == DOWNLOAD_EXSITS){

            }else{
                mImageView.setImageResource(R.drawable.eventlist_face);
            }
        }
    }

    @Override
    public void invoke(long lPlayHandle, int dwTotalSize, int dwDownLoadSize) {
        // A downloaded size of -1 marks the end of the download; other calls are progress reports
        // and are ignored.
        if(dwDownLoadSize == -1){
            LogHelper.d(TAG, "\u4e0b\u8f7d\u56fe\u7247\u5b8c\u6210\uff0c\u901a\u77e5\u4e0b\u8f7d\u5b8c\u6210", null);
            // Sets the flag and wakes the thread waiting in doInBackground, both under the Event's
            // lock.
            synchronized (mEvent) {
                mEvent.setEvent();
                mEvent.notify();
            }
        }
    }
}
