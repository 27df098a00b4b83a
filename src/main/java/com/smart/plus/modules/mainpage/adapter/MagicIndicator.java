/*
 * Hosts a single CommonNavigator that fills the whole frame, and forwards the pager's scroll,
 * selection and scroll-state callbacks to it. setNavigator must be called before any callback
 * arrives, because each callback dereferences the navigator.
 */
package com.smart.plus.modules.mainpage.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The title strip's place in the layout. MainActivity passes the pager's callbacks on to it.
 */
public class MagicIndicator extends FrameLayout {

    private CommonNavigator navigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(CommonNavigator navigator) {
        // Drops any previous navigator view, so only one is ever attached.
        removeAllViews();
        this.navigator = navigator;
        addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The pixel offset is not passed on; the navigator gets only the page and its fractional
        // offset.
        navigator.onPageScrolled(position, positionOffset);
    }

    public void onPageSelected(int position) {
        navigator.onPageSelected(position);
    }

    public void onPageScrollStateChanged(int state) {
        navigator.onPageScrollStateChanged(state);
    }
}
