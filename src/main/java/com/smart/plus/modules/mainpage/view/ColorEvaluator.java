/*
 * Parses both colour strings anew on every call and interpolates them with one shared
 * ArgbEvaluator; a string that Color.parseColor cannot read throws IllegalArgumentException.
 */
package com.smart.plus.modules.mainpage.view;

import android.animation.ArgbEvaluator;
import android.graphics.Color;

/**
 * Blends two colours given as "#rrggbb" or "#aarrggbb": fraction 0 gives the start colour, 1 the
 * end colour, and values between mix each channel.
 */
public class ColorEvaluator {

    private static final ArgbEvaluator evaluator = new ArgbEvaluator();

    public static int evaluate(float fraction, String startColor, String endColor) {
        return (Integer) evaluator.evaluate(fraction, Color.parseColor(startColor), Color.parseColor(endColor));
    }
}
