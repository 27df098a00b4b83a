/*
 * Static, stateless helpers for the notification cleaner's screens. They convert dp to pixels,
 * read the screen size and the "colorId" extras, ask the package manager about launcher
 * activities, icons and labels, check listener access, and build the tip window's drawables. The
 * icon and label lookups return a fallback instead of throwing, so callers can list notifications
 * from apps that are gone. drawableToBitmap turns any drawable, for example one from getAppIcon,
 * into a bitmap.
 */
package com.calrarix.notification.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.NotificationManagerCompat;

import java.util.List;

/**
 * The notification cleaner's own helpers: sizes, the "colorId" extras, installed apps, listener
 * access and the tip window's backgrounds.
 */
public class NotifUtils {

    /**
     * Needs no Context, so it also serves field initialisers that run before onCreate.
     */
    public static int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds a positive result to the nearest pixel instead of
        // cutting it off. At density 2.75, 8 dp gives 22.0 + 0.5, which is 22, and 3 dp gives 8.25
        // + 0.5, which is 8.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        // These are pixels of the current configuration, so width and height swap when the device
        // rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The clean screen's two colours, or null when the intent has none.
     */
    public static String[] getColors(Intent intent) {
        // This reads the same "colorId" key as getColorExtra, but as a string array. A getter of
        // the wrong type returns null, so an intent that carries a single string gives null here.
        return intent.getStringArrayExtra("colorId");
    }

    /**
     * The single colour the permission and select screens get, or null when the intent has none.
     */
    public static String getColorExtra(Intent intent) {
        return intent.getStringExtra("colorId");
    }

    public static List<ResolveInfo> getLaunchableApps(PackageManager packageManager) {
        // ACTION_MAIN with CATEGORY_LAUNCHER matches every activity shown in the launcher. An app
        // with two launcher activities therefore appears twice, and an app with none does not
        // appear.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return packageManager.queryIntentActivities(intent, 0);
    }

    /**
     * True once the user has granted this app notification access in the system settings.
     */
    public static boolean isNotificationAccessEnabled(Context context) {
        // Only the package name is compared, so access granted to any listener service of this
        // package counts.
        return NotificationManagerCompat.getEnabledListenerPackages(context)
                .contains(context.getPackageName());
    }

    /**
     * Stored notifications can outlive their app, so an uninstalled package gets the default icon.
     */
    public static Drawable getAppIcon(PackageManager packageManager, String packageName) {
        try {
            return packageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return packageManager.getDefaultActivityIcon();
        }
    }

    /**
     * The app's label, or the package name for an app that is no longer installed.
     */
    public static String getAppLabel(PackageManager packageManager, String packageName) {
        try {
            return packageManager.getApplicationLabel(
                    packageManager.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // Falling back to the package name means callers always get a non-null string to show.
            return packageName;
        }
    }

    /**
     * The tip window's translucent backdrop, in the module's blue pair.
     */
    public static Drawable getRootBackground() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0xCC4592EA, 0xCC1A75DE});
    }

    /**
     * The white rounded panel behind the tip window's switch.
     */
    public static Drawable getSwitchBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        // The radius is worked out from dpToPx at each call, so 8 dp becomes 22 px at density
        // 2.75.
        drawable.setCornerRadius(dpToPx(8));
        return drawable;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable hands back its own bitmap and not a copy, so the caller shares it with
        // the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, for example plain colours and gradients.
        // They get a 1x1 bitmap, because createBitmap rejects zero or negative sizes.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the drawable passed in, and those bounds stay after this method
        // returns.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
