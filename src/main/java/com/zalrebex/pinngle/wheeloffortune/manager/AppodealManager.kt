/*
 * Wraps the Appodeal SDK for one Activity. initAppodeal stores an AdListener, requests runtime
 * permissions, tags the user with userPhone, and starts interstitial, rewarded and non-skippable
 * video ads. It also registers callbacks that forward load, show and completion events to that
 * listener. The show and readiness methods then ask the SDK whether a placement can play before
 * showing it. initAppodeal must run first. Context must be an Activity, because the SDK calls cast
 * it.
 */
package com.zalrebex.pinngle.wheeloffortune.manager

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.widget.Toast

import com.appodeal.ads.Appodeal
import com.appodeal.ads.InterstitialCallbacks
import com.appodeal.ads.NonSkippableVideoCallbacks
import com.appodeal.ads.RewardedVideoCallbacks
import com.appodeal.ads.utils.Log
import com.appodeal.ads.utils.PermissionsHelper
import com.zalrebex.pinngle.wheeloffortune.R

class AppodealManager(var context: Context, var userPhone: String) {

    /**
     * Set by initAppodeal, and reading it before that call throws
     * UninitializedPropertyAccessException. The callbacks capture the parameter passed to
     * initAppodeal rather than reading this field.
     */
    lateinit var adListener: AdListener

    /**
     * Precondition: context is an Activity, or the permission request cast throws
     * ClassCastException. Returns this so the call can be chained.
     */
    fun initAppodeal(adListener: AdListener): AppodealManager {
        Appodeal.setTesting(false)

        Appodeal.setLogLevel(Log.LogLevel.debug)

        this.adListener = adListener

        // request runtime permissions
        Appodeal.requestAndroidMPermissions(context as Activity, object : PermissionsHelper.AppodealPermissionCallbacks {
            override fun writeExternalStorageResponse(result: Int) {
                if (result == PackageManager.PERMISSION_GRANTED)
                    Toast.makeText(context, "WRITE_EXTERNAL_STORAGE permission was granted", Toast.LENGTH_SHORT).show()
                else
                    Toast.makeText(context, "WRITE_EXTERNAL_STORAGE permission was NOT granted", Toast.LENGTH_SHORT).show()
            }

            override fun accessCoarseLocationResponse(result: Int) {
                if (result == PackageManager.PERMISSION_GRANTED)
                    Toast.makeText(context, "ACCESS_COARSE_LOCATION permission was granted", Toast.LENGTH_SHORT).show()
                else
                    Toast.makeText(context, "ACCESS_COARSE_LOCATION permission was NOT granted", Toast.LENGTH_SHORT).show()
            }
        })

        Appodeal.getUserSettings(context).setUserId(userPhone)
        // The or-ed flags form one bitmask enabling all three ad types in a single initialize
        // call.
        Appodeal.initialize(
            context as Activity,
            context.getString(R.string.YOUR_APPODEAL_APP_KEY),
            Appodeal.REWARDED_VIDEO or Appodeal.INTERSTITIAL or Appodeal.NON_SKIPPABLE_VIDEO,
            true
        )


        Appodeal.setInterstitialCallbacks(object: InterstitialCallbacks{
            override fun onInterstitialClicked() {

            }

            override fun onInterstitialLoaded(isPrecache: Boolean) {

            }

            override fun onInterstitialFailedToLoad() {
            }

            override fun onInterstitialShown() {
            }

            // Any interstitial close counts as watched, whereas the video callbacks require
            // finished to be true.
            override fun onInterstitialClosed() {
                adListener.onAdWatched()
            }

            override fun onInterstitialExpired() {

            }

        })



        Appodeal.setNonSkippableVideoCallbacks(object: NonSkippableVideoCallbacks {
            override fun onNonSkippableVideoClosed(finished: Boolean) {
                // Only a video played to the end counts, and a close with finished false reports
                // nothing.
                if(finished)adListener.onAdWatched()
            }

            // This is the only event that drives onAdReady, which matches isReadyToShow checking
            // the non-skippable type alone.
            override fun onNonSkippableVideoLoaded(isPrecache: Boolean) {
                adListener.onAdReady()
                android.util.Log.i("debug_appodeal","onNonSkippableVideoLoaded")
            }

            override fun onNonSkippableVideoFailedToLoad() {
                android.util.Log.i("debug_appodeal","onNonSkippableVideoFailedToLoad")
            }

            // Both video types report onAdShown, and interstitials never do.
            override fun onNonSkippableVideoShown() {
                adListener.onAdShown()
            }

            override fun onNonSkippableVideoExpired() {
            }

            override fun onNonSkippableVideoFinished() {
            }

        })

        Appodeal.setRewardedVideoCallbacks(object: RewardedVideoCallbacks {
            // Not reported as onAdReady: a spin waits for the non-skippable video.
            override fun onRewardedVideoLoaded(isPrecache: Boolean) {
            }

            override fun onRewardedVideoFailedToLoad() {
            }

            override fun onRewardedVideoShown() {
                adListener.onAdShown()
            }

            override fun onRewardedVideoFinished(amount: Double, name: String?) {
            }

            override fun onRewardedVideoClosed(finished: Boolean) {
                if(finished)adListener.onAdWatched()
            }

            override fun onRewardedVideoExpired() {
            }

            override fun onRewardedVideoClicked() {
            }

        })

        return this
    }

    /**
     * When no interstitial is ready, it asks the SDK to cache one instead, so a later call may
     * show it. The listener hears nothing from this branch.
     */
    fun showInterstilial(){
        if (Appodeal.canShow(Appodeal.INTERSTITIAL, "default")) {
            Appodeal.show(context as Activity, Appodeal.INTERSTITIAL,"default")
        } else {
            Appodeal.cache(context as Activity, Appodeal.INTERSTITIAL)
        }
    }

    /**
     * Does nothing when no rewarded video is ready. Unlike showInterstilial, it does not request
     * caching.
     */
    fun showRewardedVideo(){
        if (Appodeal.canShow(Appodeal.REWARDED_VIDEO, "default")) {
            Appodeal.show(context as Activity, Appodeal.REWARDED_VIDEO,"default")
        }
    }

    fun showNonSkippableVideo(){
        if (Appodeal.canShow(Appodeal.NON_SKIPPABLE_VIDEO, "default")) {
            Appodeal.show(context as Activity, Appodeal.NON_SKIPPABLE_VIDEO,"default")
        }
    }

    /**
     * Readiness reflects the non-skippable video only, not rewarded or interstitial ads.
     */
    fun isReadyToShow():Boolean = Appodeal.canShow(Appodeal.NON_SKIPPABLE_VIDEO, "default")

    fun isReadyToShowInterstilial() : Boolean = Appodeal.canShow(Appodeal.INTERSTITIAL,"default")

    /**
     * Receiver for ad events. onAdReady comes only from a non-skippable load, and onAdShown from
     * either video type. onAdWatched comes from an interstitial close or a finished video.
     */
    interface AdListener{
        fun onAdReady()
        fun onAdShown()
        fun onAdWatched()
    }


}
