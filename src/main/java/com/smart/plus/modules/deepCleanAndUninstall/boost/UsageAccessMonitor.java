/*
 * Waits in the background until the app can read usage statistics, then opens the
 * uninstall-and-clean activity. One shared instance owns a single polling thread and a Handler
 * made in the constructor. The thread checks every 200 ms and, once access works, sets the
 * volatile finished flag to end its loop and posts the activity launch to the Handler's thread.
 * Access counts as granted only when the release is Lollipop or later, a usage access settings
 * screen resolves, and a stats query returns data.
 */
package com.smart.plus.modules.deepCleanAndUninstall.boost;

import android.annotation.SuppressLint;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import com.smart.plus.common.AppContext;
import com.smart.plus.modules.deepCleanAndUninstall.activity.UninstallAndCleanActivity;

import java.util.List;

/**
 * Description: 使用权限监控 <br>
 */
public class UsageAccessMonitor {
    private static UsageAccessMonitor instance = new UsageAccessMonitor();
    private static Object lock = new Object();

    /**
     * Volatile so the poller sees a value written on another thread; true ends the polling loop.
     */
    private volatile boolean finished;
    private Thread poller;
    private Handler handler;

    private UsageAccessMonitor() {
        // Bound to the looper of the thread where the class is first used, because the instance is
        // built eagerly; the activity launch runs on that thread.
        handler = new Handler();
    }

    public static UsageAccessMonitor getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UsageAccessMonitor();
                }
            }
        }

        return instance;
    }

    /**
     * Clearing the flag keeps a running polling thread going; a new thread starts only when none
     * is running, so there is never more than one.
     */
    public void startMonitoring() {
        finished = false;
        if (poller == null || !poller.isAlive()) {
            // Poll until usage access is granted, then open the clean screen
            poller = new Thread() {
                @Override
                public void run() {
                    super.run();

                    while (!finished) {
                        try {
                            // An interrupt is only logged and cuts this wait short; the loop then
                            // checks again.
                            sleep(200);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }

                        if (isPermissionGranted()) {
                            // Set before posting, so the loop ends after this pass and the launch
                            // is posted only once.
                            finished = true;

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(AppContext.getContext(), UninstallAndCleanActivity.class);
                                    // Needed because the launch uses the app context rather than
                                    // an activity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    AppContext.getContext().startActivity(intent);
                                }
                            });
                        }
                    }
                }
            };
            poller.start();
        }
    }

    private boolean isPermissionGranted() {
        // The API level test comes first, so the Lollipop-only calls after it never run on older
        // releases.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && hasUsageAccessSettings() && hasUsageStatsAccess();
    }

    /**
     * 检查Intent是否能被处理
     */
    @SuppressLint("NewApi")
    private boolean hasUsageAccessSettings() {
        boolean hasAccessSettings = false;

        try {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            // Any failure here is swallowed and counts as no settings screen.
            List<ResolveInfo> list = AppContext.getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            if (list.size() > 0) {
                hasAccessSettings = true;
            }
        } catch (Exception ex) {
        }

        return hasAccessSettings;
    }

    /**
     * 具有使用数据权限
     */
    @SuppressLint("NewApi")
    private boolean hasUsageStatsAccess() {
        boolean hasAccess = false;

        try {
            long endTime = System.currentTimeMillis();
            UsageStatsManager usageStatsManager = (UsageStatsManager) AppContext.getContext().getSystemService("usagestats");
            // Asks for every stat from time 0 up to now; without usage access the list comes back
            // empty, so a non-empty list means access is granted, while a null manager or any
            // exception leaves the result false.
            List<UsageStats> statsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, endTime);

            if (statsList != null && !statsList.isEmpty()) {
                hasAccess = true;
            }
        } catch (Exception ex) {
        }

        return hasAccess;
    }
}
