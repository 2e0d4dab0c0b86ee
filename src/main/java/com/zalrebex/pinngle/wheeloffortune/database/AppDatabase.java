/*
 * Room database at schema version 2 that holds BonusEntity rows and exposes their DAO.
 */
package com.zalrebex.pinngle.wheeloffortune.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

@Database(entities = {BonusEntity.class}, version = 2)
public abstract class AppDatabase extends RoomDatabase {
    public abstract BonusDao bonusDao();
}
