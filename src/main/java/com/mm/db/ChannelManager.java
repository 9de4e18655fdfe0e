/*
 * Stores and reads the channels of each device in the channels table. Every read goes through
 * query(), which maps rows to Channel objects. Every write holds the DBHelper instance as lock,
 * the same object query() and the other managers lock on. The multi-row writes also run in one
 * transaction, so a failure rolls back the whole batch. Regular channels carry num 0 and up, zero
 * channels a negative num, and the where clauses split the two by the sign of num.
 */
package com.mm.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 描述：通道表管理. Channels of a device are numbered from 0; zero channels (the composite
 * picture of a group of 4 channels) are stored with negative numbers -1, -2, ..., the numbers
 * PlayWindowControl.cameraToChannel asks for.
 */
public class ChannelManager {
    private static ChannelManager channelManager = null;

    public static synchronized ChannelManager instance() {
        if (channelManager == null) {
            channelManager = new ChannelManager();
        }
        return channelManager;
    }

    /**
     * Null when the device has no channel with this number.
     */
    public Channel getChannelByDIDAndNum(int did, int num) {
        List<Channel> list = query(Channel.COL_DID + "=? AND " + Channel.COL_NUM + "=?", Channel.COL_NUM,
                String.valueOf(did), String.valueOf(num));
        // If several rows share this device and number, whichever SQLite returns first is taken.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The device's channels by number, zero channels left out.
     */
    public List<Channel> getChannelsByDid(int did) {
        return query(Channel.COL_DID + "=? AND " + Channel.COL_NUM + ">=0", Channel.COL_NUM, String.valueOf(did));
    }

    public List<Channel> getZeroChannelsByDid(int did) {
        // Descending num puts -1 (channels 1-4) first, then -2, and so on.
        return query(Channel.COL_DID + "=? AND " + Channel.COL_NUM + "<0", Channel.COL_NUM + " DESC", String.valueOf(did));
    }

    /**
     * Adds channels 0..count-1 named "defaultName 01", "defaultName 02", ...
     */
    public void insertChannelsByDid(int did, int count, String defaultName) {
        synchronized (DBHelper.instance()) {
            SQLiteDatabase db = DBHelper.instance().getDatabase();
            // Holding the lock for the whole transaction keeps query() on another thread from
            // running between the inserts.
            db.beginTransaction();
            try {
                for (int i = 0; i < count; i++) {
                    // Example: count 3 and name "Channel" give "Channel 01", "Channel 02" and
                    // "Channel 03" with num 0, 1 and 2; from channel 100 on, the number simply
                    // grows to three digits.
                    insert(db, did, i, String.format(Locale.US, "%s %02d", defaultName, i + 1));
                }
                db.setTransactionSuccessful();
            } finally {
                // Ending without setTransactionSuccessful rolls back, so an exception in the
                // middle of the loop leaves none of the new rows.
                db.endTransaction();
            }
        }
    }

    /**
     * Replaces the device's zero channels: one per group of 4 channels when the device supports
     * the preview (zero) channel, none otherwise.
     */
    public void insertZeroChannel(Device device, int channelCount) {
        synchronized (DBHelper.instance()) {
            SQLiteDatabase db = DBHelper.instance().getDatabase();
            db.beginTransaction();
            try {
                // Removing the old zero channels first lets this be called again after the channel
                // count or the preview flag changes; when preview is off it only clears them.
                db.delete(Channel.TAB_NAME, Channel.COL_DID + "=? AND " + Channel.COL_NUM + "<0",
                        new String[]{String.valueOf(device.getId())});
                if (device.isSupportPreview()) {
                    // (channelCount + 3) / 4 rounds up. For example, 10 channels give 3 groups:
                    // num -1 "Name 1-4", -2 "Name 5-8" and -3 "Name 9-10", where Math.min caps the
                    // last group. 0 channels give none.
                    for (int i = 0; i < (channelCount + 3) / 4; i++) {
                        insert(db, device.getId(), -(i + 1), String.format(Locale.US, "%s %d-%d",
                                device.getDeviceName(), i * 4 + 1, Math.min(channelCount, i * 4 + 4)));
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Makes the device's channels exactly names[0..n-1]: existing channels are renamed (keeping
     * their ids and flags), missing ones added, channels past the end removed.
     */
    public void updateChannelNames(int did, String[] names) {
        synchronized (DBHelper.instance()) {
            SQLiteDatabase db = DBHelper.instance().getDatabase();
            db.beginTransaction();
            try {
                for (int i = 0; i < names.length; i++) {
                    ContentValues values = new ContentValues();
                    values.put(Channel.COL_NAME, names[i]);
                    // Renaming by device and num keeps the row's id, favorite, play and VTO
                    // values; a new row is inserted only when no row has that num.
                    int rows = db.update(Channel.TAB_NAME, values, Channel.COL_DID + "=? AND " + Channel.COL_NUM + "=?",
                            new String[]{String.valueOf(did), String.valueOf(i)});
                    if (rows == 0) {
                        insert(db, did, i, names[i]);
                    }
                }
                // Removes regular channels numbered at or past the new count; zero channels have a
                // negative num and stay. An empty names array removes every regular channel.
                db.delete(Channel.TAB_NAME, Channel.COL_DID + "=? AND " + Channel.COL_NUM + ">=?",
                        new String[]{String.valueOf(did), String.valueOf(names.length)});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    public void updateChannelVTO(int isVTO, int did, int num) {
        synchronized (DBHelper.instance()) {
            String sql = String.format(Locale.US, "UPDATE %s SET %s=? WHERE %s=? AND %s=?",
                    Channel.TAB_NAME, Channel.COL_ISVTO, Channel.COL_DID, Channel.COL_NUM);
            // Uses bound arguments; query() reads any non-zero isVTO as true.
            DBHelper.instance().getDatabase().execSQL(sql, new Object[]{isVTO, did, num});
        }
    }

    private void insert(SQLiteDatabase db, int did, int num, String name) {
        ContentValues values = new ContentValues();
        values.put(Channel.COL_DID, did);
        values.put(Channel.COL_NUM, num);
        // The play number starts equal to num; favorite, play, VTO and preview number take the
        // column defaults from DBHelper (0, 0, 0 and -1).
        values.put(Channel.COL_PLAY_NUM, num);
        values.put(Channel.COL_NAME, name);
        db.insert(Channel.TAB_NAME, null, values);
    }

    private List<Channel> query(String where, String orderBy, String... args) {
        synchronized (DBHelper.instance()) {
            List<Channel> list = new ArrayList<Channel>();
            Cursor cursor = null;
            try {
                cursor = DBHelper.instance().getDatabase().query(Channel.TAB_NAME, null, where, args, null, null, orderBy);
                while (cursor.moveToNext()) {
                    Channel obj = new Channel();
                    // Columns are looked up by name, so the table's column order does not matter.
                    obj.setId(cursor.getInt(cursor.getColumnIndex(Channel.COL_ID)));
                    obj.setdId(cursor.getInt(cursor.getColumnIndex(Channel.COL_DID)));
                    obj.setNum(cursor.getInt(cursor.getColumnIndex(Channel.COL_NUM)));
                    obj.setPlayNum(cursor.getInt(cursor.getColumnIndex(Channel.COL_PLAY_NUM)));
                    obj.setName(cursor.getString(cursor.getColumnIndex(Channel.COL_NAME)));
                    obj.setIsFavorite(cursor.getInt(cursor.getColumnIndex(Channel.COL_IS_FAVORITE)));
                    obj.setIsPlay(cursor.getInt(cursor.getColumnIndex(Channel.COL_IS_PLAY)));
                    obj.setVTO(cursor.getInt(cursor.getColumnIndex(Channel.COL_ISVTO)) != 0);
                    obj.setPreviewNo(cursor.getInt(cursor.getColumnIndex(Channel.COL_PREVIEW_NO)));
                    list.add(obj);
                }
            } catch (Exception e) {
                // A failure is printed and the rows read before it are still returned; the result
                // is never null.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return list;
        }
    }
}
