/*
 * Static entry point that wires the SDK together. initialize stores the application context and
 * first-run values in preferences, builds the shared config cache and then the ad manager from its
 * config, arms a repeating config-update alarm, and starts the tracking and union services.
 * requestAd and requestAdList forward to the ad manager only after it has been created, so
 * initialize (or an earlier getAdManager call) must come first. refreshConfig reloads the cache
 * and pushes the new config into the existing manager. The API key and the two feature switches
 * are kept in preferences.
 */
package com.calrarix.audience.unionsdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calrarix.audience.unionsdk.ad.AdErrorCallback;
import com.calrarix.audience.unionsdk.ad.AdListCallback;
import com.calrarix.audience.unionsdk.ad.AdPlacement;
import com.calrarix.audience.unionsdk.bean.AdConfigBean;
import com.calrarix.audience.unionsdk.core.ConfigCache;
import com.calrarix.audience.unionsdk.core.ConfigHolder;
import com.calrarix.audience.unionsdk.util.AppContextHolder;
import com.calrarix.audience.unionsdk.util.Logger;
import com.calrarix.audience.unionsdk.util.PrefsHelper;
import com.calrarix.audience.unionsdk.impression.UnionService;
import com.calrarix.audience.unionsdk.impression.UpdateConfigIntentService;
import com.calrarix.audience.unionsdk.tracking.TrackingIntentService;

public class UnionSdk {

    /**
     * Created on the first getConfigCache call and shared by the whole process; the ad manager is
     * built from its config.
     */
    private volatile static ConfigCache configCache;

    /**
     * Stays null until getAdManager first runs; the two request methods treat null as "not
     * initialized".
     */
    private static ConfigHolder adManager;

    public static void initialize(Context context, String cid) {
        // A null context returns before anything is stored, so the SDK stays uninitialized and
        // later ad requests fail with 1005.
        if (context == null) {
            return;
        }
        Logger.logInfo("initialize");
        // Must come before getConfigCache and the alarm, which read this context; storing the
        // application context keeps later static calls from holding an activity.
        AppContextHolder.setContext(context.getApplicationContext());
        // Make sure channel_id is saved into shared preferences
        if (!TextUtils.isEmpty(cid)) {
            // A null or empty cid leaves any previously saved channel id in place.
            PrefsHelper.putString("channel_id", cid);
        }
        // A missing value reads as 0, so install_time is written once and keeps the first
        // initialize time on later launches.
        if (PrefsHelper.getLong("install_time", 0L) == 0L) {
            // set installtime
            PrefsHelper.putLong("install_time", System.currentTimeMillis());
        }
        // The cache must exist before getAdManager, which builds the manager from the cache's
        // config.
        getConfigCache();
        getAdManager();
        scheduleConfigUpdate();
        startTracking(context);
        context.startService(new Intent(context, UnionService.class));
    }

    public static String getApiKey() {
        return  PrefsHelper.getString("avocarrot_api_key", "");
    }

    public static ConfigCache getConfigCache() {
        if (configCache == null) {
            configCache = new ConfigCache<>(
                    AppContextHolder.getContext(),
                    "config",
                    new AdConfigBean()
            );
        }
        return configCache;
    }

    public static void requestAd(AdPlacement placement, AdErrorCallback callback) {
        // Reads the field instead of calling getAdManager, so a request never creates the manager;
        // before that, the callback gets 1005, and a null callback is skipped.
        if (adManager != null) {
            getAdManager().requestAd(AppContextHolder.getContext(), placement, 0, callback);
        }else {
            if (callback!=null){
                callback.onAdFailed(1005);
            }
        }
    }

    public static void requestAdList(AdPlacement placement, AdListCallback callback) {
        // Same guard as requestAd, for list results.
        if (adManager != null) {
            getAdManager().requestAdList(AppContextHolder.getContext(), placement, 0, callback);
        }else {
            if (callback!=null){
                callback.onAdFailed(1005);
            }
        }
    }

    private static void scheduleConfigUpdate() {
        Intent intent = new Intent(AppContextHolder.getContext(), UpdateConfigIntentService.class);
        // The fixed request code 1234 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each
        // initialize replaces the earlier alarm rather than adding another.
        PendingIntent pending = PendingIntent.getService(AppContextHolder.getContext(),
                1234, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm =  (AlarmManager) AppContextHolder.getContext().getSystemService(Context.ALARM_SERVICE);
        // The first run is due now, then every 14,400,000 ms, which is 4 hours (14,400,000 /
        // 3,600,000); RTC_WAKEUP wakes the device for it.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                14400000L, pending);
    }

    public static ConfigHolder getAdManager() {
        if (adManager == null) {
            // Built with the config current at creation; later changes reach it only through
            // refreshConfig.
            adManager = new ConfigHolder(AppContextHolder.getContext(),getConfigCache().getConfig());
        }
        return adManager;
    }

    public static void refreshConfig() {
        // Reloads from storage first, then hands the fresh config to the manager, creating the
        // manager here if it is still null.
        getConfigCache().load();
        getAdManager().setConfig(getConfigCache().getConfig());
    }

    public static void startTracking(Context context) {
        TrackingIntentService.start(context);
    }

    public static void sendEvent(String event_code) {
        Logger.logWithTag("sendEvent", event_code);
        // The event goes to TrackingIntentService as an intent with empty category, extra and
        // value. The context must already be set by initialize.
        Intent intent = new Intent(AppContextHolder.getContext(), TrackingIntentService.class);
        intent.setAction(TrackingIntentService.ACTION_SEND_EVENT);
        intent.putExtra("event_id", event_code);
        intent.putExtra("event_category", "");
        intent.putExtra("event_extra", "");
        intent.putExtra("event_value", "");
        AppContextHolder.getContext().startService(intent);
    }

    public static void setChargeEnabled(boolean open) {
        // Both switches default to false when never set.
        PrefsHelper.putBoolean("is_battery_function_open", open);
    }

    public static void setMemoryCleanEnabled(boolean open) {
        PrefsHelper.putBoolean("is_clean_function_open", open);
    }

    public static boolean isChargeEnabled() {
        return PrefsHelper.getBoolean("is_battery_function_open", false);
    }

    public static boolean isMemoryCleanEnabled() {
        return PrefsHelper.getBoolean("is_clean_function_open", false);
    }
}
