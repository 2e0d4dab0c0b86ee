/*
 * The Appodeal here never fires the failure, click or expiry callbacks.
 */
package com.appodeal.ads;

/**
 * Stand-in for the Appodeal ad SDK, which no registry here serves (see Appodeal).
 */
public interface RewardedVideoCallbacks {
    void onRewardedVideoLoaded(boolean isPrecache);

    void onRewardedVideoFailedToLoad();

    void onRewardedVideoShown();

    void onRewardedVideoFinished(double amount, String rewardName);

    void onRewardedVideoClosed(boolean finished);

    void onRewardedVideoExpired();

    void onRewardedVideoClicked();
}
