/*
 * Runs one attempt of an ad request for a placement through AvocarrotLoader, in one of two modes:
 * loadAdWithListener expects a built AdViewWrapper, loadNativeAd expects the raw AdInfo list. Both
 * create a fresh loader whose results come back to the shared loaderCallback, which picks the mode
 * by checking which listener field is set. Failures, and content-mode results that yield no view,
 * are handed back to UnionSdk's ad manager with attempt + 1.
 */
package com.calrarix.audience.unionsdk.source.avocarrot;

import android.content.Context;

import com.calrarix.audience.unionsdk.UnionSdk;
import com.calrarix.audience.unionsdk.ad.AdErrorCallback;
import com.calrarix.audience.unionsdk.ad.AdInfo;
import com.calrarix.audience.unionsdk.ad.AdListCallback;
import com.calrarix.audience.unionsdk.ad.AdLoadListener;
import com.calrarix.audience.unionsdk.ad.AdPlacement;
import com.calrarix.audience.unionsdk.core.AdViewWrapper;
import com.calrarix.audience.unionsdk.util.Logger;
import com.calrarix.audience.unionsdk.view.AdViewFactory;

import java.util.List;

public class AvocarrotPlacement {
    private Context context;
    private AdPlacement config;
    private String apiKey ;
    private String placementId;
    /**
     * Passed back to the ad manager as attempt + 1 on every retry.
     */
    private int attempt;
    private String tag;

    public void loadAdWithListener(AdErrorCallback callback){
        // Clearing the other listener matters because loaderCallback picks the mode by which field
        // is non-null, and contentListener wins if both are set.
        nativeListener = null;
        this.contentListener = callback;
        AvocarrotLoader loader = new AvocarrotLoader(this.context,loaderCallback,config,apiKey,placementId);
        loader.load();
    }

    public void loadNativeAd(AdListCallback nativeAdCallback){
        // Both listeners are shared fields, so a second load call before the first result arrives
        // redirects that result to the new listener.
        contentListener = null;
        this.nativeListener = nativeAdCallback;
        AvocarrotLoader loader = new AvocarrotLoader(this.context,loaderCallback,config,apiKey,placementId);
        loader.load();
    }

    private AdLoadListener loaderCallback = new AdLoadListener() {
        @Override
        public void onAdsLoaded(List<AdInfo> infoList) {
            // A null context, null list or empty list becomes onAdFailed(1004), which retries in
            // either mode.
            if (context != null && infoList != null && infoList.size() > 0) {
                AdViewWrapper adView;
                if (contentListener != null) {
                    adView = AdViewFactory.getInstance().createAdView(context, infoList, config, tag);

                    if (adView != null) {
                        contentListener.onAdViewLoaded(adView);
                    } else {
                        // No view could be built, fall through to the next source
                        UnionSdk.getAdManager().requestAd(context, config, attempt + 1, contentListener);
                    }

                } else {
                    // Native mode passes the list on without building a view; with neither
                    // listener set, onAdFailed finds both fields null and does nothing.
                    if (nativeListener != null) {
                        nativeListener.onAdsLoaded(infoList);
                    } else {
                        onAdFailed(1004);
                    }
                }
            } else {
                onAdFailed(1004);
            }
        }

        @Override
        public void onAdLoaded() {

        }

        @Override
        public void onAdFailed(int errorCode) {

            // The error code is ignored; content mode retries with requestAd and native mode with
            // requestAdList.
            if (contentListener != null) {
                UnionSdk.getAdManager().requestAd(context, config, attempt + 1, contentListener);
            } else if (nativeListener != null) {
                UnionSdk.getAdManager().requestAdList(context, config, attempt + 1, nativeListener);
            }
        }
    };


    public AvocarrotPlacement(Context context, AdPlacement config,String key,String placementId,int attempt, String tag) {
        Logger.logInfo("AvocarrotPlacement");
        this.context = context;
        this.config = config;
        this.apiKey=key;
        this.placementId = placementId;
        this.attempt = attempt;
        this.tag = tag;
    }

    /**
     * Declared after loaderCallback yet still usable by it, because the anonymous class reads
     * these fields when its methods run.
     */
    private AdListCallback nativeListener;
    private AdErrorCallback contentListener;
}
