/*
 * Builds AppEntity lists from getUserApplications, which holds the installed packages minus the
 * system-flagged ones and this app. One list is ordered by package file size, the other by how
 * often each app came to the foreground according to UsageStatsManager. toEntity fills in the
 * package, label and icon, and each list method sets its own extra field. RunningAppScanner reuses
 * the two package-private helpers.
 */
package com.smart.plus.modules.deepCleanAndUninstall.scan;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.smart.plus.common.AppContext;
import com.smart.plus.modules.deepCleanAndUninstall.bean.AppEntity;
import com.smart.plus.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the user apps (not system, not this one) for the uninstall screen.
 */
public class AppScanner {

    /**
     * Largest first; the size is that of the app's package file in bytes.
     */
    public static ArrayList<AppEntity> getUserAppsBySize() {
        ArrayList<AppEntity> apps = new ArrayList<>();
        for (ApplicationInfo info : getUserApplications()) {
            AppEntity app = toEntity(info);
            // File.length of sourceDir counts only the base package file, not data or cache. It
            // gives 0 if the file cannot be read.
            app.size = new File(info.sourceDir).length();
            apps.add(app);
        }
        Collections.sort(apps, new Comparator<AppEntity>() {
            @Override
            public int compare(AppEntity a, AppEntity b) {
                // Comparing the longs directly avoids the overflow a long difference cast to int
                // could cause. A 30 MB app comes before a 12 MB one, and equal sizes compare as 0.
                return a.size == b.size ? 0 : (a.size < b.size ? 1 : -1);
            }
        });
        return apps;
    }

    /**
     * The apps brought to the foreground since usage stats began, most often first. Without usage
     * access the system hands out no events, so the list is empty.
     */
    public static ArrayList<AppEntity> getUserAppsByStartTimes() {
        ArrayList<AppEntity> apps = new ArrayList<>();
        // UsageStatsManager exists only from API 21, so older devices get an empty list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return apps;
        }
        // "usagestats" is the value of Context.USAGE_STATS_SERVICE.
        UsageStatsManager usageStatsManager = (UsageStatsManager) AppContext.getContext().getSystemService("usagestats");
        // The range starts at 0, so it covers all the events the system still keeps, not any fixed
        // period.
        UsageEvents events = usageStatsManager.queryEvents(0, System.currentTimeMillis());
        Map<String, Integer> counts = new HashMap<>();
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.getNextEvent(event)) {
            // Only MOVE_TO_FOREGROUND events count, one per activity brought forward. Switching
            // between two activities of one app therefore adds more than one.
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                Integer count = counts.get(event.getPackageName());
                // Example: three foreground events for one package leave its count at 3.
                counts.put(event.getPackageName(), count == null ? 1 : count + 1);
            }
        }
        for (ApplicationInfo info : getUserApplications()) {
            Integer count = counts.get(info.packageName);
            // Apps with no event are left out, not listed with 0.
            if (count != null) {
                AppEntity app = toEntity(info);
                app.startTimes = count;
                apps.add(app);
            }
        }
        Collections.sort(apps, new Comparator<AppEntity>() {
            @Override
            public int compare(AppEntity a, AppEntity b) {
                // Counts are never negative, so subtracting cannot overflow. With a=9 and b=4 the
                // result is -5, so a comes first.
                return b.startTimes - a.startTimes;
            }
        });
        return apps;
    }

    static ArrayList<ApplicationInfo> getUserApplications() {
        ArrayList<ApplicationInfo> infos = new ArrayList<>();
        for (PackageInfo packageInfo : AppUtils.getInstalledPackages()) {
            ApplicationInfo info = packageInfo.applicationInfo;
            // Updated system apps keep FLAG_SYSTEM, so they are left out as well.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !info.packageName.equals(AppContext.getContext().getPackageName())) {
                infos.add(info);
            }
        }
        return infos;
    }

    static AppEntity toEntity(ApplicationInfo info) {
        PackageManager pm = AppContext.getContext().getPackageManager();
        AppEntity app = new AppEntity();
        app.pkgName = info.packageName;
        app.appName = pm.getApplicationLabel(info).toString();
        // The label and the icon are loaded for every app, so a long list makes many package
        // manager calls.
        app.appIcon = pm.getApplicationIcon(info);
        return app;
    }
}
