/*
 * Shows one view as its own window at the bottom centre of the screen, over the lock screen, for
 * up to five seconds. setView must be called before show, which adds the view once and posts its
 * removal on the handler; dismiss removes it early. isShowing keeps a second show from adding the
 * view again while it is up, and is cleared by whichever removal runs first.
 */
package com.smart.plus.modules.shortcut.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.smart.plus.R;
import com.smart.plus.util.Logger;
import com.smart.plus.modules.storage.util.DensityUtils;

import java.util.Timer;

public class CleanToastView {
    private final WindowManager windowManager;
    private final Timer timer;
    /**
     * Tied to the looper of the thread that builds this object, which then runs the timed removal,
     * so build it on a thread that has a looper, such as the main thread.
     */
    private Handler handler = new Handler(Looper.myLooper());
    private boolean isShowing = false;
    private WindowManager.LayoutParams layoutParams;
    private View view;

    public CleanToastView(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        timer = new Timer();
        initLayoutParams();
    }

    private void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = R.style.anim_view;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        layoutParams.flags =
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON;
        // With BOTTOM gravity, y lifts the window 19 dp above the bottom edge.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        layoutParams.y = DensityUtils.dpToPx(19);
    }

    public void setView(View view) {
        this.view = view;
    }

    public void show() {
        // A missing view, or one already shown, makes show do nothing.
        if (!isShowing && view != null) {
            windowManager.addView(view, layoutParams);
            isShowing = true;


            // dismiss() cancels this removal, so it never takes down a later show.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        windowManager.removeView(view);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    timer.cancel();
                    // Cleared so a later show can add the view again.
                    isShowing = false;
                }
            }, 5 * 1000);

        }
    }

    /**
     * Does nothing unless showing; it also cancels the pending 5-second removal.
     */
    public void dismiss() {
        Logger.log("disywc", "disMiss");
        Logger.log("disywc", "isShow:" + isShowing);
        if (isShowing && view != null) {
            Logger.log("disywc", "view:" + view);
            try {
                windowManager.removeView(view);
            } catch (Exception e) {
                Logger.log("disywc","e:"+e);
                e.printStackTrace();
            }
            // A null token removes every pending runnable on this handler, here the timed removal.
            handler.removeCallbacksAndMessages(null);
            timer.cancel();
            isShowing = false;
        }
    }
}
