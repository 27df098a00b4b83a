package com.calrarix.audience.unionsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences, one file, read through the context that AppContextHolder keeps.
 */
public class PrefsHelper {

    private static final String FILE = "union_sdk";

    private static SharedPreferences prefs() {
        return AppContextHolder.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getString2(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString2(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static long getLong2(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong2(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static int getInt2(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt2(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static boolean getBoolean2(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean2(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
