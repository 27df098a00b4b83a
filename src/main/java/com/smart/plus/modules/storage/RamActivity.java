/*
 * Shows the RAM clean screen in one of two ways. When TimeUtils.isExpired reports the
 * ram_current_time stamp as expired, seven bubble images rise and spread out, the stamp is
 * renewed, and one second later the result slides in with the size passed in the size extra;
 * otherwise the result shows at once reading Optimal. The back menu fades in either way. Animators
 * are kept in runningAnimators and delayed steps in handler so onDestroy can stop them. Back, by
 * key or button, returns result code 2 after the optimal path or 3 after the animated one, then
 * finishes.
 */
package com.smart.plus.modules.storage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.plus.R;
import com.smart.plus.base.BaseActivity;
import com.smart.plus.modules.cpucool.view.TickView;
import com.smart.plus.modules.storage.util.DensityUtils;
import com.smart.plus.modules.storage.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class RamActivity extends BaseActivity {

    private RelativeLayout pulseContainer;
    private RelativeLayout ramBackMenu;
    private RelativeLayout backButtonLayout;

    private RelativeLayout cleanResultLayout;
    private TickView tickView;
    private TextView resultSizeView;
    /**
     * Holds the most recent bubble animator; startBubbleAnimation does nothing while it is
     * running.
     */
    private ObjectAnimator bubbleAnimator;
    /**
     * Filled in creation order: indexes 0 and 1 are 140 dp at half screen height, 2 and 3 are 140
     * dp at seven tenths, 4 and 5 are 70 dp at the bottom, and 6 is 110 dp at four tenths.
     */
    private List<ImageView> bubbleViews = new ArrayList<>();
    /**
     * Ends as 5, the only index the loop gives a delayed second animation.
     */
    private int lastBubbleIndex;
    /**
     * Text shown in the result: the size extra, or Optimal with two leading spaces.
     */
    private String freedSizeText;
    private TextView freedView;
    private boolean isOptimal = false;
    /**
     * Animators that onDestroy cancels if they are still running.
     */
    private List<ValueAnimator> runningAnimators = new ArrayList<>();
    /**
     * Posts the delayed bubble and result steps; onDestroy drops what is still pending.
     */
    private Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ram_main);

        initViews();
        // When this passes, the bubbles play and the result follows after 1000 ms; otherwise the
        // result shows at once with Optimal and the freed label hidden.
        if (TimeUtils.isExpired("ram_current_time")) {
            isOptimal = false;
            if (getIntent() != null) {
                freedSizeText = getIntent().getStringExtra("size");
            }
            freedView.setVisibility(View.VISIBLE);
            startBubbleAnimation();
        } else {
            isOptimal = true;
            freedSizeText="  Optimal";
            freedView.setVisibility(View.GONE);

            showCleanResult();
        }


    }

    private void initViews() {
        pulseContainer = (RelativeLayout) findViewById(R.id.pulseContainer);

        ramBackMenu = (RelativeLayout) findViewById(R.id.ram_back_menu);

        backButtonLayout = (RelativeLayout) findViewById(R.id.rlBack);


        cleanResultLayout = (RelativeLayout) findViewById(R.id.ram_clean_result_layout);
        tickView = (TickView) findViewById(R.id.ram_tickview);
        resultSizeView = (TextView) findViewById(R.id.ram_result_size);
        freedView = (TextView) findViewById(R.id.tv_freed);


        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the result code like the hardware back key, then finishes.
                setResultCode();
                finish();
            }
        });

        fadeInMenu();
    }

    /**
     * Fades the back menu in from alpha 0 to 1 over 1500 ms.
     */
    private void fadeInMenu() {
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1).setDuration(1500);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ramBackMenu.setAlpha((float) animation.getAnimatedValue());
            }
        });
        anim.start();
        runningAnimators.add(anim);
    }

    private void startBubbleAnimation() {

        // Skips a second start while the last bubble animator still runs.
        if (bubbleAnimator == null || !bubbleAnimator.isRunning()) {
            // Records the time under the same key onCreate checks with TimeUtils.isExpired.
            TimeUtils.recordTime("ram_current_time");

            pulseContainer.removeAllViews();
            runningAnimators.clear();
            for (int i = 0; i < 7; i++) {
                if (i < 2) {
                    ImageView image = new ImageView(this);
                    image.setImageResource(R.drawable.bubble_img_686);
                    RelativeLayout.LayoutParams pams = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(140),
                            DensityUtils.dpToPx(140));
                    pams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

                    pams.topMargin = DensityUtils.getScreenHeight() / 2;
                    pulseContainer.addView(image, pams);
                    bubbleViews.add(image);
                } else if (i > 1 && i < 4) {
                    ImageView image = new ImageView(this);
                    image.setImageResource(R.drawable.bubble_img_686);
                    RelativeLayout.LayoutParams pams = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(140),
                            DensityUtils.dpToPx(140));
                    pams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    pams.topMargin = DensityUtils.getScreenHeight() * 7 / 10;
                    pulseContainer.addView(image, pams);
                    bubbleViews.add(image);
                } else if (i > 3 && i < 6) {
                    ImageView image = new ImageView(this);
                    image.setImageResource(R.drawable.bubble_img_686);
                    RelativeLayout.LayoutParams pams = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(70),
                            DensityUtils.dpToPx(70));
                    pams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    // The negative margin pushes these small bubbles one tenth of the screen
                    // height below the bottom edge.
                    pams.bottomMargin = -DensityUtils.getScreenHeight() * 1 / 10;
                    pams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    pulseContainer.addView(image, pams);
                    bubbleViews.add(image);
                } else {
                    ImageView image = new ImageView(this);
                    image.setImageResource(R.drawable.bubble_img_686);
                    RelativeLayout.LayoutParams pams = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(110),
                            DensityUtils.dpToPx(110));
                    pams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    pams.topMargin = DensityUtils.getScreenHeight() * 4 / 10;
                    pulseContainer.addView(image, pams);
                    bubbleViews.add(image);
                }

            }


            // Target x: even indexes 0, 2 and 4 drift to -120 dp, odd ones to screen width minus
            // 50 dp, and 6 to the container's own x.
            for (int i = 0; i < 7; i++) {
                if (i % 2 == 0) {
                    if (i == 6) {
                        animateBubble(bubbleViews.get(i), (int) pulseContainer.getX());

                    } else {
                        animateBubble(bubbleViews.get(i), DensityUtils.dpToPx(-120));
                    }

                } else {
                    animateBubble(bubbleViews.get(i), DensityUtils.getScreenWidth() - DensityUtils.dpToPx(50));
                }
                // Only i = 5 passes, so bubble 5 is animated again toward the container's x after
                // 5 * 50 = 250 ms.
                if (i > 4 && i != 6) {
                    lastBubbleIndex = i;
                    final int index = i;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animateBubble(bubbleViews.get(index), (int) pulseContainer.getX());
                        }
                    }, i * 50);
                }
            }
            // The result starts after 1000 ms, while the 2-second bubble animations are still
            // running.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showCleanResult();
                }
            }, 1000);

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the delayed bubble and result steps so they do not touch views after destroy.
        handler.removeCallbacksAndMessages(null);
        if (runningAnimators != null && runningAnimators.size() > 0) {
            for (int i = 0; i < runningAnimators.size(); i++) {
                if (runningAnimators.get(i) != null) {
                    if (runningAnimators.get(i).isRunning()) runningAnimators.get(i).cancel();
                }
            }
        }
    }

    /**
     * Each bubble fades in then out, grows to 4 times its size, and moves from the container's x
     * and y to moveX and -400 dp, over 2000 ms; bubbleAnimator is overwritten each call, so it
     * ends as the last one started.
     */
    private void animateBubble(ImageView bubbleView, int moveX) {
        bubbleAnimator = ObjectAnimator.
                ofPropertyValuesHolder(bubbleView,//Target view
                        PropertyValuesHolder.ofFloat("alpha", 0f, 1f, 0f),//alpha animation start end
                        PropertyValuesHolder.ofFloat("scaleX", 1f, 4f),   // scaleX animation start end
                        PropertyValuesHolder.ofFloat("scaleY", 1f, 4f),   //  scaleY animation start end
                        PropertyValuesHolder.ofFloat("translationX", pulseContainer.getX(), moveX),
                        //translationX animation start end
                        PropertyValuesHolder.ofFloat("translationY", pulseContainer.getY(), -DensityUtils.dpToPx(400)));

        bubbleAnimator.setDuration(2 * 1000).start();
        bubbleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        runningAnimators.add(bubbleAnimator);
    }

    /**
     * Slides the result layout up from the screen height to y 0 over 1000 ms while fading it in
     * from 0 to 1, and starts the tick view's animation; both animators go to runningAnimators.
     */
    public void showCleanResult() {
        cleanResultLayout.setVisibility(View.VISIBLE);
        resultSizeView.setText("" + freedSizeText);
        ValueAnimator va = ValueAnimator.ofFloat(DensityUtils.getScreenHeight(), 0);
        va.setDuration(1 * 1000);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                cleanResultLayout.setY(value);
            }
        });

        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
            }
        });
        tickView.startAnimation();
        ValueAnimator alpha = ValueAnimator.ofFloat(0, 1);
        alpha.setDuration(1 * 1000);
        alpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (float) animator.getAnimatedValue();
                cleanResultLayout.setAlpha(value);
            }
        });
        alpha.start();
        va.start();
        runningAnimators.add(alpha);
        runningAnimators.add(va);
    }

    /**
     * Back sets the result code and finishes; the event still goes on to super.onKeyDown, as all
     * other keys do.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                setResultCode();
                finish();
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 2 marks the optimal path and 3 the animated clean; the calling activity receives it as the
     * result code.
     */
    private void setResultCode() {
        if (isOptimal) {
            setResult(2);
        } else {
            setResult(3);
        }

    }
}
