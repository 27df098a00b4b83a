package com.google.android.gms.ads;

/**
 * Stand-in for AdMob: events of an ad view; a() loaded, b() opened, c() left the app, d() closed.
 */
public abstract class AdListener {
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
