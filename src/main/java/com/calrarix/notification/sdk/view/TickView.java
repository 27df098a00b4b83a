/*
 * Draws a green filled circle, animates a white tick onto it, then flashes a highlight bitmap near
 * the top-right. playAnimation starts a chain in which each stage starts when the one before it
 * ends: a 400 ms pop-in scale, the 200 ms first stroke, the 400 ms second stroke, then a 200 ms
 * highlight. Animator callbacks write the shared point fields and flags, and onDraw reads them to
 * add to a single path that is never reset. The listener hears onShown 200 ms into the pop-in and
 * onComplete when the first stroke finishes.
 */
package com.calrarix.notification.sdk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.calrarix.notification.sdk.ResourceIds;
import com.calrarix.notification.sdk.util.NotifUtils;

public class TickView extends View {

    /**
     * Made at construction with that thread's looper, so delayed runnables run on the thread that
     * built the view.
     */
    private Handler handler = new Handler();

    // Paints
    private Paint tickPaint;        // for tick
    private Paint circlePaint;      // for inside circle painting
    // tick paths
    private Path tickPath;          // for tick specifically.

    //Bitmap
    private Bitmap brightBitmap;

    // View width, height
    private int viewWidth;
    private int viewHeight;


    // Tick offset coordinates
    private float startX;
    private float startY;

    /**
     * The moving end of the first stroke; the x and y animators overwrite these every frame.
     */
    private float midX;
    private float midY;

    private float tailStartX;
    private float tailStartY;
    /**
     * The moving end of the second stroke, written every frame until it reaches a quarter in from
     * the right at 0.3 of the height.
     */
    private float tailEndX;
    private float tailEndY;

    /**
     * Each flag is set when its animator starts, and nothing here clears it.
     */
    private boolean drawFirstStroke;
    private boolean drawSecondStroke;
    private boolean showBright;

    private TickListener listener;

    public interface TickListener {
        void onShown();
        void onComplete();
    }

    public TickView(Context context) {
        this(context, null);
    }

    public TickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The paints, the path and the highlight bitmap from the tick_bright drawable are each
        // made once, here.
        initPaints();
    }

    private void initPaints() {
        // tick
        tickPaint = new Paint();
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setAntiAlias(true);
        tickPaint.setStrokeWidth(NotifUtils.dpToPx(2));                     // tick stroke width
        tickPaint.setStrokeJoin(Paint.Join.ROUND);
        tickPaint.setColor(Color.WHITE);                // tick color

        // inside circle
        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.parseColor("#71ce57"));

        tickPath = new Path();

        Drawable brightDrawable = ContextCompat.getDrawable(getContext(), ResourceIds.drawable.tick_bright);
        brightBitmap = NotifUtils.drawableToBitmap(brightDrawable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // getDefaultSize returns the spec size under EXACTLY or AT_MOST and the suggested minimum
        // under UNSPECIFIED; the cached sizes feed onDraw and the stroke coordinates.
        viewWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        viewHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // make a transparent background
        canvas.drawColor(Color.TRANSPARENT);

        // Draw filled circle
        canvas.drawCircle(viewWidth / 2.0f, viewHeight / 2.0f, viewWidth / 2.0f, circlePaint);

        // draw the first stroke of tick.
        if (drawFirstStroke) {
            // The path is never reset, so each frame adds another segment from the start point to
            // the current mid point. Because the mid point moves along one straight line, these
            // segments overlap into a single growing stroke.
            tickPath.moveTo(startX, startY);
            tickPath.lineTo(midX, midY);
        }

        // draw the second stroke of tick.
        if (drawSecondStroke) {
            // Continues from the last mid point to the current tail end; the radius above uses
            // width alone, so the circle fits exactly only when width equals height.
            tickPath.lineTo(tailEndX, tailEndY);
        }

        canvas.drawPath(tickPath, tickPaint);

        if (showBright) {
            // The highlight's left edge sits 23 dp in from the right edge, at the top.
            canvas.drawBitmap(brightBitmap, getWidth() - NotifUtils.dpToPx(23), 0, tickPaint);
        }
    }

    /**
     * Keyframes 0, 1.4 and 1 make the view overshoot and then settle over 400 ms. It becomes
     * visible when the scale starts, and the first stroke begins only when the scale ends.
     */
    public void playAnimation() {
        // Scale animate
        ValueAnimator scaleAnim = ValueAnimator.ofFloat(0, 1.4f, 1f).setDuration(400);
        scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float scale = (float) valueAnimator.getAnimatedValue();
                setScaleX(scale);
                setScaleY(scale);
            }
        });
        scaleAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animateFirstStroke();
            }
        });
        scaleAnim.start();

        // Posted separately from the animator, so onShown fires about when the scale peaks, well
        // before the tick is drawn.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onShown();
                }
            }
        }, 200);
    }

    /**
     * For a 200 x 200 view, the first stroke runs from (50, 100) to about (88.9, 140).
     */
    private void animateFirstStroke() {
        // make the start point   make the middle point.
        startX = viewWidth / 4f;
        startY = viewHeight / 2f;

        midX = viewWidth / 2.25f;
        midY = viewHeight / 4f * 2.8f;

        // vx, vy
        ValueAnimator vxAnim = ValueAnimator.ofFloat(startX, midX).setDuration(200);
        ValueAnimator vyAnim = ValueAnimator.ofFloat(startY, midY).setDuration(200);

        // Only the x animator invalidates; the two share a duration and start together, so its
        // redraw also picks up the new y value.
        vxAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                midX = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        vyAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                midY = (float) valueAnimator.getAnimatedValue();
            }
        });
        // onComplete fires when the first stroke ends, at the moment the second stroke starts, not
        // after the whole tick is drawn.
        vyAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                drawFirstStroke = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animateSecondStroke();
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
        vxAnim.start();
        vyAnim.start();

    }

    private void animateSecondStroke() {
        // The tail starts at the first stroke's final mid point; the tailStart values only seed
        // the animators and onDraw never reads them.
        tailStartX = viewWidth / 2.25f;
        tailStartY = viewHeight / 4f * 2.8f;

        // For 200 x 200 this targets (150, 60), so the second stroke rises up and to the right
        // from about (88.9, 140).
        tailEndX = viewWidth / 4f * 3f;
        tailEndY = viewHeight / 4f * 1.2f;

        ValueAnimator vxAnim = ValueAnimator.ofFloat(tailStartX, tailEndX).setDuration(400);
        ValueAnimator vyAnim = ValueAnimator.ofFloat(tailStartY, tailEndY).setDuration(400);

        vxAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                tailEndX = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });

        vyAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                tailEndY = (float) valueAnimator.getAnimatedValue();
            }
        });

        vxAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                drawSecondStroke = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The highlight shows for 200 ms after the second stroke ends, then a delayed post
                // on the same handler hides it and redraws.
                showBright = true;
                invalidate();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showBright = false;
                        invalidate();
                    }
                }, 200);
            }
        });

        vxAnim.start();
        vyAnim.start();
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }
}
