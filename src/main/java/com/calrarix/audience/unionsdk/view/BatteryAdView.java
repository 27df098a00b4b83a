/*
 * Builds a lock-screen ad card from an AdInfo and reports when both of its images have downloaded.
 * bindAd does the setup in order: it stores the ad, takes the application context from
 * AppContextHolder, inflates the layout into this view, fills the text, starts Picasso loads for
 * the icon and cover, and then wires clicks by the adType string ("facebook", "clink" or
 * "avocarrot"). The two Picasso success callbacks share the iconLoaded and coverLoaded flags, and
 * whichever finishes second fires the AdCallback set through setAdShowListener; isValid reads the
 * same flags. setOnAdClickListener, setOnPrivacyIconClickListener and setOnAdTouchListener
 * dereference the bound AdInfo, so they need bindAd to have run with a non-null ad.
 */
package com.calrarix.audience.unionsdk.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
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
import com.calrarix.audience.unionsdk.source.clink.ClinkAd;
import com.calrarix.audience.unionsdk.core.ClickHandler;
import com.calrarix.audience.unionsdk.util.AppContextHolder;
import com.calrarix.audience.unionsdk.util.Logger;
import com.calrarix.audience.unionsdk.util.RoundedCornersTransformation;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class BatteryAdView extends LinearLayout implements AdView {

    private ImageView iconImage;
    private FixedW2HImageView coverImage;
    private TextView titleView;
    private TextView subtitleView;
    private TextView installButton;
    private AdCancelListener cancelListener;
    private ImageView fbIconImage;

    private AdInfo adInfo ;
    private AdClickListener clickListener;
    private String adType;
    private LayoutInflater inflater;
    private Context context;
    private AdChoicesView adChoicesView;

    /**
     * Set true only by the icon's Picasso success callback and never reset. Together with
     * coverLoaded it decides when loadCallback fires and what isValid returns.
     */
    private boolean iconLoaded;
    private boolean coverLoaded;

    /**
     * Read only at the moment the second image succeeds. If it is still null then, no notification
     * is sent and none is repeated later, so setAdShowListener has to come before the downloads
     * finish.
     */
    private AdCallback loadCallback;

    /**
     * The type string picks the click wiring in bindAd and the branches in setOnAdTouchListener
     * and registerView. The context argument only goes to the superclass; inflation and image
     * loading use the application context that initContext sets.
     */
    public BatteryAdView(Context context, String type) {
        super(context);
        Logger.logInfo("BatteryAdView"+type);
        this.adType = type;
    }

    /**
     * Unlike setOnAdTouchListener, this skips silently when the listener or the bound ad is null,
     * and it never attaches the listener to this view itself.
     */
    public void setAdOnTouchListener(View.OnTouchListener adOnTouchListener) {
        if(null != adOnTouchListener && null !=this.adInfo ){
            this.adInfo.setOnAdTouchListener(adOnTouchListener);
        }
    }


    /**
     * Must run before inflateLayout and the image setters, because both use the inflater and
     * context set here. Before bindAd these fields are null.
     */
    private void initContext(){
        this.context = AppContextHolder.getContext();
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Inflates without a parent and adds the result as a full-width, wrap-height child, so every
     * call appends another card. The child views found here fill the fields that setAdInfo and the
     * click wiring write to.
     */
    private View inflateLayout(){
        View  view = inflater.inflate(LayoutIds.battery_lockscreen_ad_layout, null);

        iconImage = (ImageView) view.findViewById(IdRes.charge_ad_thum);
        fbIconImage = (ImageView) view.findViewById(IdRes.charge_ad_fb_icon_image);
        titleView = (TextView) view.findViewById(IdRes.charge_ad_title);
        subtitleView = (TextView) view.findViewById(IdRes.charge_ad_subtitle);
        installButton = (TextView) view.findViewById(IdRes.charge_ad_install_btn);
        coverImage = (FixedW2HImageView) view.findViewById(IdRes.charge_ad_image);
        adChoicesView = (AdChoicesView) view.findViewById(IdRes.adChoices);

        LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(view,layoutParams);

        return view;
    }

    /**
     * Needs inflateLayout to have run first. An icon or cover URL that is not http(s) is skipped
     * by its setter. Its flag then stays false, so isValid stays false and loadCallback never
     * fires.
     */
    public void setAdInfo(AdInfo adInfo) {
        Logger.logInfo("setAdInfo"+adInfo.getTitle());
        Logger.logInfo("setAdInfo"+adInfo.getTitle());
        Logger.logInfo("setAdInfo"+adInfo.getCallToAction());
        Logger.logInfo("setAdInfo"+adInfo.getIconUrl());
        Logger.logInfo("setAdInfo"+adInfo.getCoverUrl());

        titleView.setText(adInfo.getTitle());
        subtitleView.setText(adInfo.getSubtitle());
        installButton.setText(adInfo.getCallToAction());

        setIconUrl(adInfo.getIconUrl());
        setCoverUrl(adInfo.getCoverUrl());
    }

    /**
     * Facebook path: the AdInfo registers this whole view, with the install button as the second
     * view.
     */
    private void setOnClick(AdInfo adInfo){
        adInfo.registerView(this, installButton);
    }

    /**
     * Avocarrot path: the AdChoices view is made visible before it is handed to the AdInfo along
     * with this view.
     */
    private void setAvocarrotClick(AdInfo adInfo){
        adChoicesView.setVisibility(VISIBLE);
        adInfo.registerView(this, adChoicesView);
    }

    /**
     * The privacy icon is loaded and registered only for an http(s) URL. Otherwise the icon view
     * keeps its inflated state.
     */
    public void loadFbIconImage(AdInfo adInfo, String url){
        if(URLUtil.isNetworkUrl(url)){
            Picasso.with(context).load(url).into(fbIconImage);
            this.adInfo.registerPrivacyIcon(context, fbIconImage);
            adInfo.registerPrivacyIcon(context, fbIconImage);
        }
    }

    /**
     * Clink path: each click casts the bound AdInfo to ClinkAd, so the ad must be a ClinkAd. A
     * null or empty click URL makes the click do nothing. The click listener is told only after
     * ClickHandler has received the URL.
     */
    private void setClickHandler(){
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(((ClinkAd)adInfo).getClickUrl())){
                    ClickHandler.create(AppContextHolder.getContext()).handleClick(((ClinkAd)adInfo).getClickUrl());

                    if(null != clickListener){
                        clickListener.onClick();
                    }
                }
            }
        });
    }

    /**
     * The icon is cropped by RoundedCornersTransformation with a radius of 8. A failed load does
     * nothing, which leaves iconLoaded false.
     */
    public void setIconUrl(String url) {
        if( URLUtil.isNetworkUrl(url)){
            Picasso.with(context)
                    .load(url)
                    .transform(new RoundedCornersTransformation(8))
                    .into(iconImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            Logger.logInfo("icon success");
                            iconLoaded = true;
                            // Notify only once both icon and cover have loaded
                            if(coverLoaded){
                                if(null != loadCallback){
                                    loadCallback.onAdEvent();
                                }
                            }
                        }

                        @Override
                        public void onError() {

                        }
                    });
        }
    }

    public void setCoverUrl(String coverUrl) {

        // Mirror of the icon path: it sets coverLoaded and fires the callback only if the icon
        // already succeeded. A failed cover leaves the card permanently not valid.
        if(URLUtil.isNetworkUrl(coverUrl)){
            Picasso.with(context).load(coverUrl).into(coverImage, new Callback() {
                @Override
                public void onSuccess() {
                    Logger.logInfo("cover success");
                    coverLoaded = true;
                    if(iconLoaded){
                        if(null != loadCallback){
                            loadCallback.onAdEvent();
                        }
                    }
                }

                @Override
                public void onError() {

                }
            });
            // FIT_XY stretches the cover to fill both dimensions of the view. It is set right
            // after the request is queued.
            coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    /**
     * A null ad leaves the view empty and unchanged. An adType other than the three listed names
     * gets no click wiring at all.
     */
    @Override
    public void bindAd(AdInfo adInfo) {
        if(null != adInfo){
            this.adInfo = adInfo;

            initContext();
            inflateLayout();
            setAdInfo(this.adInfo);
            if(adType.equals("facebook")){
                setOnClick(this.adInfo);
                loadFbIconImage(this.adInfo, this.adInfo.getPrivacyIconUrl());
            }else if(adType.equals("clink")){
                setClickHandler();
            }else if(adType.equals("avocarrot")){
                setAvocarrotClick(this.adInfo);
            }

        }
    }

    public String getFeaturePicUrl() {
        return null;
    }

    public String getIconUrl() {
        return (null != this.adInfo ) ? this.adInfo.getIconUrl() : null;
    }

    @Override
    public void setOnCancelAdListener(AdCancelListener adCancelListener) {
        this.cancelListener = adCancelListener;
    }

    /**
     * The listener goes to the AdInfo and is also kept in clickListener, which only the clink
     * click handler calls.
     */
    @Override
    public void setOnAdClickListener(AdClickListener adClickListener) {
        this.adInfo.setOnAdClickListener(adClickListener);

        clickListener = adClickListener;
    }

    @Override
    public void setOnPrivacyIconClickListener(View.OnClickListener pivacyClickListener) {
        this.adInfo.setOnPrivacyIconClickListener(pivacyClickListener);
    }

    /**
     * For every type except facebook, the listener is also set directly on this view.
     */
    public void setOnAdTouchListener(View.OnTouchListener adTouchListener) {
        this.adInfo.setOnAdTouchListener(adTouchListener);
        if(!adType.equals("facebook")){
            setOnTouchListener(adTouchListener);
        }
    }

    @Override
    public void registerView(View ad) {
        if(!adType.equals("facebook")){
            if(null != ad && null != adInfo){
                adInfo.registerView(ad, null);
            }
        }
    }

    @Override
    public void setAdShowListener(AdCallback adCallback) {
        this.loadCallback = adCallback;
    }

    /**
     * True only after both Picasso loads have succeeded. It stays false for good if either URL is
     * not http(s) or either load fails.
     */
    @Override
    public boolean isValid() {
        Logger.logInfo("isImageLoaded battery ad");
        Logger.logInfo("creative"+coverLoaded);
        Logger.logInfo("icon"+iconLoaded);
        return coverLoaded && iconLoaded;
    }
}
