/*
 * Drives WheelActivity against the stub server, each test with its own account from 100 to 108 so
 * spin counts and balances never overlap. The tests cover the unauthorised dialog, sorted wheel
 * values, the balance and today's total from a per-user Room file. They also cover a spin's
 * animation, badge, ad and credit, plus the options menu, the daily limit, the two ad kinds,
 * connectivity toasts and an offline start. Timing comes from idling the paused main looper for
 * set milliseconds. waitUntil is used wherever a worker thread must finish first.
 */
package com.zalrebex.pinngle.wheeloffortune;

import static com.zalrebex.pinngle.wheeloffortune.Host.draw;
import static com.zalrebex.pinngle.wheeloffortune.Host.onWorker;
import static com.zalrebex.pinngle.wheeloffortune.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.persistence.room.Room;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.zalrebex.pinngle.wheeloffortune.custom.WheelView;
import com.zalrebex.pinngle.wheeloffortune.database.AppDatabase;
import com.zalrebex.pinngle.wheeloffortune.database.BonusEntity;
import com.zalrebex.pinngle.wheeloffortune.network.HttpServices;
import com.zalrebex.pinngle.wheeloffortune.utils.Utils;
import com.zalrebex.pinngle.wheeloffortune.view.WheelActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** WheelActivity against the stub bonus server. */
@RunWith(RobolectricTestRunner.class)
public class WheelActivityTest {

    @After
    public void autoCacheBackOn() {
        // Auto-caching is global Appodeal state that one test turns off, so it is restored for the
        // tests after it.
        Appodeal.setAutoCache(Appodeal.REWARDED_VIDEO | Appodeal.NON_SKIPPABLE_VIDEO, true);
    }

    private static TextView text(WheelActivity activity, int id) {
        return activity.findViewById(id);
    }

    private static void idle(long millis) {
        // Advances the paused looper clock by exactly this many milliseconds and runs everything
        // that becomes due.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void withoutUserShowsDidntAuthDialogThatFinishes() {
        // No extras, so there is no user, and the activity shows the dialog instead of loading.
        WheelActivity activity = Robolectric.buildActivity(WheelActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withUserShowsSortedValuesThenBalanceAndTodaysTotal() throws Exception {
        WheelActivity activity = Host.openLoaded("100");

        // The server sends 50, 5, 200, …, but the labels are drawn in ascending order.
        assertEquals(Arrays.asList("5", "10", "15", "25", "50", "100", "200", "500"),
                Arrays.asList(draw(activity.findViewById(R.id.wheel_view)).keySet().toArray()));
        // The stub balance of 12.75 is shown as 12.
        assertEquals("12 BPS", text(activity, R.id.tv_credicts_count_total).getText().toString());
        assertEquals("0 BPS", text(activity, R.id.tv_credicts_count_today).getText().toString());
        // The activity's db field is the very instance the application returns, not a second
        // database.
        assertTrue(WheelApplication.Companion.getInstance().getDatabase() == activity.db);
    }

    @Test
    public void todaysTotalSumsTheUsersRewardsSinceUtcMidnight() throws Exception {
        long midnight = System.currentTimeMillis() / 86_400_000L * 86_400_000L;
        // Rows go into 101.db before account 101 opens. The expected 25 comes from 20 at midnight
        // plus 5 now, while the 1000 stored a millisecond before midnight is excluded.
        AppDatabase userDb = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class, "101.db").build();
        onWorker(() -> {
            userDb.bonusDao().insertAll(new BonusEntity(midnight, 20), new BonusEntity(System.currentTimeMillis(), 5),
                    new BonusEntity(midnight - 1, 1000));
            return null;
        });
        // The file is closed before the activity opens it.
        userDb.close();

        WheelActivity activity = Host.openWheel("101").get();
        // Polled because the activity reads the sum on a background thread.
        waitUntil(() -> text(activity, R.id.tv_credicts_count_today).getText().toString().equals("25 BPS"));
    }

    @Test
    public void spinTurnsToTheWinShowsBadgeThenAdAndCreditsTheWin() throws Exception {
        WheelActivity activity = Host.openLoaded("102");
        Button spin = activity.findViewById(R.id.btn_spin);
        TextView badge = text(activity, R.id.tv_credits_count_today_circle);
        assertTrue(spin.isEnabled());
        // An enabled spin button shows the circle_go image.
        assertEquals(R.drawable.circle_go, shadowOf(spin.getBackground()).getCreatedFromResId());
        // The label colours are captured before the spin to compare with the badge afterwards.
        Map<String, Integer> colors = draw(activity.findViewById(R.id.wheel_view));

        spin.performClick();
        // The button is disabled at once, so a second tap cannot start another spin while one is
        // running.
        assertFalse(spin.isEnabled());
        // Robolectric runs the 4 s animation's frames as soon as the looper idles.
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertTrue(activity.findViewById(R.id.wheel_view).getAnimation().hasEnded());
        String win = badge.getText().toString();
        // The badge background takes the colour in which the wheel draws the won value's label.
        assertEquals((int) colors.get(win), ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor());
        // Up to 2.9 s after the badge appears, the total still shows the old balance.
        idle(2_900);
        assertEquals("12 BPS", text(activity, R.id.tv_credicts_count_total).getText().toString());

        // At 3 s the win is credited to both totals; for example, a win of 50 makes the total 62
        // BPS and today 50 BPS.
        idle(100);
        int expected = 12 + Integer.parseInt(win);
        assertEquals(expected + " BPS", text(activity, R.id.tv_credicts_count_total).getText().toString());
        assertEquals(win + " BPS", text(activity, R.id.tv_credicts_count_today).getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The reward is stored on a worker thread, so it is polled through onWorker; the sum
        // equals the win alone, as nothing else was stored today in this test.
        waitUntil(() -> {
            try {
                Integer today = onWorker(() -> activity.db.bonusDao().getTodaysRewards());
                return today != null && today == Integer.parseInt(win);
            } catch (Exception e) {
                // The checked exceptions of onWorker cannot leave a BooleanSupplier, so they are
                // rethrown as an AssertionError.
                throw new AssertionError(e);
            }
        });

        // Five seconds later the badge hides and the spin button is enabled again.
        idle(5_000);
        assertEquals(View.GONE, badge.getVisibility());
        assertTrue(spin.isEnabled());
    }

    @Test
    public void menuTurnsAnimationOffSoTheWheelStopsAtOnceAndBackOn() throws Exception {
        WheelActivity activity = Host.openLoaded("103");
        WheelView wheel = activity.findViewById(R.id.wheel_view);
        draw(wheel);
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        MenuItem animation = menu.findItem(R.id.action_turn_off_animation);

        // The first selection turns animation off, and the item's title switches to offer turning
        // it back on.
        activity.onOptionsItemSelected(animation);
        assertEquals(activity.getString(R.string.turn_on_animation), animation.getTitle().toString());
        activity.findViewById(R.id.btn_spin).performClick();
        TextView badge = text(activity, R.id.tv_credits_count_today_circle);
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        // No Animation object was used; the rotation was set at once.
        assertNull(wheel.getAnimation());
        // Five turns, plus the end angle of the won sector, plus 1 to 43 degrees.
        int sector = Arrays.asList(5, 10, 15, 25, 50, 100, 200, 500).indexOf(Integer.parseInt(badge.getText().toString()));
        // For example, a win of 25 is sector 3, whose end angle is −22.5 + 45 × 4 = 157.5. The
        // rotation must then lie between −1958.5 and −2000.5, which puts beyond between 1 and 43.
        float beyond = -wheel.getRotation() - 1800f - (-22.5f + 45f * (sector + 1));
        assertTrue("rotation " + wheel.getRotation(), beyond >= 1 && beyond <= 43);

        // A second selection turns animation on again and restores the title.
        activity.onOptionsItemSelected(animation);
        assertEquals(activity.getString(R.string.turn_off_animation), animation.getTitle().toString());
    }

    @Test
    public void menuGoesToCompanionAppAndShowsAbout() throws Exception {
        WheelActivity activity = Host.openLoaded("104");
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);

        activity.onOptionsItemSelected(menu.findItem(R.id.action_about));
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());

        activity.onOptionsItemSelected(menu.findItem(R.id.action_go_to_pinngle));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        // Going to the companion app sends ACTION_SEND to its home screen and finishes this
        // activity.
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.zalrebex.pinngle.screens.HomeActivity", sent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void spinOverTheDailyLimitToastsLimitReached() throws Exception {
        WheelActivity activity = Host.openLoaded("105");
        // All the day's spins are used directly on the server with this account's token, so the
        // activity's spin is refused.
        for (int i = 0; i < Host.DAILY_LIMIT; i++) {
            onWorker(() -> HttpServices.INSTANCE.rotateWheelOfFortune(Utils.INSTANCE.toBase64("105", Host.PASSWORD)));
        }
        activity.findViewById(R.id.btn_spin).performClick();
        // The limit toast appears after the server refuses, and the spin button stays disabled.
        waitUntil(() -> activity.getString(R.string.limit_reached).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.findViewById(R.id.btn_spin).isEnabled());
    }

    @Test
    public void videoForCreditsShowsTheRewardedAdAndSpinWithoutItsOwnAdShowsNoAds() throws Exception {
        WheelActivity activity = Host.openLoaded("106");
        // With auto-cache off, an ad that has been shown is not replaced, so canShow reports it as
        // used.
        Appodeal.setAutoCache(Appodeal.REWARDED_VIDEO | Appodeal.NON_SKIPPABLE_VIDEO, false);
        Button spin = activity.findViewById(R.id.btn_spin);
        TextView badge = text(activity, R.id.tv_credits_count_today_circle);
        draw(activity.findViewById(R.id.wheel_view));

        activity.findViewById(R.id.button_view_video_for_credits).performClick();
        // The rewarded video was shown and used up, and an AD_WATCHED analytics event was logged.
        assertFalse(Appodeal.canShow(Appodeal.REWARDED_VIDEO, "default"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("AD_WATCHED")));

        // The spin's own ad, the non-skippable video, is still ready and is shown 3 s after the wheel stops.
        spin.performClick();
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        // Three seconds after the wheel stops, the non-skippable video is shown and the win is
        // credited.
        idle(3_000);
        assertFalse(Appodeal.canShow(Appodeal.NON_SKIPPABLE_VIDEO, "default"));
        assertEquals((12 + Integer.parseInt(badge.getText().toString())) + " BPS",
                text(activity, R.id.tv_credicts_count_total).getText().toString());

        // After the badge hides, the next spin finds no non-skippable ad, so it toasts no_ads and
        // does not spin: the button stays enabled with the no_ads image and no badge.
        idle(5_000);
        spin.performClick();
        waitUntil(() -> activity.getString(R.string.no_ads).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(spin.isEnabled());
        assertEquals(R.drawable.no_ads, shadowOf(spin.getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void creditsForActionToastsWhetherNetworkIsConnected() throws Exception {
        WheelActivity activity = Host.openLoaded("107");
        View button = activity.findViewById(R.id.button_credits_for_action);
        button.performClick();
        // The toast text is the result of the connectivity check, "true" or "false".
        assertEquals("true", ShadowToast.getTextOfLatestToast());
        Host.setOnline(false);
        button.performClick();
        assertEquals("false", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineTheWheelStaysEmptyAndSpinAsksForValuesAgain() throws Exception {
        Host.setOnline(false);
        WheelActivity activity = Host.openWheel("108").get();
        // A short real sleep lets the failed background load finish, and idling then delivers its
        // result.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        WheelView wheel = activity.findViewById(R.id.wheel_view);
        // Offline, the wheel gets no values and the total stays at 0.
        assertFalse(wheel.isWheelInited());
        assertEquals("0 BPS", text(activity, R.id.tv_credicts_count_total).getText().toString());

        Host.setOnline(true);
        // Back online, the tap fetches the values and the balance instead of spinning, so there is
        // no animation or badge and the button stays enabled.
        activity.findViewById(R.id.btn_spin).performClick();
        waitUntil(() -> text(activity, R.id.tv_credicts_count_total).getText().toString().equals("12 BPS"));
        assertTrue(wheel.isWheelInited());
        assertTrue(activity.findViewById(R.id.btn_spin).isEnabled());
        assertNull(wheel.getAnimation());
        assertEquals(View.GONE, text(activity, R.id.tv_credits_count_today_circle).getVisibility());
    }
}
