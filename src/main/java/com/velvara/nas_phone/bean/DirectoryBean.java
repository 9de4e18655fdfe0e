/*
 * Directory path and creation time that can travel between Android components in a Parcel. The
 * constructor and writeToParcel must keep the same field order. CREATOR rebuilds instances through
 * the protected constructor.
 */
package com.velvara.nas_phone.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DirectoryBean implements Parcelable {
    /**
     * Reads CreateTime and then path, the order writeToParcel writes them; changing one order
     * without the other swaps the two values.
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
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * createFromParcel delegates to the Parcel constructor; newArray returns an array of nulls of
     * the given size.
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

    public String path;
    public String CreateTime;


    /**
     * Leaves both fields null.
     */
    public DirectoryBean() {
    }

    public DirectoryBean(String path) {
        this.path = path;
    }

    /**
     * Sets both fields; the creation time comes first.
     */
    public DirectoryBean(String createTime, String path) {
        CreateTime = createTime;
        this.path = path;
    }


}
