/*
 * Stand-in for the ad SDK's ad callbacks (ads are not rebuilt here): the methods the activities
 * override.
 */
package com.bjmwxx.gjrqmw224517;

public interface AdListener {
    void onAdCached(AdConfig.AdType adType);

    void onAdLoadingListener();

    void onIntegrationError(String message);

    void onAdError(String message);

    void noAdListener();

    void onAdShowing();

    void onAdClosed();

    void onAdLoadedListener();

    void onCloseListener();

    void onAdExpandedListner();

    void onAdClickedListener();
}
