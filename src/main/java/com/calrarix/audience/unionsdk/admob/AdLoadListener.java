/*
 * Callback for AdMob banner requests. A failure carries only the numeric AdMob error code, with no
 * message.
 */
package com.calrarix.audience.unionsdk.admob;

import android.view.View;

/**
 * Result of one AdMob banner load: the loaded banner view or the AdMob error code.
 */
public interface AdLoadListener {
    void onAdLoaded(View bannerView);

    void onAdFailed(int errorCode);
}
