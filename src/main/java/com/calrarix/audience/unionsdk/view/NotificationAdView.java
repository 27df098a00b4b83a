/*
 * Renders a notification-style ad with a cover image, a rounded icon, a privacy icon, a
 * call-to-action, a title and a subtitle. bindAd does everything in one pass using the application
 * context from AppContextHolder, then registers this whole view with the AdInfo, so no separate
 * registerView step is needed; that method is empty here. The listener setters and getIconUrl go
 * through the AdInfo stored near the end of bindAd, so they need a bound ad first. Cancel and show
 * callbacks are not kept, and isValid always returns false.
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
import com.calrarix.audience.unionsdk.util.RoundedCornersTransformation;

import com.squareup.picasso.Picasso;

public class NotificationAdView extends FrameLayout implements AdView {
    private FixedW2HImageView bigImage;
    private ImageView iconImage;
    private TextView ctaButton;
    private ImageView privacyButton;
    private TextView titleView;
    private TextView subtitleView;

    private AdInfo adInfo ;

    /**
     * Both constructors, the plain one and the XML-inflation one, only call the superclass;
     * nothing is built until bindAd.
     */
    public NotificationAdView(Context context) {
        super(context);
    }

    public NotificationAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null ad is ignored and the view stays empty. A second call would append a second card.
     */
    @Override
    public void bindAd(AdInfo adInfo) {
        if(null != adInfo){
            LayoutInflater inflater = LayoutInflater.from(AppContextHolder.getContext());
            View view = inflater.inflate(LayoutIds.layout_notification_adview, null);

            bigImage = (FixedW2HImageView) view.findViewById(IdRes.big_ad_image);
            iconImage = (ImageView) view.findViewById(IdRes.icon_img);
            ctaButton = (TextView) view.findViewById(IdRes.cta_button);
            privacyButton = (ImageView) view.findViewById(IdRes.pivacy_btn);
            titleView = (TextView) view.findViewById(IdRes.ad_title);
            subtitleView = (TextView) view.findViewById(IdRes.ad_subtitle);
            // MATCH_PARENT width and WRAP_CONTENT height.
            addView(view,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            // The cover loads only for an http(s) URL and is stretched with FIT_XY to fill
            // bigImage.
            if(URLUtil.isNetworkUrl(adInfo.getCoverUrl())){
                Picasso.with(AppContextHolder.getContext()).load(adInfo.getCoverUrl()).into(bigImage);
                bigImage.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            // The privacy icon is registered with the AdInfo only when its URL is http(s).
            // Otherwise the button keeps its inflated state and is not registered.
            if(URLUtil.isNetworkUrl(adInfo.getPrivacyIconUrl())){
                Picasso.with(AppContextHolder.getContext()).load(adInfo.getPrivacyIconUrl()).into(privacyButton);
                adInfo.registerPrivacyIcon(AppContextHolder.getContext(), privacyButton);

            }

            // The icon is rounded with a radius of 20 and loads only for an http(s) URL.
            if(URLUtil.isNetworkUrl(adInfo.getIconUrl())){
                Picasso.with(AppContextHolder.getContext()).load(adInfo.getIconUrl())
                        .transform(new RoundedCornersTransformation(20))
                        .into(iconImage);
            }
            ctaButton.setText(adInfo.getCallToAction());
            titleView.setText(adInfo.getTitle());
            subtitleView.setText(adInfo.getSubtitle());
            // adInfo is stored only after the views are filled, so the setters below work only
            // once bindAd has completed with a non-null ad.
            this.adInfo = adInfo;

            // The whole view is registered with no second view as soon as the card is built.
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
     * Empty because bindAd already registers this view; a view passed here is ignored.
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
