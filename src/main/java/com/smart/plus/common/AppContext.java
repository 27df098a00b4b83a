package com.smart.plus.common;

import android.app.Application;
import android.content.Context;

import com.calrarix.notification.sdk.util.AppContextHolder;

/**
 * The application: keeps its context for the static helpers and starts the two SDKs.
 */
public class AppContext extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        AppContextHolder.init(this);
        // Until UnionSdk compiles: the ad SDK's holder, which UnionSdk.initialize(this, "GP") sets.
        com.calrarix.audience.unionsdk.util.AppContextHolder.setContext(this);
    }

    public static Context getContext() {
        return context;
    }

    public static Context get() {
        return context;
    }
}
