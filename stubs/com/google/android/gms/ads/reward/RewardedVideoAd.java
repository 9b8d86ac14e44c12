package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for AdMob's RewardedVideoAd (AdMob is not served). No video ever loads: each load
 * reports "no fill" to the listener on the main thread, so it is never loaded and show does nothing.
 */
public class RewardedVideoAd {
    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    /** There is never a loaded video to show. */
    public void show() {
        Log.w("Ads", "rewarded video not loaded; nothing to show");
    }

    public void resume(Context context) {
    }

    public void pause(Context context) {
    }

    /** No callback reaches the listener afterwards. */
    public void destroy(Context context) {
        listener = null;
    }
}
