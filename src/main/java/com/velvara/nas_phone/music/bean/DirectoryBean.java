/*
 * Stores a directory's path and creation-time string, and lets Android pass it between components
 * inside a Parcel. writeToParcel writes CreateTime and then path, and the Parcel constructor reads
 * them back in that same order. Any field added or reordered must change in both places together.
 */
package com.velvara.nas_phone.music.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DirectoryBean implements Parcelable {
    public String CreateTime;
    public String path;

    public DirectoryBean() {
    }

    public DirectoryBean(String createTime, String path) {
        CreateTime = createTime;
        this.path = path;
    }

    /**
     * Reads in the order writeToParcel writes; swapping the two reads would put the time into path
     * and the path into CreateTime.
     */
    protected DirectoryBean(Parcel in) {
        CreateTime = in.readString();
        path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(CreateTime);
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls this to rebuild instances from a Parcel and to allocate typed arrays of them.
     */
    public static final Creator<DirectoryBean> CREATOR = new Creator<DirectoryBean>() {
        @Override
        public DirectoryBean createFromParcel(Parcel in) {
            return new DirectoryBean(in);
        }

        @Override
        public DirectoryBean[] newArray(int size) {
            return new DirectoryBean[size];
        }
    };

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
