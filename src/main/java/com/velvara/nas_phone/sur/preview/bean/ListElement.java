/*
 * Holds the state of one entry: whether it is selected or expanded, a connection state text, an
 * optional error message, and the Channel, Camera and remote channel it stands for. As a
 * Parcelable, its Parcel constructor reads select, channel, isExpanded, connectionState, camera
 * and remoteChannel in the same order writeToParcel writes them. errorMessage is not parcelled, so
 * a copy rebuilt through CREATOR has it null.
 */
package com.velvara.nas_phone.sur.preview.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.mm.db.Channel;

public class ListElement implements Parcelable {
    public String errorMessage;
    //选定状态
    public boolean select;
    public Channel channel;
    //是否展开
    public boolean isExpanded;
    public String connectionState;
    /**
     * Nested as a Parcelable, so Camera's own parcel rules apply: the copy comes back without its
     * cameras list.
     */
    public Camera camera;
    //设备的uniquechannel
    public int remoteChannel;


    public int getRemoteChannel() {
        return remoteChannel;
    }

    public void setRemoteChannel(int remoteChannel) {
        this.remoteChannel = remoteChannel;
    }

    public boolean isSelect() {
        return select;
    }

    public Camera getCamera() {
        return camera;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public String getConnectionState() {
        return connectionState;
    }

    public void setConnectionState(String connectionState) {
        this.connectionState = connectionState;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }


    /**
     * Leaves every field at its default of false, null or 0.
     */
    public ListElement() {
    }

    protected ListElement(Parcel in) {
        select = in.readByte() != 0;
        // Each nested object is read with its own class loader so its CREATOR can be found; a null
        // written by writeParcelable reads back as null.
        channel = in.readParcelable(Channel.class.getClassLoader());
        isExpanded = in.readByte() != 0;
        connectionState = in.readString();
        camera = in.readParcelable(Camera.class.getClassLoader());
        remoteChannel = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (select ? 1 : 0));
        dest.writeParcelable(channel, flags);
        dest.writeByte((byte) (isExpanded ? 1 : 0));
        dest.writeString(connectionState);
        dest.writeParcelable(camera, flags);
        dest.writeInt(remoteChannel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ListElement> CREATOR = new Creator<ListElement>() {
        @Override
        public ListElement createFromParcel(Parcel in) {
            return new ListElement(in);
        }

        @Override
        public ListElement[] newArray(int size) {
            return new ListElement[size];
        }
    };
}
