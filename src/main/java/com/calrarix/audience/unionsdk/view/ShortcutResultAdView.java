/*
 * Renders a compact ad showing only a cover image, a privacy icon and a call-to-action, using the
 * application context from AppContextHolder. bindAd inflates the layout, starts Picasso loads for
 * http(s) URLs, sets the button text, stores the AdInfo and registers this whole view with it, so
 * the empty registerView needs no call. The listener setters and getIconUrl go through the stored
 * AdInfo, so they need bindAd to have run with a non-null ad. isValid always returns false.
 */
package com.calrarix.audience.unionsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrarix.audience.unionsdk.ad.AdCancelListener;
import com.calrarix.audience.unionsdk.ad.AdCallback;
import com.calrarix.audience.unionsdk.ad.AdClickListener;
import com.calrarix.audience.unionsdk.ad.AdInfo;
import com.calrarix.audience.unionsdk.ad.AdView;
import com.calrarix.audience.unionsdk.res.IdRes;
import com.calrarix.audience.unionsdk.res.LayoutIds;
import com.calrarix.audience.unionsdk.util.AppContextHolder;

import com.squareup.picasso.Picasso;

public class ShortcutResultAdView extends FrameLayout implements AdView {
    private FixedW2HImageView bigImage;
    private TextView ctaButton;
    private ImageView privacyButton;

    private AdInfo adInfo ;

    public ShortcutResultAdView(Context context) {
        super(context);
    }

    public ShortcutResultAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null ad leaves the view empty. No title, subtitle or icon are shown by this layout's code.
     */
    @Override
    public void bindAd(AdInfo adInfo) {
        if(null != adInfo){
            LayoutInflater inflater = LayoutInflater.from(AppContextHolder.getContext());
            View view = inflater.inflate(LayoutIds.layout_shortcut_result, null);

            bigImage = (FixedW2HImageView) view.findViewById(IdRes.big_ad_image);
            ctaButton = (TextView) view.findViewById(IdRes.cta_button);
            privacyButton = (ImageView) view.findViewById(IdRes.pivacy_btn);
            // The card is added at full width and wrapped height before the image requests start.
            addView(view,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            // The cover loads only for an http(s) URL and is stretched with FIT_XY to fill
            // bigImage.
            if(URLUtil.isNetworkUrl(adInfo.getCoverUrl())){
                Picasso.with(AppContextHolder.getContext()).load(adInfo.getCoverUrl()).into(bigImage);
                bigImage.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            // The privacy icon is loaded and registered only for an http(s) URL. Otherwise the
            // button stays as inflated.
            if(URLUtil.isNetworkUrl(adInfo.getPrivacyIconUrl())){
                Picasso.with(AppContextHolder.getContext()).load(adInfo.getPrivacyIconUrl()).into(privacyButton);
                adInfo.registerPrivacyIcon(AppContextHolder.getContext(), privacyButton);
            }

            ctaButton.setText(adInfo.getCallToAction());
            // The ad is stored last, so until bindAd finishes, the setters and getIconUrl have no
            // AdInfo to use.
            this.adInfo = adInfo;

            this.adInfo.registerView(this, null);
        }
    }

    public String getFeaturePicUrl() {
        return null;
    }

    public String getIconUrl() {
        return adInfo.getIconUrl();
    }

    @Override
    public void setOnCancelAdListener(AdCancelListener adCancelListener) {

    }

    @Override
    public void setOnAdClickListener(AdClickListener adClickListener) {
        adInfo.setOnAdClickListener(adClickListener);
    }

    @Override
    public void setOnPrivacyIconClickListener(View.OnClickListener pivacyClickListener) {
        adInfo.setOnPrivacyIconClickListener(pivacyClickListener);
    }

    public void setOnAdTouchListener(OnTouchListener adTouchListener) {
        adInfo.setOnAdTouchListener(adTouchListener);
    }

    /**
     * Empty because bindAd already registered this view with the AdInfo.
     */
    @Override
    public void registerView(View ad) {

    }

    @Override
    public void setAdShowListener(AdCallback adCallback) {

    }

    @Override
    public boolean isValid() {
        return false;
    }
}
