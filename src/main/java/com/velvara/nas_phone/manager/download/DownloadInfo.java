/*
 * A download record that can be passed between components as a Parcel and copied with clone. It
 * holds a byte range, a completed count, source and local file names, a status code, a date, a
 * host and a list-row type, plus two pieces of UI state: a speed label and a selection flag. Only
 * the parcel constructor fills every field. The eleven-argument constructor leaves type at 0 and
 * kbps at its default, and setters change just the fields that move during a transfer.
 */
package com.velvara.nas_phone.manager.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 下载信息: one row of the download_info table, also used as a transfer-list row.
 * type: 0 finished header, 1 active header, 2 finished item, 3 active item.
 * status: 0 waiting, 1 downloading, 2 done, 3 paused, 4 error.
 */
public class DownloadInfo implements Parcelable, Cloneable {

    /**
     * The three positions are plain longs with no checks between them. Nothing in this class keeps
     * compeleteSize within startPos..endPos.
     */
    private long startPos;
    private long endPos;
    private long compeleteSize;
    private String url;
    private String fileName;
    private String fileNameTmp;
    private String saveType;
    private int status;
    private String download_date;
    private String path;
    private String ip;
    private int type;
    /**
     * Objects made by either constructor start with this label. An unparceled object takes
     * whatever label was written, not this default.
     */
    private String kbps = "0KB/s"; // 下载速度
    /**
     * Public and also reachable through setSelected. writeToParcel leaves it out, so it lives only
     * on this instance and on its clones.
     */
    public boolean isSelected; // 是否选中

    public DownloadInfo() {
    }

    /**
     * type is not a parameter, so it stays 0 until setType is called. kbps keeps its field
     * default.
     */
    public DownloadInfo(long startPos, long endPos, long compeleteSize, String url, String fileName,
                        String fileNameTmp, String saveType, int status, String download_date,
                        String path, String ip) {
        this.startPos = startPos;
        this.endPos = endPos;
        this.compeleteSize = compeleteSize;
        this.url = url;
        this.fileName = fileName;
        this.fileNameTmp = fileNameTmp;
        this.saveType = saveType;
        this.status = status;
        this.download_date = download_date;
        this.path = path;
        this.ip = ip;
    }

    /**
     * 克隆对象 (a field-by-field copy, selection included)
     */
    @Override
    public DownloadInfo clone() {
        try {
            // Object.clone copies each field into a new instance. The String references are
            // shared, which is harmless because Strings are immutable.
            return (DownloadInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen because the class implements Cloneable. The AssertionError keeps the
            // checked exception out of the signature.
            throw new AssertionError(e);
        }
    }

    /**
     * Must read in the order writeToParcel writes. isSelected comes back false.
     */
    protected DownloadInfo(Parcel in) {
        // Fields carry no tags and are matched purely by position. Dropping the endPos read, for
        // example, would put the written compeleteSize into endPos and shift every later field by
        // one.
        startPos = in.readLong();
        endPos = in.readLong();
        compeleteSize = in.readLong();
        url = in.readString();
        fileName = in.readString();
        fileNameTmp = in.readString();
        saveType = in.readString();
        status = in.readInt();
        download_date = in.readString();
        path = in.readString();
        ip = in.readString();
        type = in.readInt();
        kbps = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the parcel constructor field for field: three longs, four strings,
        // an int, two strings, an int, a string.
        dest.writeLong(startPos);
        dest.writeLong(endPos);
        dest.writeLong(compeleteSize);
        dest.writeString(url);
        dest.writeString(fileName);
        dest.writeString(fileNameTmp);
        dest.writeString(saveType);
        dest.writeInt(status);
        dest.writeString(download_date);
        dest.writeString(path);
        dest.writeString(ip);
        dest.writeInt(type);
        dest.writeString(kbps);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Android finds the unparceling factory by this exact public static field name.
     */
    public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel in) {
            return new DownloadInfo(in);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            // The array comes back filled with nulls; callers fill it slot by slot.
            return new DownloadInfo[size];
        }
    };

    public long getStartPos() {
        return startPos;
    }

    public long getEndPos() {
        return endPos;
    }

    public void setEndPos(long endPos) {
        this.endPos = endPos;
    }

    public long getCompeleteSize() {
        return compeleteSize;
    }

    public void setCompeleteSize(long compeleteSize) {
        this.compeleteSize = compeleteSize;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileNameTmp() {
        return fileNameTmp;
    }

    public String getsaveType() {
        return saveType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDownload_date() {
        return download_date;
    }

    public void setDownload_date(String download_date) {
        this.download_date = download_date;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getIp() {
        return ip;
    }

    public String getKbps() {
        return kbps;
    }

    public void setKbps(String kbps) {
        this.kbps = kbps;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
