/*
 * Test helpers for Room and LiveData under Robolectric. background runs DAO calls on one worker
 * thread, because Room rejects queries on the main thread. waitFor advances the main looper until
 * a condition holds. await combines the two: it observes a LiveData and pumps the looper until a
 * matching value arrives.
 */
package com.norribex.pixelcoloring.colorbynumber;

import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Helpers for tests: background calls (Room refuses the main thread) and waiting on the main looper. */
public final class TestUtil {
    /**
     * One thread runs every submitted call in order, so an insert always finishes before a later
     * read starts.
     */
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();

    private TestUtil() {
    }

    public static <T> T background(Callable<T> call) throws Exception {
        // get blocks the test thread. A call still running after 20 seconds ends in
        // TimeoutException, and one that throws comes back wrapped in ExecutionException.
        return BACKGROUND.submit(call).get(20, TimeUnit.SECONDS);
    }

    public static void background(Runnable run) throws Exception {
        BACKGROUND.submit(run).get(20, TimeUnit.SECONDS);
    }

    /** Runs the main looper until the condition holds, failing after 20 seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // idle runs the tasks posted to the main looper, such as LiveData deliveries. The 10
            // ms sleep gives background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Observes the LiveData until it delivers a value that passes the condition; returns it. */
    public static <T> T await(LiveData<T> live, java.util.function.Predicate<T> condition) throws InterruptedException {
        // Arrays let the lambda write its results, since captured locals must be effectively
        // final.
        final Object[] last = new Object[1];
        final boolean[] seen = new boolean[1];
        Observer<T> observer = value -> {
            // Values that fail the condition are dropped, for example a null sent before the row
            // exists, so waiting continues.
            if (condition.test(value)) {
                last[0] = value;
                seen[0] = true;
            }
        };
        live.observeForever(observer);
        try {
            waitFor(() -> seen[0]);
        } finally {
            // The observer is removed in finally, so a timed-out wait does not leave it attached.
            live.removeObserver(observer);
        }
        @SuppressWarnings("unchecked") T value = (T) last[0];
        return value;
    }
}
