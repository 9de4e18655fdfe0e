/*
 * Holds one row of the devices table as a serializable object, with the table and column names
 * that DBHelper.onCreate and DeviceManager build their SQL from. DeviceManager.read picks the
 * class from type, DoorDevice for 1 and AlarmBoxDevice for 2, and fills the fields.
 * DeviceManager.values writes them back, taking the subscribe column from DoorDevice only.
 */
package com.mm.db;

import java.io.Serializable;

/**
 * 描述：设备 (a row of the devices table). For NAS devices ip holds the serial number.
 */
public class Device implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized objects readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public static final String TAB_NAME = "devices";
    public static final String COL_ID = "id";
    public static final String COL_IP = "ip";
    public static final String COL_PORT = "port";
    public static final String COL_DEVICE_NAME = "devicename";
    public static final String COL_USER_NAME = "username";
    public static final String COL_PASSWORD = "password";
    public static final String COL_TYPE = "type";
    public static final String COL_DEVICE_TYPE = "devicetype";
    public static final String COL_CHANNEL_COUNT = "channelcount";
    public static final String COL_UID = "uid";
    public static final String COL_PREVIEW_TYPE = "previewtype";
    public static final String COL_PLAYBACK_TYPE = "playbacktype";
    public static final String COL_SUPPORT_PREVIEW = "supportpreview";
    public static final String COL_HAS_VTO = "hasVTO";
    public static final String COL_ALARM_INFO = "alarminfo";
    /**
     * This class has no field for this column; DeviceManager writes DoorDevice.getSubscribe here
     * and 0 for every other class.
     */
    public static final String COL_SUBSCRIBE = "subscribe";

    /**
     * Assigned by the table's AUTOINCREMENT. DeviceManager.addDevice does not write it, so a new
     * object keeps its own value until the id is set from the row or from DBHelper.getSequence.
     */
    private int id;
    private String ip;
    /**
     * Held as text, so DeviceManager.isDevExist matches ports by exact string.
     */
    private String port;
    private String deviceName;
    private String userName;
    private String passWord;
    /**
     * Used together with ip and port by isDevExist, so the same address may be added once for each
     * type.
     */
    private int type;               // 0 普通设备, 1 门口机, 2 报警主机
    private int deviceType;         // 登录方式: 0 P2P海外, 1/2 域名, 3 IP, 4 P2P国内
    private int channelCount;
    private String uid;
    private int previewType;
    private int playbackType;
    /**
     * Stored as 1 or 0; ChannelManager.insertZeroChannel adds zero channels only when this is
     * true.
     */
    private boolean supportPreview;
    /**
     * Stored as 1 or 0; DeviceManager.updateDeviceAboutVTO can set this column on its own.
     */
    private boolean hasVTO;
    private String alarmInfo;       // 推送订阅的JSON

    public Device() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getPreviewType() {
        return previewType;
    }

    public void setPreviewType(int previewType) {
        this.previewType = previewType;
    }

    public int getPlaybackType() {
        return playbackType;
    }

    public void setPlaybackType(int playbackType) {
        this.playbackType = playbackType;
    }

    public boolean isSupportPreview() {
        return supportPreview;
    }

    public void setSupportPreview(boolean supportPreview) {
        this.supportPreview = supportPreview;
    }

    public boolean isHasVTO() {
        return hasVTO;
    }

    public void setHasVTO(boolean hasVTO) {
        this.hasVTO = hasVTO;
    }

    public String getAlarmInfo() {
        return alarmInfo;
    }

    public void setAlarmInfo(String alarmInfo) {
        this.alarmInfo = alarmInfo;
    }
}
