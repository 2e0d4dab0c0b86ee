/*
 * Builds the Room open helper for a single table of bonus rows (id, datetime, reward) and hands
 * out one shared BonusDao implementation. createOpenHelper plugs a RoomOpenHelper delegate into
 * the configured SQLite helper factory. The delegate creates the schema on a new file, checks it
 * after a migration, and on every open stores the database and starts invalidation tracking.
 * createInvalidationTracker limits that tracking to the bonus table. clearAllTables and bonusDao
 * both work through the open helper and the stored database, so they assume the helper has been
 * created.
 */
package com.zalrebex.pinngle.wheeloffortune.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Implementation of AppDatabase in the form Room generates, which Room.databaseBuilder(...).build()
 * looks up by name: it creates the bonus table (schema version 2) and hands out BonusDao_Impl.
 */
public class AppDatabase_Impl extends AppDatabase {
  /**
   * Null until the first bonusDao call; volatile so the unlocked first read in bonusDao sees a
   * fully built instance published by another thread.
   */
  private volatile BonusDao _bonusDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version 2 given to the delegate and the hash string passed after it describe this schema
    // to RoomOpenHelper, which decides from them whether to create, migrate or simply open the
    // file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // AUTOINCREMENT keeps SQLite from handing out the id of a deleted row again, and NOT NULL
        // on datetime and reward means every row carries both values.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bonus` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `datetime` INTEGER NOT NULL, `reward` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema hash in Room's master table under the fixed id 42 so a later open can
        // compare it; OR REPLACE keeps that table at one row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"ff5c41dc63b0355e4ea59439906659f2\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the bonus table is dropped; the master table is left for Room to rewrite.
        _db.execSQL("DROP TABLE IF EXISTS `bonus`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when the builder was given no callbacks, hence the guard here and in
        // onOpen.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored before the tracker and the callbacks run, so anything they call
        // on this instance already finds it open.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The expected shape has id as primary key position 1, the other columns at 0, and no
        // foreign keys or indexes. It is compared with what TableInfo.read finds in the migrated
        // file, and any difference, such as a missing or retyped column, throws and stops the
        // open.
        final HashMap<String, TableInfo.Column> _columnsBonus = new HashMap<String, TableInfo.Column>(3);
        _columnsBonus.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsBonus.put("datetime", new TableInfo.Column("datetime", "INTEGER", true, 0));
        _columnsBonus.put("reward", new TableInfo.Column("reward", "INTEGER", true, 0));
        final TableInfo _infoBonus = new TableInfo("bonus", _columnsBonus, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingBonus = TableInfo.read(_db, "bonus");
        if (! _infoBonus.equals(_existingBonus)) {
          throw new IllegalStateException("Migration didn't properly handle bonus(com.zalrebex.pinngle.wheeloffortune.database.BonusEntity).\n"
                  + " Expected:\n" + _infoBonus + "\n"
                  + " Found:\n" + _existingBonus);
        }
      }
    }, "ff5c41dc63b0355e4ea59439906659f2");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only the bonus table is watched, so observers hear about changes to it alone.
    return new InvalidationTracker(this, "bonus");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, so callers must run this from a worker.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `bonus`");
      // Marking success before endTransaction lets the DELETE commit; without it the finally block
      // would roll the delete back.
      super.setTransactionSuccessful();
    } finally {
      // The checkpoint and VACUUM run outside the transaction, to give the freed pages back.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so the step is skipped while an outer
      // transaction is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public BonusDao bonusDao() {
    // Double-checked locking: once the DAO exists it is returned without locking, and the repeated
    // null check inside the lock means two threads racing on the first call still share one
    // BonusDao_Impl.
    if (_bonusDao != null) {
      return _bonusDao;
    } else {
      synchronized(this) {
        if(_bonusDao == null) {
          _bonusDao = new BonusDao_Impl(this);
        }
        return _bonusDao;
      }
    }
  }
}
