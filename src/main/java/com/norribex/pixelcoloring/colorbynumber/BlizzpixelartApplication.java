/*
 * Starts the Google Mobile Ads SDK once per process at app start, using an ID taken from a string
 * resource.
 */
package com.norribex.pixelcoloring.colorbynumber;

import android.app.Application;

public class BlizzpixelartApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        com.google.android.gms.ads.MobileAds.initialize(this, getString(R.string.ads_banner));
    }
}
