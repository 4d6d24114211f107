/*
 * Stores and reads per-package download records through a process-wide singleton backed by the
 * static DBHelper. initDBManager must run before any other call, because every method opens the
 * database through the helper it sets. insertDownloadInfo either adds a new row, or, when the
 * stored target version, MD5 or URL differs, deletes the earlier downloaded file and overwrites
 * the row. When none of them differ, it leaves the existing row as it is. Lookups go by
 * package_name, and getDownloadInforFromDB parses the text columns back into numbers.
 */
package com.iqiyi.vr.assistant.update.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.iqiyi.vr.assistant.update.DebugManager;

import java.io.File;

public class DBManager {
	public static final String TAG = DBManager.class.getSimpleName();

    /**
     * Created eagerly when the class loads, so getInstance returns this same object.
     */
    private static DBManager Instance = new DBManager();

    /**
     * Static, so every caller shares it; each initDBManager call replaces it with a new DBHelper.
     */
    private static DBHelper helper = null;

    private DBManager() {

    }

    public static DBManager getInstance() {
        if (Instance == null) {

            Instance = new DBManager();
        }
        return Instance;
    }

    public  void initDBManager(Context context){
        helper = new DBHelper(context);
    }

    /**
     * The existence check runs first, so this method does not add a second row for a package that
     * is already stored.
     */
    public void insertDownloadInfo(DownloadInfo info){
        if (!isDownloadInfoExist(info.getPkgName())){
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(helper.PKG_NAME, info.getPkgName());
            values.put(helper.CURRENT_VERSION, info.getCurrentVersion());
            values.put(helper.TARTGET_VERSION, info.getTargetVersion());
            values.put(helper.DOWNLOAD_URL, info.getDownloadUrl());
            values.put(helper.MD5, info.getMd5());
            values.put(helper.DOWNLOADED_SIZE, info.getDownloadSize());
            values.put(helper.TOTAL_SIZE, info.getTotalSize());
            values.put(helper.TIME_STAMP, info.getTimeStamp());
            values.put(helper.DOWNLOAD_PATH, info.getDownloadPath());
            db.insert(helper.TB_NAME, null, values);
        }else {/*删除上次下载的不完整的文件*/
            DownloadInfo downloadInfo = DBManager.getInstance().getDownloadInforFromDB(info.getPkgName());
            // Target versions are ints, so != compares values, while MD5 and URL are compared as
            // strings; info must carry a non-null MD5 and URL here. Example: stored target 5 and
            // new target 6 remove the old partial file and rewrite the row.
            if((info.getTargetVersion()!=downloadInfo.getTargetVersion())
                    ||(!info.getMd5().equals(downloadInfo.getMd5()))
                    ||(!info.getDownloadUrl().equals(downloadInfo.getDownloadUrl()))){
                File file = new File(downloadInfo.getDownloadPath());
                if(file.exists()){
                    file.delete();
                }
                // When nothing differs, no update runs, so the stored downloaded size and
                // timestamp are kept.
                updateDownloadInfo(info);
            }
        }

    }

    /**
     * Overwrites every column of the rows whose package_name matches, including the package name
     * itself.
     */
    private void updateDownloadInfo(DownloadInfo info){
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(helper.PKG_NAME, info.getPkgName());
        values.put(helper.CURRENT_VERSION, info.getCurrentVersion());
        values.put(helper.TARTGET_VERSION, info.getTargetVersion());
        values.put(helper.DOWNLOAD_URL, info.getDownloadUrl());
        values.put(helper.MD5, info.getMd5());
        values.put(helper.DOWNLOADED_SIZE, info.getDownloadSize());
        values.put(helper.TOTAL_SIZE, info.getTotalSize());
        values.put(helper.TIME_STAMP, info.getTimeStamp());
        values.put(helper.DOWNLOAD_PATH, info.getDownloadPath());
        db.update(DBHelper.TB_NAME,values, "package_name =? ",new String[]{info.getPkgName()});

    }

    /**
     * Removes all rows for the package; the downloaded file on disk is not touched here.
     */
    public void deleteDownloadInfo(String pkgName){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(DBHelper.TB_NAME, "package_name =? ", new String[]{pkgName});
    }

    /**
     *  param:pkgName
     * return:DownloadInfo from database
     * */
    public DownloadInfo getDownloadInforFromDB(String pkgName){
        // Returns null when no row matches, so callers must check before use.
        DownloadInfo downloadInfo = new DownloadInfo();
        if(isDownloadInfoExist(pkgName)){
            DebugManager.printMsg(" getDownloadInforFromDB exist:");
            SQLiteDatabase db = helper.getReadableDatabase();
            String sql = "select * from " + DBHelper.TB_NAME
                    + " where package_name =? ";
            Cursor cursor = db.rawQuery(sql, new String[] { pkgName });

            // If several rows match, each pass overwrites the fields, so the last row read wins.
            while (cursor!=null&&cursor.moveToNext()) {
                String downloadUrl = cursor.getString(cursor
                        .getColumnIndex("download_url"));
                String currentVersion = cursor.getString(cursor
                        .getColumnIndex("current_version"));
                String targetVersion = cursor.getString(cursor
                        .getColumnIndex("target_version"));
                String md5 = cursor.getString(cursor
                        .getColumnIndex("md5"));
                String downloadedSize = cursor.getString(cursor
                        .getColumnIndex("downloaded_size"));
                String totalSize = cursor.getString(cursor
                        .getColumnIndex("total_size"));
                String timeStamp = cursor.getString(cursor
                        .getColumnIndex("time"));
                String downloadPath = cursor.getString(cursor
                        .getColumnIndex("download_path"));
                downloadInfo.setPkgName(pkgName);
                // The columns are text, so numbers written by insert come back as strings; for
                // example, target version 7 is read as "7" and parsed to 7. A null or non-numeric
                // value makes parseInt or parseLong throw NumberFormatException.
                downloadInfo.setCurrentVersion(Integer.parseInt(currentVersion));
                downloadInfo.setTargetVersion(Integer.parseInt(targetVersion));
                downloadInfo.setDownloadUrl(downloadUrl);
                downloadInfo.setMd5(md5);
                downloadInfo.setDownloadSize(Long.parseLong(downloadedSize));
                downloadInfo.setTotalSize(Long.parseLong(totalSize));
                downloadInfo.setTimeStamp(Long.parseLong(timeStamp));
                downloadInfo.setDownloadPath(downloadPath);

            }
            if (cursor != null) {
                cursor.close();
            }
        }else {
            DebugManager.printMsg(" getDownloadInforFromDB not exist:");
            downloadInfo = null;
        }
        return downloadInfo;
    }

    /**
     * Runs a full select and reports whether at least one row matched; the cursor is closed before
     * returning.
     */
    private boolean isDownloadInfoExist(String pkgname){
        boolean hasResult = false;
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select * from " + DBHelper.TB_NAME
                + " where package_name =? ";
        Cursor cursor = db.rawQuery(sql, new String[] { pkgname });
        while(null != cursor && cursor.moveToNext()) {
            hasResult = true;
        }

        if (null != cursor && !cursor.isClosed()) {
            cursor.close();
        }
        return hasResult;
    }
}
