/*
 * Keeps the application context in a static field at startup, so static code can reach it without
 * being passed a Context. getContext and get return the same value, and it is null until onCreate
 * has run.
 */
package com.smart.plus.common;

import android.app.Application;
import android.content.Context;

import com.calrarix.audience.unionsdk.UnionSdk;
import com.calrarix.notification.sdk.util.AppContextHolder;

/**
 * The application: keeps its context for the static helpers and starts the two SDKs.
 */
public class AppContext extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // The context is stored before the two SDKs start, so it is already set when they run.
        context = getApplicationContext();
        AppContextHolder.init(this);
        UnionSdk.initialize(this, "GP");
    }

    public static Context getContext() {
        return context;
    }

    public static Context get() {
        return context;
    }
}
