/*
 * One process-wide cache. Loaders put ads in with addAd, and views take them out with getAd or
 * getAds. Every public method holds the instance lock, so threads always see one list per
 * placement name. addAd does not check for duplicates; containsAd, which compares with equals,
 * lets a caller check first.
 */
package com.calrarix.audience.unionsdk.core;

import com.calrarix.audience.unionsdk.ad.AdInfo;
import com.calrarix.audience.unionsdk.ad.AdPlacement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loaded ads waiting to be shown, per placement name, oldest first. An ad taken out is not
 * handed out again.
 */
public class AdCacheManager {

    private static final AdCacheManager instance = new AdCacheManager();

    /**
     * Keyed by AdPlacement.getName, not by the placement object. Each list is created on first use
     * and is never removed, only emptied.
     */
    private final Map<String, List<AdInfo>> cache = new HashMap<String, List<AdInfo>>();

    public static AdCacheManager getInstance() {
        return instance;
    }

    public synchronized boolean containsAd(AdPlacement placement, AdInfo ad) {
        return ads(placement).contains(ad);
    }

    public synchronized void addAd(AdPlacement placement, AdInfo ad) {
        ads(placement).add(ad);
    }

    /**
     * Takes the oldest cached ad out of the cache, or returns null when there is none.
     */
    public synchronized AdInfo getAd(AdPlacement placement) {
        List<AdInfo> ads = ads(placement);
        // Removing index 0 keeps first-in, first-out order: after adding A and then B, getAd
        // returns A, then B, then null.
        return ads.isEmpty() ? null : ads.remove(0);
    }

    /**
     * Takes every cached ad out of the cache.
     */
    public synchronized List<AdInfo> getAds(AdPlacement placement) {
        List<AdInfo> ads = ads(placement);
        // Copying before the clear gives the caller its own list. An empty placement gives an
        // empty list, never null.
        List<AdInfo> taken = new ArrayList<AdInfo>(ads);
        ads.clear();
        return taken;
    }

    /**
     * Not synchronized itself; only the synchronized methods call it, so the lazy put cannot race.
     */
    private List<AdInfo> ads(AdPlacement placement) {
        List<AdInfo> ads = cache.get(placement.getName());
        if (ads == null) {
            ads = new ArrayList<AdInfo>();
            cache.put(placement.getName(), ads);
        }
        return ads;
    }
}
