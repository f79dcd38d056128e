/*
 * Opens the SQLite file vpnz_email_domain.db and creates a single domain table with an integer id
 * and a text name. Its constants are public, unlike DBHelper's, so code outside this package can
 * build queries against the table.
 */
package com.velritor.vpnz.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DomainDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "vpnz_email_domain.db";
    public static final String TABLE_NAME_DOMAIN = "domain";
    public static final String ID_COL = "id";
    public static final String NAME_COL = "name";
    private static final int DB_VERSION = 1;

    public DomainDBHelper(Context context){
        super(context,DB_NAME,null,DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // id is an INTEGER PRIMARY KEY, which aliases the rowid, so inserts that give only a name
        // still get a unique id.
        String createDomainTable = "CREATE TABLE " + TABLE_NAME_DOMAIN + " (" +
                ID_COL + " INTEGER PRIMARY KEY, " +
                NAME_COL + " TEXT" + ");";
        sqLiteDatabase.execSQL(createDomainTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
