/*
 * Loads a PubNative ad through PubNativeLoader for one placement, then builds its view with
 * AdViewFactory and passes adTag as the factory's last argument. loadWithViewListener clears
 * resultListener and sets viewListener, so loadCallback delivers the built view to it. Any
 * failure, including an empty result or a view that cannot be built, hands the request back to
 * UnionSdk's ad manager with retryCount + 1.
 */
package com.calrarix.audience.unionsdk.pubnative;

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

public class PubNativePlacement {

    private String adTag;

    private AdPlacement placement;

    private Context context;

    private AdListCallback resultListener;

    private AdErrorCallback viewListener;

    private int retryCount;


    /**
     * Both failure codes pass through onAdFailed, so each one leads to a retry as long as a
     * listener is set.
     */
    private AdLoadListener loadCallback = new AdLoadListener() {

        @Override
        public void onAdLoaded() {

        }

        @Override
        public void onAdFailed(int errorCode) {
            if (viewListener != null) {
                UnionSdk.getAdManager().requestAd(context, placement, retryCount + 1, viewListener);
            } else if (resultListener != null) {
                UnionSdk.getAdManager().requestAdList(context, placement, retryCount + 1, resultListener);
            }
        }

        @Override
        public void onAdsLoaded(List<AdInfo> ads) {
            if (ads != null && ads.size() > 0) {
                // The view is built before the listeners are checked, so a null view means failure
                // even on the resultListener path.
                AdViewWrapper adView = AdViewFactory.getInstance().createAdView(context, ads, placement, adTag);
                if (adView != null) {
                    Logger.logInfo("pubnative onViewLoaded");

                    if (viewListener != null) {
                        viewListener.onAdViewLoaded(adView);
                    } else if (resultListener != null) {
                        resultListener.onAdsLoaded(ads);
                    }
                } else {
                    onAdFailed(1001);
                }
            } else {
                // Unlike the Facebook placement, an empty or null result here also triggers a
                // retry.
                onAdFailed(1004);
            }
        }
    };

    public PubNativePlacement(Context context, AdPlacement placement, int retryCount, String adTag) {
        // Only the application context is kept, and it is then passed to the loader and the view
        // factory.
        this.context = context.getApplicationContext();
        this.placement = placement;
        this.retryCount = retryCount;
        this.adTag = adTag;
    }

    public void loadWithViewListener(AdErrorCallback listener) {
        resultListener = null;
        viewListener = listener;
        // A new loader is created on each call, and it chooses between the stored ads and a
        // network fetch by itself.
        PubNativeLoader loader = new PubNativeLoader(context, loadCallback, placement);
        loader.loadAds();
    }
}
