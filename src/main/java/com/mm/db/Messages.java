/*
 * Plain holder for one alarm push message, one row of the messages table. The COL_ constants name
 * that table's columns, and MessagesManager uses them both to write a row and to read rows back
 * into this type.
 */
package com.mm.db;

/**
 * 描述：报警推送消息 (a row of the messages table).
 */
public class Messages {
    /**
     * Every query that MessagesManager builds takes its table and column names from these
     * constants.
     */
    public static final String TAB_NAME = "messages";
    public static final String COL_ID = "id";
    public static final String COL_DEVICE_SN = "devicesn";
    public static final String COL_DEVICE_NAME = "devicename";
    public static final String COL_UID = "uid";
    public static final String COL_CHANNEL_NUM = "channelnum";
    public static final String COL_ALARM_TYPE = "alarmtype";
    public static final String COL_ALARM_TIME = "alarmtime";
    public static final String COL_CHECKED = "checked";

    /**
     * addMessage never writes id, so a value set before insert is not stored. Rows read back carry
     * the table's id, and deleteMessageItemByFirst treats the smallest id as the oldest message.
     */
    private int id;
    private String deviceSN;
    private String deviceName;
    private String uid;
    private int channelNum;     // 从0开始
    private String alarmType;
    private String alarmTime;
    /**
     * Stored as the integer 1 or 0, and read back as true for any nonzero value.
     */
    private boolean checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getChannelNum() {
        return channelNum;
    }

    public void setChannelNum(int channelNum) {
        this.channelNum = channelNum;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
