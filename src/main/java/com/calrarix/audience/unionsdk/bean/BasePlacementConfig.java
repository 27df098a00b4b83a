/*
 * Plain public fields with no constructor or checks, filled in by whatever builds the config.
 */
package com.calrarix.audience.unionsdk.bean;

/**
 * The waterfall of one placement: the networks to try, in order.
 */
public class BasePlacementConfig {

    /**
     * Null until something assigns it, since nothing here initializes it. Index 0 is the first
     * network tried.
     */
    public Flow[] flows;

    /**
     * One network in the waterfall. type is facebook, admob, clink, pubnative or avocarrot; key is
     * the network's placement or ad unit id.
     */
    public static class Flow {
        public String key;
        public String type;
    }
}
