package com.google.android.gms.ads.reward;

/** Stand-in for AdMob's RewardItem (AdMob is not served); the project reads none of its members. */
public interface RewardItem {
}
