/*
 * Describes one camera of a device, with its id, DeviceInfo, enabled flag, channel numbers and
 * type, and passes it between Android components as a Parcelable. Both public constructors set
 * Type to "Remote" and differ in filling UniqueChannel or a one-entry cameras list. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so changing the order
 * on one side alone would shift every later value.
 */
package com.velvara.nas_phone.sur.preview.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.velvara.nas_phone.device.DeviceInfo;

import java.util.ArrayList;

public class Camera implements Parcelable {
    //设备device_id
    public String DeviceID;
    public DeviceInfo DeviceInfo;
    public boolean Enable;
    public int Channel;
    public String Type;
    public int UniqueChannel;
    /**
     * Left out of the parcel, so a Camera rebuilt through CREATOR has this list null.
     */
    public ArrayList<Cameras> cameras;


    /**
     * Leaves cameras null and Enable and Channel at their defaults.
     */
    public Camera(DeviceInfo DeviceInfo, String DeviceID, int UniqueChannel) {
        this.DeviceInfo = DeviceInfo;
        this.DeviceID = DeviceID;
        this.Type = "Remote";
        this.UniqueChannel = UniqueChannel;
    }

    /**
     * Leaves UniqueChannel at 0; the channel numbers travel in the single Cameras entry instead.
     */
    public Camera(DeviceInfo DeviceInfo, String DeviceID, Cameras camera) {
        this.DeviceInfo = DeviceInfo;
        this.DeviceID = DeviceID;
        this.Type = "Remote";
        cameras = new ArrayList<>();
        cameras.add(camera);
    }

    protected Camera(Parcel in) {
        Channel = in.readInt();
        DeviceID = in.readString();
        DeviceInfo = in.readParcelable(DeviceInfo.class.getClassLoader());
        Enable = in.readByte() != 0;
        Type = in.readString();
        UniqueChannel = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(Channel);
        parcel.writeString(DeviceID);
        parcel.writeParcelable(DeviceInfo, i);
        parcel.writeByte((byte) (Enable ? 1 : 0));
        parcel.writeString(Type);
        parcel.writeInt(UniqueChannel);
    }

    public static final Creator<Camera> CREATOR = new Creator<Camera>() {
        @Override
        public Camera createFromParcel(Parcel in) {
            return new Camera(in);
        }

        @Override
        public Camera[] newArray(int size) {
            return new Camera[size];
        }
    };
}
