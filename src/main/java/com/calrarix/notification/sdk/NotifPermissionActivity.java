/*
 * Shows an animated explanation of notification access, with a button that opens the system
 * notification listener settings. The steps run as a strict chain driven by animator end
 * callbacks: a 500ms delay, a zoom of the root to 1.1, then the camera, message and music rows in
 * turn, and finally a zoom back while the button fades in. In each row the icon rises to a shared
 * row while its bar fades and shrinks. The background color comes from the launching intent.
 * Pressing the button starts ColorWatcher and TipWindow and then closes the screen.
 */
package com.calrarix.notification.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calrarix.notification.sdk.util.ColorWatcher;
import com.calrarix.notification.sdk.util.NotifUtils;
import com.calrarix.notification.sdk.util.TipWindow;

public class NotifPermissionActivity extends NotifBaseActivity {

    private RelativeLayout rootLayout, backgroundLayout;
    private LinearLayout cameraLayout, msgLayout, musicLayout;
    private ImageView cameraIcon, msgIcon, musicIcon;
    private Button activeButton;

    /**
     * Starting width of each bar before it shrinks to zero. initViews sets it to the screen width
     * minus 132dp.
     */
    private int slideDistance;
    /**
     * Horizontal base for all three icons. The message and music icons end 28dp and 56dp to its
     * right.
     */
    private int startOffsetX = NotifUtils.dpToPx(26);
    /**
     * Final Y shared by all three icons, so they end on one row.
     */
    private int endOffsetY = NotifUtils.dpToPx(115);

    /**
     * Created while the activity is constructed on the main thread, so posted work runs on the UI
     * thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.layout.notif_permission_layout);

        initViews();
        bindListeners();

        // The layout is already set when this runs, so the views the animations touch exist.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startEntryAnimation();
            }
        }, 500);
    }

    private void initViews() {
        // Example: on a screen 1080 pixels wide where 132dp is 396 pixels, each bar starts 684
        // pixels wide.
        slideDistance = NotifUtils.getScreenWidth(this) - NotifUtils.dpToPx(132);

        rootLayout = (RelativeLayout) findViewById(ResourceIds.id.rlAll);
        backgroundLayout = (RelativeLayout) findViewById(ResourceIds.id.bgLayout);
        cameraLayout = (LinearLayout) findViewById(ResourceIds.id.llCamera);
        msgLayout = (LinearLayout) findViewById(ResourceIds.id.llMsg);
        musicLayout = (LinearLayout) findViewById(ResourceIds.id.llMusic);

        cameraIcon = (ImageView) findViewById(ResourceIds.id.ivCamera);
        msgIcon = (ImageView) findViewById(ResourceIds.id.ivMsg);
        musicIcon = (ImageView) findViewById(ResourceIds.id.ivMusic);

        activeButton = (Button) findViewById(ResourceIds.id.btnActive);

        // The color is applied only when the intent carries one. Color.parseColor throws
        // IllegalArgumentException on text it cannot parse.
        String color = NotifUtils.getColorExtra(getIntent());
        if (color != null) {
            backgroundLayout.setBackgroundColor(Color.parseColor(color));
        }
    }

    private void bindListeners() {
        activeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNotificationSettings();
            }
        });
    }

    private void startEntryAnimation() {
        // The root zooms from 1.0 to 1.1 over 500ms. Its end listener starts the first icon row,
        // so nothing else moves until the zoom finishes.
        ValueAnimator rootScaleAnimator = ValueAnimator.ofFloat(1f, 1.1f).setDuration(500);
        rootScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float scale = (float) valueAnimator.getAnimatedValue();
                rootLayout.setScaleX(scale);
                rootLayout.setScaleY(scale);
            }
        });
        rootScaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                animateCameraIn();
            }
        });
        rootScaleAnimator.start();
    }

    private void animateCameraIn() {
        // The end X equals the start X, so the camera icon keeps a fixed 26dp X while moveX still
        // sets it on every frame.
        int endX = startOffsetX;
        // The camera icon starts at 159dp and rises 44dp to the 115dp row.
        int startY = NotifUtils.dpToPx(159);

        ValueAnimator moveX = ValueAnimator.ofInt(startOffsetX, endX).setDuration(800);
        moveX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = ((int) valueAnimator.getAnimatedValue());
                cameraIcon.setX(value);
                // The bar keeps a fixed offset from the icon, 10dp to the left and 9dp up, as both
                // move.
                cameraLayout.setX(value - NotifUtils.dpToPx(10));
            }
        });

        ValueAnimator moveY = ValueAnimator.ofInt(startY, endOffsetY).setDuration(800);
        moveY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (int) valueAnimator.getAnimatedValue();
                cameraIcon.setY(value);
                cameraLayout.setY(value - NotifUtils.dpToPx(9));
            }
        });

        // Only the vertical animator starts the next row. All four animators here last 800ms, so
        // the others end at about the same time.
        moveY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                animateMsgIn();
            }
        });

        ValueAnimator fadeOut = ValueAnimator.ofFloat(1f, 0f).setDuration(800);
        fadeOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                cameraLayout.setAlpha((float) valueAnimator.getAnimatedValue());
            }
        });

        // The same LayoutParams object is changed and reassigned on every frame. Calling
        // setLayoutParams is what makes the new width take effect.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cameraLayout.getLayoutParams();
        // The width goes from slideDistance to 0 while the alpha goes from 1 to 0, so the bar
        // collapses and fades together.
        ValueAnimator shrinkWidth = ValueAnimator.ofInt(slideDistance, 0).setDuration(800);
        shrinkWidth.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.width = (int) valueAnimator.getAnimatedValue();
                cameraLayout.setLayoutParams(params);
            }
        });

        // All four animators start in the same frame and run in parallel.
        moveX.start();
        moveY.start();
        fadeOut.start();
        shrinkWidth.start();
    }

    private void animateMsgIn() {
        // The message icon ends 28dp to the right of the camera icon, at 54dp.
        int endX = startOffsetX + NotifUtils.dpToPx(28);
        // It starts at 203dp and rises 88dp to the shared row in 600ms, which is shorter than the
        // camera stage.
        int startY = NotifUtils.dpToPx(203);

        ValueAnimator moveX = ValueAnimator.ofInt(startOffsetX, endX).setDuration(600);
        moveX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (int) valueAnimator.getAnimatedValue();
                msgIcon.setX(value);
                msgLayout.setX(value - NotifUtils.dpToPx(10));
            }
        });

        ValueAnimator moveY = ValueAnimator.ofInt(startY, endOffsetY).setDuration(600);
        moveY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (int) valueAnimator.getAnimatedValue();
                msgIcon.setY(value);
                msgLayout.setY(value - NotifUtils.dpToPx(9));
            }
        });

        // When this row's vertical move ends, the music row starts.
        moveY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                animateMusicIn();
            }
        });

        ValueAnimator fadeOut = ValueAnimator.ofFloat(1f, 0f).setDuration(600);
        fadeOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                msgLayout.setAlpha((float) valueAnimator.getAnimatedValue());
            }
        });

        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) msgLayout.getLayoutParams();
        ValueAnimator shrinkWidth = ValueAnimator.ofInt(slideDistance, 0).setDuration(600);
        shrinkWidth.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.width = (int) valueAnimator.getAnimatedValue();
                msgLayout.setLayoutParams(params);
            }
        });

        moveX.start();
        moveY.start();
        fadeOut.start();
        shrinkWidth.start();
    }

    private void animateMusicIn() {
        // The music icon ends at 82dp, 28dp to the right of the message icon.
        int endX = startOffsetX + NotifUtils.dpToPx(56);
        // It starts at 247dp and rises 132dp in 400ms. This is the fastest of the three rows,
        // though it travels the farthest.
        int startY = NotifUtils.dpToPx(247);

        ValueAnimator moveX = ValueAnimator.ofInt(startOffsetX, endX).setDuration(400);
        moveX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (int) valueAnimator.getAnimatedValue();
                musicIcon.setX(value);
                musicLayout.setX(value - NotifUtils.dpToPx(10));
            }
        });

        ValueAnimator moveY = ValueAnimator.ofInt(startY, endOffsetY).setDuration(400);
        moveY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (int) valueAnimator.getAnimatedValue();
                musicIcon.setY(value);
                musicLayout.setY(value - NotifUtils.dpToPx(9));
            }
        });

        // The end of the last row starts the zoom back and the button fade together, each lasting
        // 800ms.
        moveY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                settleRootScale();
                fadeInButton();
            }
        });

        ValueAnimator fadeOut = ValueAnimator.ofFloat(1f, 0f).setDuration(400);
        fadeOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                musicLayout.setAlpha((float) valueAnimator.getAnimatedValue());
            }
        });

        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) musicLayout.getLayoutParams();
        ValueAnimator shrinkWidth = ValueAnimator.ofInt(slideDistance, 0).setDuration(400);
        shrinkWidth.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.width = (int) valueAnimator.getAnimatedValue();
                musicLayout.setLayoutParams(params);
            }
        });

        moveX.start();
        moveY.start();
        fadeOut.start();
        shrinkWidth.start();
    }

    private void settleRootScale() {
        // Reverses the entry zoom, from 1.1 back to 1.0.
        ValueAnimator scaleDown = ValueAnimator.ofFloat(1.1f, 1f).setDuration(800);
        scaleDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float scale = (float) valueAnimator.getAnimatedValue();
                rootLayout.setScaleX(scale);
                rootLayout.setScaleY(scale);
            }
        });
        scaleDown.start();
    }

    private void fadeInButton() {
        ValueAnimator alpha = ValueAnimator.ofFloat(0f, 1f).setDuration(800);
        alpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                activeButton.setAlpha(value);
            }
        });
        // The button is made visible just before its alpha runs from 0 to 1.
        activeButton.setVisibility(View.VISIBLE);
        alpha.start();
    }

    /**
     * Below API 19 a tap does nothing and the screen stays open.
     */
    private void openNotificationSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setAction("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // ColorWatcher and TipWindow start only after the settings screen has been launched.
            ColorWatcher.getInstance().startWatching();
            TipWindow.getInstance().show();
            // Finishing removes this screen from the back stack, so coming back from settings does
            // not show it again.
            finish();
        }
    }
}
