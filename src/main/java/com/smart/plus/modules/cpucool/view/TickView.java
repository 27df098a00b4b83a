/*
 * Gives the deep-clean tick two more method names, startAnimation and drawTick, and both just call
 * the parent's playTick. Only the constructor that takes attributes exists, so the view is meant
 * to be inflated from a layout.
 */
package com.smart.plus.modules.cpucool.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The green tick of the result screens: the deep-clean TickView under the names they call.
 */
public class TickView extends com.smart.plus.modules.deepCleanAndUninstall.view.TickView {

    public TickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimation() {
        playTick();
    }

    public void drawTick() {
        playTick();
    }
}
