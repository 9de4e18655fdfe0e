/*
 * Reads and writes rows of the devices table. Lookups go through query() and read(), existence
 * checks through count(), and full writes through values(). Each method that touches the database
 * holds the DBHelper instance as lock, so calls from different threads run one at a time. Lookups
 * return the lowest-id match or null, and read() turns each row into a Device, DoorDevice or
 * AlarmBoxDevice by its type column. Read failures are printed and give an empty result rather
 * than an exception, while addDevice passes an insert failure on to the caller.
 */
package com.mm.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 描述：设备表管理. Every method locks on the DBHelper instance, like AlarmPartManager.
 */
public class DeviceManager {
    private static DeviceManager deviceManager = null;

    public static synchronized DeviceManager instance() {
        if (deviceManager == null) {
            deviceManager = new DeviceManager();
        }
        return deviceManager;
    }

    /**
     * Inserts a new row; its id comes from the sequence (DBHelper.getSequence("devices")), the id
     * set on the object is not written.
     */
    public void addDevice(Device device) {
        synchronized (DBHelper.instance()) {
            // insertOrThrow throws on a failed insert instead of returning -1. values() leaves out
            // id, so the row takes the next AUTOINCREMENT id, which
            // DBHelper.getSequence("devices") then returns.
            DBHelper.instance().getDatabase().insertOrThrow(Device.TAB_NAME, null, values(device));
        }
    }

    /**
     * Writes every field of the row with the device's id.
     */
    public void updateDevice(Device device) {
        synchronized (DBHelper.instance()) {
            // values() writes every column, so a null field on the object overwrites the stored
            // value with null, and a plain Device writes subscribe as 0.
            DBHelper.instance().getDatabase().update(Device.TAB_NAME, values(device), Device.COL_ID + "=?",
                    new String[]{String.valueOf(device.getId())});
        }
    }

    public void updateDeviceAboutVTO(int isVTO, int id) {
        synchronized (DBHelper.instance()) {
            String sql = String.format(Locale.US, "UPDATE %s SET %s=? WHERE %s=?", Device.TAB_NAME, Device.COL_HAS_VTO, Device.COL_ID);
            // Sets only hasVTO, using bound arguments; isVTO is written as given, and read()
            // treats any non-zero value as true.
            DBHelper.instance().getDatabase().execSQL(sql, new Object[]{isVTO, id});
        }
    }

    /**
     * Removes the device and its channels. True when a device row was removed.
     */
    public boolean delDeviceById(int id) {
        synchronized (DBHelper.instance()) {
            try {
                // Channels are removed first, matched by device id; this runs even when no device
                // row has that id.
                DBHelper.instance().getDatabase().delete(Channel.TAB_NAME, Channel.COL_DID + "=?", new String[]{String.valueOf(id)});
                // delete returns the number of rows removed, so 0 (no such id) gives false.
                return DBHelper.instance().getDatabase().delete(Device.TAB_NAME, Device.COL_ID + "=?", new String[]{String.valueOf(id)}) > 0;
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception is printed and reported as false.
                return false;
            }
        }
    }

    /**
     * The devices of one login type (Device.getDeviceType: 0 P2P overseas, 3 IP, 4 P2P China) in
     * the order they were added. Always a new ArrayList, empty when none match.
     */
    public List<Device> getAllDevice(int deviceType) {
        return query(Device.COL_DEVICE_TYPE + "=?", String.valueOf(deviceType));
    }

    public Device getDeviceByID(int id) {
        // Null when no row has this id.
        return first(query(Device.COL_ID + "=?", String.valueOf(id)));
    }

    /**
     * NAS devices keep their serial number in the ip column.
     */
    public Device getDeviceBySN(String sn) {
        // The first of several devices sharing this ip, by id.
        return first(query(Device.COL_IP + "=?", sn));
    }

    public Device getDeviceByUID(String uid) {
        return first(query(Device.COL_UID + "=?", uid));
    }

    public Device getDeviceByChannelID(int channelId) {
        // The subquery turns a channel id into its device id; with no such channel it yields NULL,
        // no row matches, and the result is null.
        String where = String.format(Locale.US, "%s=(SELECT %s FROM %s WHERE %s=?)",
                Device.COL_ID, Channel.COL_DID, Channel.TAB_NAME, Channel.COL_ID);
        return first(query(where, String.valueOf(channelId)));
    }

    /**
     * A device of this type with the same address and port.
     */
    public boolean isDevExist(String ip, String port, int type) {
        // For example, a door station and a plain device at the same ip and port count as
        // different devices, since type is part of the match.
        return count(String.format(Locale.US, "%s=? AND %s=? AND %s=?", Device.COL_IP, Device.COL_PORT, Device.COL_TYPE),
                ip, port, String.valueOf(type)) > 0;
    }

    /**
     * A device of this type with the same name, or with the same address and port.
     */
    public boolean isDevExist(String name, String ip, String port, int type) {
        // The parentheses matter: AND binds tighter than OR, so without them the type test would
        // apply only to the address pair. A device of this type with the same name counts even at
        // another address.
        return count(String.format(Locale.US, "(%s=? OR (%s=? AND %s=?)) AND %s=?",
                Device.COL_DEVICE_NAME, Device.COL_IP, Device.COL_PORT, Device.COL_TYPE),
                name, ip, port, String.valueOf(type)) > 0;
    }

    private ContentValues values(Device device) {
        ContentValues values = new ContentValues();
        values.put(Device.COL_IP, device.getIp());
        values.put(Device.COL_PORT, device.getPort());
        values.put(Device.COL_DEVICE_NAME, device.getDeviceName());
        values.put(Device.COL_USER_NAME, device.getUserName());
        values.put(Device.COL_PASSWORD, device.getPassWord());
        values.put(Device.COL_TYPE, device.getType());
        values.put(Device.COL_DEVICE_TYPE, device.getDeviceType());
        values.put(Device.COL_CHANNEL_COUNT, device.getChannelCount());
        values.put(Device.COL_UID, device.getUid());
        values.put(Device.COL_PREVIEW_TYPE, device.getPreviewType());
        values.put(Device.COL_PLAYBACK_TYPE, device.getPlaybackType());
        values.put(Device.COL_SUPPORT_PREVIEW, device.isSupportPreview() ? 1 : 0);
        values.put(Device.COL_HAS_VTO, device.isHasVTO() ? 1 : 0);
        values.put(Device.COL_ALARM_INFO, device.getAlarmInfo());
        // Only DoorDevice has a subscribe value; other classes store 0.
        values.put(Device.COL_SUBSCRIBE, (device instanceof DoorDevice) ? ((DoorDevice) device).getSubscribe() : 0);
        return values;
    }

    private int count(String where, String... args) {
        synchronized (DBHelper.instance()) {
            int ret = 0;
            Cursor cursor = null;
            try {
                // The where text is spliced into the SQL while the values go as bound arguments,
                // so every ? in where needs one matching arg.
                cursor = DBHelper.instance().getDatabase().rawQuery("SELECT count(*) FROM " + Device.TAB_NAME + " WHERE " + where, args);
                if (cursor.moveToFirst()) {
                    ret = cursor.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // A failed count leaves 0, so isDevExist reports false.
            return ret;
        }
    }

    private List<Device> query(String where, String... args) {
        synchronized (DBHelper.instance()) {
            List<Device> list = new ArrayList<Device>();
            Cursor cursor = null;
            try {
                // Ascending id is insertion order, since AUTOINCREMENT never reuses an id.
                String sql = "SELECT * FROM " + Device.TAB_NAME + " WHERE " + where + " ORDER BY " + Device.COL_ID;
                cursor = DBHelper.instance().getDatabase().rawQuery(sql, args);
                while (cursor.moveToNext()) {
                    list.add(read(cursor));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return list;
        }
    }

    private static Device first(List<Device> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Door stations (type 1) come back as DoorDevice, alarm boxes (type 2) as AlarmBoxDevice.
     */
    private Device read(Cursor cursor) {
        // Type is read first because it picks the class to create; any value other than 1 or 2
        // gives a plain Device.
        int type = cursor.getInt(cursor.getColumnIndex(Device.COL_TYPE));
        Device device;
        if (type == 1) {
            DoorDevice door = new DoorDevice();
            // Subscribe is read only for door stations; other classes ignore the column.
            door.setSubscribe(cursor.getInt(cursor.getColumnIndex(Device.COL_SUBSCRIBE)));
            device = door;
        } else if (type == 2) {
            device = new AlarmBoxDevice();
        } else {
            device = new Device();
        }
        device.setType(type);
        device.setId(cursor.getInt(cursor.getColumnIndex(Device.COL_ID)));
        device.setIp(cursor.getString(cursor.getColumnIndex(Device.COL_IP)));
        device.setPort(cursor.getString(cursor.getColumnIndex(Device.COL_PORT)));
        device.setDeviceName(cursor.getString(cursor.getColumnIndex(Device.COL_DEVICE_NAME)));
        device.setUserName(cursor.getString(cursor.getColumnIndex(Device.COL_USER_NAME)));
        device.setPassWord(cursor.getString(cursor.getColumnIndex(Device.COL_PASSWORD)));
        device.setDeviceType(cursor.getInt(cursor.getColumnIndex(Device.COL_DEVICE_TYPE)));
        device.setChannelCount(cursor.getInt(cursor.getColumnIndex(Device.COL_CHANNEL_COUNT)));
        device.setUid(cursor.getString(cursor.getColumnIndex(Device.COL_UID)));
        device.setPreviewType(cursor.getInt(cursor.getColumnIndex(Device.COL_PREVIEW_TYPE)));
        device.setPlaybackType(cursor.getInt(cursor.getColumnIndex(Device.COL_PLAYBACK_TYPE)));
        device.setSupportPreview(cursor.getInt(cursor.getColumnIndex(Device.COL_SUPPORT_PREVIEW)) != 0);
        device.setHasVTO(cursor.getInt(cursor.getColumnIndex(Device.COL_HAS_VTO)) != 0);
        device.setAlarmInfo(cursor.getString(cursor.getColumnIndex(Device.COL_ALARM_INFO)));
        return device;
    }
}
