/*
 * All SDK background work shares these two threads. A third task waits in the queue until a thread
 * is free.
 */
package com.calrarix.audience.unionsdk.core;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's background threads: network requests and load timeouts run here.
 */
public class AdRequestScheduler {

    private static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);

    public static void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * The returned Future lets a caller cancel a pending timeout once the load it guards has
     * finished.
     */
    public static Future<?> schedule(Runnable task, long delayMillis) {
        return executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }
}
