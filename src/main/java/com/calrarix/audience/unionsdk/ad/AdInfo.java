/*
 * Hides which network loaded the ad. A view reads the text and image URL getters to fill its
 * layout, then passes its views back through the two register methods. The three setters let the
 * app observe clicks, touches and privacy-icon taps. Every value comes from the network's own ad,
 * so nothing here promises that a getter returns non-null.
 */
package com.calrarix.audience.unionsdk.ad;

import android.content.Context;
import android.view.View;

/**
 * One loaded native ad from any network: its texts and image URLs, the privacy (AdChoices) icon,
 * and the views and listeners that make it clickable.
 */
public interface AdInfo {
    String getCoverUrl();

    String getIconUrl();

    String getTitle();

    String getSubtitle();

    String getCallToAction();

    String getPrivacyIconUrl();

    /** Makes the given view open the network's privacy (AdChoices) page when clicked. */
    void registerPrivacyIcon(Context context, View privacyView);

    /** Registers the ad view, and an optional second view, for impressions and clicks. */
    void registerView(View adView, View secondView);

    void setOnAdClickListener(AdClickListener listener);

    void setOnAdTouchListener(View.OnTouchListener listener);

    void setOnPrivacyIconClickListener(View.OnClickListener listener);
}
