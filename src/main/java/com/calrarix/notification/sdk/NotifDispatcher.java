/*
 * Sets up a shared dispatcher that, when created, fills the selected-app database on a background
 * thread and later sends the user to one of two screens. If that table is empty, each launchable
 * app except this package is stored with its package name and label. openTarget checks
 * notification access, then starts either the cleaning screen with two color values or the
 * permission screen with the first one.
 */
package com.calrarix.notification.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.calrarix.notification.sdk.bean.AppItem;
import com.calrarix.notification.sdk.bean.AppModel;
import com.calrarix.notification.sdk.data.DatabaseManager;
import com.calrarix.notification.sdk.util.NotifUtils;
import com.calrarix.notification.sdk.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * open target
 */

public class NotifDispatcher {

    /**
     * Shared instance. Once it is set, later getInstance calls return it whatever context they
     * pass.
     */
    private static NotifDispatcher instance;
    private Context context;

    public NotifDispatcher(Context context) {
        this.context = context;
        // Seeding starts from the constructor, so it runs once for each dispatcher created, off
        // the calling thread.
        cacheInstalledApps();
    }

    public static NotifDispatcher getInstance(Context context) {
        if (instance == null) {
            synchronized (NotifDispatcher.class) {
                instance = new NotifDispatcher(context);
            }
        }
        return instance;
    }

    private void cacheInstalledApps() {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                ArrayList<AppModel> appModels = DatabaseManager.getInstance(context).getSelectedApps();
                // Only a null or empty table is seeded, so choices the user already saved stay as
                // they are.
                if (appModels == null || appModels.size() <= 0) {
                    List<ResolveInfo> appInfo = NotifUtils.getLaunchableApps(context.getPackageManager());

                    DatabaseManager.getInstance(context).isAppSelected(context.getPackageName());

                    for (ResolveInfo resolveInfo : appInfo) {
                        // Skips this app's own package, compared without regard to case.
                        if (resolveInfo.activityInfo.packageName
                                .equalsIgnoreCase(context.getPackageName())) {
                            continue;
                        }
                        AppItem item = new AppItem();
                        item.setPackageName(resolveInfo.activityInfo.packageName);
                        item.setSelected(true);
                        DatabaseManager.getInstance(context)
                                .insertSelectedApp(
                                        new AppModel(
                                                resolveInfo.activityInfo.packageName,
                                                resolveInfo.loadLabel(
                                                        context.getPackageManager()).toString()));
                    }
                }
            }
        });
    }

    /**
     * True only on API 19 or later and only when NotifUtils.isNotificationAccessEnabled reports
     * true.
     */
    public boolean isPermissionGranted() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && NotifUtils.isNotificationAccessEnabled(context));
    }

    /**
     * colorId needs at least two entries when access is granted and at least one otherwise. Both
     * intents add FLAG_ACTIVITY_NEW_TASK because the stored context may not be an activity.
     */
    public void openTarget(String[] colorId) {
        if (isPermissionGranted()) {
            Intent intent = new Intent(context.getApplicationContext(), NotifCLeanActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("colorId", new String[]{colorId[0], colorId[1]});
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context.getApplicationContext(), NotifPermissionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("colorId", colorId[0]);
            context.startActivity(intent);
        }
    }
}
