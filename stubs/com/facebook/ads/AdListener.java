package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network: events of one ad.
 */
public interface AdListener {
    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onError(Ad ad, AdError error);
}
