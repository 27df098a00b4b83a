/*
 * Lists the placement names that ConfigHolder.getFlow matches to config sections; each constant's
 * name string equals its identifier, so toString and getName agree.
 */
package com.calrarix.audience.unionsdk.core;

import com.calrarix.audience.unionsdk.ad.AdPlacement;

public enum HybridPlacement implements AdPlacement {
    clean_ad("clean_ad"),
    floating_ad("floating_ad"),
    /**
     * inapp_ad has no branch in ConfigHolder.getFlow, so requests for it end with error 1002
     * there.
     */
    inapp_ad("inapp_ad"),
    icon_ad("icon_ad"),
    battery_ad("battery_ad"),
    exit_ad("exit_ad"),
    intersitial_ad("intersitial_ad"),
    applock_ad("applock_ad"),
    cleanicon_ad("cleanicon_ad"),
    lockscreen_ad("lockscreen_ad"),
    tools_ad("tools_ad"),
    weather_ad("weather_ad"),
    inappgift_ad("inappgift_ad"),
    fast_clean_ad("fast_clean_ad"),
    deep_clean_ad("deep_clean_ad"),
    cpu_cooler_ad("cpu_cooler_ad"),
    storage_clean_ad("storage_clean_ad"),
    notificatoin_ad("notificatoin_ad"),
    notificatoin_result_ad("notificatoin_result_ad"),
    notificatoin_banner_ad("notificatoin_banner_ad"),
    notificatoin_icon_ad("notificatoin_icon_ad"),
    shortcut_result_ad("shortcut_result_ad");

    private String placementName;

    /**
     * The stored string is what getName returns and what ConfigHolder compares against.
     */
    HybridPlacement(String name) {
        placementName = name;
    }

    @Override
    public String getName() {
        return placementName;
    }
}
