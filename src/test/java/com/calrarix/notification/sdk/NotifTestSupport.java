/*
 * Lets each notification-module test start from a clean state and wait on the module's work.
 * Static singleton fields are nulled through reflection so no database outlives a test.
 * Notification access is faked by writing the secure settings string. Launchable packages are
 * added through Robolectric's package manager shadow, and notification rows are written straight
 * to the database. Waiting works either by counting tasks finished on ThreadUtil's pool or by
 * running the main looper until a condition holds.
 */
package com.calrarix.notification.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;

import com.calrarix.notification.sdk.bean.NotifResult;
import com.calrarix.notification.sdk.data.DatabaseHelper;
import com.calrarix.notification.sdk.data.DatabaseManager;

import com.smart.plus.modules.mainpage.MainLooper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Test helpers: a fresh start for the module's singletons, installed launchable apps, and a wait
 * for work that the module does on its own threads.
 */
public final class NotifTestSupport {

    private NotifTestSupport() {
    }

    /**
     * The singletons outlive a test, and with them the previous test's database; each test starts
     * as a fresh process would.
     */
    public static void resetSingletons() throws Exception {
        clear(DatabaseManager.class, "instance");
        clear(DatabaseHelper.class, "instance");
    }

    public static void clear(Class<?> type, String name) throws Exception {
        // The field must be static, since set is called with no instance: an instance field makes
        // it throw NullPointerException, and a wrong name throws NoSuchFieldException.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Grants or withdraws this app's notification access, as the system settings screen does.
     */
    public static void setNotificationAccess(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        // The value names the component as package/class; an empty string leaves no listener with
        // access.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                granted ? app.getPackageName() + "/com.calrarix.notification.sdk.data.NotificationListener" : "");
    }

    /**
     * Installs a package with one launcher activity under the given label, with an adaptive icon
     * as today's apps have.
     */
    public static void installLaunchable(String packageName, String label) throws Exception {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        packageManager.installPackage(info);
        // The icon is set apart from installPackage; it is an adaptive icon built from two solid
        // ColorDrawables.
        packageManager.setApplicationIcon(packageName,
                new AdaptiveIconDrawable(new ColorDrawable(0xFF3FC984), new ColorDrawable(0xFFFFFFFF)));
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        // A registered activity with a MAIN/LAUNCHER filter is what makes the package appear when
        // launcher activities are queried.
        packageManager.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(component, filter);
    }

    /**
     * Stores a notification as the listener does when it takes one, received at 14:05.
     */
    public static void store(String packageName, String text, int id) {
        NotifResult row = new NotifResult();
        row.packageName = packageName;
        // The time is a fixed string, so stored rows do not depend on the clock.
        row.time = "14:05";
        row.content = text;
        row.id = id;
        // Writes straight to the database without going through the listener, so the summary can
        // be built from rows without posting notifications.
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).insertNotification(row);
    }

    /**
     * The pool that ThreadUtil hands the module's background work to.
     */
    public static ThreadPoolExecutor pool() throws Exception {
        // The executor sits in a nested holder class, so it is reached by name through reflection;
        // the cast fails if that field holds another executor type.
        Field field = Class.forName("com.calrarix.notification.sdk.util.ThreadUtil$ExecutorHolder")
                .getDeclaredField("executor");
        field.setAccessible(true);
        return (ThreadPoolExecutor) field.get(null);
    }

    /**
     * Waits until the pool has finished the given number of tasks more than it had at done.
     */
    public static void awaitTasks(final long done, final int count) throws Exception {
        // The completed count only grows, so callers record it before acting and wait for a rise
        // of count; for example, done 4 and count 2 waits until at least 6.
        waitFor(() -> pool().getCompletedTaskCount() >= done + count);
    }

    /**
     * Runs the main looper until the condition holds, for work that other threads hand back to it.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // MainLooper.idleUntil is given a 10000 limit; a false result means the condition never
        // held, and it becomes a test failure.
        if (!MainLooper.idleUntil(condition, 10000)) {
            throw new AssertionError("timed out");
        }
    }
}
