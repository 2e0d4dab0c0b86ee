/*
 * Checks ad behaviour under Robolectric. The ad test screen shows a ready rewarded video and asks
 * for a new one when none is ready, and AppodealManager reports one watched interstitial per
 * successful show. Each test turns Appodeal auto-caching off so the cache stays empty after a
 * show. It idles the main looper so posted load and cache work lands before the next assertion.
 */
package com.zalrebex.pinngle.wheeloffortune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.appodeal.ads.Appodeal;
import com.zalrebex.pinngle.wheeloffortune.manager.AppodealManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The ad test screen, and interstitials through AppodealManager. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @After
    public void autoCacheBackOn() {
        // Auto-caching is global Appodeal state, so without this a later test would start with ads
        // that are never reloaded.
        Appodeal.setAutoCache(Appodeal.REWARDED_VIDEO | Appodeal.INTERSTITIAL, true);
    }

    private static void idle() {
        // Runs every task posted to the main looper so far; ad loads and cache updates arrive
        // there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adTestScreenShowsReadyVideoElseAsksForOne() {
        AdTestActivity activity = Robolectric.buildActivity(AdTestActivity.class).setup().get();
        // Setting up the screen has already requested ads, which shows up as logs under this tag.
        assertFalse(ShadowLog.getLogsForTag("RequestCallbacks").isEmpty());
        assertTrue(Appodeal.canShow(Appodeal.REWARDED_VIDEO, "default"));

        // With auto-cache off, the video shown next is not replaced, which is why canShow turns
        // false after idling.
        Appodeal.setAutoCache(Appodeal.REWARDED_VIDEO, false);
        activity.findViewById(R.id.rewarded_video).performClick();
        assertTrue(ShadowToast.showedToast("onRewardedVideoFinished :1.0 | credits"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("onImpression :"));
        idle();
        assertFalse(Appodeal.canShow(Appodeal.REWARDED_VIDEO, "default"));

        // With no video ready, the same tap requests one, and it becomes ready once the looper
        // idles.
        activity.findViewById(R.id.rewarded_video).performClick();
        idle();
        assertTrue(Appodeal.canShow(Appodeal.REWARDED_VIDEO, "default"));

        // Two taps with idling in between end with a non-skippable video shown, as the log check
        // proves.
        for (int tap = 0; tap < 2; tap++) {
            activity.findViewById(R.id.non_skippable_video).performClick();
            idle();
        }
        assertTrue(ShadowLog.getLogsForTag("NonSkippableVideo").stream()
                .anyMatch(log -> log.msg.startsWith("onNonSkippableVideoShown")));
    }

    @Test
    public void interstitialLoadsShowsAndReportsWatchedElseIsCached() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener count while the variable itself stays
        // effectively final.
        final int[] watched = {0};
        AppodealManager manager = new AppodealManager(activity, "pn100").initAppodeal(new AppodealManager.AdListener() {
            @Override
            public void onAdReady() {
            }

            @Override
            public void onAdShown() {
            }

            @Override
            public void onAdWatched() {
                watched[0]++;
            }
        });
        idle();
        assertTrue(manager.isReadyToShowInterstilial());
        Appodeal.setAutoCache(Appodeal.INTERSTITIAL, false);
        // The watched callback has already fired when showInterstilial returns, so the count can
        // be checked at once.
        manager.showInterstilial();
        assertEquals(1, watched[0]);
        idle();
        assertFalse(manager.isReadyToShowInterstilial());

        // With nothing cached the show reports no watch but starts a load, so the interstitial is
        // ready again after idling.
        manager.showInterstilial();
        assertEquals(1, watched[0]);
        idle();
        assertTrue(manager.isReadyToShowInterstilial());
    }
}
