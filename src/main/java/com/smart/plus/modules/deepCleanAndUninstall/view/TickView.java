/*
 * Draws a filled green circle and animates a white check mark on top of it. playTick starts the
 * animation, or defers it until the view has a size. The first stroke's two animators grow a
 * segment from the left point down to the bottom point, and when they end the second stroke's
 * animators grow a segment up to the right. onDraw builds the mark from the animated fields and
 * the two started flags, so each stroke appears only once its animators begin.
 */
package com.smart.plus.modules.deepCleanAndUninstall.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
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

    public TickView(Context context) {
        this(context, null);
    }

    public TickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * strokePaint draws the 6 dp white tick with round joins, and circlePaint fills the background
     * circle.
     */
    private Paint strokePaint;
    private Paint circlePaint;

    private int viewWidth;
    private int viewHeight;

    private Path tickPath;

    /**
     * Fixed start of the first stroke. midX and midY are animated toward that stroke's end, which
     * is also where the second stroke begins.
     */
    private float startX;
    private float startY;

    private float midX;
    private float midY;

    private float tailStartX;
    private float tailStartY;

    /**
     * Animated end of the second stroke. tailStartX and tailStartY hold its fixed start.
     */
    private float tailX;
    private float tailY;

    /**
     * Each flag is set when its stroke's animation starts. Until then, onDraw adds no segment for
     * that stroke.
     */
    private boolean firstStrokeStarted;
    private boolean secondStrokeStarted;


    private void initPaints(){
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(DensityUtils.dpToPx(6.0F));
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setColor(Color.WHITE);

        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.parseColor("#3FC984"));

        tickPath = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int minW = getSuggestedMinimumWidth();
        // getDefaultSize takes the spec's size under AT_MOST or EXACTLY, and the suggested minimum
        // when the spec is unspecified. The result is kept for drawing the circle and for placing
        // the tick.
        minW = getDefaultSize(minW, widthMeasureSpec);
        int minH = getSuggestedMinimumHeight();
        minH = getDefaultSize(minH, heightMeasureSpec);

        viewWidth = minW;
        viewHeight = minH;

        setMeasuredDimension(minW, minH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.TRANSPARENT);
        // The radius is half the width, so a view that is taller than it is wide gets a circle
        // that fits the width.
        canvas.drawCircle(viewWidth / 2.0f, viewHeight / 2.0f, viewWidth / 2.0f, circlePaint);

        if(firstStrokeStarted) {
            // tickPath is not reset between draws, so each frame's segment is added to those
            // already in the path.
            tickPath.moveTo(startX, startY);
            tickPath.lineTo(midX, midY);
        }

        if(secondStrokeStarted){
            tickPath.lineTo(tailX, tailY);
        }

        canvas.drawPath(tickPath, strokePaint);
    }

    /**
     * Before measurement viewWidth and viewHeight are 0, so the tick then waits for the layout.
     */
    public void playTick(){
        // Setting VISIBLE first lets a view that was GONE take part in layout, and that layout is
        // what later triggers onSizeChanged.
        setVisibility(View.VISIBLE);

        if (viewWidth == 0) {
            tickPending = true;
            return;
        }
        animateFirstStroke();
    }

    private boolean tickPending;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs a tick that playTick deferred because the size was still 0.
        if (tickPending) {
            tickPending = false;
            animateFirstStroke();
        }
    }

    private Handler handler = new Handler();

    /**
     * The points scale with the view. For a 100 x 100 px view, the stroke runs from (25, 50) to
     * about (44.4, 70).
     */
    private void animateFirstStroke(){
        startX = viewWidth / 4.0f;
        startY = viewHeight / 2.0f;
        midX = viewWidth / 2.25f;
        midY = (viewHeight / 4.0f) * 2.8f;

        ValueAnimator xAnimator = ValueAnimator.ofFloat(startX, midX).setDuration(200);
        ValueAnimator yAnimator = ValueAnimator.ofFloat(startY, midY).setDuration(200);
        // Only the x animator invalidates. Both animators run for 200 ms, so each redraw also
        // picks up the y value set on the same timeline.
        xAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                midX = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });

        yAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                midY = (float) valueAnimator.getAnimatedValue();
            }
        });
        // The second stroke starts when the y animator ends. Both first-stroke animators have the
        // same duration.
        yAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                firstStrokeStarted = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animateSecondStroke();
            }
        });
        xAnimator.start();
        yAnimator.start();
    }

    /**
     * Starts where the first stroke ended. For a 100 x 100 px view, it runs from about (44.4, 70)
     * up to (75, 30) over 400 ms.
     */
    private void animateSecondStroke(){
        tailStartX = viewWidth / 2.25f;
        tailStartY = (viewHeight / 4.0f) * 2.8f;
        tailX = viewWidth / 4.0f * 3.0f;
        tailY = (viewHeight / 4.0f) * 1.2f;

        ValueAnimator xAnimator = ValueAnimator.ofFloat(tailStartX, tailX).setDuration(400);
        ValueAnimator yAnimator = ValueAnimator.ofFloat(tailStartY, tailY).setDuration(400);

        xAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                tailX = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        yAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                tailY = (float) valueAnimator.getAnimatedValue();
            }
        });
        xAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                secondStrokeStarted = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                invalidate();
                // Schedules one more redraw 200 ms after the second stroke ends.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                    }
                }, 200);
            }
        });
        xAnimator.start();
        yAnimator.start();
    }
}
