/*
 * Holds one app's display data for the storage screens. The list builders fill the label, icon and
 * package name through the setters or the two-argument constructor. The cacheSize, isAd, adUrl,
 * battery and ram fields have no setters here, so they keep their defaults (0, false, null) and
 * only show up in toString.
 */
package com.smart.plus.modules.storage.apps;

import android.graphics.drawable.Drawable;

public class AppEntity2 {
    private Drawable appIcon;
    private String appName;
    private String pkgName;
    private long cacheSize;
    private boolean isAd;
    private String adUrl;
    private String battery;
    private int ram;

    public AppEntity2() {
    }

    /**
     * Leaves pkgName null, so callers that later compare package names must call setPkgName, as
     * getRunningApps does.
     */
    public AppEntity2(String appName, Drawable appIcon) {
        this.appIcon = appIcon;
        this.appName = appName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    @Override
    public String toString() {
        return "AppEntity{" +
                "appIcon=" + appIcon +
                ", appName='" + appName + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", cacheSize=" + cacheSize +
                ", isAd=" + isAd +
                ", adUrl='" + adUrl + '\'' +
                ", battery='" + battery + '\'' +
                ", ram=" + ram +
                '}';
    }
}
