/*
 * Forwards dp conversions to AppListUtils, and reads installed packages and icons through the
 * application-wide context from AppContext.
 */
package com.smart.plus.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.smart.plus.common.AppContext;
import com.smart.plus.modules.storage.apps.AppListUtils;

import java.util.List;

/**
 * App-wide helpers for sizes and installed packages.
 */
public class AppUtils {

    public static int dpToPx(double dp) {
        // The double is narrowed to float before conversion.
        return AppListUtils.dpToPx((float) dp);
    }

    public static int dp2px(double dp) {
        return dpToPx(dp);
    }

    public static List<PackageInfo> getInstalledPackages() {
        // Flag 0 asks for package entries without activities, permissions or other optional
        // details.
        return AppContext.getContext().getPackageManager().getInstalledPackages(0);
    }

    /**
     * The package's icon, or the default app icon when it is not installed.
     */
    public static Drawable getAppIcon(String pkg) {
        PackageManager pm = AppContext.getContext().getPackageManager();
        try {
            return pm.getApplicationIcon(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed gives the generic activity icon instead of an
            // exception.
            return pm.getDefaultActivityIcon();
        }
    }
}
