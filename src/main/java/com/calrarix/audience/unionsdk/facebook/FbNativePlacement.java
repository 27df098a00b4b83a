/*
 * Serves a Facebook native ad for one placement, either as a view built by AdViewFactory for an
 * AdErrorCallback or as a plain list for an AdListCallback. Each load method sets one callback and
 * clears the other, and loadCallback sends results to whichever is set. When the cache already
 * holds an ad it is delivered at once, and a loader with a null listener refills the cache in the
 * background. Otherwise the loader reports to loadCallback. A failure hands the request back to
 * UnionSdk's ad manager with retryCount + 1.
 */
package com.calrarix.audience.unionsdk.facebook;

import android.content.Context;

import com.calrarix.audience.unionsdk.UnionSdk;
import com.calrarix.audience.unionsdk.ad.AdErrorCallback;
import com.calrarix.audience.unionsdk.ad.AdInfo;
import com.calrarix.audience.unionsdk.ad.AdListCallback;
import com.calrarix.audience.unionsdk.ad.AdLoadListener;
import com.calrarix.audience.unionsdk.ad.AdPlacement;
import com.calrarix.audience.unionsdk.core.AdCacheManager;
import com.calrarix.audience.unionsdk.core.AdViewWrapper;
import com.calrarix.audience.unionsdk.util.Logger;
import com.calrarix.audience.unionsdk.view.AdViewFactory;

import java.util.ArrayList;
import java.util.List;

public class FbNativePlacement {

    private String adTag;

    private AdPlacement placement;

    private Context context;

    private AdListCallback resultListener;

    private AdErrorCallback viewListener;

    private int retryCount;

    private String extraData;

    /**
     * This is shared by both load paths, so its behaviour depends on which of viewListener and
     * resultListener was set last.
     */
    private AdLoadListener loadCallback = new AdLoadListener() {

        @Override
        public void onAdLoaded() {

        }

        @Override
        public void onAdFailed(int errorCode) {
            // errorCode is not used. viewListener takes precedence, and with neither listener set
            // nothing happens.
            if (viewListener != null) {
                UnionSdk.getAdManager().requestAd(context, placement, retryCount + 1, viewListener);
            } else if (resultListener != null) {
                UnionSdk.getAdManager().requestAdList(context, placement, retryCount + 1, resultListener);
            }
        }

        @Override
        public void onAdsLoaded(List<AdInfo> ads) {
            // A null context or a null or empty list ends here without any callback and without a
            // retry.
            if (context != null && ads != null && ads.size() > 0) {
                if (viewListener != null) {
                    // extraData is passed through to the factory as its last argument.
                    AdViewWrapper adView = AdViewFactory.getInstance().createAdView(context, ads, placement, extraData);
                    if (adView != null) {
                        // Success is delivered through viewListener.onAdViewLoaded, with the built
                        // view.
                        viewListener.onAdViewLoaded(adView);
                        Logger.logInfo("send fb adview success");
                        UnionSdk.sendEvent("LOAD_FACEBOOK_ADVIEW_SUCCESS");
                    } else {
                        // A failed view build counts as a failure, so it leads to a retry through
                        // onAdFailed.
                        onAdFailed(1001);
                    }
                } else if (resultListener != null) {
                    resultListener.onAdsLoaded(ads);
                } else {
                    // This branch is reached only when neither listener is set, so
                    // onAdFailed(1004) then does nothing.
                    onAdFailed(1004);
                }
            }
        }
    };

    /**
     * The context is kept as given, not converted to the application context.
     */
    public FbNativePlacement(Context context, AdPlacement placement, String adTag, int retryCount, String extraData) {
        Logger.logInfo("FbNativePlacement");
        this.context = context;
        this.placement = placement;
        this.adTag = adTag;
        this.retryCount = retryCount;
        this.extraData = extraData;
    }

    public void loadWithViewListener(AdErrorCallback listener) {
        resultListener = null;
        viewListener = listener;

        List<AdInfo> ads = new ArrayList<AdInfo>();

        // Only one cached ad is ever taken, so the delivered list has at most one entry.
        AdInfo cachedAd = AdCacheManager.getInstance().getAd(placement);
        if (cachedAd != null) {
            ads.add(cachedAd);
        }

        // With a cached ad, deliver it now and only refill the cache in the background
        FbNativeAdLoader loader = null;
        if (ads.size() > 0) {
            loadCallback.onAdsLoaded(ads);
            // With a null listener this loader's result only refills the cache for a later
            // request. adCount is 0 on both branches of this method.
            loader = new FbNativeAdLoader(context, null, placement, adTag, 0, false);
        } else {
            loader = new FbNativeAdLoader(context, loadCallback, placement, adTag, 0, false);
        }

        loader.loadAds();
    }


    /**
     * Unlike loadWithViewListener, a cached ad goes straight to resultListener without passing
     * through loadCallback, and the loader asks for 1 ad.
     */
    public void loadWithResultListener(AdListCallback listener) {
        viewListener = null;
        resultListener = listener;

        List<AdInfo> ads = new ArrayList<AdInfo>();

        AdInfo cachedAd = AdCacheManager.getInstance().getAd(placement);

        if (cachedAd != null) {
            ads.add(cachedAd);
        }


        if (ads.size() > 0) {
            resultListener.onAdsLoaded(ads);
            FbNativeAdLoader loader = new FbNativeAdLoader(context, null, placement, adTag, 1, false);
            loader.loadAds();
        } else {
            FbNativeAdLoader loader = new FbNativeAdLoader(context, loadCallback, placement, adTag, 1, false);
            loader.loadAds();
        }

    }

}
