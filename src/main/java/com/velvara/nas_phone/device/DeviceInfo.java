/*
 * Carries one device's connection and identity fields, and implements Parcelable so instances can
 * be passed in Intents or Bundles. One public constructor fills the fields for the "Private"
 * protocol, which uses Port; the other fills them for "Onvif", which uses HttpPort and RtspPort.
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order, and
 * CREATOR uses that constructor to rebuild instances.
 */
package com.velvara.nas_phone.device;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *设备类
 */

public class DeviceInfo implements Parcelable {

    /**
     * A static slot that any code in the process can read or replace. Nothing in this class
     * assigns it.
     */
    public static DeviceInfo deviceInfo;

    public String Address;
    public int AlarmInChannels;
    public String Password;
    public int AudioInputChannels;
    public String DeviceClass;
    public String DeviceType;
    public boolean Enable;
    public int HttpPort;
    public String Mac;
    public String Name;
    public int Port;
    public String ProtocolType;
    public int RtspPort;
    public String SerialNo;
    public String UserName;
    public String Version;
    public int VideoInputChannels;


    /**
     * Sets the private-protocol values; HttpPort and RtspPort stay 0, and all the descriptive
     * fields stay null or 0.
     */
    public DeviceInfo(String Address, int Port, String UserName, String Password) {
        this.Enable = true;
        this.Address = Address;
        this.Port = Port;
        this.UserName = UserName;
        this.Password = Password;
        this.ProtocolType = "Private";
    }

    public void setEnable(boolean enable) {
        Enable = enable;
    }

    /**
     * Sets the Onvif values; Port stays 0, unlike in the private-protocol constructor.
     */
    public DeviceInfo(String Address, String UserName, String Password, int HttpPort, int Rtspport) {
        this.Enable = true;
        this.Address = Address;
        this.UserName = UserName;
        this.Password = Password;
        this.ProtocolType = "Onvif";
        this.HttpPort = HttpPort;
        this.RtspPort = Rtspport;
    }


    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }


    /**
     * Reads in the same order that writeToParcel writes, with UserName and Password last in both.
     * Reordering one side without the other shifts every later value into the wrong field.
     */
    protected DeviceInfo(Parcel in) {
        Address = in.readString();
        AlarmInChannels = in.readInt();
        AudioInputChannels = in.readInt();
        DeviceClass = in.readString();
        DeviceType = in.readString();
        // The boolean travels as a byte: 1 for true, 0 for false, and any non-zero byte reads back
        // as true.
        Enable = in.readByte() != 0;
        HttpPort = in.readInt();
        Mac = in.readString();
        Name = in.readString();
        Port = in.readInt();
        ProtocolType = in.readString();
        RtspPort = in.readInt();
        SerialNo = in.readString();
        Version = in.readString();
        VideoInputChannels = in.readInt();
        UserName = in.readString();
        Password = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Address);
        dest.writeInt(AlarmInChannels);
        dest.writeInt(AudioInputChannels);
        dest.writeString(DeviceClass);
        dest.writeString(DeviceType);
        dest.writeByte((byte) (Enable ? 1 : 0));
        dest.writeInt(HttpPort);
        dest.writeString(Mac);
        dest.writeString(Name);
        dest.writeInt(Port);
        dest.writeString(ProtocolType);
        dest.writeInt(RtspPort);
        dest.writeString(SerialNo);
        dest.writeString(Version);
        dest.writeInt(VideoInputChannels);
        dest.writeString(UserName);
        dest.writeString(Password);
    }

}
