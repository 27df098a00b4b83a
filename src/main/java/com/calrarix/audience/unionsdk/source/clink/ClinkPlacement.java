/*
 * Runs one attempt of the content-ad request chain with ClinkLoader as the source. loadAd stores
 * the callback and starts a new loader, which answers from stored offers or from a fetch.
 * loaderCallback builds an AdViewWrapper through AdViewFactory and passes it on, and every failure
 * hands the request back to UnionSdk's ad manager with attempt + 1.
 */
package com.calrarix.audience.unionsdk.source.clink;

import android.content.Context;

import com.calrarix.audience.unionsdk.UnionSdk;
import com.calrarix.audience.unionsdk.ad.AdErrorCallback;
import com.calrarix.audience.unionsdk.ad.AdInfo;
import com.calrarix.audience.unionsdk.ad.AdLoadListener;
import com.calrarix.audience.unionsdk.ad.AdPlacement;
import com.calrarix.audience.unionsdk.core.AdViewWrapper;
import com.calrarix.audience.unionsdk.view.AdViewFactory;

import java.util.ArrayList;
import java.util.List;

public class ClinkPlacement {


    private Context context;
    private AdPlacement placement;
    private int attempt;
    private String tag;

    /**
     * Reads contentListener when called; with no callback set, results and failures are both
     * dropped.
     */
    private AdLoadListener loaderCallback = new AdLoadListener() {
        @Override
        public void onAdsLoaded(List<AdInfo> infoList) {
            if (contentListener != null) {
                if (infoList != null && infoList.size() > 0) {
                    AdInfo adInfo = infoList.get(0);

                    AdViewWrapper adView;
                    adView = AdViewFactory.getInstance().createAdView(context, infoList, placement,tag);

                    if (adView != null) {
                        contentListener.onAdViewLoaded(adView);
                    } else {
                        // A view that cannot be built becomes 1001 and takes the same retry path
                        // as a load failure.
                        onAdFailed(1001);
                    }

                } else {
                    onAdFailed(1004);
                }
            }
        }

        @Override
        public void onAdLoaded() {

        }

        @Override
        public void onAdFailed(int errorCode) {

            // The code is ignored, so 1001, 1004 and the loader's 4444 all retry the same way.
            if (contentListener != null) {
                UnionSdk.getAdManager().requestAd(context, placement, attempt + 1, contentListener);
            }
        }
    };
    private AdErrorCallback contentListener;

    public void loadAd(AdErrorCallback callback) {
        this.contentListener = callback;

        List<AdInfo> list=new ArrayList<>();
        // A new loader is built on every call, and its results reach this call's callback.
        ClinkLoader loader = new ClinkLoader(this.context, loaderCallback, placement);
        loader.loadCachedAds();
    }


    public ClinkPlacement(Context context, AdPlacement config, int attempt, String tag) {
        // Only the application context is kept, and it is what gets passed to ClinkLoader and
        // AdViewFactory.
        this.context = context.getApplicationContext();
        this.placement = config;
        this.attempt = attempt;
        this.tag = tag;
    }
}
