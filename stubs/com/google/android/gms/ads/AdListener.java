package com.google.android.gms.ads;

/** Stand-in for AdMob's AdListener (AdMob is not served): the callbacks of a banner or interstitial. */
public abstract class AdListener {
    /** The ad was closed. */
    public void a() {
    }

    /** The ad was loaded. */
    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
