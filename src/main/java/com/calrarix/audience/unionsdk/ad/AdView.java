/*
 * Contract for an ad view. It binds one AdInfo, registers the Android View it shows on, and
 * reports whether it is valid. It also takes listeners for show, click, privacy-icon click and
 * cancel.
 */
package com.calrarix.audience.unionsdk.ad;

import android.view.View;

public interface AdView {
    void bindAd(AdInfo ad);
    boolean isValid();
    void registerView(View view);
    void setAdShowListener(AdCallback callback);
    void setOnPrivacyIconClickListener(View.OnClickListener clickListener);
    void setOnAdClickListener(AdClickListener listener);
    void setOnCancelAdListener(AdCancelListener listener);
}
