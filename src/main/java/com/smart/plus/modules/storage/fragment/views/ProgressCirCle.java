/*
 * Draws a ring split into arcs in proportion to each item's share of the total, starting at twelve
 * o'clock and going clockwise, with the used text and the total text stacked at the centre.
 * setData and setSizeText both trigger a redraw.
 */
package com.smart.plus.modules.storage.fragment.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.smart.plus.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The storage ring: one arc per size item, in proportion to their sum and in the order given (free,
 * apps, cache, other), with the used size and the total written in the middle.
 */
public class ProgressCirCle extends View {

    /**
     * Item i takes colour i mod 4, so a fifth item reuses the translucent white of the first.
     */
    private static final int[] COLORS = {0x55ffffff, 0xffffd54f, 0xff4fc3f7, 0xff81c784};

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private List<StorageSizeItem> items = new ArrayList<>();
    private String totalText = "";
    private String usedText = "";

    public ProgressCirCle(Context context) {
        this(context, null);
    }

    public ProgressCirCle(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(AppUtils.dpToPx(12.0));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setSizeText(String total, String used) {
        totalText = total;
        usedText = used;
        invalidate();
    }

    public void setData(List<StorageSizeItem> items) {
        // Copies the list, so later changes to the caller's list do not show until setData is
        // called again.
        this.items = new ArrayList<>(items);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = arcPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        // Inset by the full stroke width; the stroke straddles its path, so half a stroke of
        // margin remains on each side. The offset then centres the square in a view that is not
        // square.
        ring.set(stroke, stroke, size - stroke, size - stroke);
        ring.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
        double sum = 0;
        for (StorageSizeItem item : items) {
            sum += item.size;
        }
        // -90 degrees is the top of the ring; sizes 50, 30 and 20 give sweeps of 180, 108 and 72
        // degrees.
        float start = -90;
        // A zero sum draws no arcs, which also avoids dividing by zero.
        for (int i = 0; i < items.size() && sum > 0; i++) {
            float sweep = (float) (360 * items.get(i).size / sum);
            arcPaint.setColor(COLORS[i % COLORS.length]);
            canvas.drawArc(ring, start, sweep, false, arcPaint);
            start += sweep;
        }
        textPaint.setTextSize(size / 8);
        canvas.drawText(usedText, ring.centerX(), ring.centerY(), textPaint);
        // An empty total is skipped; otherwise it sits size/8 below the used text's baseline.
        if (totalText.length() > 0) {
            textPaint.setTextSize(size / 14);
            canvas.drawText("/ " + totalText, ring.centerX(), ring.centerY() + size / 8, textPaint);
        }
    }
}
