package com.appbrain;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppBrain ad SDK (not served): shows no ad and calls no network; it logs one
 * line where an interstitial would show.
 */
public class AppBrain {
    private static final String TAG = "AdStandIn";
    private static final Ads ADS = new Ads();

    /**
     * Empty here; the real SDK initializes itself.
     */
    public static void init(Context context) {
    }

    public static Ads getAds() {
        return ADS;
    }

    public static class Ads {

        public boolean showInterstitial(Context context) {
            Log.i(TAG, "AppBrain.showInterstitial");
            return false;
        }

        public boolean shouldShowInterstitial(Context context) {
            return false;
        }
    }
}
