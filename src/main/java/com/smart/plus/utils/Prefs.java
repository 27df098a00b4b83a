/*
 * Reads and writes int, long and boolean settings by key, with the caller's default returned for a
 * missing key. Each call looks up the app's default SharedPreferences again through the
 * application context, so all keys share one file.
 */
package com.smart.plus.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.smart.plus.common.AppContext;

/**
 * The app's settings: every key lives in the one default preferences file.
 */
public class Prefs {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        // apply updates the in-memory values at once, so a getter called right after sees the new
        // value. The disk write happens in the background. The long and boolean setters behave the
        // same way.
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
