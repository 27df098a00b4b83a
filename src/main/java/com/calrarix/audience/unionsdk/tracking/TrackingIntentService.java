/*
 * Two kinds of intent feed one worker. start sends a plain intent for the activation or heartbeat
 * path. An intent with ACTION_SEND_EVENT and the four event extras queues one event. IntentService
 * handles one intent at a time on its worker thread, so uploads never overlap.
 */
package com.calrarix.audience.unionsdk.tracking;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.calrarix.audience.unionsdk.bean.trackingbean.Event;
import com.calrarix.audience.unionsdk.db.AdDataStore;
import com.calrarix.audience.unionsdk.tracking.network.TrackingUploader;
import com.calrarix.audience.unionsdk.util.AppVersion;
import com.calrarix.audience.unionsdk.util.PrefsHelper;

/**
 * Tracking off the main thread. Started plainly, it sends the activation until the server has
 * given a uid, then a heartbeat; with SEND_EVENT it stores the event. Either way it then uploads
 * the stored events.
 */
public class TrackingIntentService extends IntentService {

    public static final String ACTION_SEND_EVENT = "org.myteam.tracking.action.SEND_EVENT";

    public TrackingIntentService() {
        super("TrackingIntentService");
    }

    public static void start(Context context) {
        context.startService(new Intent(context, TrackingIntentService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        // A null intent, or any other action, takes the activation or heartbeat branch.
        if (intent != null && ACTION_SEND_EVENT.equals(intent.getAction())) {
            // Missing extras come back null and are stored as null.
            AdDataStore.getInstance(context).insertEvent(Event.newEvent(intent.getStringExtra("event_id"),
                    intent.getStringExtra("event_value"),
                    intent.getStringExtra("event_category"),
                    intent.getStringExtra("event_extra"),
                    String.valueOf(AppVersion.getClientTime())));
        } else if (PrefsHelper.getLong("tracking_uid", 0L) == 0L) {
            TrackingUploader.sendActivation(context);
        } else {
            TrackingUploader.uploadHeartbeat(context);
        }
        // Runs after every branch, so events stored earlier, and the one just inserted, go out in
        // the same pass.
        TrackingUploader.uploadEvents(context);
    }
}
