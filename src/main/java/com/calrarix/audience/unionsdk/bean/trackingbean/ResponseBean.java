/*
 * A uid of 0 equals the default that TrackingIntentService reads as "no uid stored yet".
 */
package com.calrarix.audience.unionsdk.bean.trackingbean;

/**
 * The tracking server's answer: ret "0" means accepted, with the device's uid.
 */
public class ResponseBean {
    public String ret;
    public long uid;
}
