/*
 * Builds an ad card with a cover image, a rounded icon, a title, a subtitle and a call-to-action
 * from an AdInfo, without tracking whether the images load. bindAd inflates the layout, starts
 * Picasso loads for the icon and cover when their URLs are http(s), fills the text and adds the
 * card as a full-width child. registerView and the listener setters then work through the stored
 * AdInfo, so they need bindAd to have run with a non-null ad. setAdShowListener ignores its
 * callback and isValid always returns false.
 */
package com.calrarix.audience.unionsdk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrarix.audience.unionsdk.ad.AdCallback;
import com.calrarix.audience.unionsdk.ad.AdCancelListener;
import com.calrarix.audience.unionsdk.ad.AdClickListener;
import com.calrarix.audience.unionsdk.ad.AdInfo;
import com.calrarix.audience.unionsdk.ad.AdView;
import com.calrarix.audience.unionsdk.res.IdRes;
import com.calrarix.audience.unionsdk.res.LayoutIds;
import com.calrarix.audience.unionsdk.util.RoundedCornersTransformation;

import com.squareup.picasso.Picasso;

public class CommonAdView extends LinearLayout implements AdView {
    private Context context;
    private Button ctaButton;
    private AdInfo adInfo;
    private AdCancelListener cancelListener;
    private AdClickListener clickListener;
    private String adType;

    public CommonAdView(Context context, String type) {
        super(context);
        this.context = context;
        adType = type;

    }

    /**
     * A null ad leaves the view empty. Each call appends another card and replaces the stored
     * AdInfo and ctaButton.
     */
    @Override
    public void bindAd(AdInfo adInfo) {
        if(null != adInfo){
            this.adInfo = adInfo;

            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(LayoutIds.layout_common_adview, null);
            FixedW2HImageView fb_cover = (FixedW2HImageView) view.findViewById(IdRes.fb_cover);
            ImageView fb_icon = (ImageView) view.findViewById(IdRes.fb_icon);
            TextView fb_title = (TextView) view.findViewById(IdRes.title);
            TextView fb_subtitle = (TextView) view.findViewById(IdRes.subTitle);
            ctaButton = (Button) view.findViewById(IdRes.ctaBtn);

            String iconUrl = this.adInfo.getIconUrl();
            String coverUrl = this.adInfo.getCoverUrl();
            // The icon is rounded with a radius of 8. The cover is loaded untransformed with the
            // layout's own scale type. A URL that is not http(s) leaves that image as inflated.
            if(URLUtil.isNetworkUrl(iconUrl)){
                Picasso.with(context).load(iconUrl).transform(new RoundedCornersTransformation(8)).into(fb_icon);
            }

            if(URLUtil.isNetworkUrl(coverUrl)){
                Picasso.with(context).load(coverUrl).into(fb_cover);
            }

            fb_title.setText(this.adInfo.getTitle());
            fb_subtitle.setText(this.adInfo.getSubtitle());
            ctaButton.setText(this.adInfo.getCallToAction());
            addView(view,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public String getFeaturePicUrl() {
        return null;
    }

    public String getIconUrl() {
        return (null != adInfo)?adInfo.getIconUrl() : null ;
    }

    @Override
    public void setOnCancelAdListener(AdCancelListener adCancelListener) {
        this.cancelListener = adCancelListener;
    }

    /**
     * The AdInfo receives the listener; the same listener is also kept in clickListener.
     */
    @Override
    public void setOnAdClickListener(AdClickListener adClickListener) {
        this.adInfo.setOnAdClickListener(adClickListener);
        this.clickListener = adClickListener;
    }

    @Override
    public void setOnPrivacyIconClickListener(View.OnClickListener pivacyClickListener) {
            this.adInfo.setOnPrivacyIconClickListener(pivacyClickListener);
    }

    public void setOnAdTouchListener(View.OnTouchListener adTouchListener) {
            this.adInfo.setOnAdTouchListener(adTouchListener);
    }

    /**
     * Whatever the type, the caller's view is registered with no second view, so the CTA button is
     * not passed separately.
     */
    @Override
    public void registerView(View ad) {
        adInfo.registerView(ad, null);

    }

    /**
     * The callback is discarded; nothing in this class reports load completion.
     */
    @Override
    public void setAdShowListener(AdCallback adCallback) {

    }

    @Override
    public boolean isValid() {
        return false;
    }
}
