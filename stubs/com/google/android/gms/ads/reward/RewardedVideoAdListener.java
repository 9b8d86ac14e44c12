package com.google.android.gms.ads.reward;

/**
 * Stand-in for AdMob's RewardedVideoAdListener (AdMob is not served), with the names the project
 * implements; failed-to-load and rewarded carry their full names.
 */
public interface RewardedVideoAdListener {
    /** loaded */
    void L();

    /** opened */
    void m();

    /** started */
    void n();

    /** closed */
    void q();

    /** left the application */
    void s();

    /** completed */
    void t();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewarded(RewardItem reward);
}
