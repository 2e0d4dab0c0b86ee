/*
 * The Appodeal here never fires the failure, click or expiry callbacks.
 */
package com.appodeal.ads;

/**
 * Stand-in for the Appodeal ad SDK, which no registry here serves (see Appodeal).
 */
public interface InterstitialCallbacks {
    void onInterstitialLoaded(boolean isPrecache);

    void onInterstitialFailedToLoad();

    void onInterstitialShown();

    void onInterstitialClicked();

    void onInterstitialClosed();

    void onInterstitialExpired();
}
