package androidx.work;

import android.content.Context;

/**
 * Stand-in for WorkManager 1.0's ListenableWorker: the base of the workers that WorkManager
 * constructs with (Context, WorkerParameters) and runs.
 */
public abstract class ListenableWorker {
    private final WorkerParameters params;

    /**
     * Drops appContext, which WorkManager keeps for getApplicationContext; startWork here returns
     * Result, not a ListenableFuture.
     */
    public ListenableWorker(Context appContext, WorkerParameters params) {
        this.params = params;
    }

    public final Data getInputData() {
        return params.inputData;
    }

    /** Runs the work on the calling (background) thread. */
    abstract Result startWork();

    /** The outcome of a run. */
    public static final class Result {
        final String name;

        private Result(String name) {
            this.name = name;
        }

        public static Result success() {
            return new Result("SUCCESS");
        }
    }
}
