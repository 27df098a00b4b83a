/*
 * Wraps one AdMob NativeExpressAdView for a single request. The constructor sizes the view through
 * AdSizeResolver, sets the unit id and attaches a listener, and load() then sends the request.
 * Results go back through AdLoadListener: success hands over the view itself and failure passes
 * the error code. BannerAdLoader builds a fresh instance for each request.
 */
package com.calrarix.audience.unionsdk.admob;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.calrarix.audience.unionsdk.ad.AdPlacement;
import com.calrarix.audience.unionsdk.util.Logger;

public class AdmobBannerLoader {
    private AdLoadListener listener;
    private NativeExpressAdView adView;
    private long lastLoadTime;
    private AdPlacement placement;

    public AdmobBannerLoader(Context context, String admobId, AdLoadListener listener, AdPlacement placement) {
        // The application context is used both for sizing and for creating the view, so the view
        // does not keep a reference to the caller's context, such as an Activity.
        Context appContext = context.getApplicationContext();
        AdSize size = AdSizeResolver.getInstance().getAdSize(appContext, placement);
        this.listener = listener;
        this.placement = placement;
        Logger.logInfo("admobId"+admobId);
        adView = new NativeExpressAdView(appContext);
        adView.setAdSize(size);
        adView.setAdUnitId(admobId);
        // Only load failure and load success are forwarded to the listener; the other events just
        // call super.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger.logInfo("onAdFailedToLoad"+errorCode);
                super.onAdFailedToLoad(errorCode);
                // With a null listener, results are only logged.
                if (AdmobBannerLoader.this.listener != null) {
                    AdmobBannerLoader.this.listener.onAdFailed(errorCode);
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                Logger.logInfo("onAdmob load success");
                super.onAdLoaded();
                if (AdmobBannerLoader.this.listener != null) {
                    // The same view object built in the constructor is passed on, so the receiver
                    // is responsible for placing it in its own layout.
                    AdmobBannerLoader.this.listener.onAdLoaded(adView);
                }
            }
        });

    }


    /**
     * Each call builds an empty AdRequest with no extra targeting. Calling it again reloads into
     * the same view.
     */
    public void load() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        lastLoadTime = System.currentTimeMillis();
    }


}
