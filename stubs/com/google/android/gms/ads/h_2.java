package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AdMob SDK's initialisation entry point (AdMob is not served). It only records
 * the application id; no ad is ever loaded.
 */
public class h_2 {
    public static void a(Context context, String applicationId) {
        Log.i("Ads", "ads stand-in initialised for " + applicationId);
    }
}
