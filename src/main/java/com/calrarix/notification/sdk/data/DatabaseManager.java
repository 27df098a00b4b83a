/*
 * Wraps one process-wide SQLite handle, opened through DatabaseHelper, with the reads and writes
 * the notification feature needs: the set of selected packages in selected_app and the captured
 * notifications in receiver_mesesage. NotificationListener checks the selected set, inserts each
 * captured notification and reads them all back to draw its summary. Rows are read by column
 * position, so the table layouts in DatabaseHelper and the indices here must stay in step.
 */
package com.calrarix.notification.sdk.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calrarix.notification.sdk.bean.AppModel;
import com.calrarix.notification.sdk.bean.NotifCleanItem;
import com.calrarix.notification.sdk.bean.NotifResult;

import java.util.ArrayList;
import java.util.List;

public class DatabaseManager {

    private DatabaseHelper dbHelper;

    /**
     * Helper and handle are set once in the constructor; if opening throws they stay null, and
     * every method then does nothing or returns an empty result, or null from getMessages.
     */
    private SQLiteDatabase database;

    private Context context;

    private static DatabaseManager instance;

    /**
     * Later calls ignore their Context and return the manager built by the first call.
     */
    public static DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }



    public DatabaseManager(Context context) {
        // Only the application context is kept, so the shared instance does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
        try {
            if (dbHelper == null) {
                dbHelper = DatabaseHelper.getInstance(this.context);
            }
            if (database == null) {
                // getReadableDatabase normally hands back a writable handle, the same as
                // getWritableDatabase, and the insert and delete methods below write through it.
                database = dbHelper.getReadableDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * delete selected app
     */
    public void deleteSelectedApp(String packagename) {
        if (database != null) {
            try {
                // Removes every row for the package, duplicates included. If delete throws,
                // setTransactionSuccessful is skipped, endTransaction rolls back and the exception
                // reaches the caller; only errors from endTransaction itself are swallowed.
                database.beginTransaction();
                database.delete("selected_app", "app_package=?",
                        new String[]{packagename});
                database.setTransactionSuccessful();
                Log.d("wwq", "delete selected app");
            } finally {
                try {
                    database.endTransaction();
                } catch (Exception e) {
                    //ignore
                }
            }
        }
    }

    /**
     * Get selected app list
     */
    public ArrayList<AppModel> getSelectedApps() {
        ArrayList<AppModel> list = new ArrayList<AppModel>();
        if (database != null) {
            Cursor cursor = null;
            try {
                // Any query or read error is swallowed, so the caller gets the rows collected up
                // to that point, possibly none.
                cursor = database.rawQuery("SELECT * FROM selected_app", null);
                if (cursor != null) {
                    // The loop runs by row count, and isLast keeps the cursor from stepping past
                    // the final row; with zero rows the body never runs.
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        AppModel model = new AppModel();
                        // Column 0 is _id, so 1 and 2 are app_package and app_label.
                        model.setPackageName(cursor.getString(1));
                        model.setLabel(cursor.getString(2));
                        list.add(model);
                        if (!cursor.isLast()) {
                            cursor.moveToNext();
                        }
                    }
                }
            } catch (Exception ex) {

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        return list;
    }

    /**
     * Delete messages for the selected app
     *
     * @param packname the package whose messages are deleted
     */
    public void deleteMessagesForApp(String packname) {
        if (database != null) {
            try {
                // Same transaction pattern as deleteSelectedApp, removing every message of one
                // package.
                database.beginTransaction();
                database.delete("receiver_mesesage", "app_package=?",
                        new String[]{packname});
                database.setTransactionSuccessful();
            } finally {
                try {
                    database.endTransaction();
                } catch (Exception e) {
                    //ignore
                }
            }
        }
    }

    /**
     * Get messages for the selected app, or null if they could not be read
     *
     * @param packname the package use to extract the message
     */
    public List<NotifCleanItem> getMessages(String packname) {
        // Stays null unless the query returned a cursor and every row was read, so callers get
        // null for a missing or closed handle or a failed read, and a possibly empty list
        // otherwise.
        List<NotifCleanItem> list = null;
        if (database != null) {
            List<NotifCleanItem> messages = new ArrayList<NotifCleanItem>();
            Cursor cursor = null;
            try {
                if (database.isOpen()) {
                    cursor = database.rawQuery("SELECT * FROM receiver_mesesage WHERE app_package=?",
                            new String[]{packname});
                    if (cursor != null) {
                        // A fresh cursor sits before the first row, so this first moveToNext lands
                        // on it just as moveToFirst would.
                        cursor.moveToNext();
                        for (int i = 0; i < cursor.getCount(); i++) {
                            NotifCleanItem notificationModel = new NotifCleanItem();
                            // Columns 3, 2 and 1 are message, HH:mm time and package;
                            // notification_id in column 4 is not read here.
                            notificationModel.content = cursor.getString(3);
                            notificationModel.time = cursor.getString(2);
                            notificationModel.packName = cursor.getString(1);

                            messages.add(notificationModel);

                            if (!cursor.isLast()) {
                                cursor.moveToNext();
                            }
                        }
                        list = messages;
                    }
                }
            } catch (Exception e) {
                //ignore
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * Get all notifications
     */
    public synchronized ArrayList<NotifResult> getAllNotifications() {
        // Synchronized with insertNotification on this manager, so reading all rows and adding one
        // do not interleave through it.
        ArrayList<NotifResult> list = new ArrayList<NotifResult>();
        if (database != null) {
            try {
                // The read runs inside a transaction; an exception skips setTransactionSuccessful,
                // the transaction rolls back, and the rows collected so far are returned.
                database.beginTransaction();
                Cursor cursor = database.rawQuery("SELECT * FROM receiver_mesesage", null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        NotifResult item = new NotifResult();
                        item.packageName = cursor.getString(1);
                        item.time = cursor.getString(2);
                        item.content = cursor.getString(3);
                        // Column 4 is notification_id, so unlike getMessages this fills all four
                        // fields of the item.
                        item.id = cursor.getInt(4);
                        list.add(item);
                        if (!cursor.isLast()) {
                            cursor.moveToNext();
                        }
                    }
                    database.setTransactionSuccessful();
                    cursor.close();
                }
            } catch (Exception ignored) {

            } finally {
                try {
                    database.endTransaction();
                } catch (Exception e) {

                }
            }
        }
        return list;
    }
    /**
     * Insert notification to sqlite
     */
    public synchronized void insertNotification(NotifResult item) {
        if (database != null) {
            try {
                database.beginTransaction();
                // Keys match receiver_mesesage column names; _id is left out so SQLite assigns it
                // as the INTEGER PRIMARY KEY. Exceptions are not caught here, though
                // endTransaction still runs.
                ContentValues values = new ContentValues();
                values.put("app_package", item.packageName);
                values.put("notification_time", item.time);
                values.put("notification_message", item.content);
                values.put("notification_id", item.id);
                database.insert("receiver_mesesage", null, values);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }
    /**
     * Returns true if the app is in the selected list, else false
     */
    public boolean isAppSelected(String packagename) {
        // A null handle or any query or close error leaves this false; one or more matching rows
        // make it true.
        boolean contains = false;
        if (database != null) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery("SELECT * FROM selected_app WHERE app_package=?", new String[]{packagename});
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        contains = true;
                    }
                }
            } catch (Exception ignored) {
                //return false
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ignored) {
                        //return false
                    }
                }
            }
        }
        return contains;
    }
    /**
     * Insert selected app to sqlite
     */
    public synchronized void insertSelectedApp(AppModel appModel) {
        if (database != null) {
            Cursor cursor = null;
            // The lookup and the insert run under this manager's lock, so calls through it cannot
            // add one package twice.
            boolean contains = false;
            try {
                // An error in this lookup propagates before any insert is tried.
                cursor = database.query("selected_app",
                        new String[]{"*"},
                        "app_package=?",
                        new String[]{appModel.getPackageName()},
                        null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    contains = true;
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            try {
                // Skips this app's own package, compared ignoring case, and any package already
                // stored; e.g. inserting one package twice leaves one row. Unlike the deletes,
                // this insert runs without an explicit transaction.
                if (!appModel.getPackageName().equalsIgnoreCase(context.getPackageName())
                        && !contains) {
                    ContentValues values = new ContentValues();
                    values.put("app_package", appModel.getPackageName());
                    values.put("app_label", appModel.getLabel());
                    database.insert("selected_app", null, values);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Deletes every captured notification for all packages in one statement without a transaction;
     * errors are ignored.
     */
    public void clearMessages() {
        if (database != null) {
            try {
                database.execSQL("delete from receiver_mesesage");
            } catch (Exception e) {
                //ignore
            }
        }
    }
}
