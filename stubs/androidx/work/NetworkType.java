package androidx.work;

/**
 * Stand-in for WorkManager 1.0's NetworkType: the network a work request needs.
 */
public enum NetworkType {
    /**
     * WorkManager also defines CONNECTED, NOT_ROAMING and METERED, absent here.
     */
    NOT_REQUIRED,
    UNMETERED
}
