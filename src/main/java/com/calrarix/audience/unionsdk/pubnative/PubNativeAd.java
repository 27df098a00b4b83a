/*
 * Holds one PubNative ad, either copied from a parsed PubNativeBean ad or filled field by field
 * through the no-argument constructor and the public fields. The AdInfo getters return these
 * fields directly. Subtitle and privacy icon are always null, and the privacy hooks do nothing.
 * registerView sends the impression beacon and attaches click handlers to the ad and
 * call-to-action views. Each handler routes the click by revenueModel, may remove the ad from
 * AdDataStore, and then notifies the AdClickListener.
 */
package com.calrarix.audience.unionsdk.pubnative;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.calrarix.audience.unionsdk.ad.AdClickListener;
import com.calrarix.audience.unionsdk.ad.AdInfo;
import com.calrarix.audience.unionsdk.bean.PubNativeBean;
import com.calrarix.audience.unionsdk.core.ClickHandler;
import com.calrarix.audience.unionsdk.db.AdDataStore;
import com.calrarix.audience.unionsdk.impression.policy.RequestSender;
import com.calrarix.audience.unionsdk.util.AppContextHolder;
import com.calrarix.audience.unionsdk.util.AppVersion;
import com.calrarix.audience.unionsdk.util.Logger;

public class PubNativeAd implements AdInfo {

    public String title;

    public String description;

    public String clickUrl;

    public String iconUrl;

    public String bannerUrl;

    public String ctaText;

    public String points;

    public String impressionUrl;

    public String revenueModel;

    public String storeId = "";

    public String campaignId;

    public PubNativeAd() {
    }

    public PubNativeAd(PubNativeBean.PubnativeAd ad) {
        title = ad.title;
        description = ad.description;
        clickUrl = ad.click_url;
        iconUrl = ad.icon_url;
        bannerUrl = ad.banner_url;
        ctaText = ad.cta_text;
        points = ad.points;
        // If several beacons have type "impression", the last one's url is kept. If none do,
        // impressionUrl stays null and no impression is sent.
        for (PubNativeBean.Beacon beacon : ad.beacons) {
            if (beacon.type.equals("impression")) {
                impressionUrl = beacon.url;
            }
        }

        if (ad.app_details != null) {
            // storeId keeps its "" default unless app_details exists and has a non-empty store_id.
            if (!TextUtils.isEmpty(ad.app_details.store_id)) {
                storeId = ad.app_details.store_id;
                Logger.logInfo(storeId);
            }
        }

        revenueModel = ad.revenue_model;

        campaignId = ad.cid;
    }

    @Override
    public String getCoverUrl() {
        return bannerUrl;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getCallToAction() {
        return ctaText;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getPrivacyIconUrl() {
        return null;
    }

    private View adView;

    /**
     * The impression request is sent on every call, so registering the same ad twice reports it
     * twice. Its result is ignored.
     */
    @Override
    public void registerView(View adView, View ctaView) {
        // Report the impression to the beacon url
        if (!TextUtils.isEmpty(impressionUrl)) {
            RequestSender.getInstance().request(impressionUrl, new RequestSender.ResponseCallback() {
                @Override
                public void onResult(int resultCode, Object result) {
                }
            });
        }

        // With a null adView, neither view gets a click handler, even when ctaView is given.
        if (adView != null) {
            // The view is kept so that a later setOnAdTouchListener can reach it.
            this.adView = adView;

            adView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // An empty clickUrl makes the click do nothing, and the listener is not called
                    // either.
                    if (!TextUtils.isEmpty(clickUrl)) {
                        // The "CPA" match ignores case. Only CPA clicks on the main view go to
                        // ClickHandler and remove this ad from AdDataStore, while other models
                        // just open the url.
                        if (revenueModel.equalsIgnoreCase("CPA")) {
                            ClickHandler.create(AppContextHolder.getContext()).handleClick(clickUrl);
                            AdDataStore.getInstance(AppContextHolder.getContext()).deleteAd(PubNativeAd.this);
                        } else {
                            AppVersion.openUrl(AppContextHolder.getContext(), clickUrl);
                        }

                        if (adActionListener != null) {
                            adActionListener.onClick();
                        }

                    }
                }
            });

            if (ctaView != null) {
                ctaView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(clickUrl)) {
                            if (revenueModel.equalsIgnoreCase("CPA")) {
                                ClickHandler.create(AppContextHolder.getContext()).handleClick(clickUrl);
                            } else {
                                AppVersion.openUrl(AppContextHolder.getContext(), clickUrl);
                            }

                            // Unlike the main view's handler, this one removes the ad from the
                            // store after any click, whatever the revenue model.
                            AdDataStore.getInstance(AppContextHolder.getContext()).deleteAd(PubNativeAd.this);

                            if (adActionListener != null) {
                                adActionListener.onClick();
                            }
                        }
                    }
                });
            }
        }


    }

    /**
     * Clicks are wired in registerView instead.
     */
    @Override
    public void registerPrivacyIcon(Context context, View view) {
    }

    /**
     * The listener is read when a click happens, so it can be set before or after registerView.
     */
    private AdClickListener adActionListener;

    @Override
    public void setOnAdClickListener(AdClickListener listener) {
        adActionListener = listener;
    }

    @Override
    public void setOnAdTouchListener(View.OnTouchListener touchListener) {
        // This has an effect only after registerView was given a non-null adView.
        if (adView != null) {
            adView.setOnTouchListener(touchListener);
        }
    }

    @Override
    public void setOnPrivacyIconClickListener(View.OnClickListener clickListener) {

    }
}
