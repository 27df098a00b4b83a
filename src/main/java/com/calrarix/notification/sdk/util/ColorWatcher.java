/*
 * Polls on a background thread until NotifDispatcher reports the permission granted, then posts a
 * call to openTarget with two color strings. The done flag is shared between the caller and the
 * polling thread: the caller resets it when starting, and the thread sets it once the permission
 * is seen.
 */
package com.calrarix.notification.sdk.util;

import android.os.Handler;

import com.calrarix.notification.sdk.NotifDispatcher;

public class ColorWatcher {

    private static ColorWatcher instance = new ColorWatcher();

    private static Object lock = new Object();

    private boolean done;

    private Thread watcher;

    /**
     * Handler() takes the looper of the thread that loads the class and creates the instance, and
     * applyColors runs on that thread.
     */
    private Handler handler = new Handler();

    private ColorWatcher() {
    }

    public static ColorWatcher getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ColorWatcher();
                }
            }
        }
        return instance;
    }

    // Polls every 200 ms until the permission is granted, then applies the colors on the handler's thread
    public void startWatching() {
        // Resetting done lets a call after a finished poll start a new thread.
        done = false;
        if (watcher == null || !watcher.isAlive()) {
            // A call while a polling thread still runs starts no other; an interrupt during sleep
            // is only logged and polling goes on.
            watcher = new Thread() {
                @Override
                public void run() {
                    super.run();
                    for (; ; ) {

                        if (done) {
                            return;
                        }

                        try {
                            sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // done is set before posting, so the loop's next check ends the thread and
                        // applyColors is posted once per polling run.
                        if (NotifDispatcher.getInstance(AppContextHolder.get()).isPermissionGranted()) {
                            done = true;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    applyColors();
                                }
                            });
                        }
                    }
                }
            };
            watcher.start();
        }
    }

    private void applyColors() {
        NotifDispatcher.getInstance(AppContextHolder.get()).openTarget(new String[] {"#FF4592EA", "#FF1A75DE"});
    }
}
