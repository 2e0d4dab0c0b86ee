/*
 * Exercises the Room bonus store that the application hands out. getDatabase returns one instance
 * and writes a file named wheel.db. getTodaysRewards sums rewards from UTC midnight onward and
 * gives null when no row qualifies. insertAll keeps none of a batch when one row fails. Every DAO
 * call goes through Host.onWorker so that Room work stays off the main thread.
 */
package com.zalrebex.pinngle.wheeloffortune;

import static com.zalrebex.pinngle.wheeloffortune.Host.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalrebex.pinngle.wheeloffortune.database.BonusDao;
import com.zalrebex.pinngle.wheeloffortune.database.BonusEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The Room bonus store through WheelApplication.getDatabase. */
@RunWith(RobolectricTestRunner.class)
public class BonusStoreTest {
    /**
     * Milliseconds in a day.
     */
    private static final long DAY = 86_400_000L;

    @Test
    public void storesRewardsAndSumsTodaysFromUtcMidnight() throws Exception {
        WheelApplication app = WheelApplication.Companion.getInstance();
        BonusDao dao = app.getDatabase().bonusDao();
        assertSame(app.getDatabase(), app.getDatabase());
        // Integer division floors epoch milliseconds to a whole day, which is UTC midnight; for
        // example, one day and three hours gives exactly one day.
        long midnight = System.currentTimeMillis() / DAY * DAY;

        onWorker(() -> {
            // Null rather than 0: an SQL SUM over no rows yields NULL.
            assertNull(dao.getTodaysRewards());
            dao.insert(new BonusEntity(midnight - 1, 1000));
            // A row one millisecond before midnight falls outside today, so the sum is still null.
            assertNull(dao.getTodaysRewards());
            dao.insertAll(new BonusEntity(midnight, 7), new BonusEntity(System.currentTimeMillis(), 8));
            // The row at exactly midnight counts, so the boundary is inclusive: 7 + 8 = 15.
            assertEquals(Integer.valueOf(15), dao.getTodaysRewards());

            List<BonusEntity> all = dao.getAll();
            assertEquals(3, all.size());
            // The second row returned is the midnight row worth 7, as the following assertion of 8
            // shows, so only the current reward remains today.
            dao.delete(all.get(1));
            assertEquals(Integer.valueOf(8), dao.getTodaysRewards());
            assertEquals(2, dao.getAll().size());
            return null;
        });
        assertTrue(app.getDatabasePath("wheel.db").exists());
    }

    @Test
    public void insertAllStoresNoRowWhenOneFails() throws Exception {
        BonusDao dao = WheelApplication.Companion.getInstance().getDatabase().bonusDao();
        onWorker(() -> {
            BonusEntity stored = new BonusEntity(System.currentTimeMillis(), 5);
            dao.insert(stored);
            BonusEntity sameId = new BonusEntity(System.currentTimeMillis(), 6);
            sameId.setId(dao.getAll().get(0).getId());
            try {
                // The second entity reuses a stored id and violates the primary key. The first
                // entity, already written in this same call, must then be rolled back as well.
                dao.insertAll(new BonusEntity(System.currentTimeMillis(), 9), sameId);
                fail("a reused id must be refused");
            } catch (RuntimeException expected) {
            }
            // Only the separately stored 5 is left, so nothing from the failed batch was kept.
            assertEquals(Integer.valueOf(5), dao.getTodaysRewards());
            return null;
        });
    }
}
