package com.velvara.nas_phone.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * A file entry. From the NAS (FileManager.list, gson): path, Size, CreateTime, ModifyTime. The app
 * adds origpath (where a downloaded copy is on the phone) and the download and selection flags.
 * The phone-side upload list also keeps the local File, which is never sent nor parcelled.
 */
public class FileBean implements Parcelable {
    public String path;
    public Long Size;
    public String CreateTime;
    public String ModifyTime;
    public String origpath;
    public boolean isDownload;
    public boolean isSelect;
    public transient File file;

    public FileBean() {
    }

    protected FileBean(Parcel in) {
        path = in.readString();
        Size = (Long) in.readValue(Long.class.getClassLoader());
        CreateTime = in.readString();
        ModifyTime = in.readString();
        origpath = in.readString();
        isDownload = in.readByte() != 0;
        isSelect = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeValue(Size);
        dest.writeString(CreateTime);
        dest.writeString(ModifyTime);
        dest.writeString(origpath);
        dest.writeByte((byte) (isDownload ? 1 : 0));
        dest.writeByte((byte) (isSelect ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileBean> CREATOR = new Creator<FileBean>() {
        @Override
        public FileBean createFromParcel(Parcel in) {
            return new FileBean(in);
        }

        @Override
        public FileBean[] newArray(int size) {
            return new FileBean[size];
        }
    };

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getModifyTime() {
        return ModifyTime;
    }

    public String getOrigpath() {
        return origpath;
    }

    public void setOrigpath(String origpath) {
        this.origpath = origpath;
    }

    public void setDownload(boolean download) {
        isDownload = download;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
