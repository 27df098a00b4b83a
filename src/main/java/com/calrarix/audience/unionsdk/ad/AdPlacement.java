/*
 * A placement is known only by its name, so two placements with equal names share one list in
 * AdCacheManager.
 */
package com.calrarix.audience.unionsdk.ad;

/**
 * A named ad slot. ConfigHolder finds the slot's flows by this name.
 */
public interface AdPlacement {
    String getName();
}
