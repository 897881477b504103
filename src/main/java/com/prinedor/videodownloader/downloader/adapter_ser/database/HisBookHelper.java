/*
 * Stores browsing history and bookmarks in one SQLite table, where an integer flag marks each row
 * as a bookmark (1) or a history entry (0). The primary key (url, flag) lets the same URL appear
 * once in each list. One shared helper is handed out through a synchronized factory. insert first
 * looks for a row with the same url and flag and skips the write if it finds one, and the readers
 * and deleters all filter on that same flag.
 */
package com.prinedor.videodownloader.downloader.adapter_ser.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prinedor.videodownloader.downloader.data_model.URLItem;

import java.util.ArrayList;

public class HisBookHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "HisBook.db";
    private static final int SCHEMA_VERSION = 1;
    /**
     * Lazily created shared instance; the Context passed on the first getInstance call is the one
     * the helper keeps.
     */
    private static HisBookHelper instance;
    private static final String TABLE_NAME = "tbl_hisbook";
    private static final String BOOKMARK = "bookmark";
    private static final String TITLE = "title";
    private static final String URL = "url";

    /**
     * Synchronized so that two threads calling at once cannot each build a helper; later calls
     * ignore their context argument.
     */
    public static synchronized HisBookHelper getInstance(Context context) {
        if (instance == null) {
            instance = new HisBookHelper(context);
        }
        return instance;
    }

    private HisBookHelper(Context context) {
        super(context, DATABASE_NAME, null, SCHEMA_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key allows "a.com" one history row and one bookmark row, but never two
        // rows of the same kind; title alone may be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS tbl_hisbook "
                + "(" + TITLE + " TEXT, "
                + URL + " TEXT NOT NULL, "
                + BOOKMARK + " INTEGER NOT NULL, "
                + "PRIMARY KEY (" + URL + ", " + BOOKMARK + ")"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any schema version change drops every stored row and recreates the empty table.
        db.execSQL("DROP TABLE IF EXISTS tbl_hisbook");
        onCreate(db);
    }

    /**
     * Returns -1 when a row with the same url and flag already exists, otherwise the result of
     * SQLiteDatabase.insert (the new row id, or -1 if the insert fails).
     */
    public long insert(URLItem item) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor;
        // The quoted '1' or '0' is compared with the INTEGER column, and SQLite applies the
        // column's affinity, so it matches the stored 1 or 0.
        if (item.isBookmark()) {
            cursor = db.rawQuery("SELECT * " +
                    " FROM tbl_hisbook WHERE url=? and " + BOOKMARK + "='1'", new String[]{String.valueOf(item.getUrl())});

        }else{
            cursor = db.rawQuery("SELECT * " +
                    " FROM tbl_hisbook WHERE url=? and " + BOOKMARK + "='0'", new String[]{String.valueOf(item.getUrl())});
        }
        int count = cursor.getCount();
        cursor.close();
        // Returning early gives -1 for a duplicate before the primary key constraint is ever
        // reached.
        if(count>0) return -1;

        db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(TITLE, item.getTitle());
        contentValues.put(URL, item.getUrl());
        contentValues.put(BOOKMARK, item.isBookmark() ? 1 : 0);

        return db.insert(TABLE_NAME, null, contentValues);
    }

    public boolean delete(URLItem item) {
        SQLiteDatabase db = getWritableDatabase();
        // url and the bookmark flag are matched, so the other list keeps its row. Returns true if
        // a row was deleted.
        return db.delete(TABLE_NAME, URL+ "=? and " + BOOKMARK + "=?", new String[]{item.getUrl(), item.isBookmark() ? "1" : "0"}) > 0;
    }

    /**
     * Removes only history rows, so bookmarks survive; returns how many rows were deleted.
     */
    public int deleteAllHistory() {
        SQLiteDatabase db = getWritableDatabase();
        return db.delete(TABLE_NAME, BOOKMARK+ "=?", new String[]{"0"});
    }

    /**
     * Because of SELECT *, indexes 0 and 1 depend on the column order in onCreate: title, then
     * url.
     */
    public ArrayList<URLItem> getBookmarks() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tbl_hisbook WHERE bookmark=1", null);
        ArrayList<URLItem> bookmarksList = new ArrayList<>();
        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String title = cursor.getString(0);
            String url = cursor.getString(1);
            URLItem item = new URLItem(title, url, 1);
            bookmarksList.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return bookmarksList;
    }

    /**
     * Same as getBookmarks but for flag 0; with no ORDER BY, the order is whatever SQLite returns.
     */
    public ArrayList<URLItem> getHistory() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tbl_hisbook WHERE bookmark=0", null);
        ArrayList<URLItem> historyList = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String title = cursor.getString(0);
            String url = cursor.getString(1);
            URLItem item = new URLItem(title, url, 0);
            historyList.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return historyList;
    }
}
