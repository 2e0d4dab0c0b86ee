/*
 * Keeps one bit per ad type in loadedTypes. load sets that bit in a main-looper post, so its
 * callbacks arrive after the calling method returns. show clears the bit, fires its callbacks
 * synchronously, then loads again unless auto-cache was turned off for that type.
 */
package com.appodeal.ads;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Pair;

import com.appodeal.ads.utils.Log;
import com.appodeal.ads.utils.PermissionsHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Appodeal ad SDK, which no registry here serves. It fetches and plays no ads:
 * a load succeeds at once, answered on the main looper as a network's answer would be, and a show
 * reports a video watched to the end. Only the members that the app calls are here.
 */
public final class Appodeal {
    public static final int INTERSTITIAL = 1;
    public static final int REWARDED_VIDEO = 2;
    public static final int NON_SKIPPABLE_VIDEO = 4;
    private static final int[] AD_TYPES = {INTERSTITIAL, REWARDED_VIDEO, NON_SKIPPABLE_VIDEO};
    private static final String NETWORK = "stand-in";

    /** The reward that a finished video reports: plain settings of this stand-in. */
    public static double rewardAmount = 1;
    public static String rewardName = "credits";

    private static int loadedTypes;
    private static int autoCacheOffTypes;
    private static boolean testing;
    private static Log.LogLevel logLevel;
    private static final UserSettings userSettings = new UserSettings();
    private static final Map<String, Integer> disabledNetworks = new HashMap<>();
    private static final Map<String, String> extraData = new HashMap<>();

    private static AppodealRequestCallbacks requestCallbacks;
    private static RewardedVideoCallbacks rewardedVideoCallbacks;
    private static NonSkippableVideoCallbacks nonSkippableVideoCallbacks;
    private static InterstitialCallbacks interstitialCallbacks;

    private Appodeal() {
    }

    /**
     * The app key and the consent flag are ignored here, while the SDK uses them for its requests.
     */
    public static void initialize(Activity activity, String appKey, int adTypes, boolean hasConsent) {
        for (int adType : AD_TYPES) {
            if ((adTypes & adType) != 0 && (autoCacheOffTypes & adType) == 0) {
                load(adType);
            }
        }
    }

    public static void cache(Activity activity, int adTypes) {
        for (int adType : AD_TYPES) {
            if ((adTypes & adType) != 0) {
                load(adType);
            }
        }
    }

    public static void setAutoCache(int adTypes, boolean autoCache) {
        autoCacheOffTypes = autoCache ? autoCacheOffTypes & ~adTypes : autoCacheOffTypes | adTypes;
    }

    /**
     * The placement is ignored here, so any placement can show a loaded type, while the SDK also
     * applies the placement's settings.
     */
    public static boolean canShow(int adType, String placement) {
        return (loadedTypes & adType) != 0;
    }

    public static boolean show(Activity activity, int adType, String placement) {
        if (!canShow(adType, placement)) {
            return false;
        }
        loadedTypes &= ~adType;
        if (adType == REWARDED_VIDEO) {
            if (rewardedVideoCallbacks != null) {
                rewardedVideoCallbacks.onRewardedVideoShown();
                rewardedVideoCallbacks.onRewardedVideoFinished(rewardAmount, rewardName);
                rewardedVideoCallbacks.onRewardedVideoClosed(true);
            }
        } else if (adType == NON_SKIPPABLE_VIDEO) {
            if (nonSkippableVideoCallbacks != null) {
                nonSkippableVideoCallbacks.onNonSkippableVideoShown();
                nonSkippableVideoCallbacks.onNonSkippableVideoFinished();
                nonSkippableVideoCallbacks.onNonSkippableVideoClosed(true);
            }
        } else if (interstitialCallbacks != null) {
            interstitialCallbacks.onInterstitialShown();
            interstitialCallbacks.onInterstitialClosed();
        }
        if (requestCallbacks != null) {
            requestCallbacks.onImpression(adType, NETWORK);
        }
        if ((autoCacheOffTypes & adType) == 0) {
            load(adType);
        }
        return true;
    }

    private static void load(final int adType) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (requestCallbacks != null) {
                    requestCallbacks.onWaterfallStart(adType);
                }
                loadedTypes |= adType;
                if (adType == REWARDED_VIDEO) {
                    if (rewardedVideoCallbacks != null) {
                        rewardedVideoCallbacks.onRewardedVideoLoaded(false);
                    }
                } else if (adType == NON_SKIPPABLE_VIDEO) {
                    if (nonSkippableVideoCallbacks != null) {
                        nonSkippableVideoCallbacks.onNonSkippableVideoLoaded(false);
                    }
                } else if (interstitialCallbacks != null) {
                    interstitialCallbacks.onInterstitialLoaded(false);
                }
                if (requestCallbacks != null) {
                    requestCallbacks.onWaterfallFinish(adType, false);
                }
            }
        });
    }

    public static Pair<Double, String> getRewardParameters() {
        return new Pair<>(rewardAmount, rewardName);
    }

    public static void requestAndroidMPermissions(Activity activity, PermissionsHelper.AppodealPermissionCallbacks callbacks) {
        callbacks.writeExternalStorageResponse(activity.checkPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Process.myPid(), Process.myUid()));
        callbacks.accessCoarseLocationResponse(activity.checkPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid()));
    }

    public static UserSettings getUserSettings(Context context) {
        return userSettings;
    }

    /**
     * This is only recorded, so a disabled network still loads here.
     */
    public static void disableNetwork(Context context, String network, int adTypes) {
        disabledNetworks.put(network, adTypes);
    }

    public static void setExtraData(String key, String value) {
        extraData.put(key, value);
    }

    /**
     * This is only stored here, so test mode changes nothing, unlike the SDK, which serves test
     * ads in that mode.
     */
    public static void setTesting(boolean testing) {
        Appodeal.testing = testing;
    }

    public static void setLogLevel(Log.LogLevel logLevel) {
        Appodeal.logLevel = logLevel;
    }

    public static void setRequestCallbacks(AppodealRequestCallbacks callbacks) {
        requestCallbacks = callbacks;
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        rewardedVideoCallbacks = callbacks;
    }

    public static void setNonSkippableVideoCallbacks(NonSkippableVideoCallbacks callbacks) {
        nonSkippableVideoCallbacks = callbacks;
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }
}
