/*
 * Shows a full-screen overlay, added straight through the system window manager, with a
 * green-gradient panel, a white-gradient switch area, a close button and a frame animation that is
 * later swapped for a still image. One shared instance keeps the window manager, the layout params
 * and the current view between calls, so the params are built once and reused by every later show.
 * The show method runs its steps in a fixed order: build the params, inflate and add the view,
 * hook up the close button, then start the animation. The close button removes the view and clears
 * rootView, which is how initViews later tells that nothing is on screen.
 */
package com.smart.plus.modules.deepCleanAndUninstall.boost;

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

import com.smart.plus.R;
import com.smart.plus.common.AppContext;
import com.smart.plus.modules.deepCleanAndUninstall.scan.GradientBackgrounds;

/**
 * Description: 辅助功能提示悬浮窗 <br>
 */
public class AccessibilityTipWindow {
    /**
     * Created eagerly when the class loads, so getInstance finds it non-null and returns it
     * without taking the lock.
     */
    private static AccessibilityTipWindow instance = new AccessibilityTipWindow();
    private static Object lock = new Object();

    /**
     * Built once by initWindowParams and reused by each later addView.
     */
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    /**
     * The view now added to the window manager, or null when none is shown; initViews sets it and
     * the close listener clears it.
     */
    private View rootView;
    private RelativeLayout rootLayout;
    private ImageView closeButton;
    private RelativeLayout switchLayout;
    private ImageView guestImage;
    /**
     * Frame animation read from guestImage's background; the delayed stop task reads it again.
     */
    private AnimationDrawable guestAnimation;

    /**
     * 单例模式，这里使用的是double-check idiom
     */
    public static AccessibilityTipWindow getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AccessibilityTipWindow();
                }
            }
        }

        return instance;
    }

    /**
     * 私有化
     */
    private AccessibilityTipWindow() {
    }

    /**
     * The order matters. initViews adds the view using the params built first, and the close
     * listener and animation use views found by initViews. A second show replaces the tip on
     * screen, so the close button, which removes the view held in rootView, leaves none.
     */
    public void show() {
        initWindowParams();
        initViews();
        bindCloseListener();
        startGuestAnimation();
    }

    private void initViews() {
        // A tip still on screen from an earlier show goes first, as the close button holds only
        // the newest one.
        if (rootView != null) {
            windowManager.removeView(rootView);
        }
        rootView = View.inflate(AppContext.getContext(), R.layout.accessibility_tip, null);
        rootLayout = (RelativeLayout)rootView.findViewById(R.id.rlRoot);
        closeButton = (ImageView)rootView.findViewById(R.id.ivClose);
        switchLayout = (RelativeLayout)rootView.findViewById(R.id.rlSwitch);
        guestImage = (ImageView)rootView.findViewById(R.id.ivGuest);

        // setBackground exists only from API 16, so older releases fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            rootLayout.setBackgroundDrawable(GradientBackgrounds.createGreenGradient());
        } else {
            rootLayout.setBackground(GradientBackgrounds.createGreenGradient());
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            switchLayout.setBackgroundDrawable(GradientBackgrounds.createWhiteGradient());
        } else {
            switchLayout.setBackground(GradientBackgrounds.createWhiteGradient());
        }

        // initWindowParams must already have set windowManager and layoutParams, or this call
        // would get null.
        windowManager.addView(rootView, layoutParams);
    }

    private void bindCloseListener() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check makes a tap after the view is gone do nothing, instead of
                // removing it a second time.
                if (rootView != null) {
                    windowManager.removeView(rootView);
                    rootView = null;
                }
            }
        });
    }

    private void startGuestAnimation() {
        // Setting the resource and then reading getBackground gives the drawable to cast, so this
        // resource must be an animation list or the cast fails.
        guestImage.setBackgroundResource(R.drawable.permission_animator);
        guestAnimation = (AnimationDrawable) guestImage.getBackground();

        // An animation that is already running is left alone, so no second stop task is scheduled.
        if (guestAnimation != null && !guestAnimation.isRunning()) {
            guestAnimation.start();

            int totalDuration = 0;

            // Adding up every frame's duration gives one full pass in ms; for example, 10 frames
            // of 100 ms give 1000 ms.
            for (int i = 0; i < guestAnimation.getNumberOfFrames(); i++) {
                totalDuration += guestAnimation.getDuration(i);
            }

            // This Handler binds to the calling thread's looper, so show must run on a thread that
            // has one, such as the main thread; after three passes, 3000 ms in the example, the
            // animation stops and a still image takes its place.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    guestAnimation.stop();
                    guestImage.setBackgroundResource(R.drawable.switch_on_img_92);
                }
            }, totalDuration * 3);
        }
    }

    /**
     * 初始化窗口参数
     */
    private void initWindowParams() {
        // Get window manager
        if (windowManager == null) {
            // Fetched once from the app context and kept for every later add and remove.
            windowManager = (WindowManager) AppContext.getContext().getSystemService(AppContext.getContext().WINDOW_SERVICE);
        }

        // Set layout window parameters
        if (layoutParams == null) {
            // A full-screen system-level window that never takes focus, so keys still reach what
            // lies below; it can show over the lock screen, turn the screen on and dismiss the
            // keyguard, and it is held in portrait.
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }
}
