package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Stand-in for AdMob's native express banner. A load answers on the main thread: no fill (error
 * code 3), unless a test's own call to serve has turned fills on.
 */
public class NativeExpressAdView extends FrameLayout {

    public static final int ERROR_CODE_NO_FILL = 3;

    private static boolean fill;

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    /** For tests only: whether later loads are filled. */
    public static void serve(boolean filled) {
        fill = filled;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Loads even without an ad size or unit ID set, unlike AdMob, which throws
     * IllegalStateException when either is missing.
     */
    public void loadAd(AdRequest request) {
        final boolean filled = fill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (filled) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
