/*
 * The Appodeal here never fires the failure or expiry callbacks.
 */
package com.appodeal.ads;

/**
 * Stand-in for the Appodeal ad SDK, which no registry here serves (see Appodeal).
 */
public interface NonSkippableVideoCallbacks {
    void onNonSkippableVideoLoaded(boolean isPrecache);

    void onNonSkippableVideoFailedToLoad();

    void onNonSkippableVideoShown();

    void onNonSkippableVideoFinished();

    void onNonSkippableVideoClosed(boolean finished);

    void onNonSkippableVideoExpired();
}
