/*
 * Keeps one process-wide set of executors for disk work, network work and main-thread work, built
 * lazily on the first getInstance call. Callers fetch an executor and post Runnables to it.
 * Network work goes to a fixed pool of one thread, so network tasks run one at a time in
 * submission order. The main-thread executor queues each task behind the main thread's pending
 * work.
 */
package com.norribex.pixelcoloring.colorbynumber;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {
    /**
     * Volatile so the double-checked lock in getInstance gives other threads a fully constructed
     * instance.
     */
    private static volatile AppExecutors instance;

    private final Executor diskIo;
    private final Executor networkIo;
    private final Executor mainThread;

    AppExecutors(Executor diskIo, Executor networkIo, Executor mainThread, Executor Unity) {
        this.diskIo = diskIo;
        this.networkIo = networkIo;
        this.mainThread = mainThread;
    }

    public static AppExecutors getInstance() {
        if (instance == null) {
            synchronized (AppExecutors.class) {
                if (instance == null) {
                    instance = new AppExecutors();
                }
            }
        }

        return instance;
    }

    public Executor getDiskIo() {
        return diskIo;
    }

    public Executor getMainThread() {
        return mainThread;
    }

    public Executor getNetworkIo() {
        return networkIo;
    }


    private AppExecutors() {
        this(new DiskIoExecutor(), Executors.newFixedThreadPool(1),
                new MainThreadExecutor(), Executors.newSingleThreadExecutor());
    }

    private static class MainThreadExecutor implements Executor {
        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable runnable) {
            // The Handler is bound to the main Looper, so the Runnable runs on the UI thread
            // whichever thread calls execute.
            handler.post(runnable);
        }
    }
}
