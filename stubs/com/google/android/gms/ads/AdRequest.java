package com.google.android.gms.ads;

/** Stand-in for AdMob's AdRequest and its Builder (AdMob is not served). No ad is ever served for it. */
public class AdRequest {
    /** The error code a load reports: no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        /** Marks a test device; the stand-in serves no ads to any device. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
