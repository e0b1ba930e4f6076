/*
 * Stand-in for the ad SDK's entry point (ads are not rebuilt here): it shows no ad, logs each
 * request and tells the AdListener set in AdConfig that there is no ad.
 */
package com.bjmwxx.gjrqmw224517;

import android.app.Activity;
import android.util.Log;

public class Main {
    private static final String TAG = "AdStandIn";

    public Main(Activity activity) {
    }

    public void startInterstitialAd(AdConfig.AdType adType) {
        noAd(adType.name());
    }

    public void start360BannerAd(Activity activity) {
        noAd("360 banner");
    }

    private static void noAd(String request) {
        Log.i(TAG, "no ad shown for a " + request + " request");
        if (AdConfig.adListener != null) {
            AdConfig.adListener.noAdListener();
        }
    }
}
