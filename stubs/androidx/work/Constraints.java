/*
 * Two fields here; WorkManager's Constraints also holds charging, idle, battery and storage
 * requirements.
 */
package androidx.work;

/**
 * Stand-in for WorkManager 1.0's Constraints. They are recorded with the request; the stand-in
 * treats the host as meeting them (its storage server is on the loopback interface, unmetered).
 */
public final class Constraints {
    final boolean required;
    final NetworkType networkType;

    private Constraints(boolean required, NetworkType networkType) {
        this.required = required;
        this.networkType = networkType;
    }

    public static final class Builder {
        private boolean required;
        private NetworkType networkType = NetworkType.NOT_REQUIRED;

        /** A device-state requirement flag. */
        public Builder a(boolean required) {
            this.required = required;
            return this;
        }

        public Builder setRequiredNetworkType(NetworkType networkType) {
            this.networkType = networkType;
            return this;
        }

        public Constraints build() {
            return new Constraints(required, networkType);
        }
    }
}
