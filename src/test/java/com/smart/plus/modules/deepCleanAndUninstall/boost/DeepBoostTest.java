/*
 * Tests the deep boost in Robolectric. Writing the service's component into
 * enabled_accessibility_services turns ForceStopService on. Pressing tvDeepBoost then opens each
 * running app's details page in turn, while an overlay window shows the app's name. show() plays a
 * page to the service as a fake window root plus a window-state event, and the service answers by
 * clicking the force-stop button and then the dialog's OK. Started activities are read off
 * Robolectric's queue one at a time, so each check takes the next page in the order the code
 * opened them.
 */
package com.smart.plus.modules.deepCleanAndUninstall.boost;

import static com.smart.plus.modules.deepCleanAndUninstall.UninstallScreen.idle;
import static com.smart.plus.modules.deepCleanAndUninstall.UninstallScreen.install;
import static com.smart.plus.modules.deepCleanAndUninstall.UninstallScreen.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManagerImpl;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.smart.plus.R;
import com.smart.plus.common.AppContext;
import com.smart.plus.modules.deepCleanAndUninstall.activity.UninstallAndCleanActivity;
import com.smart.plus.modules.deepCleanAndUninstall.bean.AppEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeepBoostTest {
    /**
     * Flattened component name of ForceStopService. Writing it into the secure setting is how
     * these tests turn the service on, and the third test shows the screen notices that write
     * within 200 ms.
     */
    private static final String SERVICE = "com.smart.plus/com.smart.plus.modules.deepCleanAndUninstall.boost.ForceStopService";

    /**
     * Built only after the screen is open. show() hands it a window root and an event, so the
     * service never reads real windows.
     */
    private ForceStopService service;
    private UninstallAndCleanActivity activity;

    /** Three user apps, two of them running, and the uninstall screen open. */
    @Before
    public void openScreen() throws Exception {
        // Three installs. com.idle is left out of the process list below, so the deep boost must
        // not reach it.
        install("com.a", 2048, false);
        install("com.b", 1024, false);
        install("com.idle", 4096, false);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        // The app's own package runs as well, yet the first test expects only com.a and com.b
        // stopped, so the deep boost list leaves the own package out.
        for (String pkg : new String[]{"com.a", "com.b", "com.smart.plus"}) {
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, 1, new String[]{pkg});
            processes.add(process);
        }
        // Set before open() because the screen reads the running processes as it opens.
        shadowOf((ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
        activity = open(new Intent(AppContext.getContext(), UninstallAndCleanActivity.class));
        service = Robolectric.setupService(ForceStopService.class);
    }

    /**
     * Every view added through the window manager, as Robolectric records it; overlay() and tip()
     * search this list.
     */
    private static List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(AppContext.getContext().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static TextView overlay() {
        for (View view : windows()) {
            // An exact class match rather than instanceof, so only a window whose view is a plain
            // TextView counts as the overlay.
            if (view.getClass() == TextView.class) {
                return (TextView) view;
            }
        }
        return null;
    }

    private static AccessibilityNodeInfo node(String text, String viewId, boolean enabled) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setText(text);
        node.setViewIdResourceName(viewId);
        node.setEnabled(enabled);
        return node;
    }

    /** The service gets a window event with root holding the given nodes. */
    private void show(AccessibilityNodeInfo... nodes) {
        // A fresh root on each call, set as the active window before the event, so the service
        // sees only these nodes and the previous page is replaced.
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        for (AccessibilityNodeInfo node : nodes) {
            shadowOf(root).addChild(node);
        }
        shadowOf(service).setRootInActiveWindow(root);
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
    }

    private static void assertDetailsOpened(String pkg) {
        // Takes the oldest started activity off the queue. With nothing started it returns null
        // and the next line throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + pkg, intent.getDataString());
    }

    private static boolean clicked(AccessibilityNodeInfo node) {
        return shadowOf(node).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK);
    }

    @Test
    public void withTheServiceOnDeepBoostForceStopsTheRunningApps() {
        Settings.Secure.putString(activity.getContentResolver(), "enabled_accessibility_services", SERVICE);
        activity.findViewById(R.id.tvDeepBoost).performClick();
        List<String> stopped = new ArrayList<>();
        for (AppEntity app : AppEntityCache.getInstance().getApps()) {
            // For each app the overlay names it and its details page opens. The service then
            // presses FORCE STOP on the page with the app's name, and OK (android:id/button1) on
            // the confirm dialog.
            assertEquals(app.appName, overlay().getText().toString());
            assertDetailsOpened(app.pkgName);
            AccessibilityNodeInfo stop = node("FORCE STOP", null, true);
            show(node(app.appName, null, true), stop);
            assertTrue(clicked(stop));
            AccessibilityNodeInfo ok = node("OK", "android:id/button1", true);
            show(node("Force stop?", null, true), ok);
            assertTrue(clicked(ok));
            stopped.add(app.pkgName);
        }
        // Sorted because the test checks which apps were stopped, not the order the cache lists
        // them in.
        Collections.sort(stopped);
        assertEquals(Arrays.asList("com.a", "com.b"), stopped);
        // One BACK per confirmed stop, so two for the two apps.
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(service).getGlobalActionsPerformed());
        assertNull(overlay());
    }

    @Test
    public void deepBoostLeavesStoppedAppsAndStalePagesAndPagesWithNothingToPress() {
        Settings.Secure.putString(activity.getContentResolver(), "enabled_accessibility_services", SERVICE);
        activity.findViewById(R.id.tvDeepBoost).performClick();
        List<AppEntity> apps = AppEntityCache.getInstance().getApps();
        assertDetailsOpened(apps.get(0).pkgName);
        // A late event of another app's page is no order to press.
        AccessibilityNodeInfo stale = node("Force stop", null, true);
        show(node(apps.get(1).appName, null, true), stale);
        assertTrue(shadowOf(stale).getPerformedActions().isEmpty());
        // A greyed-out button: the app is not running, so the next page opens at once.
        AccessibilityNodeInfo greyed = node("Force stop", null, false);
        show(node(apps.get(0).appName, null, true), greyed);
        assertTrue(shadowOf(greyed).getPerformedActions().isEmpty());
        assertDetailsOpened(apps.get(1).pkgName);
        // Nothing to press on the last page: the overlay goes after 5 s.
        idle(4900);
        // 4900 ms is under the 5 s timeout and the overlay is still there; the further 200 ms
        // passes 5000 ms and removes it.
        assertNotNull(overlay());
        idle(200);
        assertNull(overlay());
    }

    private static View tip() {
        for (View view : windows()) {
            // The tip is the only window that holds an ivGuest view.
            if (view.findViewById(R.id.ivGuest) != null) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void withTheServiceOffEnableOpensTheSettingsAndTheServiceReopensTheScreen() {
        // Asked twice, as by a user who came back without enabling: one tip, which closes.
        for (int i = 0; i < 2; i++) {
            // Each round, tvEnable in the dialog opens the accessibility settings and that intent
            // is taken off the queue, so the queue is empty after the loop.
            activity.findViewById(R.id.tvDeepBoost).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tvEnable).performClick();
            assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
            assertNotNull(tip());
        }
        // tip() returns the first match, so getting null after a single close shows the second
        // round added no second tip.
        tip().findViewById(R.id.ivClose).performClick();
        assertNull(tip());
        idle(1000);
        // With the service still off, a second of idle starts nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Settings.Secure.putString(activity.getContentResolver(), "enabled_accessibility_services", SERVICE);
        // Within 200 ms of the setting change the screen is started again.
        idle(200);
        Intent reopened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UninstallAndCleanActivity.class.getName(), reopened.getComponent().getClassName());
    }
}
