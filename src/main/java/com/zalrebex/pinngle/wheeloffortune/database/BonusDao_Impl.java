/*
 * Implements BonusDao on a RoomDatabase. The constructor builds one insertion adapter and one
 * deletion adapter that bind BonusEntity fields to SQL parameters. Each write method wraps its
 * adapter call in its own transaction. Both queries read their results through a cursor and close
 * it and release the statement in a finally block.
 */
package com.zalrebex.pinngle.wheeloffortune.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class BonusDao_Impl implements BonusDao {
  private final RoomDatabase __db;

  /**
   * Shared by insert and insertAll, and it binds id, datetime and reward in that order.
   */
  private final EntityInsertionAdapter __insertionAdapterOfBonusEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfBonusEntity;

  public BonusDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBonusEntity = new EntityInsertionAdapter<BonusEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL so the table assigns the key, while a nonzero id is
        // stored as given and OR ABORT makes a clash with an existing id fail.
        return "INSERT OR ABORT INTO `bonus`(`id`,`datetime`,`reward`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BonusEntity value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getDatetime());
        stmt.bindLong(3, value.getReward());
      }
    };
    this.__deletionAdapterOfBonusEntity = new EntityDeletionOrUpdateAdapter<BonusEntity>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched only by id, so the entity's other fields have no effect on what is
        // deleted.
        return "DELETE FROM `bonus` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BonusEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public void insert(final BonusEntity bonus) {
    // If insert throws, setTransactionSuccessful is never reached and endTransaction in finally
    // rolls the transaction back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfBonusEntity.insert(bonus);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final BonusEntity... bonus) {
    __db.beginTransaction();
    try {
      // All entities go in one transaction, so if one of them fails, for example on a duplicate
      // id, the whole batch is rolled back.
      __insertionAdapterOfBonusEntity.insert(bonus);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final BonusEntity bonus) {
    __db.beginTransaction();
    try {
      // Deletes by id, and an id with no matching row removes nothing.
      __deletionAdapterOfBonusEntity.handle(bonus);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Integer getTodaysRewards() {
    // date('now') is the current UTC date at midnight, strftime('%s') turns it into epoch seconds,
    // and *1000 gives milliseconds; for example, a midnight of S seconds counts rows whose
    // datetime is at least S*1000.
    final String _sql = "SELECT SUM(reward) FROM bonus WHERE datetime >= strftime('%s',date('now')) * 1000;";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final Integer _result;
      // SUM always yields one row, so the isNull check is what turns "no rewards today" into a
      // null result.
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the statement returned to Room even when reading throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<BonusEntity> getAll() {
    final String _sql = "SELECT * FROM bonus";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name before the loop, and a column missing from the
      // result throws here.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDatetime = _cursor.getColumnIndexOrThrow("datetime");
      final int _cursorIndexOfReward = _cursor.getColumnIndexOrThrow("reward");
      // The list is sized to the cursor's row count up front, and an empty table gives an empty
      // list rather than null.
      final List<BonusEntity> _result = new ArrayList<BonusEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final long _tmpDatetime;
        _tmpDatetime = _cursor.getLong(_cursorIndexOfDatetime);
        final int _tmpReward;
        _tmpReward = _cursor.getInt(_cursorIndexOfReward);
        // Each entity is built from datetime and reward, and its id is set afterwards from the id
        // column.
        final BonusEntity _item = new BonusEntity(_tmpDatetime,_tmpReward);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
