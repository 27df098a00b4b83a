/*
 * Holds one shared instance that records, in a single boolean preference under is_have_shortcut,
 * whether the shortcut was made; markShortcutCreated sets it to true and hasShortcut reads it,
 * returning false until then.
 */
package com.smart.plus.modules.shortcut;

import com.smart.plus.utils.Prefs;

public class ShortcutManager {
    private static ShortcutManager instance = new ShortcutManager();
    private static Object lock = new Object();

    private ShortcutManager() {
    }

    public static ShortcutManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ShortcutManager();
                }
            }
        }
        return instance;
    }

    public void markShortcutCreated() {
        Prefs.putBoolean("is_have_shortcut", true);
    }



    public boolean hasShortcut() {
       return Prefs.getBoolean("is_have_shortcut", false);
    }
}
