/*
 * Holds one upload record: source URL, remote path, total and sent sizes, speed text, date, type,
 * status and ip, plus a UI selection flag. OkHttpUploadTool updates the fields as an upload moves
 * forward, and the object is passed on as Parcelable or copied with clone. writeToParcel and the
 * Parcel constructor handle the same nine fields in the same order. isSelected is not among them,
 * so it does not survive a parcel round trip, although clone keeps it.
 */
package com.velvara.nas_phone.manager.upload;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 上传信息
 */
public class UploadInfo implements Parcelable , Cloneable{

    public final static int SECTION_UPLOAD = 0;
    public final static int SECTION_UPLOADING = 1;

    public final static int ITEM_UPLOAD = 2;
    public final static int ITEM_UPLOADING = 3;

    /**
     * Values held in status. OkHttpUploadTool stores uploading at start, uploaded on success,
     * error on failure, and paused when a failure follows an uploaded status.
     */
    public final static int status_prepare = 0; //未上传
    public final static int status_uploading = 1; //上传中
    public final static int status_uploaded = 2; //上传完成
    public final static int status_paused = 3; //上传暂停
    public final static int status_error = 4; //上传失败


    /**
     * Separate codes from the status values, even though both start at 0.
     */
    public final static int SHOW_STATUS_VISIBLE = 0; // 图标、进度条显示
    public final static int SHOW_STATUS_INVISIBLE = 1;// 图标、进度条不显示

    private String upload_url;
    private long totalSize;
    private String uploadPath;
    private long sendSize;
    /**
     * Text shown before any speed has been measured.
     */
    private String kbps = "0KB/s"; // 上传速度
    private String download_date;
    private int type;
    /**
     * A new record is prepare until a status is set.
     */
    private int status = status_prepare;
    private String saveType;
    private boolean isSelected; // 是否选中
    private String ip;

    public UploadInfo () {}

    /**
     * The int totalSize is widened to long.
     */
    public UploadInfo(String upload_url, int totalSize, String uploadPath){
        this.upload_url = upload_url;
        this.totalSize = totalSize;
        this.uploadPath = uploadPath;
    }

    public UploadInfo(String upload_url, long totalSize, String uploadPath, long sendSize, String kbps, String download_date, int type, int status) {
        this.upload_url = upload_url;
        this.totalSize = totalSize;
        this.uploadPath = uploadPath;
        this.sendSize = sendSize;
        this.kbps = kbps;
        this.download_date = download_date;
        this.type = type;
        this.status = status;
    }

    public UploadInfo(String upload_url, long totalSize, String uploadPath, long sendSize, String kbps, String download_date, int type, int status, String ip) {
        this.upload_url = upload_url;
        this.totalSize = totalSize;
        this.uploadPath = uploadPath;
        this.sendSize = sendSize;
        this.kbps = kbps;
        this.download_date = download_date;
        this.type = type;
        this.status = status;
        this.ip = ip;
    }

    /**
     * Sizes stay 0 and status stays prepare.
     */
    public UploadInfo(String upload_url,String uploadPath) {
        this.upload_url = upload_url;
        this.uploadPath = uploadPath;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * 克隆对象
     */
    @Override
    public UploadInfo clone() {
        // Stays null only if super.clone throws, which cannot happen because the class implements
        // Cloneable.
        UploadInfo uploadInfo = null;
        try {
            // super.clone already copies every field, isSelected included; the assignments below
            // set the same values again.
            uploadInfo = (UploadInfo) super.clone();
            uploadInfo.upload_url = upload_url;
            uploadInfo.totalSize = totalSize;
            uploadInfo.uploadPath = uploadPath;
            uploadInfo.sendSize = sendSize;
            uploadInfo.kbps = kbps;
            uploadInfo.download_date = download_date;
            uploadInfo.type = type;
            uploadInfo.status = status;
            uploadInfo.ip = ip;

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return uploadInfo;
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them, or values land in the wrong
     * fields.
     */
    protected UploadInfo(Parcel in) {
        upload_url = in.readString();
        totalSize = in.readLong();
        uploadPath = in.readString();
        sendSize = in.readLong();
        kbps = in.readString();
        download_date = in.readString();
        type = in.readInt();
        status = in.readInt();
        ip = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(upload_url);
        dest.writeLong(totalSize);
        dest.writeString(uploadPath);
        dest.writeLong(sendSize);
        dest.writeString(kbps);
        dest.writeString(download_date);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeString(ip);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android uses this to rebuild instances from a Parcel through the protected constructor.
     */
    public static final Creator<UploadInfo> CREATOR = new Creator<UploadInfo>() {
        @Override
        public UploadInfo createFromParcel(Parcel in) {
            return new UploadInfo(in);
        }

        @Override
        public UploadInfo[] newArray(int size) {
            return new UploadInfo[size];
        }
    };

    public String getUrl(){
        return upload_url;
    }

    public void setUrl(String url){
        this.upload_url = url;
    }

    public long getTotalSize(){
        return totalSize;
    }

    public void setTotalSize(long totalSize){
        this.totalSize = totalSize;
    }

    public String getUploadPath(){
        return uploadPath;
    }

    public void setUploadPath(String path){
        this.uploadPath = path;
    }

    public long getSendSize(){
        return sendSize;
    }

    public void setSendSize(long sendSize){
        this.sendSize = sendSize;
    }

    public String getKbps(){
        return kbps;
    }

    public void setKbps(String kbps){
        this.kbps = kbps;
    }

    public String getDownload_date(){
        return download_date;
    }

    public void setDownload_date(String download_date){
        this.download_date = download_date;
    }

    public int getType(){
        return type;
    }

    public void setType(int type){
        this.type = type;
    }

    public int getStatus(){
        return status;
    }

    public void setStatus(int status){
        this.status = status;
    }

}
