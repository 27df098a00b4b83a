/*
 * Runs the deep boost as a step-by-step machine in one singleton. show adds the window, copies the
 * cached apps and calls next. next moves the shared index forward, opens that app's details page
 * and arms a 5 s timeout. ForceStopService reads current and stopClicked on each accessibility
 * event and calls next when an app is done. next also clears stopClicked, so every page starts its
 * two presses afresh.
 */
package com.smart.plus.modules.deepCleanAndUninstall.boost;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.smart.plus.common.AppContext;
import com.smart.plus.modules.deepCleanAndUninstall.bean.AppEntity;
import com.smart.plus.modules.deepCleanAndUninstall.scan.GradientBackgrounds;

import java.util.ArrayList;

/**
 * Deep boost: a full-screen window covers the settings screens while ForceStopService
 * force-stops the apps held in AppEntityCache, one details page after the other. The window
 * shows the app being stopped and goes after the last one.
 */
public class ForceStopOverlay {
    private static ForceStopOverlay instance = new ForceStopOverlay();

    private WindowManager windowManager;
    /**
     * A non-null overlayView means a boost is running; current relies on that.
     */
    private TextView overlayView;
    private ArrayList<AppEntity> apps;
    /**
     * The position in apps of the app being stopped.
     */
    private int index;
    /**
     * Set by the service once it has pressed "Force stop" on the current app's page.
     */
    boolean stopClicked;
    /**
     * Posts the timeout on the main thread, the same thread that runs next from the service's
     * events.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A page where the service finds nothing to press (another layout or language) is left after
     * 5 s, so the overlay never stays for good.
     */
    private Runnable timeout = new Runnable() {
        @Override
        public void run() {
            next();
        }
    };

    private ForceStopOverlay() {
    }

    public static ForceStopOverlay getInstance() {
        return instance;
    }

    public void show() {
        windowManager = (WindowManager) AppContext.getContext().getSystemService(AppContext.getContext().WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // TYPE_SYSTEM_ERROR puts the window above other apps' activities, so it stays over the
        // settings pages that the intents open. Adding it needs the permission to draw over other
        // apps.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE sends key input to the windows underneath. FLAG_LAYOUT_IN_SCREEN lets
        // the window cover the whole screen.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        overlayView = new TextView(AppContext.getContext());
        overlayView.setGravity(Gravity.CENTER);
        overlayView.setTextColor(Color.WHITE);
        overlayView.setTextSize(20);
        overlayView.setBackground(GradientBackgrounds.createGreenGradient());
        windowManager.addView(overlayView, layoutParams);
        // The copy means a later setApps does not change the run in progress. The AppEntity
        // objects themselves are shared.
        apps = new ArrayList<>(AppEntityCache.getInstance().getApps());
        // Starting at -1 makes the first next land on index 0.
        index = -1;
        next();
    }

    /**
     * The app being stopped, or null when no deep boost runs.
     */
    AppEntity current() {
        // next removes the overlay as soon as index reaches the list's size, so while overlayView
        // is set, index is always in range. With an empty list, show adds the window and the first
        // next removes it at once.
        return overlayView != null ? apps.get(index) : null;
    }

    /**
     * Opens the next app's details page, or removes the overlay after the last app.
     */
    void next() {
        // Cancelling the pending timeout stops a page that finished early from also firing next
        // later and skipping an app.
        handler.removeCallbacks(timeout);
        index++;
        stopClicked = false;
        if (index < apps.size()) {
            overlayView.setText(apps.get(index).appName);
            // The data URI has the form "package:" followed by the package name, which opens that
            // app's details page.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + apps.get(index).pkgName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getContext().startActivity(intent);
            handler.postDelayed(timeout, 5000);
        } else {
            windowManager.removeView(overlayView);
            // Clearing the view makes current return null, so the service stops acting on later
            // events.
            overlayView = null;
        }
    }
}
