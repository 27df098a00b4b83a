/*
 * Makes the status bar transparent for each subclass, so that the layout can draw behind it, by
 * calling applyTransparentStatusBar right after super.onCreate. KitKat only adds the
 * translucent-status flag. Lollipop and later clear the translucent flags, ask for a stable
 * full-screen layout, add the system-bar-backgrounds flag and set a transparent status bar color.
 * Any exception is printed and swallowed, so the window keeps whatever state it had reached.
 */
package com.calrarix.notification.sdk;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class NotifBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTransparentStatusBar();
    }


    /**
     * Below KitKat this does nothing.
     */
    protected void applyTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Window window = getWindow();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                } else {
                    window.clearFlags(
                            (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION));
                    window.getDecorView().setSystemUiVisibility(
                            (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE));
                    // The flag constant and setStatusBarColor are looked up by reflection at
                    // runtime. The flag is added before the color call because Android applies a
                    // status bar color only while that flag is set.
                    getWindow().addFlags(
                            WindowManager.LayoutParams.class.getField("FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS")
                                    .getInt(null));
                    Window.class.getDeclaredMethod("setStatusBarColor",
                            new Class[]{int.class})
                            .invoke(window, new Object[]{Integer.valueOf(Color.TRANSPARENT)});
                }
            } catch (Exception e) {
                // The print is wrapped as well, so that no throwable can escape onCreate.
                try {
                    e.printStackTrace();
                } catch (Throwable ignored) {
                }
            }
        }
    }

}
