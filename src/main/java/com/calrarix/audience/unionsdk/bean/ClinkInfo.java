/*
 * Every field is a String, payout included, so code that compares or sums payouts must parse them
 * first.
 */
package com.calrarix.audience.unionsdk.bean;

/**
 * One Clink offer, as the offer API sends it and as clink_table stores it.
 */
public class ClinkInfo {
    public String title;
    public String desc;
    public String offerId;
    public String iconUrl;
    public String bannerUrl;
    public String impressionUrl;
    public String clickUtrl;
    public String payout;
    public String payModel;
    public String packageName;
}
