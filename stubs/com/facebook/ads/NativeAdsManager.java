package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Facebook Audience Network's ad loader. A load answers on the main thread: no fill,
 * unless a test's own call to serve has handed it ads, which every later load then returns.
 */
public class NativeAdsManager {

    private static List<NativeAd> served = new ArrayList<NativeAd>();

    private final List<NativeAd> loaded = new ArrayList<NativeAd>();
    private Listener listener;
    private int next;

    /**
     * All three arguments are ignored in this stub, while Audience Network's manager requests up
     * to count ads for the placement.
     */
    public NativeAdsManager(Context context, String placementId, int count) {
    }

    /** For tests only: the ads every later load returns; none means no fill. */
    public static void serve(NativeAd... ads) {
        served = new ArrayList<NativeAd>(Arrays.asList(ads));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Loads the ads. */
    public void loadAds() {
        final List<NativeAd> fill = new ArrayList<NativeAd>(served);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (fill.isEmpty()) {
                    listener.onAdError(AdError.NO_FILL);
                } else {
                    loaded.addAll(fill);
                    listener.onAdsLoaded();
                }
            }
        });
    }

    /** The number of loaded ads. */
    public int getUniqueNativeAdCount() {
        return loaded.size();
    }

    /** The next loaded ad, round and round. */
    public NativeAd nextNativeAd() {
        if (loaded.isEmpty()) {
            return null;
        }
        return loaded.get(next++ % loaded.size());
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }
}
