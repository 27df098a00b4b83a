/*
 * Keeps up to 20 values, each clamped to 0-100, and calls invalidate on every change so onDraw
 * repaints. onDraw places the newest value at the right edge and steps older ones left by a fixed
 * gap. Each value maps to a height between the baseline and a top margin that leaves room for the
 * end label. The paints are set up once in the constructor and reused on every draw.
 */
package com.smart.plus.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.smart.plus.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A rolling line of 0-100 values over a base line: the newest point at the right edge, older ones
 * moving left until they drop off. The label given by setCoordinateEndValue sits at the axis end.
 */
public class LineChartView extends View {

    /**
     * The cap also fixes the spacing: the width is split into 19 gaps, so a full list spans
     * exactly the view's width.
     */
    private static final int MAX_POINTS = 20;

    private final List<Integer> points = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private String coordinateEndValue;

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(AppUtils.dpToPx(2.0));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(AppUtils.dpToPx(12.0));
    }

    public void clearPoints() {
        points.clear();
        invalidate();
    }

    /**
     * Values outside 0-100 are drawn at the nearest edge.
     */
    public void addPercentPoint(int percent) {
        points.add(Math.max(0, Math.min(100, percent)));
        if (points.size() > MAX_POINTS) {
            // Removing index 0 drops the oldest value, so the remaining points move one step left
            // on the next draw.
            points.remove(0);
        }
        invalidate();
    }

    public void setCoordinateEndValue(String value) {
        coordinateEndValue = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        // The baseline sits one pixel above the bottom edge, so the line stays inside the view.
        float bottom = getHeight() - 1;
        // The top margin is one and a half text heights, so a value of 100 stays below the label.
        float top = textPaint.getTextSize() * 1.5f;
        canvas.drawLine(0, bottom, width, bottom, linePaint);
        if (coordinateEndValue != null) {
            // drawText takes the baseline as y, so using the text size as y puts the label in the
            // top strip, right-aligned by its measured width.
            canvas.drawText(coordinateEndValue, width - textPaint.measureText(coordinateEndValue), textPaint.getTextSize(), textPaint);
        }
        float step = width / (MAX_POINTS - 1);
        path.reset();
        for (int i = 0; i < points.size(); i++) {
            // Example: with width 380 the step is 20. With 3 points, i=0 lands at x 340 and i=2 at
            // x 380.
            float x = width - (points.size() - 1 - i) * step;
            // Example: bottom 199, top 36 and value 50 give 199 - 163 * 0.5 = 117.5.
            float y = bottom - (bottom - top) * points.get(i) / 100f;
            if (i == 0) {
                // The first point starts the path. An empty list leaves the path empty, so only
                // the baseline and the label are drawn.
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, linePaint);
    }
}
