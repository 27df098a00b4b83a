/*
 * Keeps the current config bean and turns an ad request for a placement and rank into a call on
 * one network loader. getFlow maps the placement name to that placement's config section and picks
 * flows[rank]; the flow's type picks the network and its key goes to the loader. requestAd handles
 * five network types and requestAdList three (facebook, admob, avocarrot); a type not handled gets
 * no callback in either method. setConfig can swap the bean at any time, and volatile makes the
 * new one visible to threads that request afterwards.
 */
package com.calrarix.audience.unionsdk.core;

import android.content.Context;

import com.calrarix.audience.unionsdk.UnionSdk;
import com.calrarix.audience.unionsdk.ad.AdErrorCallback;
import com.calrarix.audience.unionsdk.ad.AdListCallback;
import com.calrarix.audience.unionsdk.ad.AdPlacement;
import com.calrarix.audience.unionsdk.bean.BaseConfigBean;
import com.calrarix.audience.unionsdk.bean.BasePlacementConfig;
import com.calrarix.audience.unionsdk.admob.BannerAdLoader;
import com.calrarix.audience.unionsdk.source.avocarrot.AvocarrotPlacement;
import com.calrarix.audience.unionsdk.source.clink.ClinkPlacement;
import com.calrarix.audience.unionsdk.facebook.FbNativePlacement;
import com.calrarix.audience.unionsdk.pubnative.PubNativePlacement;
import com.calrarix.audience.unionsdk.util.Logger;

public class ConfigHolder {
    private volatile BaseConfigBean config;
    private Context context;

    public ConfigHolder(Context appContext, BaseConfigBean defaultConfig) {
        context = appContext;
        config = defaultConfig;
    }

    public void setConfig(BaseConfigBean fileConfig) {
        config = fileConfig;
    }

    public BaseConfigBean getConfig() {
        return config;
    }

    /**
     * rank is a zero-based index into the placement's flow list: rank 0 uses the first configured
     * flow, rank 1 the second.
     */
    public void requestAd(final Context context, final AdPlacement placement, final int rank, final AdErrorCallback callback) {
        BasePlacementConfig.Flow flow = getFlow(placement, rank);
        if (flow == null) {
            if (callback != null) {
                // Error 1002 covers an unmatched placement name, a missing config section, an
                // exception while reading it, and a rank past the end of the list.
                callback.onAdFailed(1002);
            }

            return;
        }

        String key = flow.key;
        String platform = flow.type;
        Logger.logInfo("type" + platform);
        // The flow's type must be non-null, since equals is called on it directly.
        if(platform.equals("facebook")){
            FbNativePlacement fbBrowserNativeAdPlacement = new FbNativePlacement(context,placement, key, rank, platform);
            fbBrowserNativeAdPlacement.loadWithViewListener(callback);
        } else if(platform.equals("admob")){
            BannerAdLoader bannerAdLoader = new BannerAdLoader(context, placement, key, rank);
            bannerAdLoader.loadWithCallback(callback);
        }else if (platform.equals("clink")){
            // The clink and pubnative loaders take no key from the flow; avocarrot also receives
            // the SDK-wide API key.
            new ClinkPlacement(context,placement,rank,platform).loadAd(callback);
        } else if(platform.equals("pubnative")){
            new PubNativePlacement(context,placement,rank,platform).loadWithViewListener(callback);
        } else if(platform.equals("avocarrot")){
            new AvocarrotPlacement(context,placement,UnionSdk.getApiKey(),key,rank,platform).loadAdWithListener(callback);
        }
    }

    /**
     * Same lookup and 1002 failure as requestAd, but delivers results as a list; the admob branch
     * here uses loadWithFallback.
     */
    public void requestAdList(final Context context, final AdPlacement placement, final int rank, final AdListCallback callback){
        BasePlacementConfig.Flow flow = getFlow(placement, rank);
        if (flow == null) {
            if (callback != null) {
                callback.onAdFailed(1002);
            }

            return;
        }

        String key = flow.key;
        String platform = flow.type;
        if(platform.equals("facebook")){
            FbNativePlacement fbBrowserNativeAdPlacement = new FbNativePlacement(context,placement, key, rank, platform);
            fbBrowserNativeAdPlacement.loadWithResultListener(callback);
        } else if(platform.equals("admob")){
            BannerAdLoader bannerAdLoader = new BannerAdLoader(context, placement, key, rank);
            bannerAdLoader.loadWithFallback(callback);
        }
        else if(platform.equals("avocarrot")){
            new AvocarrotPlacement(context,placement,UnionSdk.getApiKey(),key,rank,platform).loadNativeAd(callback);
        }
    }

    private BasePlacementConfig.Flow getFlow(AdPlacement placement, int rank) {
        // Starts empty rather than null, so a name with no branch below (such as inapp_ad) returns
        // null through the length check without passing through the exception path.
        BasePlacementConfig.Flow[] flows = new BasePlacementConfig.Flow[]{};
        try{
            // Each branch compares against the constant's toString, which for HybridPlacement is
            // the constant name and equals its getName string; placement.getName() must be
            // non-null or the catch below turns it into a null result.
            if (placement.getName().equals(HybridPlacement.battery_ad.toString())) {
                flows = config.getBatteryConfig().flows;
            } else if (placement.getName().equals(HybridPlacement.clean_ad.toString())) {
                flows = config.getCleanConfig().flows;
            } else if (placement.getName().equals(HybridPlacement.icon_ad.toString())) {
                flows = config.getIconConfig().flows;
            } else if (placement.getName().equals(HybridPlacement.floating_ad.toString())) {
                flows = config.getFloatingAdConfig().flows;
            } else if (placement.getName().equals(HybridPlacement.intersitial_ad.toString())) {
                flows = config.getIntersitialAdConfig().flows;
            } else if (placement.getName().equals(HybridPlacement.exit_ad.toString())) {
                flows = config.getExitCleanAdConfig().flows;
            } else if (placement.getName().equals(HybridPlacement.cleanicon_ad.toString())) {
                flows = config.getCleanIconAdConfig().flows;
            } else if (placement.getName().equals(HybridPlacement.applock_ad.toString())) {
                flows = config.getAppLockAdConfig().flows;
            } else if (placement.getName().equals(HybridPlacement.lockscreen_ad.toString())) {
                flows = config.getLockscreenAdConfig().flows;
            } else if (placement.getName().equals(HybridPlacement.weather_ad.toString())) {
                flows = config.getWeatherAdConfig().flows;
            } else if (placement.getName().equals(HybridPlacement.tools_ad.toString())) {
                flows = config.getToolsAdConfig().flows;
            } else if (placement.getName().equals(HybridPlacement.inappgift_ad.toString())) {
                flows = config.getInappGiftConfig().flows;
            } else if (placement.getName().equals(HybridPlacement.fast_clean_ad.toString())) {
                flows = config.getFastCleanConfig().flows;
            } else if (placement.getName().equals(HybridPlacement.deep_clean_ad.toString())) {
                flows = config.getDeepCleanConfig().flows;
            } else if (placement.getName().equals(HybridPlacement.storage_clean_ad.toString())) {
                flows = config.getStorageCleanConfig().flows;
            } else if (placement.getName().equals(HybridPlacement.cpu_cooler_ad.toString())) {
                flows = config.getCpuCoolerConfig().flows;
            } else if (placement.getName().equals(HybridPlacement.notificatoin_ad.toString())) {
                flows = config.getNotificationConfig().flows;
            } else if (placement.getName().equals(HybridPlacement.notificatoin_banner_ad.toString())) {
                flows = config.getNotificationBannerConfig().flows;
            } else if (placement.getName().equals(HybridPlacement.notificatoin_icon_ad.toString())) {
                flows = config.getNotificationIconConfig().flows;
            } else if (placement.getName().equals(HybridPlacement.notificatoin_result_ad.toString())) {
                flows = config.getNotificationResultConfig().flows;
            } else if (placement.getName().equals(HybridPlacement.shortcut_result_ad.toString())) {
                flows = config.getShortcutResultConfig().flows;
            }
        }catch (Exception e){
            Logger.logWithTag("get flow exception +", e);
            flows = null;
        }

        if(flows!= null) {
            Logger.logInfo("haha"+ flows.length);
            Logger.logInfo("hehe"+rank);
        }

        // Example: with three flows, ranks 0 to 2 return entries and rank 3 returns null; only the
        // upper bound is checked, so rank must be non-negative.
        if(flows != null && flows.length > rank){
            return flows[rank];
        }

        return null;
    }
}
