/*
 * Reads and writes rows of the SQLite table alarmpart, turning each row into an AlarmPart object
 * and back. Each method that touches the database does so while holding the monitor of the
 * DBHelper singleton, so these calls run one at a time across threads. Java monitors are
 * reentrant, so methods such as insertAlarmPartList can call other methods here while already
 * holding that lock. Rows are looked up by alarm box serial number, part serial number, channel
 * number or name. insertAlarmPartList replaces a box's whole part set but keeps some values from
 * the rows it deletes.
 */
package com.mm.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 描述：报警主机
 *
 */
public class AlarmPartManager {
    /**
     * Lazily created shared instance; the class keeps no other state, so all callers share the
     * DBHelper database through it.
     */
    private static AlarmPartManager alarmPartManager = null;
    /**
     * The static synchronized method makes the null check and the creation atomic, so two threads
     * calling it at once still get one object.
     */
    public static synchronized AlarmPartManager instance(){
        if(alarmPartManager == null){
            alarmPartManager = new AlarmPartManager();
        }
        return alarmPartManager;
    }

    /**
     * Returns every part row of one alarm box in database order, or an empty list when none match.
     * String.valueOf on a null argument yields the text "null", which is then used as the search
     * value.
     */
    public List<AlarmPart> getAlarmPartByBoxSn(String alarmboxSn){
        // All work, including closing the cursor, happens inside the DBHelper lock so no other
        // method here can use the database halfway through.
        synchronized (DBHelper.instance()){
            List<AlarmPart> list = new ArrayList<AlarmPart>();
            Cursor cursor = null;
            try{
                String sql = "SELECT * FROM alarmpart where alarmboxsn =?";
                cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[]{
                        String.valueOf(alarmboxSn)
                });
                while(cursor.moveToNext()){
                    AlarmPart obj = new AlarmPart();
                    obj.setAlarmboxsn(cursor.getString(cursor.getColumnIndex(AlarmPart.COL_ALARMBOXSN)));
                    obj.setId(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_ID)));
                    obj.setName(cursor.getString(cursor.getColumnIndex(AlarmPart.COL_NAME)));
                    // The enable column holds an integer; 0 maps to false and any other value, for
                    // example 1 or 2, maps to true.
                    obj.setEnable(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_ENABLE)) == 0 ? false : true);
                    obj.setChannelID(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_CHANNELID)));
                    obj.setSnName(cursor.getString(cursor.getColumnIndex(AlarmPart.COL_SN)));
                    obj.setPartType(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_PARTTYPE)));
                    obj.setAssDeviceChannelId(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_ASS_CHANNEL_ID)));
                    obj.setAssDeviceSn(cursor.getString(cursor.getColumnIndex(AlarmPart.COL_ASS_DEVICE_SN)));
                    obj.setModeState(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_MODE_STATE)));
                    list.add(obj);
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if(cursor != null){
                    cursor.close();
                }
            }
            // If reading a row throws, the exception is printed and the rows gathered before it
            // are still returned.
            return list;
        }
    }

    /**
     * Same as getAlarmPartByBoxSn but drops rows whose partType is 5, 3, 7 or 13; the filtering
     * happens in SQL, not in Java.
     */
    public List<AlarmPart> getAlarmPartByType(String alarmboxSn){
        synchronized (DBHelper.instance()){
            List<AlarmPart> list = new ArrayList<AlarmPart>();
            Cursor cursor = null;
            try{
                // Each excluded value needs its own placeholder, so the argument array below must
                // hold the box serial number followed by exactly four values in this order.
                String sql = "SELECT * FROM alarmpart where alarmboxsn =? AND partType <>? AND partType <>? AND partType <>? AND partType <>?";
                cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[]{
                        String.valueOf(alarmboxSn),
                        String.valueOf(5),
                        String.valueOf(3),
                        String.valueOf(7),
                        String.valueOf(13)
                });
                while(cursor.moveToNext()){
                    AlarmPart obj = new AlarmPart();
                    obj.setAlarmboxsn(cursor.getString(cursor.getColumnIndex(AlarmPart.COL_ALARMBOXSN)));
                    obj.setId(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_ID)));
                    obj.setName(cursor.getString(cursor.getColumnIndex(AlarmPart.COL_NAME)));
                    obj.setEnable(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_ENABLE)) == 0 ? false : true);
                    obj.setChannelID(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_CHANNELID)));
                    obj.setSnName(cursor.getString(cursor.getColumnIndex(AlarmPart.COL_SN)));
                    obj.setPartType(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_PARTTYPE)));
                    obj.setAssDeviceChannelId(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_ASS_CHANNEL_ID)));
                    obj.setAssDeviceSn(cursor.getString(cursor.getColumnIndex(AlarmPart.COL_ASS_DEVICE_SN)));
                    obj.setModeState(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_MODE_STATE)));
                    list.add(obj);
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if(cursor != null){
                    cursor.close();
                }
            }

            return list;
        }
    }

    /**
     * Looks up a part by its own serial number across all boxes; returns null when no row matches.
     */
    public AlarmPart getAlarmPartByPartSn(String partSn){
        synchronized (DBHelper.instance()){
            Cursor cursor = null;
            AlarmPart obj = null;
            try{
                String sql = "SELECT * FROM alarmpart where sn =?";
                cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[]{
                        String.valueOf(partSn)
                });
                // A fresh object is built for each row, so if several boxes hold the same part
                // serial number the last row read is returned.
                while(cursor.moveToNext()){
                    obj = new AlarmPart();
                    obj.setAlarmboxsn(cursor.getString(cursor.getColumnIndex(AlarmPart.COL_ALARMBOXSN)));
                    obj.setId(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_ID)));
                    obj.setName(cursor.getString(cursor.getColumnIndex(AlarmPart.COL_NAME)));
                    obj.setEnable(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_ENABLE)) == 0 ? false : true);
                    obj.setChannelID(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_CHANNELID)));
                    obj.setSnName(cursor.getString(cursor.getColumnIndex(AlarmPart.COL_SN)));
                    obj.setPartType(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_PARTTYPE)));
                    obj.setAssDeviceChannelId(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_ASS_CHANNEL_ID)));
                    obj.setAssDeviceSn(cursor.getString(cursor.getColumnIndex(AlarmPart.COL_ASS_DEVICE_SN)));
                    obj.setModeState(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_MODE_STATE)));
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if(cursor != null){
                    cursor.close();
                }
            }

            // Still null here if the query found nothing or threw before the first row was read.
            return obj;
        }
    }

    /**
     * Same rows as getAlarmPartByBoxSn, but keyed by each part's serial number for lookups by
     * serial number.
     */
    public Map<String,AlarmPart> getAlarmPartMapByBoxSn(String alarmboxSn){
        synchronized (DBHelper.instance()){
            Map<String,AlarmPart> map = new HashMap<String,AlarmPart>();
            Cursor cursor = null;
            try{
                String sql = "SELECT * FROM alarmpart where alarmboxsn =?";
                cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[]{
                        String.valueOf(alarmboxSn)
                });
                while(cursor.moveToNext()){
                    AlarmPart obj = new AlarmPart();
                    obj.setAlarmboxsn(cursor.getString(cursor.getColumnIndex(AlarmPart.COL_ALARMBOXSN)));
                    obj.setId(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_ID)));
                    obj.setName(cursor.getString(cursor.getColumnIndex(AlarmPart.COL_NAME)));
                    obj.setEnable(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_ENABLE)) == 0 ? false : true);
                    obj.setChannelID(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_CHANNELID)));
                    obj.setSnName(cursor.getString(cursor.getColumnIndex(AlarmPart.COL_SN)));
                    obj.setPartType(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_PARTTYPE)));
                    obj.setAssDeviceChannelId(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_ASS_CHANNEL_ID)));
                    obj.setAssDeviceSn(cursor.getString(cursor.getColumnIndex(AlarmPart.COL_ASS_DEVICE_SN)));
                    obj.setModeState(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_MODE_STATE)));
                    // HashMap keeps one entry per key, so if two rows share a serial number the
                    // later row replaces the earlier one.
                    map.put(obj.getSnName(),obj);
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if(cursor != null){
                    cursor.close();
                }
            }
            return map;
        }
    }

    /**
     * Inserts the part only when no row with the same part serial number and box serial number
     * exists; otherwise the call does nothing, and existing values are not overwritten.
     */
    public void insertAlarmPart(AlarmPart alarmPart){
        // isPartExist takes and releases the DBHelper lock itself before this method takes it
        // again for the insert.
        if(!isPartExist(alarmPart.getSnName(),alarmPart.getAlarmboxsn())){
            synchronized (DBHelper.instance()){
                // The id column is not listed, so the database assigns it; the nine column names
                // are filled in by String.format and the nine values are bound to the placeholders
                // in the same order.
                String sql = "INSERT INTO alarmpart(%s,%s,%s,%s,%s,%s,%s,%s,%s) VALUES(?,?,?,?,?,?,?,?,?)";
                sql = String.format(Locale.US, sql,
                        AlarmPart.COL_ALARMBOXSN,AlarmPart.COL_CHANNELID,AlarmPart.COL_ENABLE,AlarmPart.COL_NAME,AlarmPart.COL_SN,AlarmPart.COL_PARTTYPE,
                        AlarmPart.COL_ASS_CHANNEL_ID,AlarmPart.COL_ASS_DEVICE_SN,AlarmPart.COL_MODE_STATE);
                DBHelper.instance().getDatabase().execSQL(sql, new Object[]{
                        alarmPart.getAlarmboxsn(),
                        alarmPart.getChannelID(),
                        alarmPart.isEnable() == false ? 0 : 1,
                        alarmPart.getName(),
                        alarmPart.getSnName(),
                        alarmPart.getPartType(),
                        alarmPart.getAssDeviceChannelId(),
                        alarmPart.getAssDeviceSn(),
                        alarmPart.getModeState()
                });
            }
        }
    }

    /**
     * Replaces all stored parts of one box with the given list. A null or empty list leaves the
     * table unchanged.
     */
    public void insertAlarmPartList(List<AlarmPart> alarmPartList){
        synchronized (DBHelper.instance()){
            if(alarmPartList != null && alarmPartList.size()>0){
                // The box serial number is taken from the first element only; every part is
                // assumed to belong to that box. The old rows are read before they are deleted so
                // their values can be carried over.
                Map<String,AlarmPart> oldPartlist = getAlarmPartMapByBoxSn(alarmPartList.get(0).getAlarmboxsn());
                // After this delete, isPartExist inside insertAlarmPart no longer finds the old
                // rows, so each incoming part is inserted fresh unless the list itself repeats a
                // serial number.
                delAllAlarmPart(alarmPartList.get(0).getAlarmboxsn());
                if(alarmPartList.size()>0){
                    for (AlarmPart ap:alarmPartList){
                        // For a part whose serial number matches an old row, the old mode state,
                        // associated channel id and name replace the incoming values. For example,
                        // an incoming part named "A" with mode 0 becomes the stored name and mode
                        // of the old row with the same serial number.
                        for (Map.Entry<String,AlarmPart> oldAp: oldPartlist.entrySet()) {
                            if(ap.getSnName().equals(oldAp.getValue().getSnName())){
                                ap.setModeState(oldAp.getValue().getModeState());
                                ap.setAssDeviceChannelId(oldAp.getValue().getAssDeviceChannelId());
                                ap.setName(oldAp.getValue().getName());
                            }
                        }
                        // Called while this method still holds the DBHelper lock; the reentrant
                        // monitor lets insertAlarmPart take it again.
                        insertAlarmPart(ap);
                    }
                }
            }
        }
    }

    /**
     * Counts rows matching both the part serial number and box serial number; a count query gives
     * one row, so the loop reads that single value.
     */
    public boolean isPartExist(String sn,String alarmboxSn){
        synchronized (DBHelper.instance()){
            boolean ret = false;
            String query = "SELECT count(*) FROM alarmpart WHERE sn = ? AND alarmboxsn = ?";
            Cursor cursor = DBHelper.instance().getDatabase().rawQuery(query, new String[]{sn,alarmboxSn});
            while (cursor.moveToNext()){
                if(cursor.getInt(0) > 0){
                    ret = true;
                    break;
                }
            }
            if(cursor != null){
                cursor.close();
            }
            return ret;
        }
    }

    /**
     * Checks whether any part in any box already uses this name; true when the count is above
     * zero.
     */
    public boolean isNameExist(String name){
        synchronized (DBHelper.instance()){
            boolean ret = false;
            String query = "SELECT count(*) FROM alarmpart WHERE name = ?";
            Cursor cursor = DBHelper.instance().getDatabase().rawQuery(query, new String[]{
                    name
            });
            while (cursor.moveToNext()){
                if(cursor.getInt(0) > 0){
                    ret = true;
                    break;
                }
            }
            if(cursor != null){
                cursor.close();
            }
            return ret;
        }
    }

    /**
     * Deletes one part identified by its serial number within one box; parts with the same serial
     * number in other boxes stay.
     */
    public void delAlarmPartBySn(String alarmPartSn,String alarmboxSn){
        synchronized (DBHelper.instance()){
            String sql = "DELETE FROM %s where %s=? AND %s= ?";
            sql = String.format(Locale.US, sql, "alarmpart",AlarmPart.COL_SN,AlarmPart.COL_ALARMBOXSN);
            DBHelper.instance().getDatabase().execSQL(sql, new String[]{
                    String.valueOf(alarmPartSn),alarmboxSn
            });
        }
    }

    /**
     * Deletes every part row of one box; insertAlarmPartList relies on this before it reinserts
     * the new list.
     */
    public void delAllAlarmPart(String alarmboxSn){
        synchronized (DBHelper.instance()){
            String sql = "DELETE FROM %s where %s=?";
            sql = String.format(Locale.US, sql, "alarmpart",AlarmPart.COL_ALARMBOXSN);
            DBHelper.instance().getDatabase().execSQL(sql, new String[]{
                    String.valueOf(alarmboxSn)
            });
        }
    }

    /**
     * Updates the row matched by part serial number and box serial number; the serial number
     * itself is only used to find the row. If no row matches, nothing changes and no row is added.
     */
    public void updateAlarmPart(AlarmPart alarmPart){
        synchronized (DBHelper.instance()){
            // Eight SET columns then two WHERE columns; the value array below must follow this
            // exact order, with box serial number appearing both first and last.
            String sql = "UPDATE alarmpart SET %s=?, %s=?, %s=?, %s=?, %s=? ,%s=?, %s=?, %s=? where %s=? AND %s=?";
            sql = String.format(Locale.US, sql, AlarmPart.COL_ALARMBOXSN,AlarmPart.COL_CHANNELID,AlarmPart.COL_ENABLE,
                    AlarmPart.COL_NAME, AlarmPart.COL_PARTTYPE,AlarmPart.COL_ASS_CHANNEL_ID,AlarmPart.COL_ASS_DEVICE_SN,
                    AlarmPart.COL_MODE_STATE,AlarmPart.COL_SN,AlarmPart.COL_ALARMBOXSN);
            DBHelper.instance().getDatabase().execSQL(sql, new Object[]{
                    alarmPart.getAlarmboxsn(),
                    alarmPart.getChannelID(),
                    (alarmPart.isEnable() == false) ? 0 : 1 ,
                    alarmPart.getName(),
                    alarmPart.getPartType(),
                    alarmPart.getAssDeviceChannelId(),
                    alarmPart.getAssDeviceSn(),
                    alarmPart.getModeState(),
                    alarmPart.getSnName(),
                    alarmPart.getAlarmboxsn()
            });
        }
    }

    /**
     * Looks up the part on channel num of box sn. Unlike getAlarmPartByPartSn this never returns
     * null: with no match it returns a new AlarmPart with default field values.
     */
    public AlarmPart getAlarmPartByDeviceSNAndChannelNum(String sn,int num){
        synchronized (DBHelper.instance()){
            // One object is reused for every row, so with several matches the fields of the last
            // row read win.
            AlarmPart obj = new AlarmPart();
            Cursor cursor = null;
            String sql = "select * from %s where %s=? and %s=?";
            sql = String.format(Locale.US, sql, "alarmpart",AlarmPart.COL_ALARMBOXSN,AlarmPart.COL_CHANNELID);
            try{
                // The channel number is bound as text by appending it to an empty string, since
                // rawQuery only takes String arguments.
                cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[]{sn,num+""});
                while(cursor.moveToNext()){
                    obj.setAlarmboxsn(cursor.getString(cursor.getColumnIndex(AlarmPart.COL_ALARMBOXSN)));
                    obj.setId(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_ID)));
                    obj.setName(cursor.getString(cursor.getColumnIndex(AlarmPart.COL_NAME)));
                    obj.setEnable(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_ENABLE)) == 0 ? false : true);
                    obj.setChannelID(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_CHANNELID)));
                    obj.setSnName(cursor.getString(cursor.getColumnIndex(AlarmPart.COL_SN)));
                    obj.setPartType(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_PARTTYPE)));
                    obj.setAssDeviceChannelId(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_ASS_CHANNEL_ID)));
                    obj.setAssDeviceSn(cursor.getString(cursor.getColumnIndex(AlarmPart.COL_ASS_DEVICE_SN)));
                    obj.setModeState(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_MODE_STATE)));
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                if(cursor != null){
                    cursor.close();
                }
            }
            return obj;
        }
    }

    /**
     * Returns all parts of one box, or an empty list when none match; it gives the same rows as
     * getAlarmPartByBoxSn.
     */
    public List<AlarmPart> getAlarmPartByDeviceSN(String sn){
        synchronized (DBHelper.instance()){
            List<AlarmPart> alarmParts = new ArrayList<>();
            Cursor cursor = null;
            String sql = "select * from %s where %s=?";
            sql = String.format(Locale.US, sql, "alarmpart",AlarmPart.COL_ALARMBOXSN);
            try{
                cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[]{sn});
                while(cursor.moveToNext()){
                    AlarmPart obj = new AlarmPart();
                    obj.setAlarmboxsn(cursor.getString(cursor.getColumnIndex(AlarmPart.COL_ALARMBOXSN)));
                    obj.setId(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_ID)));
                    obj.setName(cursor.getString(cursor.getColumnIndex(AlarmPart.COL_NAME)));
                    obj.setEnable(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_ENABLE)) == 0 ? false : true);
                    obj.setChannelID(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_CHANNELID)));
                    obj.setSnName(cursor.getString(cursor.getColumnIndex(AlarmPart.COL_SN)));
                    obj.setPartType(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_PARTTYPE)));
                    obj.setAssDeviceChannelId(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_ASS_CHANNEL_ID)));
                    obj.setAssDeviceSn(cursor.getString(cursor.getColumnIndex(AlarmPart.COL_ASS_DEVICE_SN)));
                    obj.setModeState(cursor.getInt(cursor.getColumnIndex(AlarmPart.COL_MODE_STATE)));
                    alarmParts.add(obj);
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                if(cursor != null){
                    cursor.close();
                }
            }
            return alarmParts;
        }
    }
}
