/*
 * Wraps an ad's view together with its placement and either an expiry time or a network type
 * string, and forwards listener and privacy-icon setup to the view only when it is an AdView.
 * Callers get one API over views of different kinds: calls the view type does not support are
 * skipped without error, and isReady treats any non-AdView as ready.
 */
package com.calrarix.audience.unionsdk.core;

import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.NativeExpressAdView;
import com.calrarix.audience.unionsdk.ad.AdCallback;
import com.calrarix.audience.unionsdk.ad.AdCancelListener;
import com.calrarix.audience.unionsdk.ad.AdClickListener;
import com.calrarix.audience.unionsdk.ad.AdPlacement;
import com.calrarix.audience.unionsdk.ad.AdView;

public class AdViewWrapper {
    private String flowType;
    private long expireTime;
    private View view;
    private AdPlacement placement;

    public AdViewWrapper(View v, AdPlacement placement, long expireTime){
        this.view = v;
        this.placement = placement;
        this.expireTime = expireTime;
    }

    /**
     * Leaves expireTime at 0, while the other constructor leaves flowType null, so isFacebook is
     * false for wrappers built with an expiry time.
     */
    public AdViewWrapper(View v, AdPlacement placement, String flowType){
        this.view = v;
        this.placement = placement;
        this.flowType = flowType;
    }

    public boolean isFacebook(){
        // A null or empty flowType yields false; otherwise it must equal "facebook" exactly, case
        // included.
        return TextUtils.isEmpty(flowType)? false : flowType.equals("facebook");
    }

    public View getView(){
        return view;
    }

    public String getFlowType() {
        return flowType;
    }

    public void setCancelListener(AdCancelListener listener){
        if(view != null && view instanceof AdView){
            ((AdView)view).setOnCancelAdListener(listener);
        }
    }

    public void setShowListener(AdCallback listener){
        if(view != null && view instanceof AdView){
            ((AdView)view).setAdShowListener(listener);
        }
    }

    /**
     * Readiness comes from AdView.isValid; a null view or any other view type reports true.
     */
    public boolean isReady(){
        if(view != null && view instanceof AdView){
            return ((AdView)view).isValid();
        }

        return true;
    }

    /**
     * For a NativeExpressAdView, both an opened ad and leaving the app count as a click, and
     * listener.onClick runs for each of these events; listener must be non-null there since it is
     * called without a check.
     */
    public void setClickListener(final AdClickListener listener){
        if(view != null){
            if(view instanceof AdView){
                ((AdView)view).setOnAdClickListener(listener);
            }else if(view instanceof NativeExpressAdView){
                ((NativeExpressAdView)view).setAdListener(new AdListener(){
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();

                        listener.onClick();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();

                        listener.onClick();
                    }
                });
            }
        }
    }

    public void setPrivacyIconClickListener(View.OnClickListener listener){
        if(view != null && view instanceof AdView){
            ((AdView)view).setOnPrivacyIconClickListener(listener);
        }
    }

    public void attachPrivacyIcon(View iconView){
        if(view != null && view instanceof AdView){
            ((AdView)view).registerView(iconView);
        }
    }
}
