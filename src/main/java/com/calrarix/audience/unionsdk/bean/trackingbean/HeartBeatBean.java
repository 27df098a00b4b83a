/*
 * Heartbeat payload: the base device info plus the stored uid and the current local time, all
 * filled by loadHb.
 */
package com.calrarix.audience.unionsdk.bean.trackingbean;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.calrarix.audience.unionsdk.util.AppVersion;
import com.calrarix.audience.unionsdk.util.PrefsHelper;

public class HeartBeatBean extends BaseInfoBean {

    @SerializedName("local_time")
    public String localTIme;
    public Long uid;

    public void loadHb(Context context) {
        // The uid is 0 when no "tracking_uid" is stored.
        uid = PrefsHelper.getLong("tracking_uid",0L);
        // The current time, in the same format as install_date in loadInfo.
        localTIme = AppVersion.getDateTime();
        loadInfo(context);
    }
}
