/*
 * Checks com.my.target.PeriodicRunner on the main looper under Robolectric's paused clock.
 * Runnables registered on a 1000 ms runner each run once per tick. Registering the same runnable
 * twice still runs it once per tick. Unregistering stops it, and with nothing registered no
 * further runs happen.
 */
package com.zalrebex.pinngle.wheeloffortune;

import static org.junit.Assert.assertEquals;

import com.my.target.PeriodicRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** com.my.target.PeriodicRunner on the main looper. */
@RunWith(RobolectricTestRunner.class)
public class PeriodicRunnerTest {

    @Test
    public void runsEachRegisteredRunnableEveryIntervalUntilUnregistered() {
        PeriodicRunner runner = PeriodicRunner.create(1000);
        final int[] runs = {0, 0};
        Runnable first = () -> runs[0]++;
        Runnable second = () -> runs[1]++;
        runner.register(first);
        // The duplicate registration still gives one run per tick, as the count of 1 after the
        // first tick shows.
        runner.register(first);
        runner.register(second);

        // 999 ms is one short of the interval, so nothing has run yet.
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertEquals(0, runs[0]);
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(1, runs[0]);
        assertEquals(1, runs[1]);

        runner.unregister(second);
        // The second tick, at 2000 ms, runs only the first runnable.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(2, runs[0]);
        assertEquals(1, runs[1]);

        runner.unregister(first);
        // Five more intervals with nothing registered leave the count at 2.
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertEquals(2, runs[0]);
    }
}
