/*
 * Creates and opens the SQLite database that keeps download records for update packages, and
 * exposes the table and column names that DBManager uses to build its queries. Every column except
 * the autoincrement id is declared as text, so numeric values are stored as strings and must be
 * parsed back by the reader.
 */
package com.iqiyi.vr.assistant.update.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private static final int DB_VISION = 1;
	private static final String DB_NAME = "CINEMA_DOWNLOAD_DB";
	public static final String TB_NAME = "download_info";

	public static final String PKG_NAME = "package_name";
	public static final String CURRENT_VERSION = "current_version";
	public static final String TARTGET_VERSION = "target_version";
	public static final String DOWNLOAD_URL = "download_url";
	public static final String MD5 = "md5";
	public static final String DOWNLOADED_SIZE = "downloaded_size";
	public static final String TOTAL_SIZE = "total_size";
	public static final String TIME_STAMP = "time";
	public static final String DOWNLOAD_PATH = "download_path";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VISION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created. The schema has no unique constraint
		// on package_name, so DBManager checks for an existing row before it inserts.
		String sql = "create table "
				+ TB_NAME
				+ " (_id integer primary key autoincrement not null , "
				+ PKG_NAME + " text, " + CURRENT_VERSION + " text, "
				+ TARTGET_VERSION + " text, " + DOWNLOAD_URL + " text, " + MD5
				+ " text, " + DOWNLOADED_SIZE + " text, " + TOTAL_SIZE
				+ " text, " + TIME_STAMP + " text, " + DOWNLOAD_PATH + " text "
				+ " )";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
