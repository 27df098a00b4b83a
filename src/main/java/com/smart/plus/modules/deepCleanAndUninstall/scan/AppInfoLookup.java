/*
 * Answers one question by asking the package manager for the package's ApplicationInfo. The
 * NameNotFoundException is how it learns the package is not installed. A null or empty name
 * returns false without asking.
 */
package com.smart.plus.modules.deepCleanAndUninstall.scan;

import android.content.pm.PackageManager;

import com.smart.plus.common.AppContext;

/**
 * Package lookups for the uninstall screen.
 */
public class AppInfoLookup {

    public static boolean isPackageInstalled(String pname) {
        if (pname == null || "".equals(pname))
            return false;

        boolean installed = false;
        try {
            // GET_UNINSTALLED_PACKAGES also finds packages removed with their data kept.
            AppContext.getContext().getPackageManager().getApplicationInfo(pname, PackageManager.GET_UNINSTALLED_PACKAGES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            // Any name the package manager does not know, including a misspelled one, ends up here
            // as false.
            installed = false;
        }

        return installed;
    }
}
