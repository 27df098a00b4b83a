/*
 * Tests the screen that lists installed user apps for removal. Apps are installed with sized
 * package files through UninstallScreen, the screen is opened with or without the
 * from_activity_color extra, and rows are compared as strings. Covered are the size order and
 * preselection, and the confirm dialog with its chain of ACTION_DELETE requests and their results.
 * Also covered are closing when only system apps exist, the selection shared by the size and usage
 * lists, and the usage access flow that sends the user to settings and reopens the screen once
 * access appears.
 */
package com.smart.plus.modules.deepCleanAndUninstall.activity;

import static com.smart.plus.modules.deepCleanAndUninstall.UninstallScreen.idle;
import static com.smart.plus.modules.deepCleanAndUninstall.UninstallScreen.install;
import static com.smart.plus.modules.deepCleanAndUninstall.UninstallScreen.list;
import static com.smart.plus.modules.deepCleanAndUninstall.UninstallScreen.open;
import static com.smart.plus.modules.deepCleanAndUninstall.UninstallScreen.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.smart.plus.R;
import com.smart.plus.common.AppContext;
import com.smart.plus.modules.deepCleanAndUninstall.boost.UsageAccessMonitor;
import com.smart.plus.util.GradientColors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UninstallAndCleanActivityTest {

    private static Intent fromRamPage() {
        // With this extra at 0, the first test expects the green gradient on the window
        // background.
        return new Intent(AppContext.getContext(), UninstallAndCleanActivity.class).putExtra("from_activity_color", 0);
    }

    @Test
    public void listsUserAppsBySizeAndUninstallsTheSelectedOnes() throws Exception {
        // Sorted by size the user apps run 3MB, 1.5MB, 512KB, 10KB and 5KB, unlike install order;
        // the system app is larger than all of them yet must not be listed.
        install("com.big", 3 * 1024 * 1024, false);
        install("com.small", 512 * 1024, false);
        install("com.mid", 1536 * 1024, false);
        install("com.tiny", 10 * 1024, false);
        install("com.last", 5 * 1024, false);
        install("com.system", 9 * 1024 * 1024, true);
        UninstallAndCleanActivity activity = open(fromRamPage());

        GradientDrawable background = (GradientDrawable) activity.getWindow().getDecorView().getBackground();
        assertArrayEquals(new int[]{Color.parseColor(GradientColors.GREEN[0]), Color.parseColor(GradientColors.GREEN[1])}, background.getColors());
        // The four largest apps start ticked and the fifth does not, so only some rows are
        // preselected.
        assertEquals(Arrays.asList("App com.big 3MB ticked", "App com.mid 1.5MB ticked", "App com.small 512KB ticked",
                "App com.tiny 10KB ticked", "App com.last 5KB"), rows(list(activity, true)));

        activity.findViewById(R.id.tvUninstall).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String des = ((TextView) dialog.findViewById(R.id.tvDes)).getText().toString();
        // The freed size is matched as any two-digit MB figure starting with 4 or 5, not an exact
        // number; the two spaces before storage belong to the expected text.
        assertTrue(des, des.matches("4 Apps will be uninstalled, freeing about [45]\\dMB  storage\\."));
        dialog.findViewById(R.id.tvConfirm).performClick();

        ShadowActivity shadow = shadowOf(activity);
        // Robolectric hands the started activities back latest first, the order the uninstall
        // screens return in: com.tiny goes, com.small and com.mid are cancelled, com.big goes last.
        String[] pkgs = {"com.tiny", "com.small", "com.mid", "com.big"};
        // requestCode counts down 3, 2, 1, 0 as the intents come back latest first. The first and
        // last packages are removed from the package manager before their RESULT_OK, and the
        // middle two return RESULT_CANCELED.
        for (int i = 0; i < pkgs.length; i++) {
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_DELETE, started.intent.getAction());
            assertEquals("package:" + pkgs[i], started.intent.getDataString());
            assertEquals(3 - i, started.requestCode);
            boolean gone = i == 0 || i == 3;
            if (gone) {
                shadowOf(activity.getPackageManager()).removePackage(pkgs[i]);
            }
            shadow.receiveResult(started.intent, gone ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        }
        idle(100);
        // Only the two cancelled apps and the never-ticked one remain, and none is ticked after
        // the uninstall round.
        assertEquals(Arrays.asList("App com.mid 1.5MB", "App com.small 512KB", "App com.last 5KB"),
                rows(list(activity, true)));
    }

    @Test
    public void closesWithoutUserApps() throws Exception {
        install("com.system", 1024, true);
        // With only a system app there is nothing to list, and open's wait stops early because the
        // activity is finishing.
        assertTrue(open(fromRamPage()).isFinishing());
    }

    @Test
    public void selectionIsSharedByBothLists() throws Exception {
        for (String pkg : new String[]{"com.a", "com.b", "com.c", "com.d", "com.e"}) {
            install(pkg, 1024 * 1024, false);
        }
        UsageStatsManager usage = (UsageStatsManager) AppContext.getContext().getSystemService("usagestats");
        // com.e gets two foreground events and com.d one at a later time.
        shadowOf(usage).addEvent("com.e", 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(usage).addEvent("com.e", 2000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(usage).addEvent("com.d", 3000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        UninstallAndCleanActivity activity = open(new Intent(AppContext.getContext(), UninstallAndCleanActivity.class));
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // com.e, with more foreground events, comes first, yet only com.d starts ticked.
        assertEquals(Arrays.asList("App com.e", "App com.d ticked"), rows(list(activity, false)));

        // Ticking com.e in the usage list also ticks it in the size list, so both lists read one
        // selection.
        list(activity, false).getChildAt(0).findViewById(R.id.rlRoot).performClick();
        idle(100);
        assertTrue(rows(list(activity, true)).contains("App com.e 1MB ticked"));
        assertEquals(Arrays.asList("App com.e ticked", "App com.d ticked"), rows(list(activity, false)));
    }

    @Test
    public void usageAccessTipOpensTheSettingsAndAccessReopensTheScreen() throws Exception {
        install("com.a", 1024, false);
        UninstallAndCleanActivity activity = open(fromRamPage());
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Without usage data the second page shows the tip whose tvOK starts the access request.
        assertEquals(2, pager.getAdapter().getCount());
        // Asked twice, as by a user who came back without granting.
        for (int i = 0; i < 2; i++) {
            // Each round confirms the dialog, which finishes the screen and starts the usage
            // access settings; the second round shows the request still works after a return
            // without access.
            pager.findViewById(R.id.tvOK).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
            assertTrue(activity.isFinishing());
            assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        }

        // The user grants access: the settings screen resolves and usage stats come back.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "UsageAccessSettings";
        // Registering a resolver for the settings intent and adding usage stats for com.a is how
        // this test makes access appear.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), settings);
        UsageStatsManager usage = (UsageStatsManager) AppContext.getContext().getSystemService("usagestats");
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.a").setFirstTimeStamp(1).setLastTimeStamp(2).build());
        Intent reopened = null;
        // Polls up to 300 times at 10 ms on the real clock, idling the looper each time, because
        // the reopening starts from a monitoring thread.
        for (int i = 0; i < 300 && reopened == null; i++) {
            Thread.sleep(10);
            idle(0);
            reopened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(UninstallAndCleanActivity.class.getName(), reopened.getComponent().getClassName());
        // Once the watching has ended, the screen was opened only once.
        for (int i = 0; i < 300 && watching(); i++) {
            Thread.sleep(10);
        }
        idle(0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static boolean watching() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // A prefix match on the class name also catches nested or anonymous thread classes
            // declared inside UsageAccessMonitor, whose names begin with it followed by $.
            if (thread.getClass().getName().startsWith(UsageAccessMonitor.class.getName())) {
                return true;
            }
        }
        return false;
    }
}
