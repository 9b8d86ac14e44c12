/*
 * Static helpers only, and the private constructor keeps the class from being created. format goes
 * through calculateReward, so changing the multiplier changes both.
 */
package com.norribex.pixelcoloring.colorbynumber;

/** The coins a rewarded video gives: three times the picture's reward. */
public final class CoinFormatter {
    private CoinFormatter() {
    }

    public static int calculateReward(int coins) {
        return coins * 3;
    }

    /** The label of the ad reward, for example 5 gives "15". */
    public static String format(int coins) {
        return String.valueOf(calculateReward(coins));
    }
}
