/*
 * The Appodeal here never calls onRequestStart, onRequestFinish or onClick.
 */
package com.appodeal.ads;

/**
 * Stand-in for the Appodeal ad SDK, which no registry here serves (see Appodeal).
 */
public interface AppodealRequestCallbacks {
    void onWaterfallStart(int adType);

    void onRequestStart(int adType, String network, String mode);

    void onRequestFinish(int adType, String network, boolean destination);

    void onWaterfallFinish(int status, boolean shown);

    void onImpression(int status, String network);

    void onClick(int status, String network);
}
