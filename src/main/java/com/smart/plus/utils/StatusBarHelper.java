/*
 * Turns dark status-bar icons on or off for one activity by toggling only the light-status-bar
 * flag on its decor view. All other system UI flags stay as they were.
 */
package com.smart.plus.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Switches an activity's status-bar icons between dark and light (API 23 and up).
 */
public class StatusBarHelper {
    private Activity activity;

    public StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    public void setDarkIcons(boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            int flags = decorView.getSystemUiVisibility();
            // True ORs the flag in and false masks it out. On API levels below 23 the method does
            // nothing.
            decorView.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
