/*
 * Reads and writes alarm push messages in the messages table through the database that
 * DBHelper.instance() provides, mapping rows to and from Messages. Every method locks on the
 * DBHelper instance, so these calls run one at a time with each other and with any other code that
 * locks the same object. A caller can cap storage by pairing getAllMessageCount with
 * deleteMessageItemByFirst, which removes the row with the smallest id.
 */
package com.mm.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 描述：报警推送消息管理.
 */
public class MessagesManager {
    /**
     * Created lazily by instance(); the synchronized method keeps two threads from each making
     * one.
     */
    private static MessagesManager messagesManager = null;

    public static synchronized MessagesManager instance() {
        if (messagesManager == null) {
            messagesManager = new MessagesManager();
        }
        return messagesManager;
    }

    public void addMessage(Messages msg) {
        synchronized (DBHelper.instance()) {
            ContentValues values = new ContentValues();
            values.put(Messages.COL_DEVICE_SN, msg.getDeviceSN());
            values.put(Messages.COL_DEVICE_NAME, msg.getDeviceName());
            values.put(Messages.COL_UID, msg.getUid());
            values.put(Messages.COL_CHANNEL_NUM, msg.getChannelNum());
            values.put(Messages.COL_ALARM_TYPE, msg.getAlarmType());
            values.put(Messages.COL_ALARM_TIME, msg.getAlarmTime());
            values.put(Messages.COL_CHECKED, msg.isChecked() ? 1 : 0);
            // The id column is left out, so the database assigns it; the row id that insert
            // returns is discarded.
            DBHelper.instance().getDatabase().insert(Messages.TAB_NAME, null, values);
        }
    }

    public int getAllMessageCount() {
        synchronized (DBHelper.instance()) {
            int count = 0;
            Cursor cursor = null;
            try {
                cursor = DBHelper.instance().getDatabase().rawQuery("SELECT count(*) FROM " + Messages.TAB_NAME, null);
                // count(*) yields one row. If the query throws, the error is printed and 0 is
                // returned, the same as for an empty table.
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return count;
        }
    }

    /**
     * Removes the oldest message of all devices.
     */
    public void deleteMessageItemByFirst() {
        synchronized (DBHelper.instance()) {
            // Deletes the row whose id equals the table's smallest id: ids 4, 7 and 9 leave 7 and
            // 9. On an empty table the subquery gives NULL, nothing matches and nothing is
            // deleted.
            String sql = String.format(Locale.US, "DELETE FROM %s WHERE %s=(SELECT min(%s) FROM %s)",
                    Messages.TAB_NAME, Messages.COL_ID, Messages.COL_ID, Messages.TAB_NAME);
            DBHelper.instance().getDatabase().execSQL(sql);
        }
    }

    /**
     * The messages of one device name, newest first.
     */
    public List<Messages> getMessageByName(String devName) {
        synchronized (DBHelper.instance()) {
            List<Messages> list = new ArrayList<Messages>();
            Cursor cursor = null;
            try {
                // Matches the device name exactly and orders newest first by descending id.
                cursor = DBHelper.instance().getDatabase().query(Messages.TAB_NAME, null, Messages.COL_DEVICE_NAME + "=?",
                        new String[]{devName}, null, null, Messages.COL_ID + " DESC");
                while (cursor.moveToNext()) {
                    Messages obj = new Messages();
                    // Column indexes are looked up by name for each row, so the mapping does not
                    // depend on the table's column order.
                    obj.setId(cursor.getInt(cursor.getColumnIndex(Messages.COL_ID)));
                    obj.setDeviceSN(cursor.getString(cursor.getColumnIndex(Messages.COL_DEVICE_SN)));
                    obj.setDeviceName(cursor.getString(cursor.getColumnIndex(Messages.COL_DEVICE_NAME)));
                    obj.setUid(cursor.getString(cursor.getColumnIndex(Messages.COL_UID)));
                    obj.setChannelNum(cursor.getInt(cursor.getColumnIndex(Messages.COL_CHANNEL_NUM)));
                    obj.setAlarmType(cursor.getString(cursor.getColumnIndex(Messages.COL_ALARM_TYPE)));
                    obj.setAlarmTime(cursor.getString(cursor.getColumnIndex(Messages.COL_ALARM_TIME)));
                    // Any nonzero stored value counts as checked, matching the 1 or 0 that
                    // addMessage writes.
                    obj.setChecked(cursor.getInt(cursor.getColumnIndex(Messages.COL_CHECKED)) != 0);
                    list.add(obj);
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

    public void deleteMessageByID(int id) {
        synchronized (DBHelper.instance()) {
            // Deletes the rows with this id; an id not in the table deletes nothing.
            DBHelper.instance().getDatabase().delete(Messages.TAB_NAME, Messages.COL_ID + "=?", new String[]{String.valueOf(id)});
        }
    }

    public void deleteAllMessage(String devName) {
        synchronized (DBHelper.instance()) {
            // Clears every message of the named device, the same set that getMessageByName
            // returns.
            DBHelper.instance().getDatabase().delete(Messages.TAB_NAME, Messages.COL_DEVICE_NAME + "=?", new String[]{devName});
        }
    }
}
