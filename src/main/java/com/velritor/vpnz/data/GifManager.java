/*
 * Reads and writes the gif_info table created by DBHelper. It can count the rows, list all of them
 * newest first, delete one by code and insert one. Every method makes a new DBHelper on the
 * activity, opens the database and closes both cursor and database in a finally block. Because no
 * connection outlives a call, the methods need no setup order and share no state apart from the
 * activity.
 */
package com.velritor.vpnz.data;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class GifManager {

    private static final String TAG = GifManager.class.getSimpleName();

    /**
     * The order here must match the getString indexes 0 to 4 in buildGifInfo. Swapping two entries
     * would put each value in the wrong GifInfo field.
     */
    private static final String[] COLUMNS = {
            DBHelper.NAME_COL,
            DBHelper.CODE_COL,
            DBHelper.LINK_COL,
            DBHelper.PATH_COL,
            DBHelper.STATE_COL
    };

    /**
     * An aggregate projection, so the query returns one row that holds the row count.
     */
    private static final String[] COUNT_COLUMN = {"COUNT(1)"};
    private static final String[] ID_COL_PROJECTION = {DBHelper.ID_COL};
    private static final String[] ID_DETAIL_COL_PROJECTION = {
            DBHelper.ID_COL,
            DBHelper.NAME_COL
    };
    private static final int MAX_ITEMS = 2000;

    private final Activity activity;

    public GifManager(Activity activity) {
        this.activity = activity;
        PreferenceManager.getDefaultSharedPreferences(activity);
    }

    public boolean hasGifInfo() {
        SQLiteOpenHelper helper = new DBHelper(activity);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getReadableDatabase();
            cursor = db.query(DBHelper.TABLE_NAME_GIF_INFO, COUNT_COLUMN, null, null, null, null, null);
            // COUNT always returns exactly one row, even on an empty table. moveToFirst therefore
            // succeeds, and getInt yields 0, so the method returns false.
            cursor.moveToFirst();
            return cursor.getInt(0) > 0;
        } finally {
            close(cursor, db);
        }
    }

    public List<GifInfo> buildGifInfo() {
        SQLiteOpenHelper helper = new DBHelper(activity);
        List<GifInfo> gifInfos = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getReadableDatabase();
            // Descending id order returns the most recent inserts first. For example, rows with
            // ids 1, 2 and 3 come back as 3, 2, 1.
            cursor = db.query(DBHelper.TABLE_NAME_GIF_INFO, COLUMNS, null, null, null, null,
                    DBHelper.ID_COL + " DESC");

            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String code = cursor.getString(1);
                String link = cursor.getString(2);
                String path = cursor.getString(3);
                String state = cursor.getString(4);
                gifInfos.add(new GifInfo(name, code, link, path, state));
            }
        } finally {
            close(cursor, db);
        }
        return gifInfos;
    }

    public void deleteGifInfo(GifInfo gifInfo) {
        SQLiteOpenHelper helper = new DBHelper(activity);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getWritableDatabase();
            // Looks up ids by code, newest first. If several rows share the code, only the highest
            // id is deleted. For example, code "x" stored at ids 4 and 7 removes only row 7.
            cursor = db.query(DBHelper.TABLE_NAME_GIF_INFO, ID_COL_PROJECTION, DBHelper.CODE_COL + "=?", new String[]{gifInfo.code}, null, null, DBHelper.ID_COL + " DESC");
            // The cursor starts before the first row, so move(1) lands on it. If no row matches,
            // nothing is deleted.
            if (cursor.move(1))
                db.delete(DBHelper.TABLE_NAME_GIF_INFO, DBHelper.ID_COL + "=" + cursor.getString(0), null);
        } finally {
            close(cursor, db);
        }
    }

    public void addGifInfo(GifInfo gifInfo) {
        ContentValues values = new ContentValues();
        values.put(DBHelper.NAME_COL, gifInfo.name);
        values.put(DBHelper.CODE_COL, gifInfo.code);
        values.put(DBHelper.LINK_COL, gifInfo.link);
        values.put(DBHelper.PATH_COL, gifInfo.path);
        values.put(DBHelper.STATE_COL, gifInfo.state);
        SQLiteOpenHelper helper = new DBHelper(activity);
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            // No id is put in values, so SQLite assigns the next rowid. That keeps new rows at the
            // front of buildGifInfo's list.
            db.insert(DBHelper.TABLE_NAME_GIF_INFO, null, values);
        } finally {
            // Passes null for the cursor because no query was made. close skips null arguments.
            close(null, db);
        }
    }

    /**
     * Both arguments may be null when getReadableDatabase, getWritableDatabase or query threw
     * before assignment, so each is checked before it is closed.
     */
    private static void close(Cursor cursor, SQLiteDatabase db) {
        if (cursor != null)
            cursor.close();
        if (db != null)
            db.close();
    }
}
