package com.google.android.gms.ads;

/** Stand-in for AdMob's AdListener (AdMob is not served): the callbacks of a banner or interstitial. */
public abstract class AdListener {
    /**
     * Lacks AdMob's onAdOpened and onAdLeftApplication callbacks.
     */
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
