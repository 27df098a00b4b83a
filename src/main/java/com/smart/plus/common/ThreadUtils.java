/*
 * Sends tasks to one cached thread pool shared by the whole app; runInBackground does exactly what
 * execute does.
 */
package com.smart.plus.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks off the main thread on one shared pool.
 */
public class ThreadUtils {

    /**
     * A cached pool starts a new thread whenever none is idle and has no upper bound. Many long
     * tasks at once therefore mean many threads, and tasks run in no set order.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void execute(Runnable r) {
        executor.execute(r);
    }

    public static void runInBackground(Runnable r) {
        execute(r);
    }
}
