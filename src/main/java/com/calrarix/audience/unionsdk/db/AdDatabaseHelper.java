/*
 * Opens com_union_sdk.db at schema version 2 and creates its tables. A new install runs onCreate
 * for the clink, tracking and pubnative tables. An upgrade from an older version only adds
 * pubnative_data if it is missing and leaves the existing tables as they are.
 */
package com.calrarix.audience.unionsdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AdDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Later calls return the first instance whatever context they pass.
     */
    public static AdDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AdDatabaseHelper(context);
        }
        return instance;
    }

    private static AdDatabaseHelper instance;
    private Context appContext;
    private static final String DATABASE_NAME = "com_union_sdk.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases.
     */
    private static final int DATABASE_VERSION = 2;

    private AdDatabaseHelper(Context appContext) {
        super(appContext, DATABASE_NAME, null, DATABASE_VERSION);

        this.appContext = appContext;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ClinkTable.CREATE_TABLE_SQL);
        db.execSQL(TrackingTable.CREATE_TABLE_SQL);
        db.execSQL("CREATE TABLE IF NOT EXISTS pubnative_data ( _id INTEGER PRIMARY KEY, title TEXT ,description TEXT ,click_url TEXT ,icon_url TEXT ,banner_url TEXT ,cta_text TEXT ,points TEXT ,revenue_model TEXT ,cid TEXT ,impression_url TEXT ,package_name TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF NOT EXISTS makes a second run harmless. The definition matches onCreate's, so
        // upgraded and new installs get the same pubnative table.
        db.execSQL("CREATE TABLE IF NOT EXISTS pubnative_data ( _id INTEGER PRIMARY KEY, title TEXT ,description TEXT ,click_url TEXT ,icon_url TEXT ,banner_url TEXT ,cta_text TEXT ,points TEXT ,revenue_model TEXT ,cid TEXT ,impression_url TEXT ,package_name TEXT);");
    }
}
