/*
 * Gathers every package name from the running process list into a set, then keeps the user apps
 * whose name is in that set. The result is a list of AppEntity built by AppScanner.toEntity, in
 * the order getUserApplications gives.
 */
package com.smart.plus.modules.deepCleanAndUninstall.scan;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.smart.plus.common.AppContext;
import com.smart.plus.modules.deepCleanAndUninstall.bean.AppEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The user apps that have a process running: the ones a deep boost stops.
 */
public class RunningAppScanner {

    public static ArrayList<AppEntity> getRunningUserApps() {
        ActivityManager activityManager = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null; the check below treats that as nothing running.
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        Set<String> running = new HashSet<>();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // One process can host several packages through pkgList, and the set merges names
                // that appear in more than one process.
                running.addAll(Arrays.asList(process.pkgList));
            }
        }
        ArrayList<AppEntity> apps = new ArrayList<>();
        for (ApplicationInfo info : AppScanner.getUserApplications()) {
            if (running.contains(info.packageName)) {
                apps.add(AppScanner.toEntity(info));
            }
        }
        return apps;
    }
}
