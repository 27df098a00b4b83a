/*
 * Fills the interstitial layout from one ad: rounded icon, large cover, title, subtitle, install
 * button and, for "facebook" ads, a privacy icon. bindAd stores the ad, the install button and the
 * AdChoices view. registerView then registers the view it is given, together with the AdChoices
 * view for "avocarrot" or the install button otherwise. Unlike the other cards, getFeaturePicUrl
 * returns the cover URL here. The listener setters and registerView need a bound ad.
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

public class InterstitialAdView extends LinearLayout implements AdView {
    private AdInfo nativeAd;
    private Button installButton;
    private Context context;

    private AdChoicesView adChoicesView;
    private AdCancelListener cancelListener;


    private String network;


    /**
     * network must be non-null, because bindAd and registerView call equals on it.
     */
    public InterstitialAdView(Context context,String network) {
        super(context);
        this.context = context;
        this.network = network;
    }

    @Override
    public void bindAd(AdInfo adInfo) {
        // A null ad inflates nothing and leaves nativeAd null.
        if(adInfo!=null){
            this.nativeAd = adInfo;

            Context context  = getContext();
            View convertView2 = LayoutInflater.from(context)
                    .inflate(LayoutIds.layout_intersitial_adview, null);

            ImageView fbIconView =  (ImageView) convertView2.findViewById(IdRes.fbIcon);
            // This layout uses its own ids (icon_img, big_img, install_btn), so it cannot share
            // lookups with the floating card.
            ImageView imgIcon = (ImageView) convertView2.findViewById(IdRes.icon_img);
            ImageView imgBigAd = (ImageView) convertView2.findViewById(IdRes.big_img);
            TextView tvTitle = (TextView) convertView2.findViewById(IdRes.ad_title_text);
            TextView tvContent = (TextView) convertView2.findViewById(IdRes.ad_subtitle_text);
            installButton = (Button) convertView2.findViewById(IdRes.install_btn);
            String iconUrl= nativeAd.getIconUrl();
            String coverUrl = nativeAd.getCoverUrl();
            if(URLUtil.isNetworkUrl(iconUrl)){
                Picasso.with(this.context).load(iconUrl).transform(new
                        RoundedCornersTransformation(8)).
                        into(imgIcon);
            }
            if(URLUtil.isNetworkUrl(coverUrl)){
                Picasso.with(this.context).load(coverUrl).into(imgBigAd);
            }
            tvTitle.setText(nativeAd.getTitle());
            tvContent.setText(nativeAd.getSubtitle());
            installButton.setText(nativeAd.getCallToAction());

            // MATCH_PARENT in both directions, so the card fills its parent, whereas the other
            // cards wrap their height.
            this.addView(convertView2,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

            // The privacy icon is loaded and registered only for "facebook" with an http or https
            // icon URL.
            if(network.equals("facebook")){
                String fbIconUrl = nativeAd.getPrivacyIconUrl();
                if(URLUtil.isNetworkUrl(fbIconUrl)){
                    Picasso.with(this.context).load(fbIconUrl).into(fbIconView);
                    nativeAd.registerPrivacyIcon(context,fbIconView);
                }
            }

            // Looked up on every bind, but made visible only in registerView for "avocarrot".
            adChoicesView = (AdChoicesView)convertView2.findViewById(IdRes.adChoices);

        }
    }

    public String getIconUrl() {
        return nativeAd!=null?nativeAd.getIconUrl():null;
    }

    public String getFeaturePicUrl() {
        // The bound ad's cover URL, or null before a successful bind.
        return nativeAd!=null?nativeAd.getCoverUrl():null;
    }

    @Override
    public void setOnCancelAdListener(AdCancelListener listener) {
        this.cancelListener = listener;
    }

    @Override
    public void setOnAdClickListener(AdClickListener clickListener) {
        // Throws before bindAd, because nativeAd is null.
        nativeAd.setOnAdClickListener(clickListener);
    }

    @Override
    public void setOnPrivacyIconClickListener(OnClickListener listener) {
        nativeAd.setOnPrivacyIconClickListener(listener);
    }

    public void setOnAdTouchListener(View.OnTouchListener listener) {
        nativeAd.setOnAdTouchListener(listener);
    }

    @Override
    public void setAdShowListener(AdCallback callback) {
    }

    @Override
    public boolean isValid() {
        return false;
    }

    /**
     * Unlike FloatingAdView, this registers the view passed in. It throws when nothing is bound,
     * and for "avocarrot" it also needs the AdChoices lookup to have found a view.
     */
    @Override
    public void registerView(View view) {
        // Avocarrot ads register the AdChoices view, others the install button
        if(network.equals("avocarrot")){
            adChoicesView.setVisibility(VISIBLE);
            nativeAd.registerView(view,adChoicesView);
        }else{
            nativeAd.registerView(view,installButton);
        }
    }

}
