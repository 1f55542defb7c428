/*
 * Room-backed implementation of OrderStatusDao over the order_status table, whose rows hold an
 * order id, a status and an update time. upsert writes one entity in a transaction off the
 * caller's coroutine, through an insert adapter that replaces a conflicting row. observeAll and
 * observe return Flows that rerun their query whenever Room reports a change to order_status. The
 * status column passes through one Converters instance: fromStatus turns it to text on write, and
 * toStatus turns it back on read.
 */
package com.lanmedex.miorders.data.local;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OrderStatusDao_Impl implements OrderStatusDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OrderStatusEntity> __insertionAdapterOfOrderStatusEntity;

  // Shared by the insert adapter and both read paths, so a status is written and read back through
  // the same conversion.
  private final Converters __converters = new Converters();

  public OrderStatusDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOrderStatusEntity = new EntityInsertionAdapter<OrderStatusEntity>(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE turns a key conflict into deletion of the old row followed by insertion of
        // the new one, which is what makes upsert an upsert rather than a failing insert.
        return "INSERT OR REPLACE INTO `order_status` (`orderId`,`status`,`updatedAt`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final OrderStatusEntity entity) {
        // Placeholder indexes are 1-based and follow the column list: orderId is 1, status is 2,
        // updatedAt is 3.
        statement.bindLong(1, entity.getOrderId());
        final String _tmp = __converters.fromStatus(entity.getStatus());
        // A null conversion result is bound as SQL NULL, because bindString does not accept null.
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        statement.bindLong(3, entity.getUpdatedAt());
      }
    };
  }

  @Override
  public Object upsert(final OrderStatusEntity entity,
      final Continuation<? super Unit> $completion) {
    // The true flag runs the callable on Room's transaction executor and suspends the caller until
    // it finishes.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
        // block rolls the write back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfOrderStatusEntity.insert(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<OrderStatusEntity>> observeAll() {
    final String _sql = "SELECT * FROM order_status";
    // Acquired once per call to observeAll and reused on every re-query of the Flow, so it is
    // released only in finalize, not after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Listing order_status as the observed table makes any write to it, including upsert, trigger
    // a fresh query and emission.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"order_status"}, new Callable<List<OrderStatusEntity>>() {
      @Override
      public List<OrderStatusEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          // Presized to the row count, so an empty table emits an empty list rather than null.
          final List<OrderStatusEntity> _result = new ArrayList<OrderStatusEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final OrderStatusEntity _item;
            final long _tmpOrderId;
            _tmpOrderId = _cursor.getLong(_cursorIndexOfOrderId);
            final LocalOrderStatus _tmpStatus;
            final String _tmp;
            // The column is checked for NULL first, so toStatus receives null for a null column
            // and never reads a missing string.
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfStatus);
            }
            _tmpStatus = __converters.toStatus(_tmp);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _item = new OrderStatusEntity(_tmpOrderId,_tmpStatus,_tmpUpdatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled statement when the callable is discarded, because every emission of the
      // Flow reuses it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<OrderStatusEntity> observe(final long orderId) {
    final String _sql = "SELECT * FROM order_status WHERE orderId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binds orderId to the single placeholder. The value stays bound for the life of the Flow, so
    // each re-query looks up the same order.
    _statement.bindLong(_argIndex, orderId);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"order_status"}, new Callable<OrderStatusEntity>() {
      @Override
      public OrderStatusEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final OrderStatusEntity _result;
          // Only the first row is read. If no row matches, for example before the order's first
          // upsert, the Flow emits null.
          if (_cursor.moveToFirst()) {
            final long _tmpOrderId;
            _tmpOrderId = _cursor.getLong(_cursorIndexOfOrderId);
            final LocalOrderStatus _tmpStatus;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfStatus);
            }
            _tmpStatus = __converters.toStatus(_tmp);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _result = new OrderStatusEntity(_tmpOrderId,_tmpStatus,_tmpUpdatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Reports no extra type converters that callers must supply; Converters is created directly in
  // this class.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
