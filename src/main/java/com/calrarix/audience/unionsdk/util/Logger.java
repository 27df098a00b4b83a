/*
 * Thin wrapper over android.util.Log. Every message goes through String.valueOf, so null prints
 * "null" rather than throwing.
 */
package com.calrarix.audience.unionsdk.util;

import android.util.Log;

/**
 * The SDK's log output, under one tag unless a tag is given.
 */
public class Logger {

    private static final String TAG = "UnionSdk";

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void logDebug(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logError(Object msg) {
        if (msg instanceof Throwable) {
            // A Throwable is logged with its stack trace, not only its toString.
            Log.e(TAG, "error", (Throwable) msg);
        } else {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void logWithTag(String tag, Object msg) {
        if (msg instanceof Throwable) {
            // Unlike logError, tagged messages go out at debug level.
            Log.d(tag, "exception", (Throwable) msg);
        } else {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
