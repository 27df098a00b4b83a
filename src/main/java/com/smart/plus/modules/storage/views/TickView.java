/*
 * Custom view that draws a green filled circle centred in its bounds, then strokes a white 2 dp
 * path over it. The path gets a segment from the start point to the mid point when moveEnabled is
 * set, and a line on to the end point when extendEnabled is set. The paints and the path are
 * created once in the constructor and reused on every draw.
 */
package com.smart.plus.modules.storage.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.smart.plus.modules.storage.util.DensityUtils;

public class TickView extends View {

    /**
     * Points of the tick in view pixel coordinates.
     */
    private float startX, startY,
            midX, midY,
            endX, endY;

    private int measuredWidth, measuredHeight;

    private boolean moveEnabled, extendEnabled, finished;

    /**
     * The stroke paint draws the tick with round joins, and the fill paint draws the circle.
     */
    private Paint strokePaint, fillPaint;

    private Path path;

    private TickListener listener;

    private Handler handler = new Handler();

    public interface TickListener{

    }

    public TickView(Context context, AttributeSet attrs) {
        // Chains to the three-argument constructor with no default style.
        this(context, attrs, 0);
    }

    public TickView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(DensityUtils.dpToPx(2.0F));
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setColor(Color.WHITE);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.parseColor("#3FC984"));

        path = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getDefaultSize uses the spec size for both EXACTLY and AT_MOST, so wrap_content takes
        // all the space offered; only UNSPECIFIED falls back to the suggested minimum.
        measuredWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        measuredHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.TRANSPARENT);
        // The radius comes from the width alone, so a view wider than it is tall clips the circle
        // at the top and bottom.
        canvas.drawCircle(measuredWidth/2f, measuredHeight/2f, measuredWidth/2f, fillPaint);
        if (moveEnabled){
            path.moveTo(startX, startY);
            path.lineTo(midX, midY);
        }
        if (extendEnabled){
            path.lineTo(endX, endY);
        }
        canvas.drawPath(path, strokePaint);
        if (finished){
        }
    }


    public void setListener(TickListener listener) {
        this.listener = listener;
    }
}
