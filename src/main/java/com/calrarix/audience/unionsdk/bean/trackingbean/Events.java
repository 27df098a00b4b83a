/*
 * Envelope for a batch of tracking events. The constructor records the app version, stored uid,
 * package name and device identifiers, and starts an empty events list that callers fill before
 * sending.
 */
package com.calrarix.audience.unionsdk.bean.trackingbean;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.calrarix.audience.unionsdk.util.AppVersion;
import com.calrarix.audience.unionsdk.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class Events {

    @SerializedName("app_ver")
    public String packageVersion;
    public Long uid;
    public List<Event> events;
    public String pkgname;
    public String gaid;
    public String imei;
    @SerializedName("android_id")
    public String androidId;
    public String imsi;

    public Events(Context context) {
        packageVersion = AppVersion.getAppVersion(context);
        // The uid is boxed and is 0 when "tracking_uid" has never been stored.
        uid =PrefsHelper.getLong("tracking_uid", 0L);
        events = new ArrayList<Event>();
        pkgname = context.getPackageName();
        gaid = AppVersion.getGaid();
        imei = AppVersion.getImei(context);
        androidId = AppVersion.getAndroidId(context);
        imsi = AppVersion.getImsi(context);
    }
}
