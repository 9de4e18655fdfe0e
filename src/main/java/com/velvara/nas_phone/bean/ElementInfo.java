/*
 * Holds one browser list entry: a DirectoryBean and a FileBean slot, a type string, a selection
 * flag and a root-directory flag. It can be passed between Android components through Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, because a
 * Parcel is read back strictly in sequence. A mismatch would shift every later field.
 */
package com.velvara.nas_phone.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ElementInfo implements Parcelable {
     public DirectoryBean directory;
    public String type;
    public FileBean file;
    public boolean isSelect;
    public boolean isRootDirectory;

    public boolean isRootDirectory() {
        return isRootDirectory;
    }

    public void setRootDirectory(boolean rootDirectory) {
        isRootDirectory = rootDirectory;
    }

    public static Creator<ElementInfo> getCREATOR() {
        return CREATOR;
    }

    /**
     * Reads in the exact order writeToParcel writes: directory, type, file, isSelect,
     * isRootDirectory. Each boolean travels as one byte, and any non-zero byte reads back as true.
     */
    protected ElementInfo(Parcel in) {
        directory = in.readParcelable(DirectoryBean.class.getClassLoader());
        type = in.readString();
        file = in.readParcelable(FileBean.class.getClassLoader());
        isSelect = in.readByte() != 0;
        isRootDirectory=in.readByte()!=0;
    }

    public static final Creator<ElementInfo> CREATOR = new Creator<ElementInfo>() {
        @Override
        public ElementInfo createFromParcel(Parcel in) {
            return new ElementInfo(in);
        }

        @Override
        public ElementInfo[] newArray(int size) {
            return new ElementInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(directory, flags);
        dest.writeString(type);
        dest.writeParcelable(file, flags);
        dest.writeByte((byte) (isSelect ? 1 : 0));
        dest.writeByte((byte) (isRootDirectory?1:0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the type is set here; directory and file stay null and both flags false until their
     * setters are called.
     */
    public ElementInfo(String type) {
        this.type = type;
    }

    public ElementInfo() {

    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public DirectoryBean getDirectory() {
        return directory;
    }

    public void setDirectory(DirectoryBean directory) {
        this.directory = directory;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public FileBean getFile() {
        return file;
    }

    public void setFile(FileBean file) {
        this.file = file;
    }
}
