package com.velvara.nas_phone.device.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One volume of the NAS as the disk manager shows it: name, storage pool, total and free space.
 * Handed to DiskSpaceActivity and back as the "disk_bean" extra, so it is Parcelable only.
 */
public class DiskBean implements Parcelable {
    public String Name;
    public String GroupName;
    public long TotalSpace;
    public long FreeSpace;

    public DiskBean() {
    }

    protected DiskBean(Parcel in) {
        Name = in.readString();
        GroupName = in.readString();
        TotalSpace = in.readLong();
        FreeSpace = in.readLong();
    }

    public static final Creator<DiskBean> CREATOR = new Creator<DiskBean>() {
        @Override
        public DiskBean createFromParcel(Parcel in) {
            return new DiskBean(in);
        }

        @Override
        public DiskBean[] newArray(int size) {
            return new DiskBean[size];
        }
    };

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }

    public long getTotalSpace() {
        return TotalSpace;
    }

    public void setTotalSpace(long totalSpace) {
        TotalSpace = totalSpace;
    }

    public void setFreeSpace(long freeSpace) {
        FreeSpace = freeSpace;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Name);
        dest.writeString(GroupName);
        dest.writeLong(TotalSpace);
        dest.writeLong(FreeSpace);
    }
}
