/*
 * Defines and migrates the local SQLite schema that stores download, upload, photo-backup and
 * surveillance snapshot/video records. onCreate builds only the version 1 download and upload
 * tables, then replays every upgrade step, so new and upgraded installs end with the same schema.
 * onUpgrade walks one version at a time from oldVersion to newVersion and runs that step's
 * migration in order. Later steps alter tables made by earlier ones, so the order must be kept.
 */
package com.velvara.nas_phone.manager.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvara.nas_phone.util.LogUtil;

public class NAS_SqliteHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "nas_download.db";
	/**
	 * SQLiteOpenHelper compares this with the stored version to decide whether to call onUpgrade.
	 * Each new value needs a matching case there, or that step runs nothing.
	 */
	private static final int DOWNLOAD_VERSION = 3;
	private static final String TB_DOWNLOAD_NAME = "download_info";
	private static final String TB_UPLOAD_NAME = "upload_info";
	// 使用了远程备份功能的用户
	private static final String TB_BACKUP_PHOTO_NAME = "backup_photo_name";
	// 已备份的照片
	private static final String TB_BACKUP_PHOTOS = "backup_photos";

	private static final String TB_SUR_SNAPSHOT_VIDEO = "sur_snapshot_video_info";

	public NAS_SqliteHelper(Context context) {
		super(context, DB_NAME, null, DOWNLOAD_VERSION);
	}

	/**
	 * Creates only the version 1 schema and then runs every upgrade step, so a fresh install and
	 * an upgraded install end with the same tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建下载表格
		LogUtil.d(NAS_SqliteHelper.class, "onCreate is enter");
		String downloadTableSql = "create table " + TB_DOWNLOAD_NAME
				+ "(_id integer PRIMARY KEY AUTOINCREMENT," + "start_pos integer, " + "end_pos integer, "
				+ "compelete_size integer," + "url char,"
				// 文件名字
				+ "fileName char," + "fileNameTmp char,"
				// 保存类型
				+ "saveType char," + "status integer,"
				// 下载日期
				+ "download_date char,"
				// 下载的速率 kb/s
				+ "kbps char,"
				// NAS设备上的路径
				+ "path char," + "ip char" + ")";
		db.execSQL(downloadTableSql);
		// 上传表格
		String uploadTableSql = "create table " + TB_UPLOAD_NAME
				+ "(_id integer PRIMARY KEY AUTOINCREMENT,upload_url char,"
				+ "totalSize integer, uploadPath char, sendSize integer," + "kbps char, download_date char, type integer, status integer,"
				+ "ip char)";
		db.execSQL(uploadTableSql);

		// 新建数据库时依次执行所有升级步骤
		onUpgrade(db, 1, DOWNLOAD_VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.d(NAS_SqliteHelper.class, "onUpgrade is enter oldVersion:" + oldVersion + "--newVersion:" + newVersion);
		// i is the version being left. Going from 1 to 3 runs case 1 and then case 2, while going
		// from 2 to 3 runs only case 2.
		for (int i = oldVersion; i < newVersion; i++) {
			switch (i) {
			case 1:
				upgradeToVersion2(db);
				break;
			case 2:
				upgradeToVersion3(db);
				break;

			// Any version without a migration falls through here and leaves the schema as it is.
			default:
				break;
			}
		}
	}

	/**
	 * 功能：新增照片备份表格
	 * @param db
	 */
	private void upgradeToVersion2(SQLiteDatabase db) {
		LogUtil.d(NAS_SqliteHelper.class, "upgradeToVersion2 is enter");
		String dbPhotoName = "create table " + TB_BACKUP_PHOTO_NAME
				+ "(_id integer PRIMARY KEY AUTOINCREMENT," + "ip char," + "uploadpath char)";
		String dbPhotos = "create table " + TB_BACKUP_PHOTOS
				+ "(_id integer PRIMARY KEY AUTOINCREMENT," + "ip char," + "uploadpath char," + "photopath char,"
				+ "backupdate char," + "flag char" + ")";
		db.execSQL(dbPhotoName);
		db.execSQL(dbPhotos);
	}

	/**
	 * 功能： 新增用户名、显示状态字段及监控抓拍报警录像表格
	 * @param db
	 */
	private void upgradeToVersion3(SQLiteDatabase db) {
		LogUtil.d(NAS_SqliteHelper.class, "upgradeToVersion3 is enter");
		// SQLite's ALTER TABLE adds one column per statement, hence four separate statements.
		// Existing rows get null for username and 0 for show_status.
		String dbDownloadAddUser = "ALTER TABLE " + TB_DOWNLOAD_NAME + " ADD username char";
		String dbDownloadAddUser2 = "ALTER TABLE " + TB_DOWNLOAD_NAME + " ADD show_status INTEGER default 0";
		String dbUploadAddUser = "ALTER TABLE " + TB_UPLOAD_NAME + " ADD username char";
		String dbUploadAddUser2 = "ALTER TABLE " + TB_UPLOAD_NAME + " ADD show_status INTEGER default 0";

		// 监控抓拍报警录像表
		String dbSurInfo = "create table " + TB_SUR_SNAPSHOT_VIDEO
				+ "(_id integer PRIMARY KEY AUTOINCREMENT," + "fileName char," + "path char,"
				+ "totalSize integer," + "download_date char," + "status integer," + "file_status integer,"
				+ "ip char," + "username char," + "show_status INTEGER default 0" + ")";

		// These ALTERs rely on the download and upload tables already existing, which holds
		// because both are created at version 1.
		db.execSQL(dbDownloadAddUser);
		db.execSQL(dbDownloadAddUser2);
		db.execSQL(dbUploadAddUser);
		db.execSQL(dbUploadAddUser2);
		// The surveillance table is created with username and show_status already in it, so it
		// needs no ALTER.
		db.execSQL(dbSurInfo);

	}
}
