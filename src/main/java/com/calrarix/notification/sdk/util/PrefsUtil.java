/*
 * Reads and writes boolean flags in one private preferences file named "notifname".
 */
package com.calrarix.notification.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("notifname", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        getPrefs(context).edit().putBoolean(key, value).apply();
    }
}
