/*
 * Holds the context in a static field. It stays null until setContext runs, and PrefsHelper throws
 * a NullPointerException if read before then.
 */
package com.calrarix.audience.unionsdk.util;

import android.content.Context;

/**
 * The application context the SDK was initialized with.
 */
public class AppContextHolder {

    private static Context context;

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }
}
