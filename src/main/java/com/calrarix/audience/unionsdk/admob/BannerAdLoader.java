/*
 * Runs one AdMob banner request for a placement at a given attempt number and routes the result to
 * one of two callback types. Each load method sets one callback field, clears the other, and then
 * starts a new AdmobBannerLoader that reports to the shared adListener. On success the view is
 * detached from any parent and wrapped in an AdViewWrapper. On failure the request goes back to
 * UnionSdk's ad manager with attempt + 1, and the manager decides what to try next.
 */
package com.calrarix.audience.unionsdk.admob;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.calrarix.audience.unionsdk.ad.AdErrorCallback;
import com.calrarix.audience.unionsdk.ad.AdListCallback;
import com.calrarix.audience.unionsdk.ad.AdPlacement;
import com.calrarix.audience.unionsdk.UnionSdk;
import com.calrarix.audience.unionsdk.core.AdViewWrapper;
import com.calrarix.audience.unionsdk.util.Logger;

public class BannerAdLoader {

    private String adUnitId;
    /**
     * This request's position in the manager's retry sequence; a failure passes attempt + 1 on.
     */
    private int attempt;
    private Context context;
    private AdErrorCallback callback;
    private AdListCallback fallbackCallback;
    private AdPlacement placement;
    public BannerAdLoader(Context context, AdPlacement placement, String adUnitId, int attempt) {
        this.adUnitId = adUnitId;
        this.attempt = attempt;
        this.context = context;
        this.placement = placement;
    }

    /**
     * Clearing fallbackCallback makes adListener take the callback branch. The fields are shared,
     * so the most recent load call decides which callback receives a result that is still pending.
     */
    public void loadWithCallback(AdErrorCallback callback) {
        fallbackCallback = null;
        this.callback = callback;
        new AdmobBannerLoader(context, adUnitId, adListener,placement).load();
    }

    public void loadWithFallback(AdListCallback callback) {
        this.callback = null;
        fallbackCallback = callback;
        new AdmobBannerLoader(context, adUnitId, adListener,placement).load();
    }

    /**
     * A field initializer runs before the constructor body, so this listener already exists when
     * either load method passes it on.
     */
    private AdLoadListener adListener = new AdLoadListener() {
        @Override
        public void onAdLoaded(View bannerAdView) {
            Logger.logInfo("onBannerAdViewLoaded");

            if (callback != null) {
                // removeAllViewsInLayout clears every child of the old parent, not just the
                // banner. Android refuses to add a view that still has a parent.
                if (bannerAdView.getParent() !=null){
                    ((ViewGroup) bannerAdView.getParent()).removeAllViewsInLayout();
                }
                AdViewWrapper adViewWrapper = new AdViewWrapper(bannerAdView, placement, System.currentTimeMillis());
                // The loaded wrapper goes to onAdViewLoaded on both callback types. Its
                // timestamp is the moment the view arrived.
                callback.onAdViewLoaded(adViewWrapper);
            } else if (fallbackCallback != null) {
                if (bannerAdView.getParent() !=null){
                    ((ViewGroup) bannerAdView.getParent()).removeAllViewsInLayout();
                }
                AdViewWrapper adViewWrapper = new AdViewWrapper(bannerAdView, placement, System.currentTimeMillis());
                fallbackCallback.onAdViewLoaded(adViewWrapper);

            }
        }

        @Override
        public void onAdFailed(int errorCode) {
            Logger.logInfo("onAdError");
            // request again with the next attempt
            if (callback != null) {
                // The type of callback decides which manager entry point retries. If both fields
                // are null, the failure is dropped after logging.
                UnionSdk.getAdManager().requestAd(context, placement, attempt + 1, callback);
            } else if (fallbackCallback != null) {
                UnionSdk.getAdManager().requestAdList(context, placement, attempt + 1, fallbackCallback);
            }
        }

    };
}
