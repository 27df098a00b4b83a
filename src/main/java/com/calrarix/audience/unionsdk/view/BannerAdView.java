/*
 * Shows a native ad as a banner. bindAd inflates the banner layout into this FrameLayout, fills
 * the icon, privacy icon and text views from an AdInfo, and registers the whole banner with that
 * AdInfo. The listener setters forward to the bound AdInfo, so they only work after a successful
 * bindAd.
 */
package com.calrarix.audience.unionsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrarix.audience.unionsdk.ad.AdCallback;
import com.calrarix.audience.unionsdk.ad.AdCancelListener;
import com.calrarix.audience.unionsdk.ad.AdClickListener;
import com.calrarix.audience.unionsdk.ad.AdInfo;
import com.calrarix.audience.unionsdk.ad.AdView;
import com.calrarix.audience.unionsdk.res.IdRes;
import com.calrarix.audience.unionsdk.res.LayoutIds;
import com.calrarix.audience.unionsdk.util.AppContextHolder;
import com.calrarix.audience.unionsdk.util.RoundedCornersTransformation;

import com.squareup.picasso.Picasso;

public class BannerAdView extends FrameLayout implements AdView {

    /**
     * Set at the end of bindAd; it stays null before then, or when bindAd received null.
     */
    private AdInfo adData;


    private ImageView iconImage, privacyImage;
    private TextView titleText, subtitleText, ctaButton;

    public BannerAdView(Context context) {
        super(context);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindAd(AdInfo ad) {
        if (ad == null) return;
        // Inflated with the context from AppContextHolder rather than this view's own, and without
        // a parent, so the sizes come from the addView call below.
        View view = LayoutInflater.from(AppContextHolder.getContext()).inflate(LayoutIds.layout_banner, null);
        iconImage = view.findViewById(IdRes.icon_img);
        ctaButton = view.findViewById(IdRes.cta_button);
        privacyImage = view.findViewById(IdRes.fb_privacy_image);
        titleText = view.findViewById(IdRes.ad_title);
        subtitleText = view.findViewById(IdRes.ad_subtitle);

        // Full width, with height wrapping the content; each bindAd call adds another inflated
        // child.
        addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The privacy icon is loaded and registered only for an http or https URL; otherwise the
        // image view keeps its layout default.
        if (URLUtil.isNetworkUrl(ad.getPrivacyIconUrl())) {
            Picasso.with(AppContextHolder.getContext()).load(ad.getPrivacyIconUrl()).into(privacyImage);
            ad.registerPrivacyIcon(AppContextHolder.getContext(), privacyImage);
        }
        if (URLUtil.isNetworkUrl(ad.getIconUrl())) {
            // Picasso loads the icon asynchronously and rounds its corners through
            // RoundedCornersTransformation(20).
            Picasso.with(AppContextHolder.getContext()).load(ad.getIconUrl()).transform(new RoundedCornersTransformation(20)).into(iconImage);
        }
        ctaButton.setText(ad.getCallToAction());
        titleText.setText(ad.getTitle());
        subtitleText.setText(ad.getSubtitle());

        adData = ad;
        // Passing this view registers the entire banner with the ad; the second argument is null.
        adData.registerView(this, null);
    }

    @Override
    public void registerView(View view) {

    }

    @Override
    public void setAdShowListener(AdCallback listener) {

    }

    @Override
    public void setOnCancelAdListener(AdCancelListener listener) {

    }

    @Override
    public void setOnAdClickListener(AdClickListener listener) {
        // adData is used directly, so this requires an earlier bindAd with a non-null ad.
        adData.setOnAdClickListener(listener);
    }

    public void setOnAdTouchListener(OnTouchListener onTouch) {
        adData.setOnAdTouchListener(onTouch);
    }

    @Override
    public void setOnPrivacyIconClickListener(OnClickListener listener) {
        adData.setOnPrivacyIconClickListener(listener);
    }

    @Override
    public boolean isValid() {
        // Always false, whatever ad is bound.
        return false;
    }

    /**
     * Always null, like getIconUrl below; the banner keeps no image URLs.
     */
    public String getFeaturePicUrl() {
        return null;
    }

    public String getIconUrl() {
        return null;
    }
}
