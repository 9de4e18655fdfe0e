/*
 * Holds one accessory row of the alarmpart table in memory: plain fields with getters and setters,
 * plus the table and column names that DBHelper.onCreate uses to build the table. Nothing here
 * reads or writes the database. The column constants are the only link between a field and its
 * column, and two of them have a different name from their field.
 */
package com.mm.db;

/**
 * 描述：报警主机配件 (a row of the alarmpart table). The column values match the literal SQL in
 * AlarmPartManager.
 */
public class AlarmPart {
    /**
     * DBHelper.onCreate builds the table from these names with CREATE TABLE IF NOT EXISTS, so
     * changing a name here does not alter a table already on disk.
     */
    public static final String TAB_NAME = "alarmpart";
    public static final String COL_ID = "id";
    public static final String COL_ALARMBOXSN = "alarmboxsn";
    public static final String COL_CHANNELID = "channelID";
    public static final String COL_ENABLE = "enable";
    public static final String COL_NAME = "name";
    /**
     * The column for snName, not for name.
     */
    public static final String COL_SN = "sn";
    public static final String COL_PARTTYPE = "partType";
    /**
     * The column for assDeviceChannelId.
     */
    public static final String COL_ASS_CHANNEL_ID = "assChannelId";
    public static final String COL_ASS_DEVICE_SN = "assDeviceSn";
    public static final String COL_MODE_STATE = "modeState";

    private int id;
    private String alarmboxsn;      // 所属报警主机序列号
    private int channelID;
    /**
     * The column is created as INTEGER DEFAULT 0, so the table holds this boolean as a number.
     */
    private boolean enable;
    private String name;
    private String snName;          // 配件序列号
    private int partType;
    private int assDeviceChannelId; // 关联设备通道
    private String assDeviceSn;     // 关联设备序列号
    private int modeState;

    public void setId(int id) {
        this.id = id;
    }

    public String getAlarmboxsn() {
        return alarmboxsn;
    }

    public void setAlarmboxsn(String alarmboxsn) {
        this.alarmboxsn = alarmboxsn;
    }

    public int getChannelID() {
        return channelID;
    }

    public void setChannelID(int channelID) {
        this.channelID = channelID;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSnName() {
        return snName;
    }

    public void setSnName(String snName) {
        this.snName = snName;
    }

    public int getPartType() {
        return partType;
    }

    public void setPartType(int partType) {
        this.partType = partType;
    }

    public int getAssDeviceChannelId() {
        return assDeviceChannelId;
    }

    public void setAssDeviceChannelId(int assDeviceChannelId) {
        this.assDeviceChannelId = assDeviceChannelId;
    }

    public String getAssDeviceSn() {
        return assDeviceSn;
    }

    public void setAssDeviceSn(String assDeviceSn) {
        this.assDeviceSn = assDeviceSn;
    }

    public int getModeState() {
        return modeState;
    }

    public void setModeState(int modeState) {
        this.modeState = modeState;
    }
}
