/*
 * Holds two fixed sets of package names, matched by exact name: system shell and keyboard packages
 * to hide, and telephony, store, services and Bluetooth packages to keep.
 */
package com.smart.plus.modules.storage.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Packages the cleaner leaves out of its lists: excluded ones are never shown, protected ones are
 * kept running.
 */
public class PackageFilter {

    private static final Set<String> EXCLUDED = new HashSet<String>(Arrays.asList(
            "com.android.systemui", "com.android.launcher", "com.android.launcher3",
            "com.google.android.inputmethod.latin", "com.android.inputmethod.latin"));

    private static final Set<String> PROTECTED = new HashSet<String>(Arrays.asList(
            "com.android.phone", "com.android.vending", "com.google.android.gms",
            "com.android.providers.telephony", "com.android.bluetooth"));

    /**
     * Returns the shared set itself, not a copy, so any change a caller makes is seen by every
     * later caller.
     */
    public static Set<String> getExcludedPackages() {
        return EXCLUDED;
    }

    public static Set<String> getProtectedPackages() {
        return PROTECTED;
    }
}
