/*
 * Fails an ad load after sixty seconds unless cancelled first: start schedules a task that calls
 * onAdFailed(-2) on the listener, and cancel interrupts it. The listener is weakly held, so a
 * listener already collected gets no call.
 */
package com.calrarix.audience.unionsdk.core;

import com.calrarix.audience.unionsdk.ad.AdLoadListener;
import com.calrarix.audience.unionsdk.ad.AdPlacement;

import java.lang.ref.WeakReference;
import java.util.concurrent.Future;

public class LoadTimeout {
    String key;
    WeakReference<AdLoadListener> listener;
    private AdPlacement config;
    private Future<?> task = null;
    /**
     * 60 * 1000 ms is sixty seconds, the delay passed to the scheduler in start.
     */
    private long timeoutMillis = 60 * 1000;

    long startTime;
    public LoadTimeout(AdLoadListener callback, AdPlacement config, String key) {
        this.listener = new WeakReference<>(callback);
        this.config = config;
        this.key = key;
    }

    public void start(){
        task = AdRequestScheduler.schedule(new TimeoutRunnable(), timeoutMillis);
    }

    /**
     * start must run first, because task stays null until then.
     */
    public void cancel(){
        task.cancel(true);
    }

    public void setStartTime(long startTime){
        this.startTime = startTime;
    }

    private class TimeoutRunnable implements Runnable{

        @Override
        public void run() {
            AdLoadListener callback;
            if(listener != null && (callback = listener.get()) != null){
                callback.onAdFailed(-2);
            }
        }
    }
}
