/*
 * Calls HttpServices from a worker thread against the stub server for account 109. It fetches the
 * wheel values and the balance. It gets null when the token carries a wrong password, and null
 * again once the device reports no network. Tokens come from Utils.toBase64 with a user and a
 * password.
 */
package com.zalrebex.pinngle.wheeloffortune;

import static com.zalrebex.pinngle.wheeloffortune.Host.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalrebex.pinngle.wheeloffortune.network.HttpServices;
import com.zalrebex.pinngle.wheeloffortune.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** HttpServices against the bonus server, and null offline or on failure. */
@RunWith(RobolectricTestRunner.class)
public class HttpServicesTest {

    @Test
    public void reachesServerAndGivesNullOnFailureOrOffline() throws Exception {
        Host.server();
        String token = Utils.INSTANCE.toBase64("109", Host.PASSWORD);
        // The plain credential is the user prefixed with "pn", then a colon and the password.
        assertEquals("pn109:" + Host.PASSWORD, Utils.INSTANCE.fromBase64("109", Host.PASSWORD));
        assertEquals(Arrays.asList(50, 5, 200, 10, 25, 100, 15, 500),
                onWorker(() -> HttpServices.INSTANCE.getWheelOfFortuneBonusesByUserCountry(token).getBody()));
        // A delta of 0 demands the exact balance the stub account was given.
        assertEquals(12.75, onWorker(() -> HttpServices.INSTANCE.getUserBonus(token, "0", "0").getBody().getBonus().getBalance()), 0);
        assertNull(onWorker(() -> HttpServices.INSTANCE.rotateWheelOfFortune(Utils.INSTANCE.toBase64("109", "wrong"))));

        Host.setOnline(false);
        // The same call that succeeded above now returns null, because no network is active.
        assertNull(onWorker(() -> HttpServices.INSTANCE.getUserBonus(token, "0", "0")));
    }
}
