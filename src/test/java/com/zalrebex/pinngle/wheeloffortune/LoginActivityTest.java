/*
 * Tests the launcher entry. The manifest makes WheelApplication the application and LoginActivity
 * the launch target. With the companion app installed and enabled, the activity forwards to it
 * asking for user data and finishes. Otherwise it shows a dialog that cannot be cancelled and
 * offers to install the app from a store or to close. install() fakes installed packages before
 * each activity is built, so every case is set up in advance.
 */
package com.zalrebex.pinngle.wheeloffortune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.zalrebex.pinngle.wheeloffortune.view.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The start, the hand-off to the companion app, and the dialog without it. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Registers a package with the shadow package manager; setting enabled to false models an app
     * that is installed but disabled, which the activity treats like a missing one.
     */
    private static void install(String packageName, boolean enabled) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = enabled;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        // Resolves to whichever activity the manifest marks as the launcher.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void startsWheelApplicationAndOpensLoginFromLauncher() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof WheelApplication);
        // The running application is the same object that Companion.getInstance returns.
        assertSame(RuntimeEnvironment.getApplication(), WheelApplication.Companion.getInstance());
        assertEquals(LoginActivity.class.getName(), launcher().getComponent().getClassName());

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launcher()).setup().get();
        // With no companion app the activity stays open so it can show its dialog.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void handsOffToInstalledCompanionApp() {
        install("com.zalrebex.pinngle", true);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launcher()).setup().get();

        // getNextStartedActivity removes and returns the oldest intent started so far.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.zalrebex.pinngle.screens.HomeActivity", sent.getComponent().getClassName());
        assertEquals("com.zalrebex.pinngle", sent.getComponent().getPackageName());
        // The intent asks the companion app for user data and names this package as the one to
        // answer.
        assertEquals("GET_USER_DATA", sent.getStringExtra("WHEEL_AUTHORIZE"));
        assertEquals(activity.getPackageName(), sent.getStringExtra("WHEEL_PACKAGE"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutEnabledCompanionAppAsksToInstallIt() {
        install("com.zalrebex.pinngle", false);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launcher()).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        // Two analytics events have been logged by the time the dialog is showing.
        assertEquals(2, ShadowLog.getLogsForTag("FirebaseAnalytics").size());

        // With no other store installed, the positive button opens the Play Store web listing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://play.google.com/store/apps/details?id=com.zalrebex.pinngle",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // The negative button shows the closing toast and finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.app_is_closed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void installOpensBazaarWhenItIsInstalled() {
        // With that store package installed, the positive button opens its listing instead of the
        // Play Store one.
        install("com.farsitel.bazaar", true);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launcher()).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://cafebazaar.ir/app/com.zalrebex.pinngle",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Only one intent was started, so the Play Store page was not opened as well.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
