/*
 * A singleton that polls the secure setting listing the enabled accessibility services, using a
 * handler on the main thread. Once that list contains this package's name, it starts
 * UninstallAndCleanActivity in a new task and posts nothing more. Until then the check posts
 * itself again every 200 ms.
 */
package com.smart.plus.modules.deepCleanAndUninstall.boost;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.smart.plus.common.AppContext;
import com.smart.plus.modules.deepCleanAndUninstall.activity.UninstallAndCleanActivity;

/**
 * Watches, while the accessibility settings are open, for this app's service to be switched on,
 * then opens the uninstall and boost screen again.
 */
public class AccessibilityWatcher {
    private static AccessibilityWatcher instance = new AccessibilityWatcher();

    /**
     * The main looper makes each check run on the UI thread, between other UI work.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable check = new Runnable() {
        @Override
        public void run() {
            // The setting is a colon-separated list of service component names, or null when none
            // is set. A substring match on the package name therefore counts any service of this
            // package.
            String services = Settings.Secure.getString(AppContext.getContext().getContentResolver(), "enabled_accessibility_services");
            if (services != null && services.contains(AppContext.getContext().getPackageName())) {
                Intent intent = new Intent(AppContext.getContext(), UninstallAndCleanActivity.class);
                // NEW_TASK is needed because the activity is started from the application context,
                // not from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.getContext().startActivity(intent);
            } else {
                handler.postDelayed(this, 200);
            }
        }
    };

    private AccessibilityWatcher() {
    }

    public static AccessibilityWatcher getInstance() {
        return instance;
    }

    /**
     * Checks every 200 ms; a second call restarts the one check instead of adding another.
     */
    public void start() {
        handler.removeCallbacks(check);
        handler.postDelayed(check, 200);
    }
}
