/*
 * Draws a filled bar 3 dp high, yOffset above the view's bottom edge. Its horizontal span is
 * recomputed on every onTitleMoved call and redrawn at once. Until the first call both edges are
 * 0, so nothing visible is drawn.
 */
package com.smart.plus.modules.mainpage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.smart.plus.modules.mainpage.adapter.Indicator;
import com.smart.plus.util.AppUtils;

/**
 * The line under the current title, yOffset above the bottom edge. Mode 2 draws it at a fixed
 * width, centred under the title; any other mode spans the title.
 */
public class LineIndicator extends View implements Indicator {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineHeight = AppUtils.dpToPx(3.0);
    private final float fixedWidth = AppUtils.dpToPx(20.0);
    private int mode;
    private float yOffset;
    private float lineLeft;
    private float lineRight;

    public LineIndicator(Context context) {
        super(context);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    /**
     * The line is drawn in the first colour given.
     */
    public void setColors(Integer... colors) {
        paint.setColor(colors[0]);
    }

    @Override
    public void onTitleMoved(float left, float right) {
        // Centres the bar on the title's midpoint. With left 100, right 200 and a 60 px fixed
        // width, mode 2 gives 120 to 180, while any other mode keeps 100 to 200.
        float width = mode == 2 ? fixedWidth : right - left;
        lineLeft = (left + right - width) / 2;
        lineRight = lineLeft + width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float bottom = getHeight() - yOffset;
        canvas.drawRect(lineLeft, bottom - lineHeight, lineRight, bottom, paint);
    }
}
