/*
 * Polls a boolean check from the test thread. Each round sleeps 50 ms of real time and then runs
 * the main looper's due tasks, optionally advancing its clock, so that work posted from other
 * threads can land before the next check.
 */
package com.quavilor.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

/**
 * Test support: waits in real time for what a test checks, running the main looper meanwhile
 * (server answers come on OkHttp's threads and are handed to the main looper).
 */
public final class Await {
    /** Comfortably past the app's 5 s cache of GET answers, on a slow machine too. */
    private static final long TIMEOUT_MS = 20000;

    private Await() {
    }

    /** Idles the main looper until the check holds or the time is up; returns the check. */
    public static boolean until(Callable<Boolean> check) {
        // A zero step runs only tasks already due and never moves the looper clock.
        return until(Duration.ZERO, check);
    }

    /**
     * Runs the main looper, {@code step} of its clock every 50 ms of real time, until the check
     * holds or the time is up; returns the check.
     */
    public static boolean until(Duration step, Callable<Boolean> check) {
        try {
            // The check runs before any wait, so a condition that already holds returns at once.
            for (long end = System.currentTimeMillis() + TIMEOUT_MS; !check.call(); ) {
                if (System.currentTimeMillis() > end) return false;
                LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(50));
                shadowOf(Looper.getMainLooper()).idleFor(step);
            }
            return true;
        } catch (Exception e) {
            // A check that throws fails the test as an AssertionError instead of a checked
            // exception.
            throw new AssertionError(e);
        }
    }
}
