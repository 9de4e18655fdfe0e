package com.mm.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvara.library.BaseApplication;

/**
 * 描述：设备数据库 (devices, channels, alarmpart, messages). One instance for the process; it takes
 * its Context from the application, so the application must have been created first. The
 * instance is also the lock the managers synchronize on. close() may be called at any time: the
 * next getDatabase() opens the file again.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "mmdevice.db";
    private static final int DB_VERSION = 1;

    private static DBHelper mInstance;
    private final Context mContext;
    private SQLiteDatabase mDatabase;

    private DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    /**
     * The helper of the running application (a new application, as in each test, gets a new one).
     */
    public static synchronized DBHelper instance() {
        if (mInstance == null || mInstance.mContext != BaseApplication.mContext) {
            mInstance = new DBHelper(BaseApplication.mContext);
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // devices needs AUTOINCREMENT: the id of a new row is read back from sqlite_sequence.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Device.TAB_NAME + "("
                + Device.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + Device.COL_IP + " TEXT,"
                + Device.COL_PORT + " TEXT,"
                + Device.COL_DEVICE_NAME + " TEXT,"
                + Device.COL_USER_NAME + " TEXT,"
                + Device.COL_PASSWORD + " TEXT,"
                + Device.COL_TYPE + " INTEGER DEFAULT 0,"
                + Device.COL_DEVICE_TYPE + " INTEGER DEFAULT 0,"
                + Device.COL_CHANNEL_COUNT + " INTEGER DEFAULT 0,"
                + Device.COL_UID + " TEXT,"
                + Device.COL_PREVIEW_TYPE + " INTEGER DEFAULT 0,"
                + Device.COL_PLAYBACK_TYPE + " INTEGER DEFAULT 0,"
                + Device.COL_SUPPORT_PREVIEW + " INTEGER DEFAULT 0,"
                + Device.COL_HAS_VTO + " INTEGER DEFAULT 0,"
                + Device.COL_ALARM_INFO + " TEXT,"
                + Device.COL_SUBSCRIBE + " INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Channel.TAB_NAME + "("
                + Channel.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + Channel.COL_DID + " INTEGER,"
                + Channel.COL_NUM + " INTEGER,"
                + Channel.COL_PLAY_NUM + " INTEGER DEFAULT 0,"
                + Channel.COL_NAME + " TEXT,"
                + Channel.COL_IS_FAVORITE + " INTEGER DEFAULT 0,"
                + Channel.COL_IS_PLAY + " INTEGER DEFAULT 0,"
                + Channel.COL_ISVTO + " INTEGER DEFAULT 0,"
                + Channel.COL_PREVIEW_NO + " INTEGER DEFAULT -1)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + AlarmPart.TAB_NAME + "("
                + AlarmPart.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + AlarmPart.COL_ALARMBOXSN + " TEXT,"
                + AlarmPart.COL_CHANNELID + " INTEGER DEFAULT 0,"
                + AlarmPart.COL_ENABLE + " INTEGER DEFAULT 0,"
                + AlarmPart.COL_NAME + " TEXT,"
                + AlarmPart.COL_SN + " TEXT,"
                + AlarmPart.COL_PARTTYPE + " INTEGER DEFAULT 0,"
                + AlarmPart.COL_ASS_CHANNEL_ID + " INTEGER DEFAULT 0,"
                + AlarmPart.COL_ASS_DEVICE_SN + " TEXT,"
                + AlarmPart.COL_MODE_STATE + " INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Messages.TAB_NAME + "("
                + Messages.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + Messages.COL_DEVICE_SN + " TEXT,"
                + Messages.COL_DEVICE_NAME + " TEXT,"
                + Messages.COL_UID + " TEXT,"
                + Messages.COL_CHANNEL_NUM + " INTEGER DEFAULT 0,"
                + Messages.COL_ALARM_TYPE + " TEXT,"
                + Messages.COL_ALARM_TIME + " TEXT,"
                + Messages.COL_CHECKED + " INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * The open database, opened again after close().
     */
    public synchronized SQLiteDatabase getDatabase() {
        if (mDatabase == null || !mDatabase.isOpen()) {
            mDatabase = getWritableDatabase();
        }
        return mDatabase;
    }

    /**
     * The last id handed out in an AUTOINCREMENT table, or -1 when the table has none yet or the
     * query fails.
     */
    public synchronized int getSequence(String table) {
        int seq = -1;
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery("SELECT seq FROM sqlite_sequence WHERE name = ?", new String[]{table});
            if (cursor.moveToFirst()) {
                seq = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return seq;
    }

    @Override
    public synchronized void close() {
        super.close();
        mDatabase = null;
    }
}
