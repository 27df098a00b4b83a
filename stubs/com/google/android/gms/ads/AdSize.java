package com.google.android.gms.ads;

/**
 * Stand-in for AdMob (not served by Maven Central): an ad's size in dp.
 */
public class AdSize {

    /**
     * There is no getWidth or getHeight, unlike AdMob's AdSize.
     */
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
