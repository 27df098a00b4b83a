/*
 * Shows a full-screen overlay from the application context, plays a frame animation that ends on a
 * fixed image, and closes when the close button or anywhere on the overlay is tapped. show runs
 * four steps in order: build the window parameters (once), inflate and add the views, bind click
 * handlers to the new view, then start the animation. One instance is shared. Its view field
 * tracks the overlay now on screen, so a later show or a tap removes that overlay before the field
 * is replaced or cleared.
 */
package com.calrarix.notification.sdk.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calrarix.notification.sdk.ResourceIds;

public class TipWindow {

    private WindowManager windowManager;

    private WindowManager.LayoutParams layoutParams;

    private RelativeLayout rootLayout;

    private ImageView closeButton;

    private RelativeLayout switchLayout;

    private ImageView guestImage;

    private AnimationDrawable animation;

    private View view;

    private static TipWindow instance = new TipWindow();

    private static Object lock = new Object();

    private TipWindow() {
    }

    public static TipWindow getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new TipWindow();
                }
            }
        }
        return instance;
    }

    /**
     * initViews needs windowManager and layoutParams from initWindowParams, and bindClicks and
     * startAnimation need the views that initViews just looked up.
     */
    public void show() {
        initWindowParams();
        initViews();
        bindClicks();
        startAnimation();
    }

    private void initViews() {
        // Each show inflates and adds a new view; one still shown from an earlier show is removed
        // first, so none is left on screen without a reference.
        if (view != null) {
            // The click handlers null the field after removing the view, so this removal runs only
            // for an overlay no tap has closed.
            windowManager.removeView(view);
        }
        view = View.inflate(AppContextHolder.get(), ResourceIds.layout.notification_tip, null);
        rootLayout = (RelativeLayout) view.findViewById(ResourceIds.id.rlRoot);
        closeButton = (ImageView) view.findViewById(ResourceIds.id.ivClose);
        switchLayout = (RelativeLayout) view.findViewById(ResourceIds.id.rlSwitch);
        guestImage = (ImageView) view.findViewById(ResourceIds.id.ivGuest);
        // setBackground exists only from API 16 (Jelly Bean); older versions use
        // setBackgroundDrawable, and the same check repeats for the switch layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            rootLayout.setBackgroundDrawable(NotifUtils.getRootBackground());
        } else {
            rootLayout.setBackground(NotifUtils.getRootBackground());
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            switchLayout.setBackgroundDrawable(NotifUtils.getSwitchBackground());
        } else {
            switchLayout.setBackground(NotifUtils.getSwitchBackground());
        }
        // Adding the view to the window manager is what puts the overlay on screen.
        windowManager.addView(view, layoutParams);
    }

    private void bindClicks() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check keeps a second tap, from either listener, from removing a view
                // that is already gone.
                if (TipWindow.this.view != null) {
                    windowManager.removeView(TipWindow.this.view);
                    TipWindow.this.view = null;
                }
            }
        });
        // A tap anywhere on the overlay closes it, just as the close button does.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TipWindow.this.view != null) {
                    windowManager.removeView(TipWindow.this.view);
                    TipWindow.this.view = null;
                }
            }
        });
    }

    // Plays the frame animation three times, then shows the "switched on" image
    private void startAnimation() {
        // Sums the frame durations for one pass; 10 frames of 100 ms give 1000, so the final image
        // appears after 3000 ms.
        int duration = 0;
        guestImage.setBackgroundResource(ResourceIds.drawable.permission_animator);
        // getBackground returns the drawable just set from the resource, and the cast needs that
        // resource to be an AnimationDrawable.
        animation = (AnimationDrawable) guestImage.getBackground();
        if (animation != null && !animation.isRunning()) {
            animation.start();
            for (int i=0; i<animation.getNumberOfFrames();i++) {
                duration = duration + animation.getDuration(i);
            }
            // new Handler() posts to the looper of the thread that called show.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    animation.stop();
                    guestImage.setBackgroundResource(ResourceIds.drawable.switch_on_img_92);
                }
            }, duration * 3);
        }
    }

    private void initWindowParams() {
        if (windowManager == null) {
            // The manager and parameters are built on the first show and reused on every later
            // show.
            windowManager = (WindowManager) AppContextHolder.get().getSystemService(Context.WINDOW_SERVICE);
        }
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.gravity = Gravity.CENTER;
            // These flags keep input focus with the window below and let the overlay show over the
            // lock screen, turn the screen on and dismiss the keyguard.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }

}
