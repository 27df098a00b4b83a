package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network: any loaded ad.
 */
public interface Ad {
}
