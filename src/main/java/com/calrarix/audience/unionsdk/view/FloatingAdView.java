/*
 * Builds a floating card from one ad: rounded icon, cover, title, subtitle, install button, close
 * button and, for "facebook" ads, a privacy icon. bindAd keeps the ad, the main ad layout, the
 * install button and the AdChoices view in fields. registerView later passes that main layout to
 * the ad, together with either the AdChoices view for "avocarrot" or the install button. The close
 * button reads the AdCancelListener at click time, so setOnCancelAdListener can come before or
 * after bindAd. The ad-delegating setters and registerView need a prior bindAd with a non-null ad.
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

public class FloatingAdView extends LinearLayout implements AdView {

    private String network;
    private Context context;

    private Button installButton;
    private View layoutNative;

    private AdChoicesView adChoicesView;
    private AdCancelListener cancelListener;

    /**
     * The bound ad. It is null until bindAd receives a non-null ad.
     */
    private AdInfo bindAd;


    public FloatingAdView(Context context, String network) {
        super(context);
        this.context = context;
        this.network = network;
    }

    @Override
    public void bindAd(AdInfo adInfo) {
        if (adInfo != null) {
            this.bindAd = adInfo;
            Context context  = getContext();
            View convertView = LayoutInflater.from(context)
                    .inflate(LayoutIds.layout_floating_adview, null);
            // Kept in a field because registerView registers this layout, not the view it
            // receives.
            layoutNative = convertView.findViewById(IdRes.main_ad_layout);

            ImageView fbIconView =  (ImageView) convertView.findViewById(IdRes.fbIcon);
            ImageView imgIcon = (ImageView) convertView.findViewById(IdRes.icon);
            ImageView imgBigAd = (ImageView) convertView.findViewById(IdRes.big_ad_image);
            ImageView closeBtn = (ImageView)convertView.findViewById(IdRes.close_btn);
            TextView tvTitle = (TextView) convertView.findViewById(IdRes.title);
            TextView tvContent = (TextView) convertView.findViewById(IdRes.subTitle);
            installButton = (Button) convertView.findViewById(IdRes.ctaBtn);
            String iconUrl= bindAd.getIconUrl();
            String coverUrl = bindAd.getCoverUrl();
            if(URLUtil.isNetworkUrl(iconUrl)){
                Picasso.with(this.context).load(iconUrl).transform(new
                        RoundedCornersTransformation(8)).
                        into(imgIcon);
            }
            if(URLUtil.isNetworkUrl(coverUrl)){
                Picasso.with(this.context).load(coverUrl).into(imgBigAd);
            }
            tvTitle.setText(bindAd.getTitle());
            tvContent.setText(bindAd.getSubtitle());
            installButton.setText(bindAd.getCallToAction());
            // MATCH_PARENT and WRAP_CONTENT, so the card is full width and as tall as its
            // content. Each bind appends another copy, because nothing is removed first.
            this.addView(convertView,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));

            // The privacy icon is loaded and registered only for "facebook", and only when its URL
            // is http or https. Otherwise fbIconView keeps its inflated state.
            if(network.equals("facebook")){
                String fbIconUrl = bindAd.getPrivacyIconUrl();
                if(URLUtil.isNetworkUrl(fbIconUrl)){
                    Picasso.with(this.context).load(fbIconUrl).into(fbIconView);
                    bindAd.registerPrivacyIcon(context,fbIconView);
                }

            }

            closeBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener set, tapping close does nothing.
                    if(cancelListener!=null){
                        cancelListener.onCancel();
                    }
                }
            });
            // Looked up on every bind, but shown and used only in registerView for "avocarrot".
            adChoicesView = (AdChoicesView)convertView.findViewById(IdRes.adChoices);

        }
    }

    public String getIconUrl() {
        return bindAd!=null?bindAd.getIconUrl():null;
    }

    public String getFeaturePicUrl() {
        return null;
    }

    @Override
    public void setOnCancelAdListener(AdCancelListener listener) {
        this.cancelListener = listener;
    }

    @Override
    public void setOnAdClickListener(AdClickListener clickListener) {
        // Throws before bindAd. Unlike CommonAdView2, this class does not keep the listener
        // itself.
        bindAd.setOnAdClickListener(clickListener);
    }

    @Override
    public void setOnPrivacyIconClickListener(OnClickListener listener) {
        bindAd.setOnPrivacyIconClickListener(listener);
    }


    public void setOnAdTouchListener(View.OnTouchListener listener) {
        bindAd.setOnAdTouchListener(listener);
    }

    @Override
    public void setAdShowListener(AdCallback callback) {
    }

    @Override
    public boolean isValid() {
        return false;
    }

    /**
     * Throws if bindAd has not run, because the ad and layoutNative are null. The view argument is
     * not used: the layout found at IdRes.main_ad_layout is what gets registered.
     */
    @Override
    public void registerView(View view) {
        // Avocarrot ads register the AdChoices view, others the install button
        if(network.equals("avocarrot")){
            adChoicesView.setVisibility(VISIBLE);
            bindAd.registerView(layoutNative,adChoicesView);
        }else{
            bindAd.registerView(layoutNative,installButton);
        }

    }

}
