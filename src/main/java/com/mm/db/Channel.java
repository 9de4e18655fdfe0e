/*
 * Holds one channel of a device: its number, display name, play and favorite flags, stream type,
 * preview slot and VTO flag. The string constants name the channels table and its columns for
 * database code. It implements Parcelable so a Channel can be passed between Android components;
 * the Parcel constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.mm.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述：通道
 *
 */
public class Channel implements Parcelable {
    /**
     * Column names for the channels table; stream type has no column constant here.
     */
    public static final String TAB_NAME = "channels";
    public static final String COL_ID = "id";
    public static final String COL_DID = "did";
    public static final String COL_NUM = "num";
    public static final String COL_PLAY_NUM = "playNum";
    public static final String COL_NAME = "name";
    public static final String COL_IS_FAVORITE = "isfavorite";
    public static final String COL_IS_PLAY = "isplay";
    public static final String COL_ISVTO = "isVTO";
    public static final String COL_PREVIEW_NO = "previewno";


    private int id;
    private int dId;                // 所属设备ID
    private int num;                //通道号
    private String name;            //名字
    private int isPlay;             //播放
    private int playNum;            //播放序号
    private int isFavorite;         //是否收藏
    private int StreamType;         //码流
    /**
     * Starts at -1 so a channel is not in any preview slot until one is set.
     */
    private int previewNo = -1;     //预览序号
    private boolean isVTO = false;  //是否VTO

    public Channel() {
    }

    /**
     * The local channel id is stored as id; the device id, flags and stream type keep their
     * defaults.
     */
    public Channel(int nChannelNum, int nPlayNum, int nLocalChannelId, String nChannelShowName) {
        this.num = nChannelNum;
        this.playNum = nPlayNum;
        id = nLocalChannelId;
        name = nChannelShowName;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; adding or moving a field in
     * one place without the other would shift every later value.
     */
    protected Channel(Parcel in) {
        id = in.readInt();
        dId = in.readInt();
        num = in.readInt();
        name = in.readString();
        isPlay = in.readInt();
        playNum = in.readInt();
        isFavorite = in.readInt();
        StreamType = in.readInt();
        previewNo = in.readInt();
        // The flag was written as one byte, 1 for true, so any nonzero byte is read as true.
        isVTO = in.readByte() != 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getdId() {
        return dId;
    }

    public void setdId(int dId) {
        this.dId = dId;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getIsPlay() {
        return isPlay;
    }

    public void setIsPlay(int isPlay) {
        this.isPlay = isPlay;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPlayNum() {
        return playNum;
    }

    public void setPlayNum(int playNum) {
        this.playNum = playNum;
    }

    public int getStreamType() {
        return StreamType;
    }

    public void setStreamType(int streamType) {
        StreamType = streamType;
    }

    public int getPreviewNo() {
        return previewNo;
    }

    public void setPreviewNo(int previewNo) {
        this.previewNo = previewNo;
    }

    public boolean isVTO() {
        return isVTO;
    }

    public void setVTO(boolean VTO) {
        isVTO = VTO;
    }


    /**
     * Android uses this to rebuild Channel objects and arrays from a Parcel.
     */
    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel in) {
            return new Channel(in);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(dId);
        dest.writeInt(num);
        dest.writeString(name);
        dest.writeInt(isPlay);
        dest.writeInt(playNum);
        dest.writeInt(isFavorite);
        dest.writeInt(StreamType);
        dest.writeInt(previewNo);
        dest.writeByte((byte) (isVTO ? 1 : 0));
    }

}
