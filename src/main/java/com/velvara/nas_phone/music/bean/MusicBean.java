/*
 * A song record with public fields that can be sent between activities as a Parcel, for example in
 * the list given to the player. Its selection flag is written to the parcel along with the four
 * strings.
 */
package com.velvara.nas_phone.music.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A song: from MusicStation.getContentByList (gson) or from the phone's MediaStore for upload.
 * duration is in milliseconds, as text.
 */
public class MusicBean implements Parcelable {
    public String origpath;
    public String title;
    public String album;
    /**
     * Kept as text. MusicAdapter parses it, and any non-numeric value shows no length.
     */
    public String duration;
    public boolean isSelect;

    public MusicBean() {
    }

    /**
     * Reads in the order writeToParcel writes. isSelect travels as a single byte, 1 for true.
     */
    protected MusicBean(Parcel in) {
        origpath = in.readString();
        title = in.readString();
        album = in.readString();
        duration = in.readString();
        isSelect = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(origpath);
        dest.writeString(title);
        dest.writeString(album);
        dest.writeString(duration);
        dest.writeByte((byte) (isSelect ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds the unparceling factory by this exact field name. Lists of songs in intents
     * are rebuilt through it.
     */
    public static final Creator<MusicBean> CREATOR = new Creator<MusicBean>() {
        @Override
        public MusicBean createFromParcel(Parcel in) {
            return new MusicBean(in);
        }

        @Override
        public MusicBean[] newArray(int size) {
            return new MusicBean[size];
        }
    };

    public String getOrigpath() {
        return origpath;
    }

    public void setOrigpath(String origpath) {
        this.origpath = origpath;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
