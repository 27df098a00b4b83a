/*
 * Adapts one ClinkInfo to AdInfo: the getters return its fields, the call to action is always
 * "INSTALL", and subtitle and privacy icon URL are null. registerView queues an impression request
 * on AdRequestScheduler and gives the content and call-to-action views identical click listeners
 * that open info.clickUtrl through ClickHandler and then notify adListener. setOnAdTouchListener
 * acts only on the view stored by the latest registerView, so it has an effect only after that
 * call.
 */
package com.calrarix.audience.unionsdk.source.clink;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.calrarix.audience.unionsdk.ad.AdClickListener;
import com.calrarix.audience.unionsdk.ad.AdInfo;
import com.calrarix.audience.unionsdk.bean.ClinkInfo;
import com.calrarix.audience.unionsdk.core.AdRequestScheduler;
import com.calrarix.audience.unionsdk.core.ClickHandler;
import com.calrarix.audience.unionsdk.impression.policy.RequestSender;
import com.calrarix.audience.unionsdk.util.AppContextHolder;
import com.calrarix.audience.unionsdk.util.Logger;

public class ClinkAd implements AdInfo {

    /**
     * Assigned by registerView even when null; setOnAdTouchListener reads it.
     */
    private View adView;
    public AdClickListener adListener;

    public String getClickUrl() {
        return info.clickUtrl;
    }

    /**
     * Public and read at click time, so replacing it after registerView changes what a later click
     * opens.
     */
    public ClinkInfo info;

    public ClinkAd(ClinkInfo info) {
        this.info = info;

    }

    @Override
    public String getCoverUrl() {
        return info.bannerUrl;
    }

    @Override
    public String getIconUrl() {
        return info.iconUrl;
    }

    public String getDescription() {
        return info.desc;
    }

    @Override
    public String getTitle() {
        return info.title;
    }

    @Override
    public String getCallToAction() {
        return "INSTALL";
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public void registerView(View content, View cta) {
        adView = content;
        // An impression request is queued on every registerView call, so registering the same ad
        // twice sends two; only result 1 is logged and other results are ignored.
        AdRequestScheduler.execute(new Runnable() {
            @Override
            public void run() {

                RequestSender.getInstance().request(info.impressionUrl, new RequestSender.ResponseCallback() {
                    @Override
                    public void onResult(int result, Object data) {
                        if (result == 1) {
                            Logger.logInfo("send impression success");
                        }
                    }
                });
            }
        });

        if (content != null) {
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty or null clickUtrl makes the click do nothing, and adListener is not
                    // notified either.
                    if (!TextUtils.isEmpty(info.clickUtrl)) {
                        ClickHandler.create(AppContextHolder.getContext()).handleClick(info.clickUtrl);
                        if (adListener != null) {
                            adListener.onClick();
                        }
                    }
                }
            });
        }

        if (cta != null) {
            cta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(info.clickUtrl)) {
                        ClickHandler.create(AppContextHolder.getContext()).handleClick(info.clickUtrl);
                        if (adListener != null) {
                            adListener.onClick();
                        }
                    }
                }
            });
        }
    }

    @Override
    public String getPrivacyIconUrl() {
        return null;
    }

    @Override
    public void registerPrivacyIcon(Context context, View compoundContainer) {

    }

    /**
     * The listener is read at click time, so it can be set before or after registerView.
     */
    @Override
    public void setOnAdClickListener(AdClickListener callback) {
        this.adListener = callback;
    }

    @Override
    public void setOnAdTouchListener(View.OnTouchListener touchListener) {
        // Before any registerView, or after registerView with a null content view, the touch
        // listener is dropped.
        if (adView != null) {
            adView.setOnTouchListener(touchListener);
        }

    }

    @Override
    public void setOnPrivacyIconClickListener(View.OnClickListener clickListener) {

    }

}
