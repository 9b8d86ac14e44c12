package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for AdMob's InterstitialAd (AdMob is not served). No ad ever loads: each load reports
 * "no fill" to the listener on the main thread, so it is never loaded and show does nothing.
 */
public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loading;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * No check that an ad unit id is set; AdMob's interstitial throws IllegalStateException then.
     */
    public void loadAd(AdRequest request) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            if (listener != null) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean isLoading() {
        return loading;
    }

    /** There is never a loaded ad to show. */
    public void show() {
        Log.w("Ads", "interstitial " + adUnitId + " not loaded; nothing to show");
    }
}
