/*
 * Runs tasks on one shared thread pool. The holder class's static initializer creates it the first
 * time execute is called.
 */
package com.calrarix.notification.sdk.util;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtil {

    private static ExecutorService executor() {
        return ExecutorHolder.executor;
    }

    public static final void execute(Runnable r) {
        executor().execute(r);
    }

    // Called on the main thread the task goes to the pool; on any other thread it runs inline
    public static void runInBackground(Runnable r) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            execute(r);
        } else {
            r.run();
        }
    }
    private static class ExecutorHolder {
        private static ExecutorService executor;

        static {
            // Core size is the CPU count and the limit is 64 threads; extra threads end after 2
            // idle seconds. The SynchronousQueue holds no tasks, so every submit needs a free or
            // new thread. Once 64 are busy, CallerRunsPolicy runs the task on the submitting
            // thread, which may be the main thread.
            executor = new ThreadPoolExecutor(Runtime.getRuntime().availableProcessors(), 64,
                    2L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new ThreadPoolExecutor.CallerRunsPolicy());

        }
    }
}
