/*
 * Result callback for UnionSdk.requestAd: an error code such as 1005, or an ad view.
 */
package com.calrarix.audience.unionsdk.ad;

import com.calrarix.audience.unionsdk.core.AdViewWrapper;

public interface AdErrorCallback {
    void onAdFailed(int code);
    void onAdViewLoaded(AdViewWrapper adView);
}
