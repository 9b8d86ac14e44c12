package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/** Stand-in for AdMob's MobileAds (AdMob is not served): hands out the rewarded video ad, which never loads. */
public class MobileAds {
    /** The rewarded video ad for this context. */
    public static RewardedVideoAd a(Context context) {
        return new RewardedVideoAd();
    }
}
