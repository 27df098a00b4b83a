/*
 * One callback with no arguments, so a listener learns only that a close happened, not which ad
 * was closed.
 */
package com.calrarix.audience.unionsdk.ad;

/**
 * Notified when the user closes an ad view.
 */
public interface AdCancelListener {
    void onCancel();
}
