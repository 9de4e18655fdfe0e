/*
 * Keeps one SQLite helper behind a process-wide singleton and offers typed reads and writes over
 * four tables: download_info, upload_info, backup_photo_name and backup_photos. Download rows are
 * matched by url, and upload rows by the pair of upload_url and uploadPath. Every read rebuilds
 * DownloadInfo or UploadInfo objects by column position from a fixed select list. Callers move a
 * transfer along by writing integer status codes: the queries group 1, 0, 4 and 3 together as in
 * progress and treat 2 as finished. show_status 1 hides a finished row from the visible-only reads
 * without deleting it.
 */
package com.velvara.nas_phone.manager.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvara.nas_phone.manager.upload.UploadInfo;
import com.velvara.nas_phone.util.LogUtil;
import com.mm.db.Device;

import java.util.ArrayList;
import java.util.List;

public class NAS_SqlTool {

    /**
     * Single helper shared by all methods. Each method asks it for the writable database on every
     * call instead of caching an SQLiteDatabase in a field.
     */
    private NAS_SqliteHelper dbHelper;
    /**
     * Created lazily by getInstance. It keeps the Context passed on the first call; Context
     * arguments on later calls are ignored.
     */
    private static NAS_SqlTool instance;

    /**
     * Double-checked creation. The unsynchronized null test keeps the usual path free of the lock,
     * and the second test inside the lock stops two threads that both saw null from each building
     * a helper.
     */
    public static NAS_SqlTool getInstance(Context context) {
        if (instance == null) {
            synchronized (NAS_SqlTool.class) {
                if (instance == null) {
                    instance = new NAS_SqlTool(context);
                }
            }
        }

        return instance;
    }

    /**
     * Private so that getInstance is the only way to build one, which keeps all callers on the
     * same helper.
     */
    private NAS_SqlTool(Context context) {
        this.dbHelper = new NAS_SqliteHelper(context);
    }

    /**
     * Inserts one download_info row per non-null entry. Each insert is its own execSQL with no
     * surrounding transaction, so if one throws, the rows before it stay written and the rest are
     * not attempted. A null list throws as the loop starts.
     */
    public void insertDownloadInfos(List<DownloadInfo> infos) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        for (DownloadInfo info : infos) {
            if (info == null) {
                continue;
            }

            // The eleven placeholders line up with the eleven listed columns in order, and
            // bindArgs must keep that same order. kbps and show_status are not set by this insert.
            String sql = "insert into download_info(start_pos, end_pos,compelete_size,url,fileName,fileNameTmp,saveType,status,download_date,path,ip) values (?,?,?,?,?,?,?,?,?,?,?)";
            Object[] bindArgs = {info.getStartPos(), info.getEndPos(),
                    info.getCompeleteSize(), info.getUrl(), info.getFileName(), info.getFileNameTmp(), info.getsaveType(), info.getStatus(), info.getDownload_date(), info.getPath(),
                    info.getIp()};

            database.execSQL(sql, bindArgs);
        }
    }

    /**
     * Single-row form of the batch insert. A null info is ignored without error, and no database
     * is opened for it.
     */
    public void insertDownloadInfo(DownloadInfo info) {
        if (info != null) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();

            String sql = "insert into download_info(start_pos, end_pos,compelete_size,url,fileName,fileNameTmp,saveType,status,download_date,path,ip) values (?,?,?,?,?,?,?,?,?,?,?)";
            Object[] bindArgs = {info.getStartPos(), info.getEndPos(),
                    info.getCompeleteSize(), info.getUrl(), info.getFileName(), info.getFileNameTmp(), info.getsaveType(), info.getStatus(), info.getDownload_date(), info.getPath(),
                    info.getIp()};
            database.execSQL(sql, bindArgs);
        }
    }

    /**
     * select all
     */
    public List<DownloadInfo> getDownloadInfos() {
        // Reads every download_info row whatever its status, ip or show_status. An empty table
        // gives an empty list, never null.
        List<DownloadInfo> list = new ArrayList<DownloadInfo>();
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String sql = "select start_pos, end_pos,compelete_size,url,fileName,fileNameTmp,saveType,status,download_date,path,ip from download_info";
        // The indexes below follow the select list: 0 to 2 are the longs start_pos, end_pos and
        // compelete_size, 6 is saveType read as text, 7 is status read as int, and 10 is ip. Every
        // DownloadInfo built from a cursor in this class relies on this order, so a change to one
        // select list must be matched in all of them.
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor != null) {
            // The cursor starts before the first row, so moveToNext both advances and ends the
            // loop at once on an empty result.
            while (cursor.moveToNext()) {
                DownloadInfo info = new DownloadInfo(cursor.getLong(0),
                        cursor.getLong(1), cursor.getLong(2), cursor
                        .getString(3), cursor.getString(4), cursor.getString(5),
                        cursor.getString(6),
                        cursor.getInt(7), cursor.getString(8), cursor
                        .getString(9), cursor.getString(10));
                list.add(info);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 读取正在下载的数据(状态 1, 0, 4, 3)
     */
    public ArrayList<DownloadInfo> getInfosDownloading() {
        // Returns rows in any of the four in-progress statuses from every device. There is no
        // order by, so row order is whatever SQLite returns.
        ArrayList<DownloadInfo> list = new ArrayList<DownloadInfo>();
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String sql = "select start_pos, end_pos,compelete_size,url,fileName,fileNameTmp,saveType,status,download_date,path,ip from download_info where status=? or status=? or status=? or status=?";
        // The four codes are passed as text because rawQuery only accepts String selection
        // arguments.
        Cursor cursor = database.rawQuery(sql,
                new String[]{String.valueOf(1),
                        String.valueOf(0),
                        String.valueOf(4),
                        String.valueOf(3)});

        if (cursor != null) {
            while (cursor.moveToNext()) {
                DownloadInfo info = new DownloadInfo(cursor.getLong(0),
                        cursor.getLong(1), cursor.getLong(2), cursor
                        .getString(3), cursor.getString(4), cursor.getString(5),
                        cursor.getString(6),
                        cursor.getInt(7), cursor.getString(8), cursor
                        .getString(9), cursor.getString(10));
                list.add(info);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 读取设备正在下载的数据(状态 1, 0, 4, 3)
     */
    public ArrayList<DownloadInfo> getInfosDownloadingByDevice(Device device) {
        // A null device returns an empty list without opening the database.
        ArrayList<DownloadInfo> list = new ArrayList<DownloadInfo>();
        if (device != null) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();

            // The parentheses matter here. SQL binds "and" tighter than "or", so without them the
            // ip test would apply only to the last status alternative.
            String sql = "select start_pos, end_pos,compelete_size,url,fileName,fileNameTmp,saveType,status,download_date,path,ip from download_info where (status=? or status=? or status=? or status=?) and ip=? ";
            Cursor cursor = database.rawQuery(sql,
                    new String[]{String.valueOf(1),
                            String.valueOf(0),
                            String.valueOf(4),
                            String.valueOf(3),
                            device.getIp()});
            // An exception while reading rows is logged and swallowed, so a failure part-way
            // through returns the rows gathered so far. The finally block closes the cursor either
            // way. An exception from rawQuery itself happens before this try and is not caught
            // here.
            try {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        DownloadInfo info = new DownloadInfo(cursor.getLong(0),
                                cursor.getLong(1), cursor.getLong(2), cursor
                                .getString(3), cursor.getString(4), cursor.getString(5),
                                cursor.getString(6),
                                cursor.getInt(7), cursor.getString(8), cursor
                                .getString(9), cursor.getString(10));
                        list.add(info);
                    }
                }
            } catch (Exception e) {
                LogUtil.d(NAS_SqlTool.class, "getInfosDownloadingByDevice Exception is enter:" + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * 读取已经下载成功的数据
     */
    public List<DownloadInfo> getInfosDownloaded() {
        // Finished rows (status 2) from all devices, including rows hidden through show_status.
        List<DownloadInfo> list = new ArrayList<DownloadInfo>();
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String sql = "select start_pos, end_pos,compelete_size,url,fileName,fileNameTmp,saveType,status,download_date,path,ip from download_info where status=?";
        Cursor cursor = database.rawQuery(sql, new String[]{String
                .valueOf(2)});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DownloadInfo info = new DownloadInfo(cursor.getLong(0),
                        cursor.getLong(1), cursor.getLong(2), cursor
                        .getString(3), cursor.getString(4), cursor.getString(5),
                        cursor.getString(6),
                        cursor.getInt(7), cursor.getString(8), cursor
                        .getString(9), cursor.getString(10));
                list.add(info);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 读取已经下载成功的数据(只包括可见的信息)
     */
    public List<DownloadInfo> getInfosDownloadedByDevice(Device device) {
        List<DownloadInfo> list = new ArrayList<DownloadInfo>();
        if (device != null) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();

            // Only visible finished rows for one device are returned. show_status 0 is the value
            // that the invisible updates in this class replace with 1.
            String sql = "select start_pos, end_pos,compelete_size,url,fileName,fileNameTmp,saveType,status,download_date,path,ip from download_info where status=? and ip=? and show_status=?";
            Cursor cursor = null;
            // Here rawQuery sits inside the try, so a query failure is logged too and the caller
            // gets an empty list.
            try {
                cursor = database.rawQuery(sql, new String[]{String
                        .valueOf(2), device.getIp(), String.valueOf(0)});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        DownloadInfo info = new DownloadInfo(cursor.getLong(0),
                                cursor.getLong(1), cursor.getLong(2), cursor
                                .getString(3), cursor.getString(4), cursor.getString(5),
                                cursor.getString(6),
                                cursor.getInt(7), cursor.getString(8), cursor
                                .getString(9), cursor.getString(10));
                        list.add(info);
                    }
                }
            } catch (Exception e) {
                LogUtil.d(NAS_SqlTool.class, "getInfosDownloadedByDevice Exception is enter:" + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * 读取已经下载成功的数据
     */
    public List<DownloadInfo> getAllInfosDownloadedByDevice(Device device) {
        // Same as getInfosDownloadedByDevice but without the show_status test. Rows hidden by
        // updateDownloadedInfoInvisibleByDevice or updateDownloadedInfoInvisibleByUrl are
        // therefore included.
        List<DownloadInfo> list = new ArrayList<DownloadInfo>();
        if (device != null) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();

            String sql = "select start_pos, end_pos,compelete_size,url,fileName,fileNameTmp,saveType,status,download_date,path,ip from download_info where status=? and ip=? ";
            Cursor cursor = database.rawQuery(sql, new String[]{String
                    .valueOf(2), device.getIp()});
            try {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        DownloadInfo info = new DownloadInfo(cursor.getLong(0),
                                cursor.getLong(1), cursor.getLong(2), cursor
                                .getString(3), cursor.getString(4), cursor.getString(5),
                                cursor.getString(6),
                                cursor.getInt(7), cursor.getString(8), cursor
                                .getString(9), cursor.getString(10));
                        list.add(info);
                    }
                }
            } catch (Exception e) {
                LogUtil.d(NAS_SqlTool.class, "getInfosDownloadedByDevice Exception is enter:" + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * 根据url查询数据
     */
    public List<DownloadInfo> getInfos(String urlstr) {
        // Returns every row whose url matches exactly. The result is a list because the query
        // allows more than one row per url.
        List<DownloadInfo> list = new ArrayList<DownloadInfo>();
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String sql = "select  start_pos, end_pos,compelete_size,url,fileName,fileNameTmp,saveType,status,download_date,path,ip from download_info where url=?";
        Cursor cursor = database.rawQuery(sql, new String[]{urlstr});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DownloadInfo info = new DownloadInfo(cursor.getLong(0),
                        cursor.getLong(1), cursor.getLong(2), cursor
                        .getString(3), cursor.getString(4), cursor.getString(5),
                        cursor.getString(6),
                        cursor.getInt(7), cursor.getString(8), cursor
                        .getString(9), cursor.getString(10));
                list.add(info);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Get all downloaded by saveType
     */
    public List<DownloadInfo> getDownloadedInfosBySaveType(String saveType) {
        List<DownloadInfo> list = new ArrayList<DownloadInfo>();
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Only finished rows (status 2) with this saveType are returned.
        String sql = "select  start_pos, end_pos,compelete_size,url,fileName,fileNameTmp,saveType,status,download_date ,path,ip from download_info where saveType=? and status=?";
        // saveType is bound first and 2 second, matching the placeholder order in the where
        // clause. No finished row with this saveType gives an empty list.
        Cursor cursor = database.rawQuery(sql, new String[]{saveType, String.valueOf(2)});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DownloadInfo info = new DownloadInfo(cursor.getLong(0),
                        cursor.getLong(1), cursor.getLong(2), cursor
                        .getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                        cursor.getInt(7), cursor.getString(8), cursor
                        .getString(9), cursor.getString(10));
                list.add(info);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 根据下载链接查询下载信息
     */
    public DownloadInfo getDownloadInfoInfoByUrl(String urlstr) {
        // A null or empty url returns null without touching the database.
        if (urlstr != null && !urlstr.isEmpty()) {
            DownloadInfo downloadInfo = null;
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            String sql = "select start_pos, end_pos,compelete_size,url ,fileName,fileNameTmp,saveType,status ,download_date,path,ip from download_info where url=?";
            Cursor cursor = database.rawQuery(sql, new String[]{urlstr});
            if (cursor != null) {
                // The loop overwrites downloadInfo on each row. When several rows share the url,
                // the last row the cursor yields is the one returned; with no match the result
                // stays null.
                while (cursor.moveToNext()) {
                    downloadInfo = new DownloadInfo(cursor.getLong(0),
                            cursor.getLong(1), cursor.getLong(2), cursor
                            .getString(3), cursor.getString(4), cursor.getString(5),
                            cursor.getString(6),
                            cursor.getInt(7), cursor.getString(8), cursor
                            .getString(9), cursor.getString(10));
                }
                cursor.close();
            }
            return downloadInfo;
        } else {
            return null;
        }
    }

    /**
     * 根据下载链接查询下载状态
     */
    public boolean checkDownLoadStatus(String urlstr, int status) {
        // Gives true only when a row exists with both this url and this status. A null or empty
        // url, or no such row, gives false.
        if (urlstr != null && !urlstr.isEmpty()) {
            boolean isDownloadStatus = false;
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            String sql = "select status from download_info where url=? and status=?";
            Cursor cursor = database.rawQuery(sql, new String[]{urlstr,
                    String.valueOf(status)});
            if (cursor != null) {
                // Only the first matching row is examined. Because the where clause already
                // requires the status, any row found here passes the comparison.
                if (cursor.moveToNext()) {
                    if (cursor.getInt(0) == status) {
                        isDownloadStatus = true;
                    } else {
                        isDownloadStatus = false;
                    }
                }
                cursor.close();
            }
            return isDownloadStatus;
        } else {
            return false;
        }
    }

    /**
     * 根据下载链接查询下载状态
     */
    public DownloadInfo checkDownLoadStatus2(String urlstr, int status) {
        if (urlstr != null && !urlstr.isEmpty()) {
            // Unlike getDownloadInfoInfoByUrl, this never returns null for a non-empty url. When
            // nothing matches, the new DownloadInfo comes back with its fields as the no-argument
            // constructor left them, so callers cannot use null to detect a miss.
            DownloadInfo downloadInfo = new DownloadInfo();
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            String sql = "select path, status from download_info where url=? and status=?";
            Cursor cursor = database.rawQuery(sql, new String[]{urlstr,
                    String.valueOf(status)});
            if (cursor != null) {
                // Only path and status are copied, and only from the first matching row.
                if (cursor.moveToNext()) {
                    downloadInfo.setPath(cursor.getString(0));
                    downloadInfo.setStatus(cursor.getInt(1));
                }
                cursor.close();
            }
            return downloadInfo;
        } else {
            return null;
        }
    }

    /**
     * 更新数据信息
     *
     * @param compeleteSize 下载的长度
     * @param urlstr        下载的url
     */
    public void updateDownloadInfos(long compeleteSize, String urlstr) {
        // Sets compelete_size on every row with this url. With no match, the statement changes
        // nothing and raises no error.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String sql = "update download_info set compelete_size=? where url=?";
        Object[] bindArgs = {compeleteSize, urlstr};
        database.execSQL(sql, bindArgs);
    }

    /**
     * 更新文件总长度
     *
     * @param urlstr 下载的url
     * @param endPos 文件总长度
     */
    public void updateDownloadInfosSize(String urlstr, long endPos) {
        // Sets end_pos alone and leaves status and progress untouched.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String sql = "update download_info set end_pos=? where url=?";
        Object[] bindArgs = {endPos, urlstr};
        database.execSQL(sql, bindArgs);
    }

    /**
     * 更新数据信息
     *
     * @param urlstr    下载的链接
     * @param status    下载的状态
     * @param compeleteSize 已经下载的长度
     * @param endPos    文件总长度
     */
    public void updateDownloadInfos(String urlstr, int status,
                                    long compeleteSize, long endPos) {
        // Writes progress, total size and status in one statement, so a reader never sees the new
        // status paired with the old sizes.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String sql = "update download_info set compelete_size=?,end_pos=?,status=? where url=?";
        Object[] bindArgs = {compeleteSize, endPos, status, urlstr};
        database.execSQL(sql, bindArgs);
    }

    /**
     * 更新数据信息(包括完成时间)
     */
    public void updateDownloadInfos(String urlstr, int status,
                                    long compeleteSize, long endPos, String completeTime) {
        // Same as the four-argument overload, plus download_date, which receives the completion
        // time string exactly as given; its format is not checked.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String sql = "update download_info set compelete_size=?,end_pos=?,status=?,download_date=? where url=?";
        Object[] bindArgs = {compeleteSize, endPos, status, completeTime, urlstr};
        database.execSQL(sql, bindArgs);
    }

    /**
     * 更新数据信息
     *
     * @param urlstr        下载的链接
     * @param status        下载的状态
     * @param compeleteSize 已经下载的长度
     */
    public void updateDownloadInfos(String urlstr, int status,
                                    long compeleteSize) {
        // Leaves end_pos as stored and changes only progress and status.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String sql = "update download_info set compelete_size=?,status=? where url=?";
        Object[] bindArgs = {compeleteSize, status, urlstr};
        database.execSQL(sql, bindArgs);
    }

    /**
     * 更新数据信息
     *
     * @param urlstr    下载的链接
     * @param status    下载的状态
     * @param kbps  上传，下载速度
     * @param compeleteSize 已经下载的长度
     */
    public void updateDownloadInfos(String urlstr, int status,
                                    long compeleteSize, String kbps) {
        // Also stores kbps. None of the download_info selects in this class return kbps, so it
        // never reaches the DownloadInfo objects built here.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String sql = "update download_info set compelete_size=?,status=?,kbps=? where url=?";
        Object[] bindArgs = {compeleteSize, status, kbps, urlstr};
        database.execSQL(sql, bindArgs);
    }

    /**
     * 更新下载的状态
     *
     * @param urlstr 下载的链接
     * @param status 下载的状态
     */
    public void updateDownloadInfoStatus(String urlstr, int status) {
        // Changes status only. All rows sharing the url change together.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String sql = "update download_info set status=? where url=?";
        Object[] bindArgs = {status, urlstr};
        database.execSQL(sql, bindArgs);
    }

    /**
     * 批量更新下载信息
     *
     * @param infos  下载信息
     * @param status 下载的状态
     */
    public void updateDownloadInfosStatus(ArrayList<DownloadInfo> infos, int status) {
        // db starts as null so that the finally block can tell whether a transaction was ever
        // begun before calling endTransaction.
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getWritableDatabase();
            // One transaction wraps all the updates. If any update throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back every status
            // change made in this call.
            db.beginTransaction();
            // One ContentValues is reused for the whole loop. Putting status again on each pass
            // only overwrites the same key, so every row receives the identical value.
            ContentValues values = new ContentValues();
            for (DownloadInfo download : infos) {
                if (download != null) {
                    values.put("status", status);
                    db.update("download_info", values,
                            "url = ?",
                            new String[]{download.getUrl()});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // The exception is logged and not rethrown, so the caller sees the same return whether
            // the batch committed or was rolled back.
            LogUtil.d(NAS_SqlTool.class, "updateDownloadInfosStatus exception:" + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * 关闭数据库连接
     */
    public void closeDb() {
        // Closes the helper shared by the singleton. The instance itself stays in place, so later
        // calls go through the same helper.
        this.dbHelper.close();
    }

    /**
     * 根据url删除下载信息
     *
     * @param url 下载的链接
     */
    public void deleteDownloadInfoByUrl(String url) {
        LogUtil.d(NAS_SqlTool.class, "sql delete");
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Deletes every row with this url, in any status and any show_status.
        database.delete("download_info", "url=?", new String[]{url});
    }

    /**
     * 根据设备删除下载信息
     *
     * @param ip 设备的ip
     */
    public void deleteAllDownloadInfoByDevice(String ip) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Removes all download rows for one device, finished or not, visible or hidden.
        database.delete("download_info", "ip=?", new String[]{ip});
    }

    /**
     * Hides finished rows instead of deleting them. It sets show_status to 1 on one device's
     * status 2 rows, which drops them from getInfosDownloadedByDevice while
     * getAllInfosDownloadedByDevice still returns them. A null or empty ip does nothing.
     */
    public void updateDownloadedInfoInvisibleByDevice(String ip) {
        if (ip != null && !ip.isEmpty()) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            String sql = "update download_info set show_status=? where ip=? and status=?";
            // Bind order is the new show_status, then ip, then status, matching the three
            // placeholders from left to right.
            Object[] bindArgs = {1, ip, 2};
            database.execSQL(sql, bindArgs);
        }
    }

    /**
     * Same hiding step keyed by url. Rows for the url that are not yet at status 2 keep their
     * show_status.
     */
    public void updateDownloadedInfoInvisibleByUrl(String url) {
        if (url != null && !url.isEmpty()) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            String sql = "update download_info set show_status=? where url=? and status=?";
            Object[] bindArgs = {1, url, 2};
            database.execSQL(sql, bindArgs);
        }
    }

    /**
     * 删除正在下载的信息
     */
    public void deleteInfosDownloadingByDevice() {
        // getWritableDatabase sits outside the try, so a failure to open still propagates, while a
        // failing delete is only logged.
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        try {
            // There is no ip condition, so rows in the four in-progress statuses are removed for
            // every device.
            database.delete("download_info", "status=? or status=? or status=? or status=?",
                    new String[]{String.valueOf(1),
                            String.valueOf(0),
                            String.valueOf(4),
                            String.valueOf(3)});
        } catch (Exception e) {
            LogUtil.d(NAS_SqlTool.class, "deleteInfosDownloadingByDevice Exception is enter:" + e.getMessage());
        }
    }


    /**
     * 删除所有下载记录
     */
    public void deleteAllDownloadInfos() {
        LogUtil.d(NAS_SqlTool.class, "sql deleteAll");
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // A null where clause deletes every row of download_info. The other three tables are
        // untouched.
        database.delete("download_info", null, null);
    }

    /**
     * upload
     * 插入数据库信息
     *
     * @param infos 上传信息
     */
    public void insertUploadInfos(List<UploadInfo> infos) {
        // Inserts one upload_info row per entry, with no null check and no transaction. A null
        // entry throws on its first getter and leaves the earlier rows inserted.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        for (UploadInfo info : infos) {
            String sql = "insert into upload_info(upload_url, totalSize,uploadPath,sendSize,kbps,download_date,type,status,ip)" +
                    " values (?,?,?,?,?,?,?,?,?)";
            // The nine values follow the column list in order. show_status is not set by this
            // insert.
            Object[] bindArgs = {info.getUrl(), info.getTotalSize(), info.getUploadPath(),
                    info.getSendSize(), info.getKbps(), info.getDownload_date(), info.getType(),
                    info.getStatus(), info.getIp()};
            database.execSQL(sql, bindArgs);
        }
    }

    /**
     * 插入数据库信息
     *
     * @param info 上传信息
     */
    public void insertUploadInfo(UploadInfo info) {
        // Single-row form of the batch insert. A null info throws on the first getter before
        // anything is written.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String sql = "insert into upload_info(upload_url, totalSize,uploadPath,sendSize,kbps,download_date,type,status,ip)" +
                " values (?,?,?,?,?,?,?,?,?)";
        Object[] bindArgs = {info.getUrl(), info.getTotalSize(), info.getUploadPath(),
                info.getSendSize(), info.getKbps(), info.getDownload_date(), info.getType(),
                info.getStatus(), info.getIp()};
        database.execSQL(sql, bindArgs);
    }

    /**
     * 获取所有信息
     */
    public List<UploadInfo> getUploadInfos() {
        // Returns all upload rows, in every status and for every device.
        List<UploadInfo> list = new ArrayList<UploadInfo>();
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String sql = "select upload_url, totalSize,uploadPath,sendSize,kbps,download_date,type,status,ip from upload_info";
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The upload column order is: 0 upload_url text, 1 totalSize long, 2 uploadPath, 3
                // sendSize long, 4 kbps, 5 download_date, 6 type int, 7 status int, 8 ip. Every
                // UploadInfo built from a cursor in this class relies on it.
                UploadInfo info = new UploadInfo(cursor.getString(0),
                        cursor.getLong(1), cursor.getString(2), cursor.getLong(3),
                        cursor.getString(4), cursor.getString(5),
                        cursor.getInt(6), cursor.getInt(7)
                        , cursor.getString(8));
                list.add(info);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 读取正在上传的数据(状态 1, 0, 4, 3)
     */
    public List<UploadInfo> getInfosUploading() {
        // In-progress upload rows from all devices, matched by the same four codes the download
        // queries use.
        List<UploadInfo> list = new ArrayList<UploadInfo>();
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String sql = "select upload_url, totalSize,uploadPath,sendSize,kbps,download_date,type,status,ip from upload_info where status=? or status=? or status=? or status=?";
        Cursor cursor = database.rawQuery(sql,
                new String[]{String.valueOf(1),
                        String.valueOf(0),
                        String.valueOf(4),
                        String.valueOf(3)});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                UploadInfo info = new UploadInfo(cursor.getString(0),
                        cursor.getLong(1), cursor.getString(2), cursor.getLong(3),
                        cursor.getString(4), cursor.getString(5),
                        cursor.getInt(6), cursor.getInt(7)
                        , cursor.getString(8));
                list.add(info);
            }
            cursor.close();
        }
        return list;
    }


    /**
     * 读取设备正在上传的数据(状态 1, 0, 4, 3)
     */
    public ArrayList<UploadInfo> getInfosUploadingByDevice(Device device) {
        ArrayList<UploadInfo> list = new ArrayList<UploadInfo>();
        if (device != null) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            // The parenthesized status test is combined with the ip test, as in the download
            // version. Both the query and the reading loop are inside the try, so any failure
            // returns whatever was collected before it.
            String sql = "select upload_url, totalSize,uploadPath,sendSize,kbps,download_date,type,status,ip from upload_info where (status=? or status=? or status=? or status=?) and ip=?";
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(sql,
                        new String[]{String.valueOf(1),
                                String.valueOf(0),
                                String.valueOf(4),
                                String.valueOf(3),
                                device.getIp()});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        UploadInfo info = new UploadInfo(cursor.getString(0),
                                cursor.getLong(1), cursor.getString(2), cursor.getLong(3),
                                cursor.getString(4), cursor.getString(5),
                                cursor.getInt(6), cursor.getInt(7)
                                , cursor.getString(8));
                        list.add(info);
                    }
                }
            } catch (Exception e) {
                LogUtil.d(NAS_SqlTool.class, "getInfosUploadingByDevice Exception is enter" + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }


    /**
     * 读取已经上传成功的数据
     */
    public List<UploadInfo> getInfosUploaded() {
        // Finished uploads from all devices, hidden ones included.
        List<UploadInfo> list = new ArrayList<UploadInfo>();
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String sql = "select upload_url, totalSize,uploadPath,sendSize,kbps,download_date,type,status,ip from upload_info where status=?";
        Cursor cursor = database.rawQuery(sql, new String[]{String
                .valueOf(2)});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                UploadInfo info = new UploadInfo(cursor.getString(0),
                        cursor.getLong(1), cursor.getString(2), cursor.getLong(3),
                        cursor.getString(4), cursor.getString(5),
                        cursor.getInt(6), cursor.getInt(7)
                        , cursor.getString(8));
                list.add(info);
            }
            cursor.close();
        }
        return list;
    }


    /**
     * 读取已经上传成功的数据(不包括 不可见的信息)
     */
    public List<UploadInfo> getInfosUploadedByDevice(Device device) {
        List<UploadInfo> list = new ArrayList<UploadInfo>();
        if (device != null) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();

            // Only rows still visible (show_status 0) for the device are returned.
            // updateUploadedInfoInvisibleByDevice takes rows out of this result without deleting
            // them.
            String sql = "select upload_url, totalSize,uploadPath,sendSize,kbps,download_date,type,status,ip from upload_info where status=? and ip=? and show_status=?";
            // rawQuery runs before the try here, so a query failure propagates, while a failure
            // during reading is logged.
            Cursor cursor = database.rawQuery(sql, new String[]{String
                    .valueOf(2), device.getIp(), String.valueOf(0)});
            try {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        UploadInfo info = new UploadInfo(cursor.getString(0),
                                cursor.getLong(1), cursor.getString(2), cursor.getLong(3),
                                cursor.getString(4), cursor.getString(5),
                                cursor.getInt(6), cursor.getInt(7)
                                , cursor.getString(8));
                        list.add(info);
                    }
                }
            } catch (Exception e) {
                LogUtil.d(NAS_SqlTool.class, "getInfosUploadedByDevice Exception is enter" + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * 读取已经上传成功的数据
     */
    public List<UploadInfo> getAllInfosUploadedByDevice(Device device) {
        // Finished uploads for one device, including the ones hidden through show_status.
        List<UploadInfo> list = new ArrayList<UploadInfo>();
        if (device != null) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();

            String sql = "select upload_url, totalSize,uploadPath,sendSize,kbps,download_date,type,status,ip from upload_info where status=? and ip=?";
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(sql, new String[]{String
                        .valueOf(2), device.getIp()});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        UploadInfo info = new UploadInfo(cursor.getString(0),
                                cursor.getLong(1), cursor.getString(2), cursor.getLong(3),
                                cursor.getString(4), cursor.getString(5),
                                cursor.getInt(6), cursor.getInt(7)
                                , cursor.getString(8));
                        list.add(info);
                    }
                }
            } catch (Exception e) {
                LogUtil.d(NAS_SqlTool.class, "getInfosUploadedByDevice Exception is enter" + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }


    /**
     * 根据上传链接和路径查询上传信息
     */
    public UploadInfo getUploadInfo(String urlstr, String uploadPath) {
        // Looks a row up by the pair of upload_url and uploadPath, which identifies an upload row
        // throughout this class. The last matching row wins; an empty url or no match gives null.
        if (urlstr != null && !urlstr.isEmpty()) {
            UploadInfo uploadInfo = null;
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            String sql = "select upload_url, totalSize,uploadPath,sendSize,kbps,download_date,type,status,ip from upload_info where upload_url=? and uploadPath=?";
            Cursor cursor = database.rawQuery(sql, new String[]{urlstr, uploadPath});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    uploadInfo = new UploadInfo(cursor.getString(0),
                            cursor.getLong(1), cursor.getString(2), cursor.getLong(3),
                            cursor.getString(4), cursor.getString(5),
                            cursor.getInt(6), cursor.getInt(7)
                            , cursor.getString(8));
                }
                cursor.close();
            }
            return uploadInfo;
        } else {
            return null;
        }
    }


    /**
     * 更新数据信息
     *
     * @param urlstr     上传的链接
     * @param uploadPath 上传的路径
     * @param status     上传的状态
     * @param sendSize   已经上传的长度
     * @param totalSize  上传的总长度
     */
    public void updateUploadInfos(String urlstr, String uploadPath, int status,
                                  long sendSize, long totalSize) {
        // Writes sendSize, totalSize and status for the pair in a single statement.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String sql = "update upload_info set sendSize=?,totalSize=?,status=? where upload_url=? and uploadPath=?";
        Object[] bindArgs = {sendSize, totalSize, status, urlstr, uploadPath};
        database.execSQL(sql, bindArgs);
    }

    /**
     * 更新数据信息
     *
     * @param urlstr     上传的链接
     * @param uploadPath 上传的路径
     * @param kbps       上传的速度
     * @param status     上传的状态
     * @param sendSize   已经上传的长度
     * @param totalSize  上传的总长度
     */
    public void updateUploadInfosAndSpeed(String urlstr, String uploadPath, String kbps, int status,
                                          long sendSize, long totalSize) {
        // Same as updateUploadInfos with kbps added. The upload selects read kbps back at index 4.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String sql = "update upload_info set sendSize=?,totalSize=?,status=?,kbps=? where upload_url=? and uploadPath=?";
        Object[] bindArgs = {sendSize, totalSize, status, kbps, urlstr, uploadPath};
        database.execSQL(sql, bindArgs);
    }

    /**
     * 更新上传的状态
     *
     * @param urlstr     上传的链接
     * @param uploadPath 上传的路径
     * @param status     上传的状态
     */
    public void updateUploadInfoStatus(String urlstr, String uploadPath, int status) {
        // Changes status only and leaves both sizes as stored.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String sql = "update upload_info set status=? where upload_url=? and  uploadPath=?";
        Object[] bindArgs = {status, urlstr, uploadPath};
        database.execSQL(sql, bindArgs);
    }

    /**
     * 初始化上传状态
     *
     * @param urlstr     上传的链接
     * @param uploadPath 上传的路径
     * @param status     上传的状态
     */
    public void updateUploadInfoStatusInit(String urlstr, String uploadPath, int status) {
        // Resets sendSize to 0 together with the new status, so progress read afterwards starts
        // from zero. totalSize is kept.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String sql = "update upload_info set status=? , sendSize=? where upload_url=? and  uploadPath=?";
        Object[] bindArgs = {status, 0, urlstr, uploadPath};
        database.execSQL(sql, bindArgs);
    }

    /**
     * 批量初始化上传状态
     *
     * @param infos  上传信息
     * @param status 上传的状态
     */
    public void updateUploadInfosStatusInit(ArrayList<UploadInfo> infos, int status) {
        // Follows the transaction pattern of updateDownloadInfosStatus. Each non-null upload gets
        // the status and a sendSize of 0, and any exception rolls back the whole batch and is only
        // logged.
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            for (UploadInfo upload : infos) {
                if (upload != null) {
                    values.put("status", status);
                    // Both keys are put again on every pass of the reused ContentValues, but their
                    // values never change inside the loop.
                    values.put("sendSize", 0);
                    db.update("upload_info", values,
                            "upload_url = ? and uploadPath = ?",
                            new String[]{upload.getUrl(), upload.getUploadPath()});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.d(NAS_SqlTool.class, "updateUploadInfosStatusInit exception:" + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * 根据url和路径删除上传信息
     *
     * @param url url
     */
    public void deleteUploadInfo(String url, String uploadPath) {
        LogUtil.d(NAS_SqlTool.class, "sql deleteUploadInfo");
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Deletes only the rows matching both values. A row with the same url but a different
        // uploadPath survives.
        database.delete("upload_info", "upload_url=? and uploadPath=?", new String[]{url, uploadPath});
    }

    /**
     * 批量删除上传信息
     *
     * @param uploadInfos uploadInfos
     */
    public void deleteUploadInfos(List<UploadInfo> uploadInfos) {
        // Deletes every pair inside one transaction and logs the affected-row count for each pair,
        // so a count of 0 in the log marks a pair that had no row.
        LogUtil.d(NAS_SqlTool.class, "sql deleteUploadInfo");
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            for (UploadInfo uploadinfo : uploadInfos) {
                if (uploadinfo != null) {
                    String url = uploadinfo.getUrl();
                    String uploadPath = uploadinfo.getUploadPath();
                    int delete = database.delete("upload_info", "upload_url=? and uploadPath=?", new String[]{url, uploadPath});
                    LogUtil.d(NAS_SqlTool.class, "deleteUploadInfos delete:" + delete + "--url:" + url + "--uploadPath:" + uploadPath);
                }
            }
            // Reached only when every delete has run. If any delete throws first, endTransaction
            // restores all rows deleted in this call.
            database.setTransactionSuccessful();

        } catch (Exception e) {
            LogUtil.d(NAS_SqlTool.class, "deleteUploadInfos Exception:" + e.getMessage());
        } finally {
            if (database != null) {
                database.endTransaction();
            }
        }
    }

    /**
     * 根据设备删除上传信息
     *
     * @param ip 设备的ip
     */
    public void deleteAllUploadInfoByDevice(String ip) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Removes every upload row of the device, in any status.
        database.delete("upload_info", "ip=?", new String[]{ip});
    }

    /**
     * Hides one device's finished uploads by setting show_status to 1, keeping the rows for
     * getAllInfosUploadedByDevice. A null or empty ip does nothing.
     */
    public void updateUploadedInfoInvisibleByDevice(String ip) {
        if (ip != null && !ip.isEmpty()) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            String sql = "update upload_info set show_status=? where ip=? and status=?";
            Object[] bindArgs = {1, ip, 2};
            database.execSQL(sql, bindArgs);
        }
    }

    /**
     * 删除正在上传的信息
     */
    public void deleteInfosUploadingByDevice() {
        // Deletes in-progress uploads of all devices, since no ip is given. An open failure
        // propagates; a failing delete is only logged.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        try {
            database.delete("upload_info", "status=? or status=? or status=? or status=?",
                    new String[]{String.valueOf(1),
                            String.valueOf(0),
                            String.valueOf(4),
                            String.valueOf(3)});
        } catch (Exception e) {
            LogUtil.d(NAS_SqlTool.class, "deleteInfosUploadingByDevice Exception is enter:" + e.getMessage());
        }
    }


    /**
     * 根据设备 获取备份相册的信息
     *
     * @param ip ip
     * @return ArrayList<String> infoList
     */
    public ArrayList<String> getBackupAlbumInfos(String ip) {
        // Returns every uploadpath stored for the ip in backup_photo_name, one string per row.
        // There is no distinct, so repeated rows come back repeated.
        ArrayList<String> infoList = new ArrayList<String>();
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String sql = "select uploadpath from backup_photo_name where ip=?";
        Cursor cursor = database.rawQuery(sql, new String[]{ip});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Copies each column value into a new String before adding it to the list.
                String info = new String(cursor.getString(0));
                infoList.add(info);
            }
            cursor.close();
        }
        return infoList;
    }


    /**
     * 插入备份相册的信息
     */
    public void insertBackupAlbum(String ip, String path) {
        // Appends one row. This method does not look for an existing ip and path pair before
        // inserting.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String sql = "insert into backup_photo_name (ip, uploadpath) values (?,?)";
        Object[] bindArgs = {ip, path};
        database.execSQL(sql, bindArgs);
    }


    /**
     * 删除所有的备份相册信息
     */
    public void deleteAllBackupAlbum() {
        LogUtil.d(NAS_SqlTool.class, "sql deleteUploadInfoAll");
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Clears backup_photo_name for all devices and leaves backup_photos as it is.
        database.delete("backup_photo_name", null, null);
    }


    /**
     * 根据设备 删除备份相册信息
     *
     * @param ip 设备的ip
     */
    public void deleteAllBackupAlbumByDevice(String ip) {
        LogUtil.d(NAS_SqlTool.class, "sql deleteAllBackupAlbumByDevice");
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Removes only this ip's rows from backup_photo_name.
        database.delete("backup_photo_name", "ip=?", new String[]{ip});
    }

    /**
     * 根据设备 获取备份照片的信息
     *
     * @param ip ip
     * @return ArrayList<String> infoList
     */
    public ArrayList<String> getBackupedPhotos(String ip) {
        ArrayList<String> infoList = new ArrayList<String>();
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Reads the photopath column of backup_photos for the ip, not the uploadpath column that
        // insertBackupPhoto also stores.
        String sql = "select photopath from backup_photos where ip=?";
        Cursor cursor = database.rawQuery(sql, new String[]{ip});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String info = new String(cursor.getString(0));
                infoList.add(info);
            }
            cursor.close();
        }
        return infoList;
    }


    /**
     * 插入备份照片的信息
     */
    public void insertBackupPhoto(String ip, String uploadpath, String photopath, String backupdate, String flag) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String sql = "insert into backup_photos (ip, uploadpath,photopath,backupdate,flag) values (?,?,?,?,?)";
        // All five values are bound as given, with backupdate and flag passed as strings.
        Object[] bindArgs = {ip, uploadpath, photopath, backupdate, flag};
        database.execSQL(sql, bindArgs);
    }

    /**
     * 根据设备 删除备份照片信息
     *
     * @param ip 设备的ip
     */
    public void deleteAllBackupPhotoByDevice(String ip) {
        LogUtil.d(NAS_SqlTool.class, "sql deleteAllBackupAlbumByDevice");
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Deletes backup_photos rows for one ip. The rows in backup_photo_name stay.
        database.delete("backup_photos", "ip=?", new String[]{ip});
    }


    /**
     * Writes the same table and columns as insertBackupAlbum. Its rows are therefore returned by
     * getBackupAlbumInfos and removed by deleteAllBackupAlbum and deleteAllBackupAlbumByDevice.
     */
    public void insertSur(String ip, String path) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String sql = "insert into backup_photo_name (ip, uploadpath) values (?,?)";
        Object[] bindArgs = {ip, path};
        database.execSQL(sql, bindArgs);
    }
}
