package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Stand-in for AdMob's MobileAds (AdMob is not served): its initialisation only records the
 * application id, and it hands out the rewarded video ad, which never loads.
 */
public class MobileAds {
    public static void initialize(Context context, String applicationId) {
        Log.i("Ads", "ads stand-in initialised for " + applicationId);
    }

    /** The rewarded video ad for this context. */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A new ad per call here; AdMob returns one shared instance.
        return new RewardedVideoAd();
    }
}
