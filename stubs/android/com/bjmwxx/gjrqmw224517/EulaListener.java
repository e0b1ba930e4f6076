/*
 * Stand-in for the ad SDK's EULA callbacks (ads are not rebuilt here): the methods the activities
 * override.
 */
package com.bjmwxx.gjrqmw224517;

public interface EulaListener {
    void optinResult(boolean optIn);

    void showingEula();
}
