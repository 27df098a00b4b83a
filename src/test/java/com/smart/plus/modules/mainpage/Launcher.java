/*
 * Builds a fake device in the shared Robolectric environment and starts MainActivity on it.
 * device() must come before start() because the activity reads memory, storage, packages and
 * battery as it comes up. awaitScans() is the matching teardown step. Both wait through MainLooper
 * rather than a plain idle because the pages' scans finish on other threads.
 */
package com.smart.plus.modules.mainpage;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Environment;

import com.smart.plus.common.AppContext;
import com.smart.plus.modules.mainpage.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Test support: a device with 4 GB of RAM (1 GB free), 4 GB of storage (1 GB free), six user apps
 * and a battery at 60 °C, and the launcher started on it as Android starts it.
 */
public class Launcher {

    /**
     * 2^30 = 1,073,741,824 bytes; tests compare formatted sizes against multiples of it.
     */
    public static final long GB = 1L << 30;

    public static void device() {
        Context app = AppContext.getContext();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4 * GB;
        memory.availMem = GB;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Robolectric's StatFs counts 4096-byte blocks, so 2^20 blocks make 4 GB in all and 2^18
        // free and available blocks make 1 GB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 18, 1 << 18);
        for (int i = 0; i < 6; i++) {
            PackageInfo info = new PackageInfo();
            // Packages com.example.app0 to com.example.app5, labelled App 0 to App 5;
            // MainActivityTest looks them up by these same names.
            info.packageName = "com.example.app" + i;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = "App " + i;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // Sticky, so the battery state is still delivered to a receiver registered later.
        // EXTRA_TEMPERATURE is in tenths of a degree, so 600 is 60 °C; the voltage is in
        // millivolts.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 600)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3800)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
    }

    /** The launcher activity from the manifest, created, started and resumed, its pages loaded. */
    public static ActivityController<MainActivity> start() throws InterruptedException {
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        // Sixty 50 ms steps, so delayed page loads and their animations have run before a test
        // looks at them.
        MainLooper.runFor(3000);
        return launcher;
    }

    /**
     * Runs the main looper until the pages' background scans are done, so that none of them asks
     * for package sizes once the test's device is gone and reports into the next test.
     */
    public static void awaitScans() throws InterruptedException {
        // AsyncTask.THREAD_POOL_EXECUTOR is a ThreadPoolExecutor, whose active count drops to zero
        // once no task runs. runUntil gives up after about ten seconds, and its result is not
        // checked here.
        MainLooper.runUntil(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
    }
}
