/*
 * Result callback for UnionSdk.requestAdList: a list of ads, one ad view, or an error code such as
 * 1005.
 */
package com.calrarix.audience.unionsdk.ad;

import com.calrarix.audience.unionsdk.core.AdViewWrapper;

import java.util.List;

public interface AdListCallback {
    void onAdsLoaded(List<AdInfo> adInfos);
    void onAdViewLoaded(AdViewWrapper adView);
    void onAdFailed(int code);
}
