/*
 * Shows the same kind of result card from its own layout resource, but keeps no reference to the
 * AdInfo. bindAd fills the cover, icon, privacy and text views and registers the whole card with
 * the ad, and every listener setter ignores its argument. findViews must run before setAdInfo,
 * because the fill methods write into the fields it sets.
 */
package com.calrarix.audience.unionsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrarix.audience.unionsdk.ad.AdCallback;
import com.calrarix.audience.unionsdk.ad.AdCancelListener;
import com.calrarix.audience.unionsdk.ad.AdClickListener;
import com.calrarix.audience.unionsdk.ad.AdInfo;
import com.calrarix.audience.unionsdk.ad.AdView;
import com.calrarix.audience.unionsdk.res.IdRes;
import com.calrarix.audience.unionsdk.res.LayoutIds;
import com.calrarix.audience.unionsdk.util.IconTransformation;
import com.calrarix.audience.unionsdk.util.Logger;

import com.squareup.picasso.Picasso;

public class FastCleanResultAdView extends RelativeLayout implements AdView {

    private FixedW2HImageView fullImage;
    private FixedW2HImageView backImage;

    private TextView titleText, subtitleText;
    private ImageView iconImage, privacyImage;
    private Button ctaButton;
    /**
     * The constructor's context, used for the Picasso loads.
     */
    private Context context;

    public FastCleanResultAdView(Context context) {
        super(context);
        this.context = context;
    }

    public FastCleanResultAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void bindAd(AdInfo ad) {
        if (ad == null) {
            Logger.logWithTag("csc", "ad is null");
            return;
        } else {
            Logger.logWithTag("csc", "ad not null");

        }


        // Inflated with getContext() and no parent, then added so it fills this layout in both
        // directions.
        View adView = LayoutInflater.from(getContext()).inflate(LayoutIds.layout_fast_clean_result_adview, null);

        findViews(adView);

        addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        setAdInfo(ad);
        // Registers the whole card. The AdInfo is not stored, so later listener calls cannot reach
        // it.
        ad.registerView(this, null);
    }

    private void findViews(View adView) {
        backImage = (FixedW2HImageView) adView.findViewById(IdRes.big_ad_image_back);
        // Both cover views must be FixedW2HImageView in this layout, or the cast throws.
        fullImage = (FixedW2HImageView) adView.findViewById(IdRes.big_ad_image_full);
        privacyImage = adView.findViewById(IdRes.fb_privacy_image);
        iconImage = adView.findViewById(IdRes.ad_icon_img);
        titleText = adView.findViewById(IdRes.ad_title_text);
        subtitleText = adView.findViewById(IdRes.ad_subtitle_text);
        ctaButton = adView.findViewById(IdRes.call_to_action_button);
    }


    /**
     * Requires findViews first; before then the view fields are still null.
     */
    public void setAdInfo(AdInfo adInfo) {
        setIconUrl(adInfo.getIconUrl());
        setCoverUrl(adInfo.getCoverUrl());
        setHandlePrivacy(adInfo);
        titleText.setText(adInfo.getTitle());
        subtitleText.setText(adInfo.getSubtitle());
        ctaButton.setText(adInfo.getCallToAction());
    }

    public void setIconUrl(String iconUrl) {
        if (URLUtil.isNetworkUrl(iconUrl)) {
            // Skips URLs that are not http or https; otherwise the icon is loaded asynchronously
            // through IconTransformation.
            Picasso.with(context).load(iconUrl).transform(new IconTransformation()).into(iconImage);
        }
    }

    public void setHandlePrivacy(AdInfo adInfo) {
        if (URLUtil.isNetworkUrl(adInfo.getPrivacyIconUrl())) {
            // Both the load and the registration depend on an http or https privacy URL.
            Picasso.with(context).load(adInfo.getPrivacyIconUrl()).into(privacyImage);
            adInfo.registerPrivacyIcon(context, privacyImage);
        }
    }

    /**
     * 设置封面画面
     *
     * @param url 封面图地址
     */
    public void setCoverUrl(String url) {
        if (URLUtil.isNetworkUrl(url)) {
            // One cover URL fills both images, and each is stretched with FIT_XY.
            Picasso.with(context).load(url).into(fullImage);
            Picasso.with(context).load(url).into(backImage);
            fullImage.setScaleType(ImageView.ScaleType.FIT_XY);
            backImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }


    public String getIconUrl() {
        return null;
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

    /**
     * The listener is ignored, because no AdInfo is kept to forward it to.
     */
    @Override
    public void setOnAdClickListener(AdClickListener listener) {

    }

    public void setOnAdTouchListener(OnTouchListener onTouch) {

    }

    @Override
    public void setOnPrivacyIconClickListener(OnClickListener listener) {

    }

    @Override
    public boolean isValid() {
        // Always false.
        return false;
    }

    public String getFeaturePicUrl() {
        // Always null, like getIconUrl.
        return null;
    }
}
