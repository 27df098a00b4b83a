package com.smart.plus.modules.storage.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.smart.plus.modules.storage.apps.AppListUtils;

/**
 * Density and screen helpers: dpToPx, getScreenWidth and getScreenHeight are AppListUtils' own.
 */
public class DensityUtils extends AppListUtils {

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    /**
     * Any drawable as a bitmap; drawables that are not bitmaps (adaptive icons) are drawn onto one.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
