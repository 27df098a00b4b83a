/*
 * Recolours its text on every selection change by interpolating from normalColor at fraction 0 to
 * selectedColor at 1, so both colours must be set beforehand.
 */
package com.smart.plus.modules.mainpage.view;

import android.animation.ArgbEvaluator;
import android.content.Context;

/**
 * A title whose colour blends from the normal to the selected one as its page comes in.
 */
public class SimpleTitleView extends PagerTitleView {

    private final ArgbEvaluator evaluator = new ArgbEvaluator();

    public SimpleTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelectedFraction(float fraction) {
        setTextColor((Integer) evaluator.evaluate(fraction, normalColor, selectedColor));
    }
}
