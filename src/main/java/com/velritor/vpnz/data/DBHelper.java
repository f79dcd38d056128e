/*
 * Opens the SQLite file vpnz_gif.db and creates its one table, gif_info, on first use. The table
 * has an integer id and five text columns. The column constants are package-private, so GifManager
 * in the same package can build its queries from them without repeating the names.
 */
package com.velritor.vpnz.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "vpnz_gif.db";
    private static final int DB_VERSION = 1;
    static final String TABLE_NAME_GIF_INFO = "gif_info";
    static final String ID_COL = "id";
    static final String NAME_COL = "name";
    static final String CODE_COL = "code";
    static final String LINK_COL = "link";
    static final String PATH_COL = "path";
    static final String STATE_COL = "state";

    DBHelper(Context context){
        super(context,DB_NAME,null,DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Declaring id as INTEGER PRIMARY KEY makes it the SQLite rowid, so rows inserted without
        // an id get one assigned, normally one above the largest. GifManager's "id DESC" ordering
        // depends on this to list the newest rows first.
        String createGifInfoTable = "CREATE TABLE " + TABLE_NAME_GIF_INFO + " (" +
                ID_COL + " INTEGER PRIMARY KEY, " +
                NAME_COL + " TEXT, " +
                CODE_COL + " TEXT, " +
                LINK_COL + " TEXT, " +
                PATH_COL + " TEXT, " +
                STATE_COL + " TEXT" + ");";
        sqLiteDatabase.execSQL(createGifInfoTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
