/*
 * Adds a float-taking dp2px alias and a drawable-to-bitmap helper on top of the inherited
 * AppListUtils methods, and forwards both to existing helpers.
 */
package com.smart.plus.modules.storage.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.calrarix.notification.sdk.util.NotifUtils;
import com.smart.plus.modules.storage.apps.AppListUtils;

/**
 * Density and screen helpers: dpToPx, getScreenWidth and getScreenHeight are AppListUtils' own.
 */
public class DensityUtils extends AppListUtils {

    public static int dp2px(float dp) {
        // Delegates to the inherited dpToPx.
        return dpToPx(dp);
    }

    /**
     * Any drawable as a bitmap; drawables that are not bitmaps (adaptive icons) are drawn onto one.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        return NotifUtils.drawableToBitmap(drawable);
    }
}
