package com.startapp.sdk.adsbase;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the StartApp ad SDK's entry point (the SDK is not served): logs one line and calls
 * no network.
 */
public class StartAppSDK {
    public static final String TAG = "AdStandIn";

    public static void init(Context context, String id, boolean returnAds) {
        // Only logs; the SDK initializes here.
        Log.i(TAG, "StartAppSDK.init " + id);
    }
}
