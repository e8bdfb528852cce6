/*
 * Stores and queries Talk records in the SQLite table talk_list through Room. Whole entities go
 * through two adapters: one writes rows with INSERT OR REPLACE and the other deletes by echat_id.
 * Filtered deletes and the roam-flag update reuse pre-built shared statements, and each method
 * acquires its statement, binds it, runs it inside its own transaction and then releases it. Read
 * methods bind their arguments into a pooled query, walk the cursor newest-first by talk_datetime
 * and copy every column into a fresh Talk. Several methods treat a row as invalid when min_mid,
 * max_mid or talk_datetime is zero or negative, and most filters also take an is_current flag so
 * that current and non-current rows are handled separately.
 */
package com.landaria.echatsdk.sdk.pro;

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

import com.landaria.echatsdk.datalib.entity.Talk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO implementation for table `talk_list`.
 */
public final class TalkDaoImpl implements TalkDao {
  /**
   * Database that every adapter, shared statement, query and transaction in this class runs
   * against; it is set once in the constructor and never replaced.
   */
  public final RoomDatabase database;

  /**
   * Writes one Talk or a list of them into talk_list; it is built once in the constructor and
   * reused by insert and insertAll.
   */
  public final EntityInsertionAdapter<Talk> talkInsertionAdapter;

  /**
   * Deletes rows matched by the entity's echat_id alone, so the other fields of the Talk passed in
   * play no part in which row goes.
   */
  public final EntityDeletionOrUpdateAdapter<Talk> talkDeletionAdapter;

  /**
   * Deletes every row of one visitor; used by remove.
   */
  public final SharedSQLiteStatement deleteByVisitorStatement;

  /**
   * Deletes the rows of one visitor and company that carry a given is_current value.
   */
  public final SharedSQLiteStatement deleteByVisitorCompanyCurrentStatement;

  /**
   * Deletes the rows of one visitor with a given is_current value, whatever their company.
   */
  public final SharedSQLiteStatement deleteByVisitorCurrentStatement;

  /**
   * Empties the whole table; used by clearAll.
   */
  public final SharedSQLiteStatement deleteAllStatement;

  /**
   * Deletes invalid non-current rows of one visitor and company; used by
   * deleteStaleByVisitorCompany.
   */
  public final SharedSQLiteStatement deleteInvalidByVisitorCompanyStatement;

  /**
   * Deletes invalid non-current rows of one chat; used by deleteStaleByChat.
   */
  public final SharedSQLiteStatement deleteInvalidByChatStatement;

  /**
   * Deletes invalid rows of one visitor and company with an is_current value chosen by the caller;
   * used by deleteInvalidByCurrent.
   */
  public final SharedSQLiteStatement deleteInvalidByCurrentVisitorCompanyStatement;

  /**
   * Sets is_roam on every row with a given is_current; used by updateRoamByCurrent.
   */
  public final SharedSQLiteStatement updateRoamStatement;

  /**
   * Only builds the adapters and statements here. Each SQL string comes from createQuery and is
   * compiled when first acquired, so constructing the DAO runs no SQL.
   */
  public TalkDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.talkInsertionAdapter = new EntityInsertionAdapter<Talk>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that a new row which clashes with an existing one on a unique or
        // primary key constraint replaces that row instead of failing. nullif(?, 0) turns a bound
        // echatId of 0 into NULL, so a Talk whose id was never set is written with a NULL
        // echat_id. For example, echatId 0 is stored as NULL, while echatId 15 is stored as 15 and
        // replaces any row already holding 15 if that column is unique.
        return "INSERT OR REPLACE INTO `talk_list` (`echat_id`,`visitor_id`,`company_id`,`chat_id`,`talk_group_id`,`pre_talk_group_id`,`min_mid`,`max_mid`,`is_roam`,`is_current`,`talk_datetime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Talk entity) {
        // Bind positions follow the column list in createQuery, so reordering one without the
        // other would write values into the wrong columns.
        statement.bindLong(1, entity.getEchatId());
        // The nullable fields get bindNull when absent, because bindString and bindLong need a
        // real value and the column should hold SQL NULL instead.
        if (entity.getVisitorId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getVisitorId());
        }
        if (entity.getCompanyId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getCompanyId());
        }
        // chatId, minMid, maxMid, isRoam, isCurrent and talkDatetime are bound directly with no
        // null branch, so the code relies on their getters always returning a value.
        statement.bindLong(4, entity.getChatId());
        if (entity.getTalkGroupId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getTalkGroupId());
        }
        if (entity.getPreTalkGroupId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getPreTalkGroupId());
        }
        statement.bindLong(7, entity.getMinMid());
        statement.bindLong(8, entity.getMaxMid());
        statement.bindLong(9, entity.getIsRoam());
        statement.bindLong(10, entity.getIsCurrent());
        statement.bindLong(11, entity.getTalkDatetime());
      }
    };
    this.talkDeletionAdapter = new EntityDeletionOrUpdateAdapter<Talk>(__db) {
      @Override
      public String createQuery() {
        // Only echat_id is bound, so a Talk whose echatId matches no row deletes nothing and adds
        // 0 to the count.
        return "DELETE FROM `talk_list` WHERE `echat_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Talk entity) {
        statement.bindLong(1, entity.getEchatId());
      }
    };
    // A shared statement compiles its SQL once and lends that compiled statement to one caller at
    // a time; an acquire made while it is in use gets a freshly compiled one instead.
    this.deleteByVisitorStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM talk_list WHERE visitor_id = ?";
        return _query;
      }
    };
    this.deleteByVisitorCompanyCurrentStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM talk_list WHERE visitor_id = ? and company_id = ? and is_current = ?";
        return _query;
      }
    };
    this.deleteByVisitorCurrentStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM talk_list WHERE visitor_id = ? and is_current = ?";
        return _query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM talk_list";
        return _query;
      }
    };
    this.deleteInvalidByVisitorCompanyStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A row is invalid when any of the three columns is at or below zero. For example, min_mid
        // 5, max_mid 9, talk_datetime 0 is invalid, while all three positive is kept. Only rows
        // with is_current 0 are touched.
        final String _query = "DELETE FROM talk_list WHERE (min_mid <= 0 or max_mid <= 0 or talk_datetime <= 0) and is_current = 0 and visitor_id = ? and company_id = ?";
        return _query;
      }
    };
    this.deleteInvalidByChatStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Uses the same validity test as the visitor-and-company variant, scoped by chat_id
        // instead.
        final String _query = "DELETE FROM talk_list WHERE (min_mid <= 0 or max_mid <= 0 or talk_datetime <= 0) and is_current = 0 and chat_id = ?";
        return _query;
      }
    };
    this.deleteInvalidByCurrentVisitorCompanyStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The is_current placeholder comes first in this SQL, so its caller binds isCurrent at
        // position 1, ahead of visitorId and companyId.
        final String _query = "DELETE FROM talk_list WHERE (min_mid <= 0 or max_mid <= 0 or talk_datetime <= 0) and is_current = ? and visitor_id = ? and company_id = ?";
        return _query;
      }
    };
    this.updateRoamStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no visitor or company filter, so every row in the table with the given
        // is_current is changed.
        final String _query = "UPDATE talk_list SET is_roam = ? WHERE is_current = ?";
        return _query;
      }
    };
  }

  /**
   * Runs the single insert in its own transaction and returns the rowid that SQLite reports for
   * the row just written. Under OR REPLACE, a clashing row is removed and the new one inserted, so
   * the id returned belongs to the row written by this call.
   */
  @Override
  public Long insert(final Talk talk) {
    // Room check that throws if the calling thread is inside a coroutine-based transaction;
    // blocking calls like this one must be kept out of such transactions.
    database.assertNotSuspendingTransaction();
    // If the caller already holds a transaction, this one nests inside it, and the data commits
    // only when the outer transaction is marked successful and ends.
    database.beginTransaction();
    try {
      final Long _result = talkInsertionAdapter.insertAndReturnId(talk);
      // Marking success before endTransaction is what commits. If the insert throws, this line is
      // skipped and endTransaction in finally rolls the write back.
      database.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction sits in finally so the transaction is closed on both the success path and
      // the exception path.
      database.endTransaction();
    }
  }

  /**
   * All rows go in within one transaction, so a failure on any element rolls back the elements
   * already written in this call. An empty list commits without writing anything.
   */
  @Override
  public void insertAll(final List<Talk> talkList) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      talkInsertionAdapter.insert(talkList);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Returns the number of rows the echat_id delete removed, as counted by the adapter's handle
   * call.
   */
  @Override
  public int delete(final Talk talk) {
    int _total = 0;
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      _total +=talkDeletionAdapter.handle(talk);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
    return _total;
  }

  /**
   * Deletes each listed Talk by echat_id within a single transaction and returns the summed count.
   * For example, three entities where two ids each match one row and the third matches none yields
   * 2.
   */
  @Override
  public int deleteAll(final List<Talk> list) {
    int _total = 0;
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handleMultiple binds and runs the same compiled delete once per element and adds up the
      // per-element counts.
      _total +=talkDeletionAdapter.handleMultiple(list);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
    return _total;
  }

  /**
   * Removes every row for the visitor and returns how many went. Binding null makes the WHERE
   * clause compare visitor_id = NULL, which is never true in SQL, so a null visitorId deletes
   * nothing and returns 0.
   */
  @Override
  public int remove(final String visitorId) {
    database.assertNotSuspendingTransaction();
    // The statement is acquired before binding and released in finally after endTransaction, so it
    // goes back for reuse even when execution throws.
    final SupportSQLiteStatement _stmt = deleteByVisitorStatement.acquire();
    int _argIndex = 1;
    if (visitorId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, visitorId);
    }
    // Wrapping the single statement in a transaction makes the delete commit as one unit and roll
    // back if executeUpdateDelete throws.
    database.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows the statement changed, which becomes the
      // method's result.
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      // Releasing lets the next caller reuse this compiled statement; without it, later acquires
      // would keep compiling fresh statements.
      deleteByVisitorStatement.release(_stmt);
    }
  }

  /**
   * Returns the count of deleted rows that match all three filters. A null visitorId or companyId
   * matches no row, for the same NULL-comparison reason as in remove. For example, visitor "v1",
   * company 7 and isCurrent 1 remove only v1's current rows under company 7 and leave its
   * non-current ones.
   */
  @Override
  public int deleteByVisitorCompanyCurrent(final String visitorId, final Long companyId,
      final int isCurrent) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteByVisitorCompanyCurrentStatement.acquire();
    int _argIndex = 1;
    if (visitorId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, visitorId);
    }
    _argIndex = 2;
    if (companyId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, companyId);
    }
    _argIndex = 3;
    // isCurrent is a primitive int, so it is always bound as a number and has no null path.
    _stmt.bindLong(_argIndex, isCurrent);
    database.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      deleteByVisitorCompanyCurrentStatement.release(_stmt);
    }
  }

  /**
   * Works like deleteByVisitorCompanyCurrent but across every company of the visitor.
   */
  @Override
  public int deleteByVisitorCurrent(final String visitorId, final int isCurrent) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteByVisitorCurrentStatement.acquire();
    int _argIndex = 1;
    if (visitorId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, visitorId);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, isCurrent);
    database.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      deleteByVisitorCurrentStatement.release(_stmt);
    }
  }

  /**
   * Deletes every row and returns how many there were; on an empty table it returns 0.
   */
  @Override
  public int clearAll() {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  /**
   * Returns the number of non-current rows of the visitor and company that fail the validity test.
   * Invalid current rows are kept; deleteInvalidByCurrent with isCurrent 1 is the method that
   * reaches those.
   */
  @Override
  public int deleteStaleByVisitorCompany(final String visitorId, final Long companyId) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteInvalidByVisitorCompanyStatement.acquire();
    int _argIndex = 1;
    if (visitorId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, visitorId);
    }
    _argIndex = 2;
    if (companyId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, companyId);
    }
    database.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      deleteInvalidByVisitorCompanyStatement.release(_stmt);
    }
  }

  /**
   * Filters by chat_id only. For example, chat 12 with rows (is_current 0, max_mid 0) and
   * (is_current 1, max_mid 0) loses just the first.
   */
  @Override
  public int deleteStaleByChat(final int chatId) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteInvalidByChatStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, chatId);
    database.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      deleteInvalidByChatStatement.release(_stmt);
    }
  }

  /**
   * Generalises the stale cleanup by letting the caller choose is_current; with 0 it removes the
   * same rows as deleteStaleByVisitorCompany.
   */
  @Override
  public int deleteInvalidByCurrent(final String visitorId, final Long companyId,
      final int isCurrent) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteInvalidByCurrentVisitorCompanyStatement.acquire();
    int _argIndex = 1;
    // Bound first because is_current is the first placeholder in this statement's SQL; bind
    // positions follow the SQL, not the parameter order.
    _stmt.bindLong(_argIndex, isCurrent);
    _argIndex = 2;
    if (visitorId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, visitorId);
    }
    _argIndex = 3;
    if (companyId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, companyId);
    }
    database.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      deleteInvalidByCurrentVisitorCompanyStatement.release(_stmt);
    }
  }

  /**
   * The affected-row count from executeUpdateDelete is dropped, so callers cannot tell whether any
   * row matched.
   */
  @Override
  public void updateRoamByCurrent(final int isRoam, final int isCurrent) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateRoamStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, isRoam);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, isCurrent);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateRoamStatement.release(_stmt);
    }
  }

  /**
   * Returns every row, newest first; rows with equal talk_datetime come back in an order SQLite
   * does not fix. An empty table gives an empty list, never null.
   */
  @Override
  public List<Talk> getAll() {
    final String _sql = "SELECT * FROM talk_list ORDER BY talk_datetime DESC";
    // The second argument is the number of bind arguments, and this query has none.
    // RoomSQLiteQuery objects are pooled, so the release in finally hands this one back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    // Passing false skips Room's cursor copying, and null means the query has no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column indexes are resolved by name once, before the loop. getColumnIndexOrThrow throws if
      // a column is missing from the result, so a schema lacking one of these columns fails here
      // rather than row by row.
      final int _cursorIndexOfEchatId = CursorUtil.getColumnIndexOrThrow(_cursor, "echat_id");
      final int _cursorIndexOfVisitorId = CursorUtil.getColumnIndexOrThrow(_cursor, "visitor_id");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_id");
      final int _cursorIndexOfTalkGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "talk_group_id");
      final int _cursorIndexOfPreTalkGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "pre_talk_group_id");
      final int _cursorIndexOfMinMid = CursorUtil.getColumnIndexOrThrow(_cursor, "min_mid");
      final int _cursorIndexOfMaxMid = CursorUtil.getColumnIndexOrThrow(_cursor, "max_mid");
      final int _cursorIndexOfIsRoam = CursorUtil.getColumnIndexOrThrow(_cursor, "is_roam");
      final int _cursorIndexOfIsCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_current");
      final int _cursorIndexOfTalkDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "talk_datetime");
      // Pre-sized to the cursor's row count so the list does not grow while it fills.
      final List<Talk> _result = new ArrayList<Talk>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop visits each row once and ends
      // immediately on an empty result.
      while (_cursor.moveToNext()) {
        final Talk _item;
        _item = new Talk();
        // Non-null columns are read without an isNull check; only visitor_id, company_id,
        // talk_group_id and pre_talk_group_id go through the null branches below.
        _item.setEchatId(_cursor.getInt(_cursorIndexOfEchatId));
        final String _tmpVisitorId;
        // Checking isNull before getString makes a NULL column a null field instead of depending
        // on what the cursor returns for NULL.
        if (_cursor.isNull(_cursorIndexOfVisitorId)) {
          _tmpVisitorId = null;
        } else {
          _tmpVisitorId = _cursor.getString(_cursorIndexOfVisitorId);
        }
        _item.setVisitorId(_tmpVisitorId);
        final Long _tmpCompanyId;
        if (_cursor.isNull(_cursorIndexOfCompanyId)) {
          _tmpCompanyId = null;
        } else {
          _tmpCompanyId = _cursor.getLong(_cursorIndexOfCompanyId);
        }
        _item.setCompanyId(_tmpCompanyId);
        _item.setChatId(_cursor.getInt(_cursorIndexOfChatId));
        final String _tmpTalkGroupId;
        if (_cursor.isNull(_cursorIndexOfTalkGroupId)) {
          _tmpTalkGroupId = null;
        } else {
          _tmpTalkGroupId = _cursor.getString(_cursorIndexOfTalkGroupId);
        }
        _item.setTalkGroupId(_tmpTalkGroupId);
        final String _tmpPreTalkGroupId;
        if (_cursor.isNull(_cursorIndexOfPreTalkGroupId)) {
          _tmpPreTalkGroupId = null;
        } else {
          _tmpPreTalkGroupId = _cursor.getString(_cursorIndexOfPreTalkGroupId);
        }
        _item.setPreTalkGroupId(_tmpPreTalkGroupId);
        // min_mid, max_mid and talk_datetime are read as long, matching the bindLong calls used on
        // insert.
        _item.setMinMid(_cursor.getLong(_cursorIndexOfMinMid));
        _item.setMaxMid(_cursor.getLong(_cursorIndexOfMaxMid));
        _item.setIsRoam(_cursor.getInt(_cursorIndexOfIsRoam));
        _item.setIsCurrent(_cursor.getInt(_cursorIndexOfIsCurrent));
        _item.setTalkDatetime(_cursor.getLong(_cursorIndexOfTalkDatetime));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the query are both freed in finally, so a mapping failure partway through
      // the loop still releases them.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Uses the same row mapping as getAll, limited to one chat_id; an unknown chat gives an empty
   * list.
   */
  @Override
  public List<Talk> getByChat(final int chatId) {
    final String _sql = "SELECT * FROM talk_list WHERE chat_id = ? ORDER BY talk_datetime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // chatId is an int, widened to long for binding.
    _statement.bindLong(_argIndex, chatId);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfEchatId = CursorUtil.getColumnIndexOrThrow(_cursor, "echat_id");
      final int _cursorIndexOfVisitorId = CursorUtil.getColumnIndexOrThrow(_cursor, "visitor_id");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_id");
      final int _cursorIndexOfTalkGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "talk_group_id");
      final int _cursorIndexOfPreTalkGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "pre_talk_group_id");
      final int _cursorIndexOfMinMid = CursorUtil.getColumnIndexOrThrow(_cursor, "min_mid");
      final int _cursorIndexOfMaxMid = CursorUtil.getColumnIndexOrThrow(_cursor, "max_mid");
      final int _cursorIndexOfIsRoam = CursorUtil.getColumnIndexOrThrow(_cursor, "is_roam");
      final int _cursorIndexOfIsCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_current");
      final int _cursorIndexOfTalkDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "talk_datetime");
      final List<Talk> _result = new ArrayList<Talk>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Talk _item;
        _item = new Talk();
        _item.setEchatId(_cursor.getInt(_cursorIndexOfEchatId));
        final String _tmpVisitorId;
        if (_cursor.isNull(_cursorIndexOfVisitorId)) {
          _tmpVisitorId = null;
        } else {
          _tmpVisitorId = _cursor.getString(_cursorIndexOfVisitorId);
        }
        _item.setVisitorId(_tmpVisitorId);
        final Long _tmpCompanyId;
        if (_cursor.isNull(_cursorIndexOfCompanyId)) {
          _tmpCompanyId = null;
        } else {
          _tmpCompanyId = _cursor.getLong(_cursorIndexOfCompanyId);
        }
        _item.setCompanyId(_tmpCompanyId);
        _item.setChatId(_cursor.getInt(_cursorIndexOfChatId));
        final String _tmpTalkGroupId;
        if (_cursor.isNull(_cursorIndexOfTalkGroupId)) {
          _tmpTalkGroupId = null;
        } else {
          _tmpTalkGroupId = _cursor.getString(_cursorIndexOfTalkGroupId);
        }
        _item.setTalkGroupId(_tmpTalkGroupId);
        final String _tmpPreTalkGroupId;
        if (_cursor.isNull(_cursorIndexOfPreTalkGroupId)) {
          _tmpPreTalkGroupId = null;
        } else {
          _tmpPreTalkGroupId = _cursor.getString(_cursorIndexOfPreTalkGroupId);
        }
        _item.setPreTalkGroupId(_tmpPreTalkGroupId);
        _item.setMinMid(_cursor.getLong(_cursorIndexOfMinMid));
        _item.setMaxMid(_cursor.getLong(_cursorIndexOfMaxMid));
        _item.setIsRoam(_cursor.getInt(_cursorIndexOfIsRoam));
        _item.setIsCurrent(_cursor.getInt(_cursorIndexOfIsCurrent));
        _item.setTalkDatetime(_cursor.getLong(_cursorIndexOfTalkDatetime));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns at most selectCount of the chat's newest rows. For example, a chat with 30 rows and
   * selectCount 10 yields the 10 with the largest talk_datetime. A selectCount of 0 yields an
   * empty list, and a negative value means no limit in SQLite, returning all 30.
   */
  @Override
  public List<Talk> getByChatLimited(final int chatId, final int selectCount) {
    final String _sql = "SELECT * FROM talk_list WHERE chat_id = ? ORDER BY talk_datetime DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chatId);
    _argIndex = 2;
    // LIMIT takes a bound parameter like any other placeholder, so one SQL string serves every
    // count.
    _statement.bindLong(_argIndex, selectCount);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfEchatId = CursorUtil.getColumnIndexOrThrow(_cursor, "echat_id");
      final int _cursorIndexOfVisitorId = CursorUtil.getColumnIndexOrThrow(_cursor, "visitor_id");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_id");
      final int _cursorIndexOfTalkGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "talk_group_id");
      final int _cursorIndexOfPreTalkGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "pre_talk_group_id");
      final int _cursorIndexOfMinMid = CursorUtil.getColumnIndexOrThrow(_cursor, "min_mid");
      final int _cursorIndexOfMaxMid = CursorUtil.getColumnIndexOrThrow(_cursor, "max_mid");
      final int _cursorIndexOfIsRoam = CursorUtil.getColumnIndexOrThrow(_cursor, "is_roam");
      final int _cursorIndexOfIsCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_current");
      final int _cursorIndexOfTalkDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "talk_datetime");
      final List<Talk> _result = new ArrayList<Talk>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Talk _item;
        _item = new Talk();
        _item.setEchatId(_cursor.getInt(_cursorIndexOfEchatId));
        final String _tmpVisitorId;
        if (_cursor.isNull(_cursorIndexOfVisitorId)) {
          _tmpVisitorId = null;
        } else {
          _tmpVisitorId = _cursor.getString(_cursorIndexOfVisitorId);
        }
        _item.setVisitorId(_tmpVisitorId);
        final Long _tmpCompanyId;
        if (_cursor.isNull(_cursorIndexOfCompanyId)) {
          _tmpCompanyId = null;
        } else {
          _tmpCompanyId = _cursor.getLong(_cursorIndexOfCompanyId);
        }
        _item.setCompanyId(_tmpCompanyId);
        _item.setChatId(_cursor.getInt(_cursorIndexOfChatId));
        final String _tmpTalkGroupId;
        if (_cursor.isNull(_cursorIndexOfTalkGroupId)) {
          _tmpTalkGroupId = null;
        } else {
          _tmpTalkGroupId = _cursor.getString(_cursorIndexOfTalkGroupId);
        }
        _item.setTalkGroupId(_tmpTalkGroupId);
        final String _tmpPreTalkGroupId;
        if (_cursor.isNull(_cursorIndexOfPreTalkGroupId)) {
          _tmpPreTalkGroupId = null;
        } else {
          _tmpPreTalkGroupId = _cursor.getString(_cursorIndexOfPreTalkGroupId);
        }
        _item.setPreTalkGroupId(_tmpPreTalkGroupId);
        _item.setMinMid(_cursor.getLong(_cursorIndexOfMinMid));
        _item.setMaxMid(_cursor.getLong(_cursorIndexOfMaxMid));
        _item.setIsRoam(_cursor.getInt(_cursorIndexOfIsRoam));
        _item.setIsCurrent(_cursor.getInt(_cursorIndexOfIsCurrent));
        _item.setTalkDatetime(_cursor.getLong(_cursorIndexOfTalkDatetime));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the rows of one chat that match both flags, newest first.
   */
  @Override
  public List<Talk> getByChatCurrentRoam(final int chatId, final int isRoam, final int isCurrent) {
    final String _sql = "SELECT * FROM talk_list WHERE chat_id = ? and is_current = ? and is_roam = ? ORDER BY talk_datetime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chatId);
    _argIndex = 2;
    // The SQL lists is_current before is_roam, so isCurrent goes to position 2 and isRoam to
    // position 3 even though the method takes isRoam first. Swapping these binds would silently
    // query the wrong flags.
    _statement.bindLong(_argIndex, isCurrent);
    _argIndex = 3;
    _statement.bindLong(_argIndex, isRoam);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfEchatId = CursorUtil.getColumnIndexOrThrow(_cursor, "echat_id");
      final int _cursorIndexOfVisitorId = CursorUtil.getColumnIndexOrThrow(_cursor, "visitor_id");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_id");
      final int _cursorIndexOfTalkGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "talk_group_id");
      final int _cursorIndexOfPreTalkGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "pre_talk_group_id");
      final int _cursorIndexOfMinMid = CursorUtil.getColumnIndexOrThrow(_cursor, "min_mid");
      final int _cursorIndexOfMaxMid = CursorUtil.getColumnIndexOrThrow(_cursor, "max_mid");
      final int _cursorIndexOfIsRoam = CursorUtil.getColumnIndexOrThrow(_cursor, "is_roam");
      final int _cursorIndexOfIsCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_current");
      final int _cursorIndexOfTalkDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "talk_datetime");
      final List<Talk> _result = new ArrayList<Talk>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Talk _item;
        _item = new Talk();
        _item.setEchatId(_cursor.getInt(_cursorIndexOfEchatId));
        final String _tmpVisitorId;
        if (_cursor.isNull(_cursorIndexOfVisitorId)) {
          _tmpVisitorId = null;
        } else {
          _tmpVisitorId = _cursor.getString(_cursorIndexOfVisitorId);
        }
        _item.setVisitorId(_tmpVisitorId);
        final Long _tmpCompanyId;
        if (_cursor.isNull(_cursorIndexOfCompanyId)) {
          _tmpCompanyId = null;
        } else {
          _tmpCompanyId = _cursor.getLong(_cursorIndexOfCompanyId);
        }
        _item.setCompanyId(_tmpCompanyId);
        _item.setChatId(_cursor.getInt(_cursorIndexOfChatId));
        final String _tmpTalkGroupId;
        if (_cursor.isNull(_cursorIndexOfTalkGroupId)) {
          _tmpTalkGroupId = null;
        } else {
          _tmpTalkGroupId = _cursor.getString(_cursorIndexOfTalkGroupId);
        }
        _item.setTalkGroupId(_tmpTalkGroupId);
        final String _tmpPreTalkGroupId;
        if (_cursor.isNull(_cursorIndexOfPreTalkGroupId)) {
          _tmpPreTalkGroupId = null;
        } else {
          _tmpPreTalkGroupId = _cursor.getString(_cursorIndexOfPreTalkGroupId);
        }
        _item.setPreTalkGroupId(_tmpPreTalkGroupId);
        _item.setMinMid(_cursor.getLong(_cursorIndexOfMinMid));
        _item.setMaxMid(_cursor.getLong(_cursorIndexOfMaxMid));
        _item.setIsRoam(_cursor.getInt(_cursorIndexOfIsRoam));
        _item.setIsCurrent(_cursor.getInt(_cursorIndexOfIsCurrent));
        _item.setTalkDatetime(_cursor.getLong(_cursorIndexOfTalkDatetime));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the rows of one visitor with the given is_current across all chats and companies. A
   * null visitorId returns an empty list because visitor_id = NULL never matches.
   */
  @Override
  public List<Talk> getByVisitorCurrent(final String visitorId, final int isCurrent) {
    final String _sql = "SELECT * FROM talk_list WHERE visitor_id = ? and is_current = ? ORDER BY talk_datetime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (visitorId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, visitorId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, isCurrent);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfEchatId = CursorUtil.getColumnIndexOrThrow(_cursor, "echat_id");
      final int _cursorIndexOfVisitorId = CursorUtil.getColumnIndexOrThrow(_cursor, "visitor_id");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_id");
      final int _cursorIndexOfTalkGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "talk_group_id");
      final int _cursorIndexOfPreTalkGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "pre_talk_group_id");
      final int _cursorIndexOfMinMid = CursorUtil.getColumnIndexOrThrow(_cursor, "min_mid");
      final int _cursorIndexOfMaxMid = CursorUtil.getColumnIndexOrThrow(_cursor, "max_mid");
      final int _cursorIndexOfIsRoam = CursorUtil.getColumnIndexOrThrow(_cursor, "is_roam");
      final int _cursorIndexOfIsCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_current");
      final int _cursorIndexOfTalkDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "talk_datetime");
      final List<Talk> _result = new ArrayList<Talk>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Talk _item;
        _item = new Talk();
        _item.setEchatId(_cursor.getInt(_cursorIndexOfEchatId));
        final String _tmpVisitorId;
        if (_cursor.isNull(_cursorIndexOfVisitorId)) {
          _tmpVisitorId = null;
        } else {
          _tmpVisitorId = _cursor.getString(_cursorIndexOfVisitorId);
        }
        _item.setVisitorId(_tmpVisitorId);
        final Long _tmpCompanyId;
        if (_cursor.isNull(_cursorIndexOfCompanyId)) {
          _tmpCompanyId = null;
        } else {
          _tmpCompanyId = _cursor.getLong(_cursorIndexOfCompanyId);
        }
        _item.setCompanyId(_tmpCompanyId);
        _item.setChatId(_cursor.getInt(_cursorIndexOfChatId));
        final String _tmpTalkGroupId;
        if (_cursor.isNull(_cursorIndexOfTalkGroupId)) {
          _tmpTalkGroupId = null;
        } else {
          _tmpTalkGroupId = _cursor.getString(_cursorIndexOfTalkGroupId);
        }
        _item.setTalkGroupId(_tmpTalkGroupId);
        final String _tmpPreTalkGroupId;
        if (_cursor.isNull(_cursorIndexOfPreTalkGroupId)) {
          _tmpPreTalkGroupId = null;
        } else {
          _tmpPreTalkGroupId = _cursor.getString(_cursorIndexOfPreTalkGroupId);
        }
        _item.setPreTalkGroupId(_tmpPreTalkGroupId);
        _item.setMinMid(_cursor.getLong(_cursorIndexOfMinMid));
        _item.setMaxMid(_cursor.getLong(_cursorIndexOfMaxMid));
        _item.setIsRoam(_cursor.getInt(_cursorIndexOfIsRoam));
        _item.setIsCurrent(_cursor.getInt(_cursorIndexOfIsCurrent));
        _item.setTalkDatetime(_cursor.getLong(_cursorIndexOfTalkDatetime));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row for the visitor and company regardless of is_current or is_roam. A null
   * companyId matches no row, including rows whose company_id is NULL.
   */
  @Override
  public List<Talk> getByVisitorCompany(final String visitorId, final Long companyId) {
    final String _sql = "SELECT * FROM talk_list WHERE visitor_id = ? and company_id = ? ORDER BY talk_datetime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (visitorId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, visitorId);
    }
    _argIndex = 2;
    if (companyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, companyId);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfEchatId = CursorUtil.getColumnIndexOrThrow(_cursor, "echat_id");
      final int _cursorIndexOfVisitorId = CursorUtil.getColumnIndexOrThrow(_cursor, "visitor_id");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_id");
      final int _cursorIndexOfTalkGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "talk_group_id");
      final int _cursorIndexOfPreTalkGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "pre_talk_group_id");
      final int _cursorIndexOfMinMid = CursorUtil.getColumnIndexOrThrow(_cursor, "min_mid");
      final int _cursorIndexOfMaxMid = CursorUtil.getColumnIndexOrThrow(_cursor, "max_mid");
      final int _cursorIndexOfIsRoam = CursorUtil.getColumnIndexOrThrow(_cursor, "is_roam");
      final int _cursorIndexOfIsCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_current");
      final int _cursorIndexOfTalkDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "talk_datetime");
      final List<Talk> _result = new ArrayList<Talk>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Talk _item;
        _item = new Talk();
        _item.setEchatId(_cursor.getInt(_cursorIndexOfEchatId));
        final String _tmpVisitorId;
        if (_cursor.isNull(_cursorIndexOfVisitorId)) {
          _tmpVisitorId = null;
        } else {
          _tmpVisitorId = _cursor.getString(_cursorIndexOfVisitorId);
        }
        _item.setVisitorId(_tmpVisitorId);
        final Long _tmpCompanyId;
        if (_cursor.isNull(_cursorIndexOfCompanyId)) {
          _tmpCompanyId = null;
        } else {
          _tmpCompanyId = _cursor.getLong(_cursorIndexOfCompanyId);
        }
        _item.setCompanyId(_tmpCompanyId);
        _item.setChatId(_cursor.getInt(_cursorIndexOfChatId));
        final String _tmpTalkGroupId;
        if (_cursor.isNull(_cursorIndexOfTalkGroupId)) {
          _tmpTalkGroupId = null;
        } else {
          _tmpTalkGroupId = _cursor.getString(_cursorIndexOfTalkGroupId);
        }
        _item.setTalkGroupId(_tmpTalkGroupId);
        final String _tmpPreTalkGroupId;
        if (_cursor.isNull(_cursorIndexOfPreTalkGroupId)) {
          _tmpPreTalkGroupId = null;
        } else {
          _tmpPreTalkGroupId = _cursor.getString(_cursorIndexOfPreTalkGroupId);
        }
        _item.setPreTalkGroupId(_tmpPreTalkGroupId);
        _item.setMinMid(_cursor.getLong(_cursorIndexOfMinMid));
        _item.setMaxMid(_cursor.getLong(_cursorIndexOfMaxMid));
        _item.setIsRoam(_cursor.getInt(_cursorIndexOfIsRoam));
        _item.setIsCurrent(_cursor.getInt(_cursorIndexOfIsCurrent));
        _item.setTalkDatetime(_cursor.getLong(_cursorIndexOfTalkDatetime));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Narrows getByVisitorCompany to one talk_group_id. Only talk_group_id is compared;
   * pre_talk_group_id plays no part in matching.
   */
  @Override
  public List<Talk> getByVisitorCompanyGroup(final String visitorId, final Long companyId,
      final String talkGroupId) {
    final String _sql = "SELECT * FROM talk_list WHERE visitor_id = ? and company_id = ? and talk_group_id = ? ORDER BY talk_datetime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (visitorId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, visitorId);
    }
    _argIndex = 2;
    if (companyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, companyId);
    }
    _argIndex = 3;
    if (talkGroupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, talkGroupId);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfEchatId = CursorUtil.getColumnIndexOrThrow(_cursor, "echat_id");
      final int _cursorIndexOfVisitorId = CursorUtil.getColumnIndexOrThrow(_cursor, "visitor_id");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_id");
      final int _cursorIndexOfTalkGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "talk_group_id");
      final int _cursorIndexOfPreTalkGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "pre_talk_group_id");
      final int _cursorIndexOfMinMid = CursorUtil.getColumnIndexOrThrow(_cursor, "min_mid");
      final int _cursorIndexOfMaxMid = CursorUtil.getColumnIndexOrThrow(_cursor, "max_mid");
      final int _cursorIndexOfIsRoam = CursorUtil.getColumnIndexOrThrow(_cursor, "is_roam");
      final int _cursorIndexOfIsCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_current");
      final int _cursorIndexOfTalkDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "talk_datetime");
      final List<Talk> _result = new ArrayList<Talk>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Talk _item;
        _item = new Talk();
        _item.setEchatId(_cursor.getInt(_cursorIndexOfEchatId));
        final String _tmpVisitorId;
        if (_cursor.isNull(_cursorIndexOfVisitorId)) {
          _tmpVisitorId = null;
        } else {
          _tmpVisitorId = _cursor.getString(_cursorIndexOfVisitorId);
        }
        _item.setVisitorId(_tmpVisitorId);
        final Long _tmpCompanyId;
        if (_cursor.isNull(_cursorIndexOfCompanyId)) {
          _tmpCompanyId = null;
        } else {
          _tmpCompanyId = _cursor.getLong(_cursorIndexOfCompanyId);
        }
        _item.setCompanyId(_tmpCompanyId);
        _item.setChatId(_cursor.getInt(_cursorIndexOfChatId));
        final String _tmpTalkGroupId;
        if (_cursor.isNull(_cursorIndexOfTalkGroupId)) {
          _tmpTalkGroupId = null;
        } else {
          _tmpTalkGroupId = _cursor.getString(_cursorIndexOfTalkGroupId);
        }
        _item.setTalkGroupId(_tmpTalkGroupId);
        final String _tmpPreTalkGroupId;
        if (_cursor.isNull(_cursorIndexOfPreTalkGroupId)) {
          _tmpPreTalkGroupId = null;
        } else {
          _tmpPreTalkGroupId = _cursor.getString(_cursorIndexOfPreTalkGroupId);
        }
        _item.setPreTalkGroupId(_tmpPreTalkGroupId);
        _item.setMinMid(_cursor.getLong(_cursorIndexOfMinMid));
        _item.setMaxMid(_cursor.getLong(_cursorIndexOfMaxMid));
        _item.setIsRoam(_cursor.getInt(_cursorIndexOfIsRoam));
        _item.setIsCurrent(_cursor.getInt(_cursorIndexOfIsCurrent));
        _item.setTalkDatetime(_cursor.getLong(_cursorIndexOfTalkDatetime));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns true when at least one row of the visitor, company and is_current has min_mid, max_mid
   * or talk_datetime at or below zero. For example, two such rows give a count of 2 and return
   * true; none gives 0 and returns false.
   */
  @Override
  public boolean hasInvalidTalks(final String visitorId, final Long companyId,
      final int isCurrent) {
    // An aggregate count without GROUP BY always yields exactly one row, so the moveToFirst branch
    // is the one that runs and the else branch is only a fallback.
    final String _sql = "SELECT count(echat_id) FROM talk_list WHERE visitor_id = ? and company_id = ? and is_current = ? and (min_mid <= 0 or max_mid <= 0 or talk_datetime <= 0)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (visitorId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, visitorId);
    }
    _argIndex = 2;
    if (companyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, companyId);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, isCurrent);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        // Any non-zero count maps to true; the actual number is discarded.
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks only at the newest non-current row of the visitor and company and reports whether its
   * is_roam is 0. For example, a newest row with is_roam 1 gives false even if older rows hold 0.
   * No non-current row at all also gives false, so a false result does not tell those two cases
   * apart.
   */
  @Override
  public boolean isLatestNotRoam(final String visitorId, final Long companyId) {
    // SQLite evaluates is_roam == 0 to 1 or 0, and that value is read back as an int from the
    // first column.
    final String _sql = "SELECT is_roam == 0 FROM talk_list WHERE visitor_id = ? and company_id = ? and is_current = 0 ORDER BY talk_datetime DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (visitorId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, visitorId);
    }
    _argIndex = 2;
    if (companyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, companyId);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final boolean _result;
      // LIMIT 1 gives at most one row; an empty result takes the else branch.
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists each distinct visitor_id once, in no fixed order. If any row has a NULL visitor_id, the
   * list holds one null entry.
   */
  @Override
  public List<String> getVisitorIds() {
    final String _sql = "SELECT DISTINCT visitor_id FROM talk_list";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        // The null check makes a NULL visitor_id a null element rather than whatever getString
        // would give.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Deletes the visitor's rows with the given is_current whose company is not in
   * excludeCompanyIds, and returns the count. For example, ids [3, 5] with rows for companies 3, 5
   * and 8 delete only the company 8 rows. Rows with a NULL company_id stay, because NULL NOT IN a
   * non-empty list is not true. A null element in the list makes NOT IN never true, so then
   * nothing is deleted.
   */
  @Override
  public int deleteByVisitorCurrentExcludingCompanies(final String visitorId,
      final List<Long> excludeCompanyIds, final int isCurrent) {
    database.assertNotSuspendingTransaction();
    // The SQL is assembled on each call because the number of IN placeholders depends on the list
    // size, so this delete cannot use a prebuilt shared statement.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM talk_list WHERE visitor_id = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and is_current = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and company_id not in (");
    // A null list throws here before any SQL runs. An empty list turns the clause into "not in
    // ()", which SQLite accepts and treats as true, so every row of the visitor with that
    // is_current is deleted.
    final int _inputSize = excludeCompanyIds.size();
    // Writes one placeholder per element, comma separated; for example, three ids produce "?,?,?".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    int _argIndex = 1;
    if (visitorId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, visitorId);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, isCurrent);
    // List elements are bound from position 3 onward, after visitorId and isCurrent; for example,
    // ids [3, 5] take positions 3 and 4.
    _argIndex = 3;
    for (Long _item : excludeCompanyIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // Uses the same commit-or-roll-back wrapping as the other deletes, so a failed execution
    // leaves the table unchanged.
    database.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Returns an empty list because every column maps to a String, a number or a Long, and none of
   * them needs a Room type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
