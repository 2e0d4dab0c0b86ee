/*
 * Room DAO for the bonus table, covering reads of every row, a sum of today's rewards, single and
 * batch inserts, and delete by entity.
 */
package com.zalrebex.pinngle.wheeloffortune.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface BonusDao {
    @Query("SELECT * FROM bonus")
    List<BonusEntity> getAll();

    /**
     * Returns null rather than 0 when no row matches, because SUM over an empty set yields NULL.
     */
    @Query("SELECT SUM(reward) FROM bonus WHERE datetime >= strftime('%s',date('now')) * 1000;")
    Integer getTodaysRewards();

    @Insert
    void insert(BonusEntity bonus);

    @Insert
    void insertAll(BonusEntity... bonus);

    @Delete
    void delete(BonusEntity bonus);
}
