package com.calrarix.audience.unionsdk.facebook;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.calrarix.audience.unionsdk.ad.AdClickListener;
import com.calrarix.audience.unionsdk.ad.AdInfo;
import com.calrarix.audience.unionsdk.ad.AdPlacement;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one loaded network NativeAd as an AdInfo. Missing images and ratings come back as ""
 * rather than null.
 */
public class FbNativeAd implements AdInfo {

    private NativeAd nativeAd;

    private AdPlacement placement;

    private long loadTime;

    private String adTag;

    public FbNativeAd(NativeAd nativeAd, AdPlacement placement, long loadTime, String adTag) {
        this.nativeAd = nativeAd;
        this.placement = placement;
        this.loadTime = loadTime;
        this.adTag = adTag;

        // getAdStarRating() may be null. Both branches below always set starRating, replacing the
        // 4.5 default.
        NativeAd.Rating adRating = nativeAd.getAdStarRating();
        if (adRating == null) {
            // No rating from the network: use a random one of at least 3 stars
            starRating = Math.random() * 5;

            // Draws below 3 are replaced by a draw in [3, 5), so the random rating is always in
            // [3, 5).
            if (starRating < 3)
                starRating = Math.random() * 2 + 3;

        } else {
            // Scales getValue()/getScale() by 5; for example, 3 and 4 give 3.75. The 5.0 makes this
            // double arithmetic, so a zero getScale() gives Infinity or NaN instead of throwing.
            starRating = 5.0 * adRating.getValue() / adRating.getScale();
        }
    }

    @Override
    public String getCoverUrl() {
        NativeAd.Image cover = nativeAd.getAdCoverImage();
        if (cover != null) {
            return cover.getUrl();
        }
        return "";
    }

    @Override
    public String getIconUrl() {
        NativeAd.Image icon = nativeAd.getAdIcon();
        if (icon != null) {
            return icon.getUrl();
        }
        return "";
    }

    public String getDescription() {
        return nativeAd.getAdBody();
    }

    @Override
    public String getTitle() {
        return nativeAd.getAdTitle();
    }

    @Override
    public String getCallToAction() {
        return nativeAd.getAdCallToAction();
    }

    @Override
    public String getSubtitle() {
        return nativeAd.getAdSocialContext();
    }

    /**
     * This is read from getAdChoicesIcon(), not from the starRating field.
     */
    @Override
    public String getPrivacyIconUrl() {
        if (nativeAd.getAdChoicesIcon() != null) {
            return nativeAd.getAdChoicesIcon().getUrl();
        }
        return "";
    }

    public String getClickUrl() {
        return nativeAd.getAdChoicesLinkUrl();
    }

    /**
     * Field initializers run before the constructor body whatever their position, so the
     * constructor's value always replaces this one.
     */
    private double starRating = 4.5;

    /**
     * With both views, adView is the registered view and both are clickable. With one view, only
     * that one is registered. With neither, nothing is registered, but the listener is still
     * replaced.
     */
    @Override
    public void registerView(View adView, View ctaView) {
        List<View> clickableViews = new ArrayList<View>();
        if (adView != null && ctaView != null) {
            clickableViews.add(adView);
            clickableViews.add(ctaView);
            nativeAd.registerViewForInteraction(adView, clickableViews);
        } else if (adView != null) {
            nativeAd.registerViewForInteraction(adView);
        } else if (ctaView != null) {
            nativeAd.registerViewForInteraction(ctaView);
        }

        // This replaces any listener set by setOnAdClickListener, so call setOnAdClickListener after
        // registerView if its callback is needed.
        nativeAd.setAdListener(new AdListener() {

            @Override

            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError error) {

            }

            @Override

            public void onAdClicked(Ad ad) {

            }

        });
    }

    private View.OnClickListener clickListener;

    @Override
    public void registerPrivacyIcon(final Context context, View view) {
        // The caller's click listener runs first, then the click url opens in a VIEW intent.
        view.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                if (clickListener != null) clickListener.onClick(v);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getClickUrl()));
                // NEW_TASK is needed because the context may not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

        });
    }

    /**
     * Only onAdClicked(Ad) is forwarded, to listener.onClick(). listener must be non-null by the
     * time onAdClicked fires.
     */
    @Override
    public void setOnAdClickListener(final AdClickListener listener) {
        nativeAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError error) {

            }

            @Override

            public void onAdClicked(Ad ad) {

                listener.onClick();

            }
        });
    }

    @Override
    public void setOnAdTouchListener(View.OnTouchListener touchListener) {
        nativeAd.setOnTouchListener(touchListener);
    }

    /**
     * This is read when the click happens, so it can be set before or after registerPrivacyIcon.
     */
    @Override
    public void setOnPrivacyIconClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
