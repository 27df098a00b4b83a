/*
 * The height comes from the measured width alone, so the layout's height spec is overridden and
 * the view keeps the cover shape at any width.
 */
package com.calrarix.audience.unionsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view for ad covers: its height follows its width in the 1200x627 shape the ad networks
 * are asked for.
 */
public class FixedW2HImageView extends ImageView {

    public FixedW2HImageView(Context context) {
        super(context);
    }

    public FixedW2HImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedW2HImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Integer math truncates: a width of 1080 gives 1080 * 627 / 1200 = 564.3, stored as 564.
        // Multiplying first keeps the precision that 627 / 1200, which is 0 in int math, would
        // lose.
        setMeasuredDimension(width, width * 627 / 1200);
    }
}
