/*
 * On each accessibility event, looks at the active window's node tree for the app that
 * ForceStopOverlay reports as current. ForceStopOverlay.stopClicked splits the work into two
 * steps. First the "Force stop" button is pressed, or the page is skipped when that button is
 * disabled. Then the dialog's positive button is pressed, the service goes back and the overlay
 * moves on. "Force stop" is matched by its English text, while the dialog button is found by its
 * view id.
 */
package com.smart.plus.modules.deepCleanAndUninstall.boost;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.smart.plus.modules.deepCleanAndUninstall.bean.AppEntity;

/**
 * The app's accessibility service (res/xml/accessibility_service.xml). While a deep boost runs it
 * presses "Force stop" on the current app's details page and OK in the confirm dialog, then goes
 * back and hands on to the next app; a page whose button is greyed out (the app is not running)
 * is left at once. Otherwise it does nothing.
 */
public class ForceStopService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        ForceStopOverlay overlay = ForceStopOverlay.getInstance();
        AppEntity app = overlay.current();
        AccessibilityNodeInfo root = getRootInActiveWindow();
        // With no boost running, or no window content to read, the event is ignored.
        if (app == null || root == null) {
            return;
        }
        // android:id/button1 is the framework's id for a dialog's positive button, so the button
        // is found whatever its label says.
        AccessibilityNodeInfo ok = find(root, null, "android:id/button1");
        // Looking for the dialog button only after the stop press keeps a positive button on some
        // other screen from being pressed.
        if (overlay.stopClicked && ok != null) {
            ok.performAction(AccessibilityNodeInfo.ACTION_CLICK);
            // Going back leaves the details page, and next then opens the following app's page.
            performGlobalAction(GLOBAL_ACTION_BACK);
            overlay.next();
            return;
        }
        // The app's name on the page keeps a late event of the previous page from counting.
        AccessibilityNodeInfo stop = find(root, "Force stop", null);
        if (!overlay.stopClicked && stop != null && find(root, app.appName, null) != null) {
            if (stop.isEnabled()) {
                stop.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                overlay.stopClicked = true;
            } else {
                performGlobalAction(GLOBAL_ACTION_BACK);
                overlay.next();
            }
        }
    }

    /**
     * The first node below node whose text is text (any case), or whose view id is viewId.
     */
    private AccessibilityNodeInfo find(AccessibilityNodeInfo node, String text, String viewId) {
        if (node == null) {
            return null;
        }
        // When text is null the view id alone decides, so callers pass exactly one of the two.
        // Text must match the whole string, ignoring case: "Force Stop" matches, but a longer
        // label that contains it does not.
        if (text != null ? node.getText() != null && text.equalsIgnoreCase(node.getText().toString()) : viewId.equals(node.getViewIdResourceName())) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            // The search is depth-first in child order, so the first match in that order wins. A
            // null child is handled by the null check at the top.
            AccessibilityNodeInfo found = find(node.getChild(i), text, viewId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public void onInterrupt() {
    }
}
