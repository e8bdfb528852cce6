package com.landaria.echatsdk.sdk.pro;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.landaria.echatsdk.datalib.entity.Chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO implementation for table `chats`. Each write runs in its own transaction; each read
 * closes its cursor and releases its pooled query in finally.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatDaoImpl implements ChatDao {
  public final RoomDatabase database;

  public final EntityInsertionAdapter<Chat> insertionAdapter;

  public final EntityDeletionOrUpdateAdapter<Chat> deletionAdapter;

  public final EntityDeletionOrUpdateAdapter<Chat> updateAdapter;

  public final SharedSQLiteStatement deleteAllStatement;

  public final SharedSQLiteStatement resetChatStatusStatement;

  public final SharedSQLiteStatement updateChatStatusStatement;

  public final SharedSQLiteStatement updateMinMidStatement;

  public final SharedSQLiteStatement incrementUnreadCountStatement;

  public final SharedSQLiteStatement incrementUnreadAndUpdateMessageStatement;

  public final SharedSQLiteStatement updateHideStatement;

  public final SharedSQLiteStatement clearUnreadCountStatement;

  public final SharedSQLiteStatement clearPositiveUnreadStatement;

  public final SharedSQLiteStatement updateHideByVisitorStatement;

  public ChatDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<Chat>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `chats` (`echatId`,`visitorId`,`talkId`,`companyId`,`unreadCount`,`staffId`,`chatStatus`,`status`,`canChatNow`,`talkType`,`lastMessage`,`icon`,`title`,`top`,`hide`,`need_sync`,`min_mid`,`updateTime`,`createTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Chat value) {
        bindChat(stmt, value);
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Chat>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `chats` WHERE `echatId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Chat value) {
        stmt.bindLong(1, value.getEchatId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Chat>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `chats` SET `echatId` = ?,`visitorId` = ?,`talkId` = ?,`companyId` = ?,`unreadCount` = ?,`staffId` = ?,`chatStatus` = ?,`status` = ?,`canChatNow` = ?,`talkType` = ?,`lastMessage` = ?,`icon` = ?,`title` = ?,`top` = ?,`hide` = ?,`need_sync` = ?,`min_mid` = ?,`updateTime` = ?,`createTime` = ? WHERE `echatId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Chat value) {
        bindChat(stmt, value);
        stmt.bindLong(20, value.getEchatId());
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from chats";
      }
    };
    this.resetChatStatusStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE chats SET chatStatus = CASE WHEN chatStatus != 0 THEN 0 END";
      }
    };
    this.updateChatStatusStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE chats SET chatStatus = ?  WHERE visitorId = ? AND companyId = ?";
      }
    };
    this.updateMinMidStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE chats SET min_mid = ? WHERE visitorId = ? AND companyId = ?";
      }
    };
    this.incrementUnreadCountStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE chats SET unreadCount = unreadCount + ? WHERE visitorId = ? AND companyId = ?";
      }
    };
    this.incrementUnreadAndUpdateMessageStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE chats SET unreadCount = unreadCount + ?, lastMessage = ?, updateTime = ? WHERE visitorId = ? AND companyId = ?";
      }
    };
    this.updateHideStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE chats SET hide = ? WHERE visitorId = ? AND companyId = ?";
      }
    };
    this.clearUnreadCountStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE chats SET unreadCount = 0 WHERE visitorId = ? AND companyId = ?";
      }
    };
    this.clearPositiveUnreadStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE chats SET unreadCount = CASE WHEN unreadCount >= 0 THEN 0 END where visitorId = ?";
      }
    };
    this.updateHideByVisitorStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE chats SET hide = ? WHERE visitorId = ?";
      }
    };
  }

  /**
   * Binds the 19 columns in the order of the INSERT and UPDATE column lists.
   */
  static void bindChat(SupportSQLiteStatement stmt, Chat value) {
    stmt.bindLong(1, value.getEchatId());
    bindString(stmt, 2, value.getVisitorId());
    bindString(stmt, 3, value.getTalkId());
    if (value.getCompanyId() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindLong(4, value.getCompanyId());
    }
    stmt.bindLong(5, value.getUnreadCount());
    stmt.bindLong(6, value.getStaffId());
    stmt.bindLong(7, value.getChatStatus());
    stmt.bindLong(8, value.getStatus());
    stmt.bindLong(9, value.getCanChatNow());
    stmt.bindLong(10, value.getTalkType());
    bindString(stmt, 11, value.getLastMessage());
    bindString(stmt, 12, value.getIcon());
    bindString(stmt, 13, value.getTitle());
    stmt.bindLong(14, value.getTop());
    stmt.bindLong(15, value.getHide());
    stmt.bindLong(16, value.getNeedSync());
    stmt.bindLong(17, value.getMinMid());
    stmt.bindLong(18, value.getUpdateTime());
    stmt.bindLong(19, value.getCreateTime());
  }

  static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public Long insert(final Chat chat) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      final Long _result = insertionAdapter.insertAndReturnId(chat);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(final List<Chat> chats) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      final List<Long> _result = insertionAdapter.insertAndReturnIdsList(chats);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteChats(final List<Chat> chats) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      deletionAdapter.handleMultiple(chats);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public int deleteChat(final Chat chat) {
    database.assertNotSuspendingTransaction();
    int _total = 0;
    database.beginTransaction();
    try {
      _total += deletionAdapter.handle(chat);
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void updateChat(final Chat chat) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      updateAdapter.handle(chat);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void updateChats(final List<Chat> chats) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      updateAdapter.handleMultiple(chats);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Runs a shared statement whose arguments are already bound, in its own transaction, and hands
   * the statement back.
   */
  private int executeShared(final SharedSQLiteStatement shared, final SupportSQLiteStatement _stmt) {
    database.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      shared.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    database.assertNotSuspendingTransaction();
    executeShared(deleteAllStatement, deleteAllStatement.acquire());
  }

  @Override
  public void resetChatStatus() {
    database.assertNotSuspendingTransaction();
    executeShared(resetChatStatusStatement, resetChatStatusStatement.acquire());
  }

  @Override
  public void updateChatStatus(final String visitorId, final long companyId, final int chatStatus) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateChatStatusStatement.acquire();
    _stmt.bindLong(1, chatStatus);
    bindString(_stmt, 2, visitorId);
    _stmt.bindLong(3, companyId);
    executeShared(updateChatStatusStatement, _stmt);
  }

  @Override
  public void updateMinMid(final String visitorId, final long companyId, final long minMid) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateMinMidStatement.acquire();
    _stmt.bindLong(1, minMid);
    bindString(_stmt, 2, visitorId);
    _stmt.bindLong(3, companyId);
    executeShared(updateMinMidStatement, _stmt);
  }

  @Override
  public void incrementUnreadCount(final String visitorId, final long companyId, final int count) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = incrementUnreadCountStatement.acquire();
    _stmt.bindLong(1, count);
    bindString(_stmt, 2, visitorId);
    _stmt.bindLong(3, companyId);
    executeShared(incrementUnreadCountStatement, _stmt);
  }

  @Override
  public void incrementUnreadAndUpdateMessage(final String visitorId, final long companyId,
      final int count, final String message, final long timestamp) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = incrementUnreadAndUpdateMessageStatement.acquire();
    _stmt.bindLong(1, count);
    bindString(_stmt, 2, message);
    _stmt.bindLong(3, timestamp);
    bindString(_stmt, 4, visitorId);
    _stmt.bindLong(5, companyId);
    executeShared(incrementUnreadAndUpdateMessageStatement, _stmt);
  }

  @Override
  public void updateHide(final String visitorId, final long companyId, final int hide) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateHideStatement.acquire();
    _stmt.bindLong(1, hide);
    bindString(_stmt, 2, visitorId);
    _stmt.bindLong(3, companyId);
    executeShared(updateHideStatement, _stmt);
  }

  @Override
  public void clearUnreadCount(final String visitorId, final long companyId) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = clearUnreadCountStatement.acquire();
    bindString(_stmt, 1, visitorId);
    _stmt.bindLong(2, companyId);
    executeShared(clearUnreadCountStatement, _stmt);
  }

  @Override
  public void clearPositiveUnread(final String visitorId) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = clearPositiveUnreadStatement.acquire();
    bindString(_stmt, 1, visitorId);
    executeShared(clearPositiveUnreadStatement, _stmt);
  }

  @Override
  public int updateHideByVisitor(final String visitorId, final int hide) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateHideByVisitorStatement.acquire();
    _stmt.bindLong(1, hide);
    bindString(_stmt, 2, visitorId);
    return executeShared(updateHideByVisitorStatement, _stmt);
  }

  /**
   * Compiles "prefix (?,?,...) suffix" for the list, binds the leading arguments, then the list
   * items, and runs it in its own transaction. The statement is compiled per call because its
   * placeholder count depends on the list size.
   */
  private void executeWithList(final String prefix, final String suffix, final Object[] leading,
      final List<Long> list) {
    database.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append(prefix);
    StringUtil.appendPlaceholders(_stringBuilder, list.size());
    _stringBuilder.append(suffix);
    final SupportSQLiteStatement _stmt = database.compileStatement(_stringBuilder.toString());
    int _argIndex = 1;
    for (Object _arg : leading) {
      if (_arg == null) {
        _stmt.bindNull(_argIndex);
      } else if (_arg instanceof String) {
        _stmt.bindString(_argIndex, (String) _arg);
      } else {
        _stmt.bindLong(_argIndex, ((Number) _arg).longValue());
      }
      _argIndex++;
    }
    for (Long _item : list) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void updateStatusExcludingCompanies(final String visitorId, final int chatStatus,
      final int needSync, final long minMid, final List<Long> excludeCompanyIdList) {
    executeWithList("UPDATE chats SET chatStatus = ?, need_sync = ?, min_mid = ? WHERE visitorId = ? AND companyId not in (",
        ") ", new Object[] {chatStatus, needSync, minMid, visitorId}, excludeCompanyIdList);
  }

  @Override
  public void updateNeedSyncForCompanies(final String visitorId, final int needSync,
      final List<Long> companyIds) {
    executeWithList("UPDATE chats SET need_sync = ? WHERE visitorId = ? AND companyId in (", ") ",
        new Object[] {needSync, visitorId}, companyIds);
  }

  @Override
  public void resetStatusExcludingCompanies(final String visitorId, final List<Long> companyIds) {
    executeWithList("UPDATE chats SET chatStatus = 0 WHERE visitorId = ? AND companyId not in (",
        ") ", new Object[] {visitorId}, companyIds);
  }

  /**
   * Maps every row of the cursor onto a fresh Chat, column by column.
   */
  static List<Chat> readChats(final Cursor _cursor) {
    final int _cursorIndexOfEchatId = CursorUtil.getColumnIndexOrThrow(_cursor, "echatId");
    final int _cursorIndexOfVisitorId = CursorUtil.getColumnIndexOrThrow(_cursor, "visitorId");
    final int _cursorIndexOfTalkId = CursorUtil.getColumnIndexOrThrow(_cursor, "talkId");
    final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
    final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
    final int _cursorIndexOfStaffId = CursorUtil.getColumnIndexOrThrow(_cursor, "staffId");
    final int _cursorIndexOfChatStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "chatStatus");
    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
    final int _cursorIndexOfCanChatNow = CursorUtil.getColumnIndexOrThrow(_cursor, "canChatNow");
    final int _cursorIndexOfTalkType = CursorUtil.getColumnIndexOrThrow(_cursor, "talkType");
    final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessage");
    final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
    final int _cursorIndexOfTop = CursorUtil.getColumnIndexOrThrow(_cursor, "top");
    final int _cursorIndexOfHide = CursorUtil.getColumnIndexOrThrow(_cursor, "hide");
    final int _cursorIndexOfNeedSync = CursorUtil.getColumnIndexOrThrow(_cursor, "need_sync");
    final int _cursorIndexOfMinMid = CursorUtil.getColumnIndexOrThrow(_cursor, "min_mid");
    final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
    final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
    final List<Chat> _result = new ArrayList<Chat>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final Chat _item = new Chat();
      _item.setEchatId(_cursor.getInt(_cursorIndexOfEchatId));
      _item.setVisitorId(_cursor.isNull(_cursorIndexOfVisitorId) ? null : _cursor.getString(_cursorIndexOfVisitorId));
      _item.setTalkId(_cursor.isNull(_cursorIndexOfTalkId) ? null : _cursor.getString(_cursorIndexOfTalkId));
      _item.setCompanyId(_cursor.isNull(_cursorIndexOfCompanyId) ? null : _cursor.getLong(_cursorIndexOfCompanyId));
      _item.setUnreadCount(_cursor.getInt(_cursorIndexOfUnreadCount));
      _item.setStaffId(_cursor.getInt(_cursorIndexOfStaffId));
      _item.setChatStatus(_cursor.getInt(_cursorIndexOfChatStatus));
      _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
      _item.setCanChatNow(_cursor.getInt(_cursorIndexOfCanChatNow));
      _item.setTalkType(_cursor.getInt(_cursorIndexOfTalkType));
      _item.setLastMessage(_cursor.isNull(_cursorIndexOfLastMessage) ? null : _cursor.getString(_cursorIndexOfLastMessage));
      _item.setIcon(_cursor.isNull(_cursorIndexOfIcon) ? null : _cursor.getString(_cursorIndexOfIcon));
      _item.setTitle(_cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle));
      _item.setTop(_cursor.getInt(_cursorIndexOfTop));
      _item.setHide(_cursor.getInt(_cursorIndexOfHide));
      _item.setNeedSync(_cursor.getInt(_cursorIndexOfNeedSync));
      _item.setMinMid(_cursor.getLong(_cursorIndexOfMinMid));
      _item.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
      _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
      _result.add(_item);
    }
    return _result;
  }

  /**
   * Runs a list query on the calling thread.
   */
  private List<Chat> queryChats(final RoomSQLiteQuery _statement) {
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      return readChats(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs a query on the calling thread and returns its first row, or null when none matches.
   */
  private Chat queryChat(final RoomSQLiteQuery _statement) {
    final List<Chat> _list = queryChats(_statement);
    return _list.isEmpty() ? null : _list.get(0);
  }

  @Override
  public Chat findByVisitorAndCompany(final String visitorId, final long companyId) {
    final String _sql = "SELECT * FROM chats WHERE visitorId = ? and companyId = ? ORDER BY createTime DESC, updateTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    bindQueryString(_statement, 1, visitorId);
    _statement.bindLong(2, companyId);
    return queryChat(_statement);
  }

  @Override
  public List<Chat> findUnsyncedByVisitor(final String visitorId, final int needSync) {
    final String _sql = "SELECT * FROM chats WHERE visitorId = ? and need_sync = ? ORDER BY createTime DESC, updateTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    bindQueryString(_statement, 1, visitorId);
    _statement.bindLong(2, needSync);
    return queryChats(_statement);
  }

  @Override
  public Chat findByEchatId(final Integer echatId) {
    final String _sql = "SELECT * FROM chats WHERE echatId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (echatId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindLong(1, echatId);
    }
    return queryChat(_statement);
  }

  @Override
  public List<Chat> findAll() {
    return queryChats(RoomSQLiteQuery.acquire("SELECT * FROM chats ", 0));
  }

  @Override
  public List<Chat> findByVisitor(final String visitorId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM chats WHERE visitorId = ? ", 1);
    bindQueryString(_statement, 1, visitorId);
    return queryChats(_statement);
  }

  @Override
  public List<Chat> findAllByVisitorAndCompany(final String visitorId, final long companyId) {
    final String _sql = "SELECT * FROM chats WHERE visitorId = ? and companyId = ? ORDER BY createTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    bindQueryString(_statement, 1, visitorId);
    _statement.bindLong(2, companyId);
    return queryChats(_statement);
  }

  @Override
  public LiveData<List<Chat>> observeVisibleByVisitor(final String visitorId) {
    final String _sql = "SELECT * FROM chats WHERE hide == 0 and visitorId = ? ORDER BY top DESC, updateTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    bindQueryString(_statement, 1, visitorId);
    return database.getInvalidationTracker().createLiveData(new String[] {"chats"}, false, new Callable<List<Chat>>() {
      @Override
      public List<Chat> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          return readChats(_cursor);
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

  @Override
  public List<Chat> findActiveChats() {
    return queryChats(RoomSQLiteQuery.acquire("SELECT * FROM chats WHERE chatStatus != 0 ", 0));
  }

  @Override
  public List<Chat> findActiveByVisitor(final String visitorId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM chats WHERE chatStatus != 0 and visitorId = ? ", 1);
    bindQueryString(_statement, 1, visitorId);
    return queryChats(_statement);
  }

  /**
   * Reads the int in the first column of the first row; 0 when there is no row or it is NULL.
   */
  private int queryInt(final RoomSQLiteQuery _statement) {
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getUnreadCount(final String visitorId, final long companyId) {
    final String _sql = "SELECT unreadCount from chats WHERE companyId = ? and visitorId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, companyId);
    bindQueryString(_statement, 2, visitorId);
    return queryInt(_statement);
  }

  @Override
  public int sumUnreadCount(final String visitorId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT sum(unreadCount) FROM chats WHERE visitorId = ?", 1);
    bindQueryString(_statement, 1, visitorId);
    return queryInt(_statement);
  }

  @Override
  public LiveData<Integer> observeTotalUnread(final String visitorId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT sum(unreadCount) FROM chats WHERE visitorId = ?", 1);
    bindQueryString(_statement, 1, visitorId);
    return database.getInvalidationTracker().createLiveData(new String[] {"chats"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // sum() over no rows is NULL, which reaches the observer as null.
          if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
            return _cursor.getInt(0);
          }
          return null;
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

  static void bindQueryString(final RoomSQLiteQuery _statement, final int index, final String value) {
    if (value == null) {
      _statement.bindNull(index);
    } else {
      _statement.bindString(index, value);
    }
  }

  /**
   * No type converters are needed, because every column maps to a String, a long or an int.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
