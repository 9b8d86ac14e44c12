package androidx.work;

import android.content.Context;

/**
 * Stand-in for WorkManager 1.0's Worker: a worker whose doWork runs on WorkManager's background
 * thread.
 */
public abstract class Worker extends ListenableWorker {
    public Worker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public abstract Result doWork();

    /**
     * Returns doWork's Result directly; WorkManager's startWork returns a future.
     */
    @Override
    final Result startWork() {
        return doWork();
    }
}
