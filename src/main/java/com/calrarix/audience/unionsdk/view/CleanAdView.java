/*
 * Builds a compact ad card from an AdInfo and leaves click registration to the caller. bindAd
 * inflates the layout, loads the rounded icon, and fills the title, subtitle and call-to-action.
 * For facebook ads it also loads and registers the privacy icon. It keeps the CTA button and the
 * AdChoices view in fields, which registerView later uses, so bindAd must come first; the listener
 * setters also need it because they forward to the stored AdInfo. No image loading is tracked:
 * setAdShowListener discards its callback and isValid always returns false.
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

import com.avocarrot.androidsdk.ui.AdChoicesView;
import com.calrarix.audience.unionsdk.ad.AdCallback;
import com.calrarix.audience.unionsdk.ad.AdCancelListener;
import com.calrarix.audience.unionsdk.ad.AdClickListener;
import com.calrarix.audience.unionsdk.ad.AdInfo;
import com.calrarix.audience.unionsdk.ad.AdView;
import com.calrarix.audience.unionsdk.res.IdRes;
import com.calrarix.audience.unionsdk.res.LayoutIds;
import com.calrarix.audience.unionsdk.util.RoundedCornersTransformation;

import com.squareup.picasso.Picasso;

public class CleanAdView extends LinearLayout implements AdView {
    /**
     * Used for Picasso requests. Inflation uses getContext(), which returns the same context
     * passed to the superclass.
     */
    private Context context;
    private Button ctaButton;
    private AdInfo adInfo;
    private AdCancelListener cancelListener;
    private String adType;
    private AdChoicesView adChoicesView;

    public CleanAdView(Context context, String type) {
        super(context);
        this.context = context;
        adType = type;
    }

    /**
     * A null ad is ignored. Each call inflates and appends another card and replaces the stored
     * AdInfo and ctaButton.
     */
    @Override
    public void bindAd(AdInfo adInfo) {
        if(null != adInfo){
            this.adInfo = adInfo;

            Context adContext = getContext();
            LayoutInflater inflater = LayoutInflater.from(adContext);
            View view = inflater.inflate(LayoutIds.layout_clean_ad_view, null);
            ImageView fbIcon = (ImageView) view.findViewById(IdRes.fbIcon);
            ImageView icon = (ImageView) view.findViewById(IdRes.icon);
            TextView title = (TextView) view.findViewById(IdRes.title);
            TextView subtitle = (TextView) view.findViewById(IdRes.subTitle);
            ctaButton = (Button) view.findViewById(IdRes.ctaBtn);

            String iconUrl = this.adInfo.getIconUrl();
            // The icon loads only for an http(s) URL and is rounded with a radius of 8. Otherwise
            // the inflated image stays.
            if(URLUtil.isNetworkUrl(iconUrl)){
                Picasso.with(context).load(iconUrl)
                        .transform(new RoundedCornersTransformation(8))
                        .into(icon);
            }

            title.setText(this.adInfo.getTitle());
            subtitle.setText(this.adInfo.getSubtitle());
            ctaButton.setText(this.adInfo.getCallToAction());
            addView(view,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            // Only facebook ads show a privacy icon, and only when its URL is http(s). Other types
            // leave fbIcon as inflated.
            if(adType.equals("facebook")){
                String fbIconUrl = this.adInfo.getPrivacyIconUrl();
                if(URLUtil.isNetworkUrl(fbIconUrl)){
                    Picasso.with(context).load(fbIconUrl).into(fbIcon);
                    this.adInfo.registerPrivacyIcon(adContext, fbIcon);
                }
            }

            // Looked up here but shown only in registerView, for avocarrot ads.
            adChoicesView = (AdChoicesView) view.findViewById(IdRes.adChoices);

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

    @Override
    public void setOnAdClickListener(AdClickListener adClickListener) {
        this.adInfo.setOnAdClickListener(adClickListener);
    }

    @Override
    public void setOnPrivacyIconClickListener(View.OnClickListener pivacyClickListener) {
        this.adInfo.setOnPrivacyIconClickListener(pivacyClickListener);
    }

    public void setOnAdTouchListener(View.OnTouchListener adTouchListener) {
        this.adInfo.setOnAdTouchListener(adTouchListener);

    }

    /**
     * Avocarrot ads make the AdChoices view visible and pass it as the second view; every other
     * type passes the CTA button. Both fields come from bindAd.
     */
    @Override
    public void registerView(View ad) {
        if(adType.equals("avocarrot")){
            adChoicesView.setVisibility(VISIBLE);
            adInfo.registerView(ad, adChoicesView);
        }else {
            adInfo.registerView(ad, ctaButton);
        }

    }

    /**
     * The callback is dropped, so this view never reports that its content has loaded.
     */
    @Override
    public void setAdShowListener(AdCallback adCallback) {

    }

    @Override
    public boolean isValid() {
        return false;
    }
}
