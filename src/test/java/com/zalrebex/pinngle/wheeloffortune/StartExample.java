/*
 * Walks through the app's start and prints what appears instead of asserting. From the launcher,
 * LoginActivity opens and, with no companion app installed, shows its install dialog. The wheel is
 * then opened for account 100 as the companion app would open it. Its drawn values, balance,
 * today's total and spin state are printed. Host.server() runs first so the stub server's address
 * is set before any request.
 */
package com.zalrebex.pinngle.wheeloffortune;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.zalrebex.pinngle.wheeloffortune.view.LoginActivity;
import com.zalrebex.pinngle.wheeloffortune.view.WheelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): the app under Robolectric with the stub bonus server on loopback. Not part
 * of the test run; it prints what the screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        System.out.println("Bonus server: " + Host.server());
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // AlertDialog puts its message text in the view with android.R.id.message.
        System.out.println("Launcher opened " + login.getClass().getSimpleName() + "; no companion app, dialog: "
                + ((TextView) dialog.findViewById(android.R.id.message)).getText());

        // The companion app's part: it opens the wheel for a signed-in user.
        WheelActivity wheel = Host.openLoaded("100");
        TextView total = wheel.findViewById(R.id.tv_credicts_count_total);
        // The values are the labels recorded from drawText while one frame of the wheel is drawn.
        System.out.println("Wheel values: " + Host.draw(wheel.findViewById(R.id.wheel_view)).keySet());
        System.out.println("Balance: " + total.getText());
        System.out.println("Today: " + ((TextView) wheel.findViewById(R.id.tv_credicts_count_today)).getText());
        System.out.println("Spin enabled: " + wheel.findViewById(R.id.btn_spin).isEnabled());
    }
}
