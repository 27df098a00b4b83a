/*
 * Adapts one CustomModel to the AdInfo interface. The text and image getters return values read
 * straight from the model. registerView and setOnAdClickListener hand the model, views and
 * callbacks to the e instance passed in, which AvocarrotLoader sets to the same object that issued
 * the request. Subtitle and privacy icon URL are null, and the privacy icon, touch and privacy
 * click hooks do nothing.
 */
package com.calrarix.audience.unionsdk.source.avocarrot;

import android.content.Context;
import android.view.View;

import com.avocarrot.androidsdk.CustomModel;
import com.avocarrot.androidsdk.e;
import com.avocarrot.androidsdk.f;
import com.avocarrot.androidsdk.ui.AdChoicesView;
import com.calrarix.audience.unionsdk.ad.AdClickListener;
import com.calrarix.audience.unionsdk.ad.AdInfo;
import com.calrarix.audience.unionsdk.ad.AdPlacement;
import com.calrarix.audience.unionsdk.util.Logger;

public class AvocarrotAd implements AdInfo {


    private CustomModel model;
    private AdPlacement sourceConfig;
    /**
     * Always the loader's own e instance when built by AvocarrotLoader, so clicks and ad choices
     * go through the object that produced this model.
     */
    private e clickHandler;

    public AvocarrotAd(CustomModel model, AdPlacement config, com.avocarrot.androidsdk.e clickHandler){
        this.model =model;
        this.sourceConfig = config;
        this.clickHandler = clickHandler;
    }

    @Override
    public String getCoverUrl() {
        Logger.logInfo("cover img"+model.q());
        return model.q();
    }

    @Override
    public String getIconUrl() {
        return model.r();
    }

    public String getDescription() {
        return model.d();
    }

    @Override
    public String getTitle() {
        return model.c();
    }

    @Override
    public String getCallToAction() {
        return model.e();
    }

    @Override
    public String getSubtitle() {
        // Always null for this source, so callers must cope with a missing subtitle.
        return null;
    }

    /**
     * The click listener is attached only to a non-null view. Ad choices binding needs both an
     * AdChoicesView and a non-null clickHandler.
     */
    @Override
    public void registerView(View view, View adChoicesView) {

        if (view != null) {
            // The handler and model are read when the click happens, not when the listener is
            // attached.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickHandler.a(model);
                }
            });
        }

        // instanceof is already false for null, so any View that is not an AdChoicesView, null
        // included, skips ad choices binding without notice.
        if (adChoicesView != null && adChoicesView instanceof AdChoicesView) {
            if(clickHandler != null){
                // The ad choices badge in the layout is bound to the clickable view
                clickHandler.a(model,view,(AdChoicesView) adChoicesView);
            }

        }

    }

    @Override
    public String getPrivacyIconUrl() {
        return null;
    }

    @Override
    public void registerPrivacyIcon(Context context, View compoundContainer) {

    }

    @Override
    public void setOnAdClickListener(AdClickListener callback) {
        // Each call registers a new f subclass with the handler; its b override calls super first
        // and then forwards to callback only when callback is not null.
        clickHandler.a(new f() {
            @Override
            public void b() {
                super.b();
                if (callback != null) {
                    callback.onClick();
                }
            }
        });
    }

    /**
     * Touch listeners are ignored for this source; no view receives them.
     */
    @Override
    public void setOnAdTouchListener(View.OnTouchListener touchListener) {

    }

    @Override
    public void setOnPrivacyIconClickListener(View.OnClickListener clickListener) {

    }

}
