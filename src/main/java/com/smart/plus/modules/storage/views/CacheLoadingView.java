/*
 * Starts an endless spin in its constructor and stops it once setFinishLoading(true) is called;
 * callers read the flag back through getFinishLoading.
 */
package com.smart.plus.modules.storage.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * A group's selector: its image spins while the group is being scanned; once loading is finished
 * it stands still and shows the tick or untick image that the adapter sets.
 */
public class CacheLoadingView extends ImageView {

    private boolean finishLoading = false;

    public CacheLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One full turn around its own centre every 800 ms, at constant speed, repeated forever.
        RotateAnimation spin = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(800L);
        spin.setRepeatCount(Animation.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
        startAnimation(spin);
    }

    public boolean getFinishLoading() {
        return finishLoading;
    }

    public void setFinishLoading(boolean finishLoading) {
        this.finishLoading = finishLoading;
        // Setting the flag back to false does not restart the spin; only the constructor starts
        // it.
        if (finishLoading) {
            clearAnimation();
        }
    }
}
