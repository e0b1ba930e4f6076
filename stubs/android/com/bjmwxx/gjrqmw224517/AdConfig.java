/*
 * Stand-in for the ad SDK's settings (ads are not rebuilt here): it only keeps what the
 * activities set, so that Main can tell the set AdListener that no ad is shown.
 */
package com.bjmwxx.gjrqmw224517;

public class AdConfig {
    public enum AdType { smartwall }

    public enum EulaLanguage { ENGLISH }

    static AdListener adListener;

    public static void setAppId(int appId) {
    }

    public static void setApiKey(String apiKey) {
    }

    public static void setEulaListener(EulaListener eulaListener) {
    }

    public static void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public static void setCachingEnabled(boolean cachingEnabled) {
    }

    public static void setPlacementId(int placementId) {
    }

    public static void setEulaLanguage(EulaLanguage eulaLanguage) {
    }
}
