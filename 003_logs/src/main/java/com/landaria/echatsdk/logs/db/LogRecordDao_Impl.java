/*
 * Stores and reads LogRecord rows in the log_records SQLite table through Room, matching each
 * record field to a column by placeholder position on write and by column name on read. Each write
 * (insert, remove, update, removeAll) runs in its own transaction on the shared RoomDatabase,
 * which is marked successful only after the statement returns, so an exception rolls the whole
 * call back. Each read binds its arguments into a pooled RoomSQLiteQuery, walks the cursor and
 * builds fresh LogRecord objects, then closes the cursor and returns the query to the pool. Three
 * converter instances turn the action, log type and interval type into integers for storage and
 * back again on read, so a value survives the round trip only if both directions of its converter
 * agree.
 */
package com.landaria.echatsdk.logs.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds every write adapter once in the constructor and reuses it on each call; reads build their
 * query objects per call because their SQL or arguments vary.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LogRecordDao_Impl implements LogRecordDao {
  // Database that every adapter and query runs against; also supplies the beginTransaction,
  // setTransactionSuccessful and endTransaction calls that bracket each write.
  private final RoomDatabase db;

  // The three converters are used on both sides: toInt when binding a record or a filter argument,
  // toAction or toType when rebuilding a record from a cursor.
  private final LogActionConverter logActionConverter = new LogActionConverter();

  private final LogTypeConverter logTypeConverter = new LogTypeConverter();

  private final IntervalConverter intervalConverter = new IntervalConverter();

  // Shared by both insert overloads; its bind method fills the sixteen placeholders of the insert
  // statement.
  private final EntityInsertionAdapter<LogRecord> insertionAdapterOfLogRecord;

  // Delete adapter keyed only on id, so any other field of the passed record has no effect on
  // which row goes.
  private final EntityDeletionOrUpdateAdapter<LogRecord> deletionAdapterOfLogRecord;

  // Update adapter that rewrites every column of the row whose id matches the record's id.
  private final EntityDeletionOrUpdateAdapter<LogRecord> updateAdapterOfLogRecord;

  // Statement for removeAll, acquired at the start and released at the end of each call.
  private final SharedSQLiteStatement preparedStmtOfRemoveAll;

  // Every adapter takes the database in its constructor, so the field is assigned first and each
  // adapter is built against that same instance.
  public LogRecordDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.insertionAdapterOfLogRecord = new EntityInsertionAdapter<LogRecord>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means a record whose id already exists replaces that row instead of
        // failing. nullif(?, 0) sends NULL for an id of 0, so an unsaved record is inserted
        // without an explicit id and the table's key rule supplies one; any other id, for example
        // 42, is written as 42 and overwrites row 42 if present.
        return "INSERT OR REPLACE INTO `log_records` (`id`,`device_id`,`app_package`,`company_id`,`visitor_id`,`staff_id`,`action`,`log_level`,`content`,`file`,`log_type`,`uploaded`,`interval_type`,`interval`,`update_time`,`create_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LogRecord value) {
        stmt.bindLong(1, value.getId());
        // Nullable fields are bound as NULL explicitly; passing a null Long straight to bindLong
        // would unbox it and throw a NullPointerException.
        if (value.getDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceId());
        }
        if (value.getAppPackage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAppPackage());
        }
        if (value.getCompanyId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getCompanyId());
        }
        if (value.getVisitorId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getVisitorId());
        }
        if (value.getStaffId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getStaffId());
        }
        // Action, log type and interval type are always bound as whatever integer their converter
        // returns, with no null check here.
        final int _tmp = logActionConverter.toInt(value.getAction());
        stmt.bindLong(7, _tmp);
        // log_level, update_time and create_time come from primitives and are always bound, never
        // NULL.
        stmt.bindLong(8, value.getLogLevel());
        if (value.getContent() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getContent());
        }
        if (value.getFile() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getFile());
        }
        final int _tmp_1 = logTypeConverter.toInt(value.getLogType());
        stmt.bindLong(11, _tmp_1);
        // uploaded is stored as 1 for true and 0 for false; the readers treat any nonzero value as
        // true.
        final int _tmp_2 = value.isUploaded() ? 1 : 0;
        stmt.bindLong(12, _tmp_2);
        final int _tmp_3 = intervalConverter.toInt(value.getIntervalType());
        stmt.bindLong(13, _tmp_3);
        if (value.getInterval() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getInterval());
        }
        stmt.bindLong(15, value.getUpdateTime());
        stmt.bindLong(16, value.getCreateTime());
      }
    };
    // Only id is bound, so a record whose id matches no row deletes nothing and counts as 0
    // affected rows.
    this.deletionAdapterOfLogRecord = new EntityDeletionOrUpdateAdapter<LogRecord>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `log_records` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LogRecord value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.updateAdapterOfLogRecord = new EntityDeletionOrUpdateAdapter<LogRecord>(__db) {
      @Override
      public String createQuery() {
        // The WHERE clause selects the row by its current id and SET rewrites id to the same
        // value. OR REPLACE means a uniqueness clash raised by the new values deletes the clashing
        // row instead of aborting the update.
        return "UPDATE OR REPLACE `log_records` SET `id` = ?,`device_id` = ?,`app_package` = ?,`company_id` = ?,`visitor_id` = ?,`staff_id` = ?,`action` = ?,`log_level` = ?,`content` = ?,`file` = ?,`log_type` = ?,`uploaded` = ?,`interval_type` = ?,`interval` = ?,`update_time` = ?,`create_time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LogRecord value) {
        // Bindings 1 to 16 mirror the insert binding, except that id is bound literally here
        // rather than through nullif, so an id of 0 targets a row with id 0.
        stmt.bindLong(1, value.getId());
        if (value.getDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceId());
        }
        if (value.getAppPackage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAppPackage());
        }
        if (value.getCompanyId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getCompanyId());
        }
        if (value.getVisitorId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getVisitorId());
        }
        if (value.getStaffId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getStaffId());
        }
        final int _tmp = logActionConverter.toInt(value.getAction());
        stmt.bindLong(7, _tmp);
        stmt.bindLong(8, value.getLogLevel());
        if (value.getContent() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getContent());
        }
        if (value.getFile() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getFile());
        }
        final int _tmp_1 = logTypeConverter.toInt(value.getLogType());
        stmt.bindLong(11, _tmp_1);
        final int _tmp_2 = value.isUploaded() ? 1 : 0;
        stmt.bindLong(12, _tmp_2);
        final int _tmp_3 = intervalConverter.toInt(value.getIntervalType());
        stmt.bindLong(13, _tmp_3);
        if (value.getInterval() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getInterval());
        }
        stmt.bindLong(15, value.getUpdateTime());
        stmt.bindLong(16, value.getCreateTime());
        // ?17 feeds the WHERE clause and carries the same id as ?1, so the updated row keeps its
        // key.
        stmt.bindLong(17, value.getId());
      }
    };
    // Deletes every row with no condition; the statement takes no arguments, so nothing is bound
    // before it runs.
    this.preparedStmtOfRemoveAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from log_records";
        return _query;
      }
    };
  }

  // Returns the row id the insert produced. setTransactionSuccessful is reached only if the insert
  // does not throw, and endTransaction in the finally block then commits, or rolls back when it
  // was not reached.
  @Override
  public Long insert(final LogRecord log) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      final Long _result = insertionAdapterOfLogRecord.insertAndReturnId(log);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  // All records are inserted in one transaction, so a failure on any one leaves none of them
  // stored. The returned list holds one id per input record, in the same order.
  @Override
  public List<Long> insert(final List<LogRecord> chats) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      final List<Long> _result = insertionAdapterOfLogRecord.insertAndReturnIdsList(chats);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  // Returns how many rows were deleted, 0 or 1 for a single record, because the delete matches on
  // id alone.
  @Override
  public int remove(final LogRecord log) {
    db.assertNotSuspendingTransaction();
    int _total = 0;
    db.beginTransaction();
    try {
      // The adapter reports the affected row count, which is added to a total starting at 0 so the
      // method returns exactly that count.
      _total +=deletionAdapterOfLogRecord.handle(log);
      db.setTransactionSuccessful();
      return _total;
    } finally {
      db.endTransaction();
    }
  }

  // Deletes each record's row inside one transaction and returns the summed count; for three
  // records of which one id is absent, the result is 2.
  @Override
  public int remove(final List<LogRecord> logs) {
    db.assertNotSuspendingTransaction();
    int _total = 0;
    db.beginTransaction();
    try {
      _total +=deletionAdapterOfLogRecord.handleMultiple(logs);
      db.setTransactionSuccessful();
      return _total;
    } finally {
      db.endTransaction();
    }
  }

  // Returns the number of rows changed: 1 when a row with the record's id exists, 0 when none
  // does.
  @Override
  public int update(final LogRecord log) {
    db.assertNotSuspendingTransaction();
    int _total = 0;
    db.beginTransaction();
    try {
      _total +=updateAdapterOfLogRecord.handle(log);
      db.setTransactionSuccessful();
      return _total;
    } finally {
      db.endTransaction();
    }
  }

  // Updates every record inside one transaction and returns the summed count of rows changed, so a
  // failure on any record undoes the updates already made in this call.
  @Override
  public int update(final List<LogRecord> logs) {
    db.assertNotSuspendingTransaction();
    int _total = 0;
    db.beginTransaction();
    try {
      _total +=updateAdapterOfLogRecord.handleMultiple(logs);
      db.setTransactionSuccessful();
      return _total;
    } finally {
      db.endTransaction();
    }
  }

  // The statement is acquired before the transaction begins and released in the finally block
  // after endTransaction, so it is returned to the shared slot even when the delete throws.
  @Override
  public void removeAll() {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = preparedStmtOfRemoveAll.acquire();
    db.beginTransaction();
    try {
      // The number of deleted rows is discarded; callers get no count from removeAll.
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfRemoveAll.release(_stmt);
    }
  }

  // Returns up to limit rows, oldest update_time first. With limit 0 the list is empty; SQLite
  // treats a negative limit as no upper bound, so -1 returns every row. Rows that share an
  // update_time come back in no guaranteed order.
  @Override
  public List<LogRecord> query(final int limit) {
    final String _sql = "select * from log_records order by update_time asc limit ?";
    // Takes a pooled query object sized for one argument; it must be released in the finally block
    // or it never returns to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The limit is the only argument and fills ?1, the single placeholder in the SQL.
    _statement.bindLong(_argIndex, limit);
    db.assertNotSuspendingTransaction();
    // Runs the query with no cancellation signal; the returned cursor must be closed by this
    // method.
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the row loop. getColumnIndexOrThrow
      // throws if a column is missing from the result, so a table lacking one fails here rather
      // than part way through the rows.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfAppPackage = CursorUtil.getColumnIndexOrThrow(_cursor, "app_package");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfVisitorId = CursorUtil.getColumnIndexOrThrow(_cursor, "visitor_id");
      final int _cursorIndexOfStaffId = CursorUtil.getColumnIndexOrThrow(_cursor, "staff_id");
      final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
      final int _cursorIndexOfLogLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "log_level");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfFile = CursorUtil.getColumnIndexOrThrow(_cursor, "file");
      final int _cursorIndexOfLogType = CursorUtil.getColumnIndexOrThrow(_cursor, "log_type");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
      final int _cursorIndexOfIntervalType = CursorUtil.getColumnIndexOrThrow(_cursor, "interval_type");
      final int _cursorIndexOfInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "interval");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      // The cursor's row count sizes the list up front, so adding the rows never grows the array.
      final List<LogRecord> _result = new ArrayList<LogRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LogRecord _item;
        // Each row becomes a new LogRecord filled through its setters, so the record type needs a
        // no-argument constructor and a setter for every column.
        _item = new LogRecord();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpDeviceId;
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        _item.setDeviceId(_tmpDeviceId);
        final String _tmpAppPackage;
        if (_cursor.isNull(_cursorIndexOfAppPackage)) {
          _tmpAppPackage = null;
        } else {
          _tmpAppPackage = _cursor.getString(_cursorIndexOfAppPackage);
        }
        _item.setAppPackage(_tmpAppPackage);
        final Long _tmpCompanyId;
        // For Long and String columns the isNull check keeps a stored NULL as null; reading with
        // getLong alone would turn it into a number whose value depends on the cursor.
        if (_cursor.isNull(_cursorIndexOfCompanyId)) {
          _tmpCompanyId = null;
        } else {
          _tmpCompanyId = _cursor.getLong(_cursorIndexOfCompanyId);
        }
        _item.setCompanyId(_tmpCompanyId);
        final String _tmpVisitorId;
        if (_cursor.isNull(_cursorIndexOfVisitorId)) {
          _tmpVisitorId = null;
        } else {
          _tmpVisitorId = _cursor.getString(_cursorIndexOfVisitorId);
        }
        _item.setVisitorId(_tmpVisitorId);
        final Long _tmpStaffId;
        if (_cursor.isNull(_cursorIndexOfStaffId)) {
          _tmpStaffId = null;
        } else {
          _tmpStaffId = _cursor.getLong(_cursorIndexOfStaffId);
        }
        _item.setStaffId(_tmpStaffId);
        final LogAction _tmpAction;
        final int _tmp;
        // The stored integer is mapped back through toAction, the inverse of the toInt used when
        // binding.
        _tmp = _cursor.getInt(_cursorIndexOfAction);
        _tmpAction = logActionConverter.toAction(_tmp);
        _item.setAction(_tmpAction);
        final int _tmpLogLevel;
        _tmpLogLevel = _cursor.getInt(_cursorIndexOfLogLevel);
        _item.setLogLevel(_tmpLogLevel);
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        _item.setContent(_tmpContent);
        final String _tmpFile;
        if (_cursor.isNull(_cursorIndexOfFile)) {
          _tmpFile = null;
        } else {
          _tmpFile = _cursor.getString(_cursorIndexOfFile);
        }
        _item.setFile(_tmpFile);
        final LogType _tmpLogType;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfLogType);
        _tmpLogType = logTypeConverter.toType(_tmp_1);
        _item.setLogType(_tmpLogType);
        final boolean _tmpUploaded;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfUploaded);
        // Any nonzero stored value counts as uploaded: 1 gives true, 0 gives false.
        _tmpUploaded = _tmp_2 != 0;
        _item.setUploaded(_tmpUploaded);
        final IntervalType _tmpIntervalType;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIntervalType);
        // Interval type is rebuilt with the interval converter's toAction method, the read-side
        // partner of its toInt.
        _tmpIntervalType = intervalConverter.toAction(_tmp_3);
        _item.setIntervalType(_tmpIntervalType);
        final Long _tmpInterval;
        if (_cursor.isNull(_cursorIndexOfInterval)) {
          _tmpInterval = null;
        } else {
          _tmpInterval = _cursor.getLong(_cursorIndexOfInterval);
        }
        _item.setInterval(_tmpInterval);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        _result.add(_item);
      }
      // An empty table, or a limit of 0, yields an empty list rather than null.
      return _result;
    } finally {
      // Closing the cursor and releasing the query sit in finally, so both happen even if a
      // converter or setter throws mid-loop.
      _cursor.close();
      _statement.release();
    }
  }

  // Filters on one log type before sorting and limiting, so the limit counts only matching rows;
  // for limit 5 and a type with 3 rows, all 3 come back.
  @Override
  public List<LogRecord> query(final int limit, final LogType logType) {
    final String _sql = "select * from log_records where log_type = ? order by update_time ASC limit ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The filter value goes through the same converter used on write, so it compares equal to the
    // stored integer for that type.
    final int _tmp = logTypeConverter.toInt(logType);
    // Argument order follows placeholder order in the SQL: the log type is ?1 and the limit ?2;
    // swapping them would filter on the limit value.
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfAppPackage = CursorUtil.getColumnIndexOrThrow(_cursor, "app_package");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfVisitorId = CursorUtil.getColumnIndexOrThrow(_cursor, "visitor_id");
      final int _cursorIndexOfStaffId = CursorUtil.getColumnIndexOrThrow(_cursor, "staff_id");
      final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
      final int _cursorIndexOfLogLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "log_level");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfFile = CursorUtil.getColumnIndexOrThrow(_cursor, "file");
      final int _cursorIndexOfLogType = CursorUtil.getColumnIndexOrThrow(_cursor, "log_type");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
      final int _cursorIndexOfIntervalType = CursorUtil.getColumnIndexOrThrow(_cursor, "interval_type");
      final int _cursorIndexOfInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "interval");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final List<LogRecord> _result = new ArrayList<LogRecord>(_cursor.getCount());
      // Row mapping matches query(int); the four reading methods each carry their own copy, so a
      // column change must be made in all four and in both bind methods.
      while(_cursor.moveToNext()) {
        final LogRecord _item;
        _item = new LogRecord();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpDeviceId;
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        _item.setDeviceId(_tmpDeviceId);
        final String _tmpAppPackage;
        if (_cursor.isNull(_cursorIndexOfAppPackage)) {
          _tmpAppPackage = null;
        } else {
          _tmpAppPackage = _cursor.getString(_cursorIndexOfAppPackage);
        }
        _item.setAppPackage(_tmpAppPackage);
        final Long _tmpCompanyId;
        if (_cursor.isNull(_cursorIndexOfCompanyId)) {
          _tmpCompanyId = null;
        } else {
          _tmpCompanyId = _cursor.getLong(_cursorIndexOfCompanyId);
        }
        _item.setCompanyId(_tmpCompanyId);
        final String _tmpVisitorId;
        if (_cursor.isNull(_cursorIndexOfVisitorId)) {
          _tmpVisitorId = null;
        } else {
          _tmpVisitorId = _cursor.getString(_cursorIndexOfVisitorId);
        }
        _item.setVisitorId(_tmpVisitorId);
        final Long _tmpStaffId;
        if (_cursor.isNull(_cursorIndexOfStaffId)) {
          _tmpStaffId = null;
        } else {
          _tmpStaffId = _cursor.getLong(_cursorIndexOfStaffId);
        }
        _item.setStaffId(_tmpStaffId);
        final LogAction _tmpAction;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfAction);
        _tmpAction = logActionConverter.toAction(_tmp_1);
        _item.setAction(_tmpAction);
        final int _tmpLogLevel;
        _tmpLogLevel = _cursor.getInt(_cursorIndexOfLogLevel);
        _item.setLogLevel(_tmpLogLevel);
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        _item.setContent(_tmpContent);
        final String _tmpFile;
        if (_cursor.isNull(_cursorIndexOfFile)) {
          _tmpFile = null;
        } else {
          _tmpFile = _cursor.getString(_cursorIndexOfFile);
        }
        _item.setFile(_tmpFile);
        final LogType _tmpLogType;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfLogType);
        _tmpLogType = logTypeConverter.toType(_tmp_2);
        _item.setLogType(_tmpLogType);
        final boolean _tmpUploaded;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfUploaded);
        _tmpUploaded = _tmp_3 != 0;
        _item.setUploaded(_tmpUploaded);
        final IntervalType _tmpIntervalType;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIntervalType);
        _tmpIntervalType = intervalConverter.toAction(_tmp_4);
        _item.setIntervalType(_tmpIntervalType);
        final Long _tmpInterval;
        if (_cursor.isNull(_cursorIndexOfInterval)) {
          _tmpInterval = null;
        } else {
          _tmpInterval = _cursor.getLong(_cursorIndexOfInterval);
        }
        _item.setInterval(_tmpInterval);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row whose log type is one of those given, with no limit, grouped by the stored
  // type integer and oldest first within each group. The SQL is built per call because the number
  // of placeholders depends on how many types are passed.
  @Override
  public List<LogRecord> query(final LogType... logTypes) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select * from log_records where log_type in (");
    final int _inputSize = logTypes.length;
    // Writes one comma-separated placeholder per type: two types give "in (?,?)".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") order by log_type ASC, update_time ASC ");
    final String _sql = _stringBuilder.toString();
    // Argument count equals the number of types, so acquire sizes the pooled query for exactly the
    // placeholders just written.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Types are bound in array order starting at index 1, matching the placeholders left to right.
    // A type listed twice is bound twice and returns its rows once, since IN matches a row at most
    // once.
    for (LogType _item : logTypes) {
      final int _tmp = logTypeConverter.toInt(_item);
      _statement.bindLong(_argIndex, _tmp);
      _argIndex++;
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfAppPackage = CursorUtil.getColumnIndexOrThrow(_cursor, "app_package");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfVisitorId = CursorUtil.getColumnIndexOrThrow(_cursor, "visitor_id");
      final int _cursorIndexOfStaffId = CursorUtil.getColumnIndexOrThrow(_cursor, "staff_id");
      final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
      final int _cursorIndexOfLogLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "log_level");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfFile = CursorUtil.getColumnIndexOrThrow(_cursor, "file");
      final int _cursorIndexOfLogType = CursorUtil.getColumnIndexOrThrow(_cursor, "log_type");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
      final int _cursorIndexOfIntervalType = CursorUtil.getColumnIndexOrThrow(_cursor, "interval_type");
      final int _cursorIndexOfInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "interval");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final List<LogRecord> _result = new ArrayList<LogRecord>(_cursor.getCount());
      // Named _item_1 because _item is already the loop variable of the binding loop above.
      while(_cursor.moveToNext()) {
        final LogRecord _item_1;
        _item_1 = new LogRecord();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item_1.setId(_tmpId);
        final String _tmpDeviceId;
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        _item_1.setDeviceId(_tmpDeviceId);
        final String _tmpAppPackage;
        if (_cursor.isNull(_cursorIndexOfAppPackage)) {
          _tmpAppPackage = null;
        } else {
          _tmpAppPackage = _cursor.getString(_cursorIndexOfAppPackage);
        }
        _item_1.setAppPackage(_tmpAppPackage);
        final Long _tmpCompanyId;
        if (_cursor.isNull(_cursorIndexOfCompanyId)) {
          _tmpCompanyId = null;
        } else {
          _tmpCompanyId = _cursor.getLong(_cursorIndexOfCompanyId);
        }
        _item_1.setCompanyId(_tmpCompanyId);
        final String _tmpVisitorId;
        if (_cursor.isNull(_cursorIndexOfVisitorId)) {
          _tmpVisitorId = null;
        } else {
          _tmpVisitorId = _cursor.getString(_cursorIndexOfVisitorId);
        }
        _item_1.setVisitorId(_tmpVisitorId);
        final Long _tmpStaffId;
        if (_cursor.isNull(_cursorIndexOfStaffId)) {
          _tmpStaffId = null;
        } else {
          _tmpStaffId = _cursor.getLong(_cursorIndexOfStaffId);
        }
        _item_1.setStaffId(_tmpStaffId);
        final LogAction _tmpAction;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfAction);
        _tmpAction = logActionConverter.toAction(_tmp_1);
        _item_1.setAction(_tmpAction);
        final int _tmpLogLevel;
        _tmpLogLevel = _cursor.getInt(_cursorIndexOfLogLevel);
        _item_1.setLogLevel(_tmpLogLevel);
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        _item_1.setContent(_tmpContent);
        final String _tmpFile;
        if (_cursor.isNull(_cursorIndexOfFile)) {
          _tmpFile = null;
        } else {
          _tmpFile = _cursor.getString(_cursorIndexOfFile);
        }
        _item_1.setFile(_tmpFile);
        final LogType _tmpLogType;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfLogType);
        _tmpLogType = logTypeConverter.toType(_tmp_2);
        _item_1.setLogType(_tmpLogType);
        final boolean _tmpUploaded;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfUploaded);
        _tmpUploaded = _tmp_3 != 0;
        _item_1.setUploaded(_tmpUploaded);
        final IntervalType _tmpIntervalType;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIntervalType);
        _tmpIntervalType = intervalConverter.toAction(_tmp_4);
        _item_1.setIntervalType(_tmpIntervalType);
        final Long _tmpInterval;
        if (_cursor.isNull(_cursorIndexOfInterval)) {
          _tmpInterval = null;
        } else {
          _tmpInterval = _cursor.getLong(_cursorIndexOfInterval);
        }
        _item_1.setInterval(_tmpInterval);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item_1.setUpdateTime(_tmpUpdateTime);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item_1.setCreateTime(_tmpCreateTime);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the single oldest-by-update_time row matching both the action and the log type, or
  // null when none matches. Both arguments pass through the same converters used on write so the
  // comparison is against stored integers.
  @Override
  public LogRecord query(final LogAction action, final LogType logType) {
    final String _sql = "select * from log_records where action = ? and log_type = ? order by update_time ASC limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final int _tmp = logActionConverter.toInt(action);
    // Action fills ?1 and log type ?2, in the order they appear in the WHERE clause.
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    final int _tmp_1 = logTypeConverter.toInt(logType);
    _statement.bindLong(_argIndex, _tmp_1);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfAppPackage = CursorUtil.getColumnIndexOrThrow(_cursor, "app_package");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfVisitorId = CursorUtil.getColumnIndexOrThrow(_cursor, "visitor_id");
      final int _cursorIndexOfStaffId = CursorUtil.getColumnIndexOrThrow(_cursor, "staff_id");
      final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
      final int _cursorIndexOfLogLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "log_level");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfFile = CursorUtil.getColumnIndexOrThrow(_cursor, "file");
      final int _cursorIndexOfLogType = CursorUtil.getColumnIndexOrThrow(_cursor, "log_type");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
      final int _cursorIndexOfIntervalType = CursorUtil.getColumnIndexOrThrow(_cursor, "interval_type");
      final int _cursorIndexOfInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "interval");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final LogRecord _result;
      // moveToFirst is false on an empty result, which sends control to the null branch; because
      // of limit 1 at most one row is ever read.
      if(_cursor.moveToFirst()) {
        _result = new LogRecord();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpDeviceId;
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        _result.setDeviceId(_tmpDeviceId);
        final String _tmpAppPackage;
        if (_cursor.isNull(_cursorIndexOfAppPackage)) {
          _tmpAppPackage = null;
        } else {
          _tmpAppPackage = _cursor.getString(_cursorIndexOfAppPackage);
        }
        _result.setAppPackage(_tmpAppPackage);
        final Long _tmpCompanyId;
        if (_cursor.isNull(_cursorIndexOfCompanyId)) {
          _tmpCompanyId = null;
        } else {
          _tmpCompanyId = _cursor.getLong(_cursorIndexOfCompanyId);
        }
        _result.setCompanyId(_tmpCompanyId);
        final String _tmpVisitorId;
        if (_cursor.isNull(_cursorIndexOfVisitorId)) {
          _tmpVisitorId = null;
        } else {
          _tmpVisitorId = _cursor.getString(_cursorIndexOfVisitorId);
        }
        _result.setVisitorId(_tmpVisitorId);
        final Long _tmpStaffId;
        if (_cursor.isNull(_cursorIndexOfStaffId)) {
          _tmpStaffId = null;
        } else {
          _tmpStaffId = _cursor.getLong(_cursorIndexOfStaffId);
        }
        _result.setStaffId(_tmpStaffId);
        final LogAction _tmpAction;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfAction);
        _tmpAction = logActionConverter.toAction(_tmp_2);
        _result.setAction(_tmpAction);
        final int _tmpLogLevel;
        _tmpLogLevel = _cursor.getInt(_cursorIndexOfLogLevel);
        _result.setLogLevel(_tmpLogLevel);
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        _result.setContent(_tmpContent);
        final String _tmpFile;
        if (_cursor.isNull(_cursorIndexOfFile)) {
          _tmpFile = null;
        } else {
          _tmpFile = _cursor.getString(_cursorIndexOfFile);
        }
        _result.setFile(_tmpFile);
        final LogType _tmpLogType;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfLogType);
        _tmpLogType = logTypeConverter.toType(_tmp_3);
        _result.setLogType(_tmpLogType);
        final boolean _tmpUploaded;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfUploaded);
        _tmpUploaded = _tmp_4 != 0;
        _result.setUploaded(_tmpUploaded);
        final IntervalType _tmpIntervalType;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIntervalType);
        _tmpIntervalType = intervalConverter.toAction(_tmp_5);
        _result.setIntervalType(_tmpIntervalType);
        final Long _tmpInterval;
        if (_cursor.isNull(_cursorIndexOfInterval)) {
          _tmpInterval = null;
        } else {
          _tmpInterval = _cursor.getLong(_cursorIndexOfInterval);
        }
        _result.setInterval(_tmpInterval);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.setUpdateTime(_tmpUpdateTime);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.setCreateTime(_tmpCreateTime);
      } else {
        // Callers must check for null; an absent match is not reported as an exception or an empty
        // record.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list: all three converters are created directly in this class, so none is
  // needed from outside.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
