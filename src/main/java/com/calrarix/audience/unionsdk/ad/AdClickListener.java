/*
 * Callback with no arguments, set through AdView.setOnAdClickListener.
 */
package com.calrarix.audience.unionsdk.ad;

public interface AdClickListener {
    void onClick();
}
