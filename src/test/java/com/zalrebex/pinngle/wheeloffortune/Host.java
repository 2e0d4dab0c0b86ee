/*
 * Shared fixtures for the tests. They start one stub bonus server per sandbox and open
 * WheelActivity with the extras the companion app would pass. They also switch the reported
 * network on or off and provide helpers for threads and drawing. serverUrl is the state all
 * callers share, and openWheel calls server() first so the service URL is set before any request.
 * waitUntil alternates draining the main looper with short sleeps, so work on background threads
 * can post its results back.
 */
package com.zalrebex.pinngle.wheeloffortune;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalrebex.pinngle.wheeloffortune.utils.WheelConstants;
import com.zalrebex.pinngle.wheeloffortune.view.WheelActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import bonusserver.StubBonusServer;

/** What the host and the companion app do for the tests: the bonus server, threads, frames. */
public final class Host {
    /**
     * The one password every stub account uses; tests build their tokens from it.
     */
    public static final String PASSWORD = "secret";
    /**
     * Spins per day the stub server allows; a test uses all of them to reach the limit.
     */
    public static final int DAILY_LIMIT = 3;
    /**
     * Null until server() first runs; afterwards every call returns the same address.
     */
    private static String serverUrl;

    private Host() {
    }

    /**
     * Starts the stub bonus server once per sandbox, with accounts "100" to "109" (balance 12.75),
     * and points the app at it before HttpServices reads the URL.
     */
    public static synchronized String server() throws Exception {
        if (serverUrl == null) {
            // The wheel values in the order the server sends them (tests expect them drawn
            // sorted), then the daily spin limit, then the unit that follows every amount, as in
            // "12 BPS".
            StubBonusServer server = new StubBonusServer(Arrays.asList(50, 5, 200, 10, 25, 100, 15, 500), DAILY_LIMIT, "BPS");
            for (int user = 100; user < 110; user++) {
                // A balance of 12.75 appears on screen as 12 BPS in the tests, in whole units.
                server.account(String.valueOf(user), PASSWORD, 12.75);
            }
            serverUrl = server.start();
            WheelConstants.INSTANCE.setPINNGLE_SERVICES_URL(serverUrl);
        }
        return serverUrl;
    }

    /** Opens WheelActivity as the companion app would, for an account of the stub server. */
    public static ActivityController<WheelActivity> openWheel(String user) throws Exception {
        server();
        // WheelActivity reads the user and password from these extras; without the user extra it
        // shows a not-authorised dialog instead.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WheelActivity.class)
                .putExtra("WHEEL_USER", user).putExtra("WHEEL_USER_PASSWORD", PASSWORD);
        return Robolectric.buildActivity(WheelActivity.class, intent).setup();
    }

    /** Opens the wheel and waits for its values and the balance, as the user sees them. */
    public static WheelActivity openLoaded(String user) throws Exception {
        WheelActivity activity = openWheel(user).get();
        TextView total = activity.findViewById(R.id.tv_credicts_count_total);
        // The total reads "0 …" until the balance arrives, so any other start means the values and
        // balance have loaded.
        waitUntil(() -> !total.getText().toString().startsWith("0 "));
        return activity;
    }

    public static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network makes the app see itself online, and a null active network
        // makes it see itself offline.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the main looper until the condition holds, while background threads do their work. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition gets ten seconds; after that the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeping between looper drains gives worker threads time to finish and post.
            Thread.sleep(10);
        }
    }

    /** Runs a call on a worker thread, as Room wants, and returns its result. */
    public static <T> T onWorker(Callable<T> call) throws Exception {
        // get() blocks until the call ends and rethrows its exception wrapped in
        // ExecutionException, so failed assertions inside the call still fail the test.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        return task.get();
    }

    /** Draws a frame of the view, as the device's renderer would, and returns label to colour. */
    public static Map<String, Integer> draw(View view) {
        final Map<String, Integer> labels = new LinkedHashMap<>();
        // The 400 by 400 bitmap only gives the view somewhere to draw; labels are recorded
        // whatever their position.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // LinkedHashMap keeps labels in drawing order; text drawn twice keeps its first
                // place but takes the later colour.
                labels.put(text, paint.getColor());
                super.drawText(text, x, y, paint);
            }
        };
        view.draw(canvas);
        return labels;
    }
}
