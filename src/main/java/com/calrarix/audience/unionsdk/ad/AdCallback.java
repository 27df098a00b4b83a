/*
 * Callback with no arguments, set through AdView.setAdShowListener.
 */
package com.calrarix.audience.unionsdk.ad;

public interface AdCallback {
    void onAdEvent();
}
