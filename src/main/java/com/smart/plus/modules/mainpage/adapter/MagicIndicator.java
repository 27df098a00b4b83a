package com.smart.plus.modules.mainpage.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The title strip's place in the layout. MainActivity passes the pager's callbacks on to it:
 * a(int,float,int) when the pager scrolls, a(int) when a page is selected and b(int) when the
 * scroll state changes.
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
        removeAllViews();
        this.navigator = navigator;
        addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void a(int position, float positionOffset, int positionOffsetPixels) {
        navigator.onPageScrolled(position, positionOffset);
    }

    public void a(int position) {
        navigator.onPageSelected(position);
    }

    public void b(int state) {
        navigator.onPageScrollStateChanged(state);
    }
}
