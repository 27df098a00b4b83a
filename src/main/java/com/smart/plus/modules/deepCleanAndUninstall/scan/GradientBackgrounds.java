/*
 * Turns two colour strings into a top-to-bottom GradientDrawable. The green and white versions
 * take their pairs from GradientColors. Every call makes a new drawable, so two views never share
 * one drawable's bounds or state.
 */
package com.smart.plus.modules.deepCleanAndUninstall.scan;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.smart.plus.util.GradientColors;

/**
 * Top-to-bottom two-colour backgrounds, as MainActivity draws its pages.
 */
public class GradientBackgrounds {

    public static Drawable createGradient(String colorTop, String colorBottom) {
        // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a small set of colour names. It
        // throws IllegalArgumentException for anything else.
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.parseColor(colorTop), Color.parseColor(colorBottom)});
    }

    public static Drawable createGreenGradient() {
        return createGradient(GradientColors.GREEN[0], GradientColors.GREEN[1]);
    }

    public static Drawable createWhiteGradient() {
        return createGradient(GradientColors.WHITE[0], GradientColors.WHITE[1]);
    }
}
