package com.facebook.ads;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Facebook Audience Network: one native ad with its texts and images. Registered
 * views report their clicks to the ad's listener. Only tests build one, to hand it to
 * NativeAdsManager.serve.
 */
public class NativeAd implements Ad {

    private final String title;
    private final String body;
    private final String socialContext;
    private final String callToAction;
    private final Image icon;
    private final Image cover;
    private final Image adChoicesIcon;
    private final String adChoicesLink;
    private AdListener listener;
    private View.OnTouchListener touchListener;

    /**
     * Unlike Audience Network's NativeAd, which is built from a Context and a placement ID and
     * filled by loading, this stub takes its texts and image URLs directly.
     */
    public NativeAd(String title, String body, String socialContext, String callToAction, String iconUrl,
                    String coverUrl, String adChoicesIconUrl, String adChoicesLink) {
        this.title = title;
        this.body = body;
        this.socialContext = socialContext;
        this.callToAction = callToAction;
        this.icon = iconUrl == null ? null : new Image(iconUrl);
        this.cover = coverUrl == null ? null : new Image(coverUrl);
        this.adChoicesIcon = adChoicesIconUrl == null ? null : new Image(adChoicesIconUrl);
        this.adChoicesLink = adChoicesLink;
    }

    /** The star rating; this network sends none. */
    public Rating getAdStarRating() {
        return null;
    }

    public Image getAdIcon() {
        return icon;
    }

    public Image getAdCoverImage() {
        return cover;
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdBody() {
        return body;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public String getAdSocialContext() {
        return socialContext;
    }

    public Image getAdChoicesIcon() {
        return adChoicesIcon;
    }

    public String getAdChoicesLinkUrl() {
        return adChoicesLink;
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked(NativeAd.this);
                    }
                }
            });
            clickable.setOnTouchListener(touchListener);
        }
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setOnTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Rating {
        private final double value;
        private final double scale;

        public Rating(double value, double scale) {
            this.value = value;
            this.scale = scale;
        }

        public double getValue() {
            return value;
        }

        public double getScale() {
            return scale;
        }
    }
}
