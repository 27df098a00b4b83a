/*
 * Sends tracking data to the ad service and records the user id the server hands back. Each upload
 * builds a bean from the Context, serialises it with Gson and posts it through HttpPoster with an
 * endpoint-specific key. The decrypted reply is parsed as a ResponseBean, where ret "0" means
 * success and uid is stored under tracking_uid in PrefsHelper. Every method first checks for a
 * Context and a network connection, and reports failure as false rather than throwing.
 */
package com.calrarix.audience.unionsdk.tracking.network;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.calrarix.audience.unionsdk.bean.trackingbean.ConversionBean;
import com.calrarix.audience.unionsdk.bean.trackingbean.Event;
import com.calrarix.audience.unionsdk.bean.trackingbean.Events;
import com.calrarix.audience.unionsdk.bean.trackingbean.HeartBeatBean;
import com.calrarix.audience.unionsdk.bean.trackingbean.ResponseBean;
import com.calrarix.audience.unionsdk.db.AdDataStore;
import com.calrarix.audience.unionsdk.util.AppVersion;
import com.calrarix.audience.unionsdk.util.Logger;
import com.calrarix.audience.unionsdk.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class TrackingUploader {

    /**
     * Sends the activation record; returns true only when the server answers ret "0".
     */
    public static boolean sendActivation(Context context) {
        if (context == null) return false;
        if (!AppVersion.isNetworkAvailable(context)) {
            Logger.logInfo("networkd not avai");
            return false;
        }
        // Called before the payload is built, so it runs even if the post later fails.
        AppVersion.recordVersion(context);


        try {
            ConversionBean conversionBean = new ConversionBean();
            conversionBean.loadConversionBean(context);
            Gson gson = new Gson();
            String data = gson.toJson(conversionBean);
            Logger.logInfo("sendjson:" + data);
            if (TextUtils.isEmpty(data)) return false;
            String result = HttpPoster.getInstance().post("http://api.adservice.example/api/actived", data, "USER_KEY_PLACEHOLDER");
            Logger.logInfo("post:" + result);
            // HttpPoster returns null both on HTTP errors and on decryption failure, so either
            // case falls through to false.
            if (result != null && !TextUtils.isEmpty(result)) {
                ResponseBean res = gson.fromJson(result, ResponseBean.class);
                if (res != null) {
                    // A reply without ret throws here and is caught below, so the method returns
                    // false.
                    if (res.ret.equals("0")) {
                        Logger.logWithTag("response uid" ,res.uid);
                        PrefsHelper.putLong("tracking_uid", res.uid);
                        // Clears the cached-referral flag only after activation succeeds.
                        PrefsHelper.putBoolean("is_have_cached_referral", false);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Follows the same flow as sendActivation with a heartbeat bean and its own key; success
     * stores the uid but leaves the referral flag untouched.
     */
    public static boolean uploadHeartbeat(Context context) {
        Logger.logInfo("uploadHeartbeat");
        if (context == null) return false;
        if (!AppVersion.isNetworkAvailable(context)) {
            Logger.logInfo("networkd not avai");
            return false;
        }
        AppVersion.recordVersion(context);

        try {
            HeartBeatBean hb = new HeartBeatBean();
            hb.loadHb(context);
            Gson gson = new Gson();
            String data = gson.toJson(hb);
            Logger.logInfo("sendjson:" + data);
            if (TextUtils.isEmpty(data)) return false;
            String result = HttpPoster.getInstance().post("http://api.adservice.example/api/hb", data, "HEARTBEAT_KEY_PLACEHOLDER");
            Logger.logInfo("post:" + result);
            if (result != null && !TextUtils.isEmpty(result)) {

                ResponseBean resp = gson.fromJson(result, ResponseBean.class);
                if (resp != null) {
                    Logger.logWithTag("response code",resp.uid);
                    if (resp.ret.equals("0")) {
                        PrefsHelper.putLong("tracking_uid", resp.uid);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        return false;
    }

    /**
     * Uploads stored events batch by batch, deleting each batch the server accepts. Returns true
     * once fetchEvents yields an empty batch, and false on a null reply, an unparseable reply or a
     * null serialisation.
     */
    public static boolean uploadEvents(Context context) {
        Logger.logInfo("uploadEvents");
        if (context == null) return false;
        if (!AppVersion.isNetworkAvailable(context)) {
            Logger.logInfo("networkd not avai");
            return false;
        }
        // Starts at 0, then becomes the last id of each batch; ids 5, 6 and 9 make the next pageId
        // 9.
        long pageId = 0;
        boolean complete = false;
        // page through stored events, uploading each batch
        while (!complete) {
            List<Event> events = new ArrayList<>();
            List<Long> eventIds = new ArrayList<>();
            Gson gson = new Gson();
            // Fills the events and their matching row ids in the same order, so eventIds can be
            // deleted after a success.
            AdDataStore.getInstance(context).fetchEvents(events, eventIds, pageId);
            Logger.logError(events.size());
            // An empty batch is the normal way the loop ends.
            if (events.size() == 0) {
                Logger.logInfo("uploadEvent success, completed");
                return true;
            }
            Events eventList = new Events(context);
            eventList.events = events;
            String data = gson.toJson(eventList);
            if (data == null) {
                Logger.logError("data is null");
                return false;
            }
            Logger.logError(data);
            String result = HttpPoster.getInstance().post("http://api.adservice.example/api/events", data, "EVENT_KEY_PLACEHOLDER");
            // A null reply stops the whole upload. Batches already accepted stay deleted, and the
            // rest remain stored for a later call.
            if (result == null) {
                Logger.logDebug("uploadEvent: result null");
                return false;
            } else if (!TextUtils.isEmpty(result)) {

                try {
                    ResponseBean res = gson.fromJson(result, ResponseBean.class);

                    if (res != null) {

                        Logger.logWithTag("response code",res.uid);

                        if (res.ret.equals("0")) {
                            // Only accepted batches are deleted. When ret is not "0", the events
                            // stay stored, but pageId still moves to this batch's last id below.
                            AdDataStore.getInstance(context).deleteEvents(eventIds);
                            PrefsHelper.putLong("tracking_uid", res.uid);
                        }

                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                int len = eventIds.size();
                if (len - 1 < 0) {
                    complete = true;
                } else {
                    pageId = eventIds.get(len - 1);
                }

            }
        }

        // Reached only when eventIds came back empty while events did not.
        Logger.logError("uploadEvent success, nothing");
        return true;
    }

    /**
     * Uploads one event at once, without storing it, using the same endpoint and key as
     * uploadEvents. Unlike the other uploads, it does not call AppVersion.recordVersion.
     */
    public static boolean uploadEvent(Context context, Event event) {
        if (event == null) {
            Logger.logInfo("uploadEvent");
            return false;
        } else {
            if (context == null) return false;
            if (!AppVersion.isNetworkAvailable(context)) {
                Logger.logInfo("networkd not avai");
                return false;
            }

            try {
                Events events = new Events(context);
                // Wrapping the event in an Events container gives the body the same shape as a
                // batch upload.
                events.events.add(event);
                Gson gson = new Gson();
                String sendDat = gson.toJson(events);

                Logger.logInfo("send json" + sendDat);
                if (TextUtils.isEmpty(sendDat)) return false;


                String result = HttpPoster.getInstance().post("http://api.adservice.example/api/events", sendDat, "EVENT_KEY_PLACEHOLDER");

                Logger.logInfo("post:" + result);
                if (result != null && !TextUtils.isEmpty(result)) {
                    ResponseBean responseBean = gson.fromJson(result, ResponseBean.class);

                    if (responseBean != null) {
                        Logger.logWithTag("response code",responseBean.ret);
                        if (responseBean.ret.equals("0")) {

                            PrefsHelper.putLong("tracking_uid", responseBean.uid);
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure is logged at debug level and reported as false.
                Logger.logDebug(e);

            }

            return false;


        }

    }


}
