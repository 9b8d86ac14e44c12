package androidx.work;

/**
 * Stand-in for WorkManager 1.0's ExistingWorkPolicy: what a new request does to unfinished work
 * of the same unique name. REPLACE cancels it; APPEND runs the new request after it.
 */
public enum ExistingWorkPolicy {
    /**
     * WorkManager's enum also has KEEP, which is missing here.
     */
    REPLACE,
    APPEND
}
