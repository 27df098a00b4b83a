/*
 * IntentService runs onHandleIntent on its own worker thread, one intent at a time. The config
 * reload never runs on the main thread, and two alarm starts never overlap.
 */
package com.calrarix.audience.unionsdk.impression;

import android.app.IntentService;
import android.content.Intent;

import com.calrarix.audience.unionsdk.UnionSdk;

/**
 * Started by the 4-hourly config alarm: reloads the ad config and hands it to the waterfall.
 */
public class UpdateConfigIntentService extends IntentService {

    public UpdateConfigIntentService() {
        super("UpdateConfigIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        UnionSdk.refreshConfig();
    }
}
