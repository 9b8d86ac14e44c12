/*
 * Hands every task to one single-thread ExecutorService behind the plain Executor interface, so
 * disk tasks never overlap and run one at a time.
 */
package com.norribex.pixelcoloring.colorbynumber;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs disk work on one background thread, in submission order.
 */
public class DiskIoExecutor implements Executor {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
