/*
 * Forwards messages to android.util.Log, either under the caller's tag or under the fixed tag
 * SmartPlus.
 */
package com.smart.plus.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log used across the app.
 */
public class Logger {

    private static final String TAG = "SmartPlus";

    public static void log(String tag, Object msg) {
        // String.valueOf turns a null msg into "null" and any other object into its toString.
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }

    public static void logMessage(String msg) {
        Log.i(TAG, msg);
    }

    public static void logException(Throwable e) {
        // Passing the throwable logs its stack trace as well.
        Log.e(TAG, "exception", e);
    }
}
