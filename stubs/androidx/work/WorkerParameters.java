package androidx.work;

/**
 * Stand-in for WorkManager 1.0's WorkerParameters: what a worker is constructed with.
 */
public final class WorkerParameters {
    /**
     * Holds only the input data; WorkManager's WorkerParameters also carries the work's id and
     * tags.
     */
    final Data inputData;

    WorkerParameters(Data inputData) {
        this.inputData = inputData;
    }
}
