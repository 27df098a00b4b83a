/*
 * Picks an AdMob ad size for a placement by comparing the placement's name with the string form of
 * each HybridPlacement constant in a fixed order, where the first match wins. Most sizes take the
 * screen width from AppVersion minus a fixed margin and use a fixed height. Any name that matches
 * nothing gets 320 by 300. AdmobBannerLoader asks for a size once per loader, before it builds its
 * view.
 */
package com.calrarix.audience.unionsdk.admob;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.calrarix.audience.unionsdk.ad.AdPlacement;
import com.calrarix.audience.unionsdk.core.HybridPlacement;
import com.calrarix.audience.unionsdk.util.AppVersion;

public class AdSizeResolver {
    /**
     * Created eagerly when the class loads. The resolver has no fields, so every caller shares one
     * stateless object.
     */
    private static AdSizeResolver instance = new AdSizeResolver();

    public static AdSizeResolver getInstance() {
        return instance;
    }

    /**
     * Each branch calls placement.getName().equals(...), so a null placement or a null name throws
     * a NullPointerException. The width is read fresh on every call. For example, with a screen
     * width of 360, clean_ad gives 340 by 165 and lockscreen_ad gives 270 by 250. Several
     * placements share a size: exit, deep_clean, storage_clean, cpu_cooler and notificatoin_result
     * all get width minus 60 by 320.
     */
    public AdSize getAdSize(Context context, AdPlacement placement) {
        return placement.getName().equals(HybridPlacement.clean_ad.toString()) ? new AdSize(AppVersion.getScreenWidth(context) - 20, 165) :
                placement.getName().equals(HybridPlacement.battery_ad.toString()) ? new AdSize(AppVersion.getScreenWidth(context) - 60, 250) :
                        placement.getName().equals(HybridPlacement.floating_ad.toString()) ? new AdSize(AppVersion.getScreenWidth(context) - 10, 300) :
                                placement.getName().equals(HybridPlacement.inapp_ad.toString()) ? new AdSize(AppVersion.getScreenWidth(context) - 10, 300) :
                                        placement.getName().equals(HybridPlacement.lockscreen_ad.toString()) ? new AdSize(AppVersion.getScreenWidth(context) - 90, 250) :
                                                placement.getName().equals(HybridPlacement.exit_ad.toString()) ? new AdSize(AppVersion.getScreenWidth(context) - 60, 320) :
                                                        placement.getName().equals(HybridPlacement.fast_clean_ad.toString()) ? new AdSize(AppVersion.getScreenWidth(context) - 60, 300) :
                                                                placement.getName().equals(HybridPlacement.deep_clean_ad.toString()) ? new AdSize(AppVersion.getScreenWidth(context) - 60, 320) :
                                                                        placement.getName().equals(HybridPlacement.storage_clean_ad.toString()) ? new AdSize(AppVersion.getScreenWidth(context) - 60, 320) :
                                                                                placement.getName().equals(HybridPlacement.cpu_cooler_ad.toString()) ? new AdSize(AppVersion.getScreenWidth(context) - 60, 320) :
                                                                                placement.getName().equals(HybridPlacement.notificatoin_result_ad.toString()) ? new AdSize(AppVersion.getScreenWidth(context) - 60, 320) :
                                                                                placement.getName().equals(HybridPlacement.shortcut_result_ad.toString()) ? new AdSize(308, 205) :
                                                                                placement.getName().equals(HybridPlacement.notificatoin_banner_ad.toString()) ? new AdSize(AppVersion.getScreenWidth(context), 80) :
                                                                                        new AdSize(320, 300);
    }
}
