/*
 * Helpers for the uninstall screen tests. install writes a temporary file of the requested size
 * and points the app's sourceDir at it, so the size the screen reports comes from a real file.
 * open waits until the background scan attaches the pager adapter or the activity finishes, then
 * lets animations run. list picks one of the RecyclerView pages the pager has laid out, and rows
 * turns each visible row into a string for direct comparison.
 */
package com.smart.plus.modules.deepCleanAndUninstall;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.plus.R;
import com.smart.plus.common.AppContext;
import com.smart.plus.modules.deepCleanAndUninstall.activity.UninstallAndCleanActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Test support: installed apps, and the uninstall screen opened as the app opens it.
 */
public class UninstallScreen {

    /** Installs a user app (system when system is true) whose package file has the given size. */
    public static void install(String pkg, int bytes, boolean system) throws IOException {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = "App " + pkg;
        // FLAG_SYSTEM is the only flag ever set, so a system app differs from a user app by that
        // flag alone.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        File apk = File.createTempFile(pkg, ".apk");
        // The file is removed when the test JVM exits, not between tests.
        apk.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // Only the file's length matters, so it is filled with zero bytes.
            out.write(new byte[bytes]);
        }
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(AppContext.getContext().getPackageManager()).installPackage(info);
    }

    /** Opens the screen with the intent and waits for its scan and its row animation. */
    public static UninstallAndCleanActivity open(Intent intent) throws InterruptedException {
        UninstallAndCleanActivity activity = Robolectric.buildActivity(UninstallAndCleanActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Polls up to 500 times at 10 ms, about five seconds, sleeping so the scan on another
        // thread can progress and idling the looper to run what it posts back. It stops once the
        // adapter is set or the screen is closing, as when no user apps exist.
        for (int i = 0; i < 500 && pager.getAdapter() == null && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        // Ten seconds of looper time let the row animation finish before rows are read.
        idle(10000);
        return activity;
    }

    public static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The pager's app list that shows sizes (sizes true) or launch counts. */
    public static RecyclerView list(UninstallAndCleanActivity activity, boolean sizes) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Both pages share the row layout, so a page is told apart by whether tvPercent is
            // visible in its first row. Pages with no laid-out rows are skipped, and null comes
            // back when no page matches.
            if (page instanceof RecyclerView && ((RecyclerView) page).getChildCount() > 0
                    && (((RecyclerView) page).getChildAt(0).findViewById(R.id.tvPercent).getVisibility() == View.VISIBLE) == sizes) {
                return (RecyclerView) page;
            }
        }
        return null;
    }

    /** Each row as "name size" with " ticked" when selected. */
    public static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView size = row.findViewById(R.id.tvPercent);
            // A row counts as ticked only when its tick image came from tick_btn_w_44; any other
            // drawable leaves the suffix off.
            int tick = shadowOf(((ImageView) row.findViewById(R.id.ivTick)).getDrawable()).getCreatedFromResId();
            // For example, a visible size of 3MB with that tick gives "App com.big 3MB ticked";
            // with tvPercent hidden only the name and tick remain.
            rows.add(((TextView) row.findViewById(R.id.tvAppName)).getText()
                    + (size.getVisibility() == View.VISIBLE ? " " + size.getText() : "")
                    + (tick == R.drawable.tick_btn_w_44 ? " ticked" : ""));
        }
        return rows;
    }
}
