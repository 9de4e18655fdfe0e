package com.velvara.nas_phone.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A photo album from PhotoStation.getAlbumList. attribute is "common", "face_root" (the people
 * album, customName "_face_album_r") or "face" (one person; an unnamed one has a customName that
 * starts with "face_album_"). childAlbumList holds the first people thumbnails the app loads for
 * the people album. Two albums are the same album when their paths are equal.
 */
public class AlbumList implements Parcelable {
    public String path;
    public String name;
    public String customName;
    public String thumb;
    public String attribute;
    public boolean hasSub;
    public boolean isSelected;
    public ArrayList<AlbumList> childAlbumList = new ArrayList<AlbumList>();

    public AlbumList() {
    }

    protected AlbumList(Parcel in) {
        path = in.readString();
        name = in.readString();
        customName = in.readString();
        thumb = in.readString();
        attribute = in.readString();
        hasSub = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeString(customName);
        dest.writeString(thumb);
        dest.writeString(attribute);
        dest.writeByte((byte) (hasSub ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlbumList> CREATOR = new Creator<AlbumList>() {
        @Override
        public AlbumList createFromParcel(Parcel in) {
            return new AlbumList(in);
        }

        @Override
        public AlbumList[] newArray(int size) {
            return new AlbumList[size];
        }
    };

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AlbumList && path != null && path.equals(((AlbumList) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
