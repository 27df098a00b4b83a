/*
 * Base activity that makes the status bar transparent and registers every instance with
 * ActivityStack for as long as it lives. onCreate sets the window flags straight after
 * super.onCreate, so a subclass that calls super first has them set before it inflates its layout.
 * The status bar work is split by API level, and every failure is caught so the screen still
 * opens.
 */
package com.smart.plus.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 透明状态栏的基础Activity
 */
public class TransStatusbarActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTranslucent();
        // Held until onDestroy, so ActivityStack.finishAll can close every open screen.
        ActivityStack.getInstance().add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
    }

    protected void setStatusBarTranslucent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Window window = getWindow();
                // KitKat only offers the translucent flag; Lollipop and later instead lay content
                // under the bar and paint the bar itself.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    View decorView = getWindow().getDecorView();
                    int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                    decorView.setSystemUiVisibility(option);
                    // Both the flag and setStatusBarColor are looked up by reflection, so a lookup
                    // failure lands in the catch and leaves the bar as far as it was already set.
                    getWindow().addFlags(WindowManager.LayoutParams.class.getField("FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS").getInt(null));
                    Method setStatusBarColor = Window.class.getDeclaredMethod("setStatusBarColor", int.class);
                    // Colour 0x00000000 has alpha 0, so whatever is drawn beneath the bar shows
                    // through.
                    setStatusBarColor.invoke(window, 0x00000000);
                }
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Throwable throwable) {
                }
            }
        }
    }
}
