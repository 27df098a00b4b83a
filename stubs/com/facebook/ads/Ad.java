package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network (not served by Maven Central): any loaded ad.
 */
public interface Ad {
}
