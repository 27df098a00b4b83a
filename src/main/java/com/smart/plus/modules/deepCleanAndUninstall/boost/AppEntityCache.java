/*
 * A process-wide singleton holding one list reference. The scan stores a list with setApps, and
 * ForceStopOverlay.show copies it when a deep boost starts.
 */
package com.smart.plus.modules.deepCleanAndUninstall.boost;

import com.smart.plus.modules.deepCleanAndUninstall.bean.AppEntity;

import java.util.ArrayList;

/**
 * Holds the running apps that the last scan found, for the deep boost to stop.
 */
public class AppEntityCache {
    private static AppEntityCache instance = new AppEntityCache();

    private ArrayList<AppEntity> apps = new ArrayList<>();

    private AppEntityCache() {
    }

    public static AppEntityCache getInstance() {
        return instance;
    }

    public void setApps(ArrayList<AppEntity> apps) {
        // The list is kept by reference, not copied, so later changes by the caller show through.
        // It starts as an empty list and is null only if null is passed in.
        this.apps = apps;
    }

    public ArrayList<AppEntity> getApps() {
        return apps;
    }
}
