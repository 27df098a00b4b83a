/*
 * Started, not bound: onBind returns null, so bindService gets no binder, and the service runs
 * only through startService.
 */
package com.calrarix.audience.unionsdk.impression;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The SDK's background service, started by UnionSdk.initialize. Its work is not in the SDK, so it
 * only runs.
 */
public class UnionService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
