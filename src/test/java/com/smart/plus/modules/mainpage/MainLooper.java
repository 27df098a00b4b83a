/*
 * Drains the main looper while background threads post their results back to it. idleUntil runs
 * only work that is already due and measures real time. runFor and runUntil also move the looper's
 * clock on in 50 ms steps, sleeping briefly between steps so other threads can post.
 */
package com.smart.plus.modules.mainpage;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper while work on other threads posts back to it.
 */
public class MainLooper {

    /**
     * Runs posted main-thread work until done holds or the time is up; tells whether done holds.
     */
    public static boolean idleUntil(Callable<Boolean> done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call() || System.currentTimeMillis() > end) {
                // done is called again for the answer, so on the last pass it runs twice and must
                // have no side effects.
                return done.call();
            }
            Thread.sleep(20);
        }
    }

    /**
     * Moves the main looper's clock on by millis in 50 ms steps, giving other threads a moment at
     * each step, so that delayed messages, animations and posted results all run.
     */
    public static void runFor(long millis) throws InterruptedException {
        // Steps round up: millis 120 runs t = 0, 50 and 100, so 150 ms of looper time pass.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /**
     * Moves the clock on in the same steps until done holds, for at most about ten seconds of real
     * time; tells whether done holds.
     */
    public static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        // At most 1000 steps with a 10 ms sleep each: about ten seconds of real time, during which
        // the looper clock can move on by up to 50 s.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }
}
