/*
 * Shows only an ad's rounded icon. bindAd inflates the icon layout and at once registers this
 * whole view with the ad, passing the icon view as the second argument, before the image load
 * starts. registerView can register one more view with a null second argument. The network
 * argument is accepted but not stored, so nothing here varies by network.
 */
package com.calrarix.audience.unionsdk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrarix.audience.unionsdk.ad.AdCallback;
import com.calrarix.audience.unionsdk.ad.AdCancelListener;
import com.calrarix.audience.unionsdk.ad.AdClickListener;
import com.calrarix.audience.unionsdk.ad.AdInfo;
import com.calrarix.audience.unionsdk.ad.AdView;
import com.calrarix.audience.unionsdk.res.IdRes;
import com.calrarix.audience.unionsdk.res.LayoutIds;
import com.calrarix.audience.unionsdk.util.RoundedCornersTransformation;
import com.squareup.picasso.Picasso;

public class IconAdView extends LinearLayout implements AdView{

    private Context context;
    private AdInfo nativeAd;
    private ImageView iconView;
    private AdCancelListener cancelListener;

    /**
     * network is dropped, and context is passed both to LinearLayout and to the field used for
     * inflation and Picasso.
     */
    public IconAdView(Context context, String network) {
        super(context);
        this.context = context;
    }

    @Override
    public void bindAd(AdInfo adInfo) {
        if (adInfo != null) {
            nativeAd = adInfo;

            // Inflates with the context field, which is the constructor's context.
            View view = LayoutInflater.from(context).inflate(LayoutIds.icon_ad_layout, null);
            iconView = (ImageView) view.findViewById(IdRes.ad_icon);
            // Runs before addView below, so the ad is given this container while it is still
            // empty.
            nativeAd.registerView(this,iconView);
            String iconUrl= nativeAd.getIconUrl();
            if(URLUtil.isNetworkUrl(iconUrl)){
                Picasso.with(context).load(iconUrl).transform(new
                        RoundedCornersTransformation(8)).
                        into(iconView);
            }

            // Uses the addView overload that takes a width and a height: full width, and as tall
            // as its content.
            this.addView(view,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        }
    }

    public String getIconUrl() {
        return nativeAd!=null?nativeAd.getIconUrl():null;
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
        // Throws before bindAd, because nativeAd is still null. The same holds for the other
        // delegating setters and registerView.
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

    @Override
    public void registerView(View view) {
        // Passes null as the second argument, unlike the registration in bindAd, which passed the
        // icon view.
        nativeAd.registerView(view,null);
    }

}
