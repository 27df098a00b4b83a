/*
 * Loads a batch of Facebook native ads for one placement through NativeAdsManager, preloads their
 * images with Picasso, and adds each new ad to the shared AdCacheManager under that placement. The
 * constructor wires the manager's callbacks, and loadAds then checks the network, starts the
 * LoadTimeout and sends the request. On error, the timeout is cancelled, an Umeng event is logged
 * for two placements, and the Facebook error code goes to the listener. On success, the listener
 * gets either onAdLoaded or a list drawn back out of the cache. A null listener still lets a load
 * refill the cache.
 */
package com.calrarix.audience.unionsdk.facebook;

import android.content.Context;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.calrarix.audience.unionsdk.ad.AdInfo;
import com.calrarix.audience.unionsdk.ad.AdLoadListener;
import com.calrarix.audience.unionsdk.ad.AdPlacement;
import com.calrarix.audience.unionsdk.core.AdCacheManager;
import com.calrarix.audience.unionsdk.core.HybridPlacement;
import com.calrarix.audience.unionsdk.core.LoadTimeout;
import com.calrarix.audience.unionsdk.util.AppContextHolder;
import com.calrarix.audience.unionsdk.util.AppVersion;
import com.calrarix.audience.unionsdk.util.Logger;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FbNativeAdLoader {

    private NativeAdsManager adsManager;

    private LoadTimeout loadTracker = null;

    private AdPlacement placement;

    private AdLoadListener loadListener;

    private long loadStartTime;

    private String adTag;

    /**
     * adTag is passed to NativeAdsManager as its placement id, and adCount is how many ads it is
     * asked for. single selects which success callback the listener receives.
     */
    public FbNativeAdLoader(Context context, final AdLoadListener listener, AdPlacement placement, String adTag, int adCount, final boolean single) {
        Logger.logInfo("FbNativeAdLoader fuck");
        this.placement = placement;
        this.adTag = adTag;
        // The timeout holds the same listener and placement. Both network callbacks below cancel
        // it before they report anything.
        this.loadTracker = new LoadTimeout(listener, placement, this.adTag);
        this.loadListener = listener;
        adsManager = new NativeAdsManager(context, adTag, adCount);
        // The listener is attached here, before loadAds can be called, so no response can arrive
        // without a handler.
        adsManager.setListener(new NativeAdsManager.Listener() {

            @Override
            public void onAdError(AdError error) {
                Logger.logInfo("onAdError" + error.getErrorMessage());
                loadTracker.cancel();

                // Placements are matched by comparing getName() with the HybridPlacement
                // constant's toString(). The event name ends in the error code: for example, code
                // 1001 gives "load_intersitial_failed_1001".
                if (FbNativeAdLoader.this.placement.getName().equals(HybridPlacement.intersitial_ad.toString())) {
                    MobclickAgent.onEvent(AppContextHolder.getContext(), "load_intersitial_failed_" + error.getErrorCode());
                }

                if (FbNativeAdLoader.this.placement.getName().equals(HybridPlacement.icon_ad.toString())) {
                    MobclickAgent.onEvent(AppContextHolder.getContext(), "load_icon_failed_" + error.getErrorCode());
                }


                // When FbNativePlacement has already delivered a cached ad it passes a null
                // listener, so a failure here is only logged.
                if (listener != null) {
                    Logger.logInfo("listener on ad error");
                    listener.onAdFailed(error.getErrorCode());
                }
            }

            @Override
            public void onAdsLoaded() {
                Logger.logInfo("onAdsLoaded");
                loadTracker.cancel();

                // getUniqueNativeAdCount() bounds the loop, and each nextNativeAd() call takes the
                // next ad in turn.
                int size = adsManager.getUniqueNativeAdCount();
                for (int i = 0; i < size; i++) {
                    NativeAd ad = adsManager.nextNativeAd();

                    // Preload the banner image for placements that show it
                    if (FbNativeAdLoader.this.placement.getName().equals(HybridPlacement.battery_ad.toString()) ||
                            FbNativeAdLoader.this.placement.getName().equals(HybridPlacement.intersitial_ad.toString()) ||
                            FbNativeAdLoader.this.placement.getName().equals(HybridPlacement.exit_ad.toString()) ||
                            FbNativeAdLoader.this.placement.getName().equals(HybridPlacement.floating_ad.toString()) ||
                            FbNativeAdLoader.this.placement.getName().equals(HybridPlacement.lockscreen_ad.toString()) ||
                            FbNativeAdLoader.this.placement.getName().equals(HybridPlacement.weather_ad.toString())) {
                        Picasso.with(AppContextHolder.getContext()).load(ad.getAdCoverImage().getUrl()).fetch();
                    }

                    // The icon is prefetched for every placement, while the cover image above is
                    // prefetched only for the six listed placements.
                    com.squareup.picasso.Picasso.with(AppContextHolder.getContext()).load(ad.getAdIcon().getUrl()).fetch();

                    // loadStartTime is the value recorded in loadAds just after the request was
                    // sent.
                    FbNativeAd fbAd = new FbNativeAd(ad, FbNativeAdLoader.this.placement, loadStartTime, FbNativeAdLoader.this.adTag);
                    // containsAd is checked first so that an ad arriving again is not cached
                    // twice.
                    boolean adContains = AdCacheManager.getInstance().containsAd(FbNativeAdLoader.this.placement, fbAd);
                    if (!adContains) {
                        AdCacheManager.getInstance().addAd(FbNativeAdLoader.this.placement, fbAd);
                    }
                }

                if (listener != null) {
                    // In single mode the listener receives no ads, only the signal. Otherwise the
                    // list starts with one ad taken from the cache. With exactly one loaded ad a
                    // second getAd result is appended, and with more the whole list is replaced by
                    // getAds(placement).
                    if (!single) {
                        List<AdInfo> ads = new ArrayList<AdInfo>();

                        ads.add(AdCacheManager.getInstance().getAd(FbNativeAdLoader.this.placement));

                        if (size == 1) {
                            ads.add(AdCacheManager.getInstance().getAd(FbNativeAdLoader.this.placement));
                        } else {
                            ads = AdCacheManager.getInstance().getAds(FbNativeAdLoader.this.placement);
                        }
                        Logger.logInfo("on Ad Loaded");
                        listener.onAdsLoaded(ads);
                    } else {
                        listener.onAdLoaded();
                    }
                }
            }
        });
    }

    public void loadAds() {
        // With no network, failure is reported at once with code 4444, and neither the timeout nor
        // the request is started.
        if (!AppVersion.isNetworkAvailable(AppContextHolder.getContext())) {
            if (loadListener != null) {
                loadListener.onAdFailed(4444);
            }
        } else {

            loadTracker.start();

            adsManager.loadAds();

            // The start time is taken after adsManager.loadAds() returns, and the same value goes
            // to the tracker and to every FbNativeAd built from this load.
            loadStartTime = System.currentTimeMillis();

            loadTracker.setStartTime(loadStartTime);
        }
    }
}
