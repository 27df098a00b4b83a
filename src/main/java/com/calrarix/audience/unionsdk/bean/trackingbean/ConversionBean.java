/*
 * Adds attribution fields (publisher id, UTM values and installer) to the base device info.
 * loadConversionBean reads them from stored preferences, defaulting to an empty string, and then
 * calls loadInfo so the inherited fields are filled too. Calling only loadInfo leaves the
 * attribution fields null.
 */
package com.calrarix.audience.unionsdk.bean.trackingbean;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.calrarix.audience.unionsdk.util.AppContextHolder;
import com.calrarix.audience.unionsdk.util.AppVersion;
import com.calrarix.audience.unionsdk.util.PrefsHelper;

public class ConversionBean extends BaseInfoBean {

    @SerializedName("pub_id")
    public String pubid;
    @SerializedName("utm_source")
    public String utmSource;
    @SerializedName("utm_term")
    public String utmTerm;
    @SerializedName("utm_medium")
    public String utmMedium;
    @SerializedName("utm_content")
    public String utmContent;
    @SerializedName("utm_campaign")
    public String utmCampaign;
    @SerializedName("installer")
    public String installer;

    public void loadConversionBean(Context context) {
        // The publisher id comes from the "af_siteid" preference, not from a key named pub_id.
        pubid = PrefsHelper.getString("af_siteid" , "");
        utmSource = PrefsHelper.getString("utm_source", "");
        utmTerm  = PrefsHelper.getString("utm_term", "");
        utmMedium  = PrefsHelper.getString("utm_medium", "");
        utmContent = PrefsHelper.getString("utm_content", "");
        utmCampaign  = PrefsHelper.getString("utm_campaign", "");
        // This uses the context from AppContextHolder rather than the argument, and calls
        // getInstaller twice; a null or empty installer becomes "".
        installer = TextUtils.isEmpty(AppVersion.getInstaller(AppContextHolder.getContext()))? "":AppVersion.getInstaller(AppContextHolder.getContext());
        loadInfo(context);
    }
}
