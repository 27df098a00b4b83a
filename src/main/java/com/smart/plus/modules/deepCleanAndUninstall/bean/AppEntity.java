/*
 * A plain mutable holder filled in by the scanners. size and startTimes stay 0 unless the scan
 * that builds the entity sets them.
 */
package com.smart.plus.modules.deepCleanAndUninstall.bean;

import android.graphics.drawable.Drawable;

/**
 * One app in the uninstall lists: its package, label, icon, size in bytes and launch count.
 */
public class AppEntity {
    public String pkgName;
    public String appName;
    public Drawable appIcon;
    public long size;
    public int startTimes;
}
