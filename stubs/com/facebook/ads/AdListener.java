package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network: events of one ad; a() loaded, b() clicked.
 */
public interface AdListener {
    void a(Ad ad);

    void b(Ad ad);

    void onError(Ad ad, AdError error);
}
