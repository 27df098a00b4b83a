/*
 * Wraps one e instance for a single placement. The constructor builds it from the API key and
 * placement id, makes two a calls and installs an f callback; load() then calls its no-argument
 * a(). The a(List) override wraps the first CustomModel in an AvocarrotAd and delivers it as a
 * one-item list. A null, empty or null-first list and the a(AdError) override all report
 * onAdFailed with the same code 9878.
 */
package com.calrarix.audience.unionsdk.source.avocarrot;

import android.content.Context;

import com.avocarrot.androidsdk.AdError;
import com.avocarrot.androidsdk.CustomModel;
import com.avocarrot.androidsdk.f;
import com.calrarix.audience.unionsdk.ad.AdInfo;
import com.calrarix.audience.unionsdk.ad.AdLoadListener;
import com.calrarix.audience.unionsdk.ad.AdPlacement;
import com.calrarix.audience.unionsdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class AvocarrotLoader {

    private AdLoadListener listener;
    private com.avocarrot.androidsdk.e loader;
    private AdPlacement config;

    public AvocarrotLoader(Context context, AdLoadListener listener, AdPlacement config, String apiKey, String placement_id){
        Logger.logInfo("AvocarrotLoader");
        Logger.logInfo("apiKey:"+apiKey);
        Logger.logInfo("placementId:"+placement_id);
        this.config=config;
        this.listener = listener;


        loader = new com.avocarrot.androidsdk.e(context, apiKey, placement_id);

        loader.a(false);
        loader.a(true,"ALL");
        // The callback is installed here in the constructor, before load() can be called on this
        // loader.
        loader.a(new f(){
            @Override
            public void a(List<CustomModel> list) {
                Logger.logInfo("AvocarrotLoader onAdLoaded");
                // super runs first, then the list is checked; only index 0 is used even when more
                // models arrive.
                super.a(list);
                // A null or empty list is reported as a failure, like a null first entry.
                if(list!=null && list.size()>=1) {
                    CustomModel model = list.get(0);
                    if (model == null) {
                        if(AvocarrotLoader.this.listener!=null){
                            AvocarrotLoader.this.listener.onAdFailed(9878);
                        }

                    } else {

                        // Passing loader ties the ad's click handling to this same e instance.
                        AvocarrotAd adInfo = new AvocarrotAd(model, AvocarrotLoader.this.config, loader);

                        ArrayList<AdInfo> adInfoList = new ArrayList<>();
                        adInfoList.add(adInfo);
                        // With a null listener the ad is built but dropped.
                        if(AvocarrotLoader.this.listener!=null){
                            AvocarrotLoader.this.listener.onAdsLoaded(adInfoList);
                        }

                    }
                } else if(AvocarrotLoader.this.listener!=null){
                    AvocarrotLoader.this.listener.onAdFailed(9878);
                }
            }

            @Override
            public void a(AdError adError) {
                // The AdError is not passed on; every failure reaches the listener as the same
                // code.
                if(AvocarrotLoader.this.listener!=null){
                    AvocarrotLoader.this.listener.onAdFailed(9878);
                }
            }
        });
    }


    /**
     * AvocarrotPlacement builds a new loader for each load, so each instance is used for one call
     * in the shown code.
     */
    public void load(){

        loader.a();
    }
}
