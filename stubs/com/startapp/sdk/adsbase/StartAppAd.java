package com.startapp.sdk.adsbase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.startapp.sdk.ads.splash.SplashConfig;

/**
 * Stand-in for the StartApp interstitial and splash ads (the SDK is not served): shows no ad and
 * calls no network; it logs one line where an ad would show.
 */
public class StartAppAd {
    private boolean loaded;

    public StartAppAd(Context context) {
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
        Log.i(StartAppSDK.TAG, "StartAppAd.showSplash " + config.getTheme());
    }

    public void loadAd() {
        // Set at once; the SDK loads over the network.
        loaded = true;
    }

    public boolean showAd() {
        Log.i(StartAppSDK.TAG, "StartAppAd.showAd");
        return loaded;
    }
}
