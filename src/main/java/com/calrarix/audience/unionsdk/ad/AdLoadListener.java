/*
 * Reports a list of ads, a single load, or an integer error code.
 */
package com.calrarix.audience.unionsdk.ad;

import java.util.List;

public interface AdLoadListener {
    void onAdsLoaded(List<AdInfo> ads);
    void onAdLoaded();
    void onAdFailed(int errorCode);
}
