/*
 * Keeps one process-wide application context, set by init and read by get. A null argument leaves
 * the earlier value in place. Storing the application context, not the given one, keeps no
 * activity alive.
 */
package com.calrarix.notification.sdk.util;

import android.content.Context;

public class AppContextHolder {

    private static Context appContext;

    private AppContextHolder() {
    }

    public final static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public final static Context get() {
        assert appContext != null;
        return appContext;
    }
}
