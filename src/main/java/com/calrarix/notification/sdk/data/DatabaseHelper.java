/*
 * Opens the SelectedApp.db SQLite file at schema version 3 and, on first creation, makes two
 * tables: selected_app for the packages whose notifications are captured and receiver_mesesage for
 * the captured notifications themselves.
 */
package com.calrarix.notification.sdk.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

  private static DatabaseHelper instance;

  private static final int DATABASE_VERSION = 0x3;

  public static DatabaseHelper getInstance(Context context) {
    if (instance == null) {
      instance = new DatabaseHelper(context);
    }
    return instance;
  }

  public DatabaseHelper(Context context) {
    super(context, "SelectedApp.db", null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    try {
      // Column order matters because DatabaseManager reads rows by index: here app_package is 1
      // and app_label 2, and in receiver_mesesage indices 1 to 4 are package, time, message and
      // id.
      db.execSQL("CREATE TABLE IF NOT EXISTS " + "selected_app" + "("
              + "_id INTEGER PRIMARY KEY," + "app_package TEXT," + "app_label TEXT )");
      db.execSQL("CREATE TABLE IF NOT EXISTS " + "receiver_mesesage" + "("
              + "_id INTEGER PRIMARY KEY," + "app_package TEXT," + "notification_time TEXT," + "notification_message TEXT,"+"notification_id INT )");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Upgrading only adds a notification_message table; the existing tables and their rows are left
   * untouched.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL("CREATE TABLE IF NOT EXISTS " + "notification_message" + "("
        + "_id INTEGER PRIMARY KEY," + "app_package TEXT," + "app_label TEXT )");
  }
}
