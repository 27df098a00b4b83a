/*
 * Builds one launcher broadcast carrying the app's name and an intent that starts
 * TransparentActivity. Sent with the install action and the icon, it adds the shortcut; sent with
 * the uninstall action, it removes it. addShortcut then records the creation in ShortcutManager.
 */
package com.smart.plus.util;

import android.content.Context;
import android.content.Intent;

import com.smart.plus.R;
import com.smart.plus.common.AppContext;
import com.smart.plus.modules.shortcut.ShortcutManager;
import com.smart.plus.modules.shortcut.TransparentActivity;

/**
 * The home-screen shortcut for the one-tap boost: the app's label and icon, starting
 * TransparentActivity, put on and taken off through the launcher's shortcut broadcasts.
 */
public class ShortcutHelper {

    public static void addShortcut() {
        Context context = AppContext.getContext();
        Intent intent = shortcutBroadcast("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_launcher));
        // Asks the launcher not to add a second copy if the shortcut already exists.
        intent.putExtra("duplicate", false);
        context.sendBroadcast(intent);
        ShortcutManager.getInstance().markShortcutCreated();
    }

    public static void removeShortcut() {
        AppContext.getContext().sendBroadcast(shortcutBroadcast("com.android.launcher.action.UNINSTALL_SHORTCUT"));
    }

    private static Intent shortcutBroadcast(String action) {
        Context context = AppContext.getContext();
        Intent launch = new Intent(context, TransparentActivity.class);
        // Add and remove build the same name and launch intent, which is how the launcher matches
        // the shortcut to take off.
        launch.setAction(Intent.ACTION_MAIN);
        Intent intent = new Intent(action);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        return intent;
    }
}
