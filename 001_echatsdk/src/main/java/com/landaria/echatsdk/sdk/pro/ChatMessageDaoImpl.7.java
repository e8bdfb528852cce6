package com.landaria.echatsdk.sdk.pro;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import com.landaria.echatsdk.datalib.entity.ChatMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * DAO over the messages table in __db. Blocking methods run their query on the calling thread.
 * LiveData methods run theirs again whenever the messages table changes. Every list query maps the
 * same eighteen columns into a fresh ChatMessage per row.
 */
@SuppressWarnings("unchecked")
public final class ChatMessageDaoImpl implements ChatMessageDao {
  public final RoomDatabase __db;

  /**
   * Insertion, deletion and update adapters bound to __db for the ChatMessage entity.
   */
  public final EntityInsertionAdapter<ChatMessage> __insertionAdapterOfChatMessage;

  public final EntityDeletionOrUpdateAdapter<ChatMessage> __deletionAdapterOfChatMessage;

  public final EntityDeletionOrUpdateAdapter<ChatMessage> __updateAdapterOfChatMessage;

  /**
   * Returns the messages whose sendStatus is 2 or 3 and whose et is one of the given values. The
   * query runs on the calling thread.
   */
  @Override
  public List<ChatMessage> getMessagesBySendStatusAndEts(final String... ets) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The sendStatus values 2 and 3 are fixed in the SQL; only the et list is parameterised.
    _stringBuilder.append("SELECT * FROM messages where sendStatus in (2,3) and et in (");
    final int _inputSize = ets.length;
    // Adds one placeholder per element. For ets {"a","b","c"} this gives "... et in (?,?,?)", with
    // the values bound at indexes 1, 2 and 3. An empty array gives "et in ()", which SQLite
    // accepts and which matches no row.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // SQLite bind indexes start at 1, so the first element goes to index 1.
    int _argIndex = 1;
    for (String _item : ets) {
      // A null element is bound as NULL. Since "et = NULL" is never true in SQL, that element adds
      // no matches.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // This is a blocking query. Room throws here if it is called from a suspending transaction's
    // context while off that transaction's thread.
    __db.assertNotSuspendingTransaction();
    // false returns the cursor without copying it into memory first. null means no cancellation
    // signal is attached.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved by name once, before the loop. If any of these columns is
      // missing, getColumnIndexOrThrow throws here instead of failing partway through the rows.
      final int _cursorIndexOfEchatId = CursorUtil.getColumnIndexOrThrow(_cursor, "echatId");
      final int _cursorIndexOfVisitorId = CursorUtil.getColumnIndexOrThrow(_cursor, "visitorId");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      // The column is named talk_group_id while the setter is setTalkGroupId, so the lookup must
      // use the column name.
      final int _cursorIndexOfTalkGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "talk_group_id");
      final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
      final int _cursorIndexOfEt = CursorUtil.getColumnIndexOrThrow(_cursor, "et");
      final int _cursorIndexOfMt = CursorUtil.getColumnIndexOrThrow(_cursor, "mt");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfH5Extra = CursorUtil.getColumnIndexOrThrow(_cursor, "h5Extra");
      final int _cursorIndexOfNativeExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeExtra");
      final int _cursorIndexOfBridgeMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "bridgeMsgId");
      final int _cursorIndexOfClientFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientFileId");
      final int _cursorIndexOfIdentityKey = CursorUtil.getColumnIndexOrThrow(_cursor, "identityKey");
      final int _cursorIndexOfIsForward = CursorUtil.getColumnIndexOrThrow(_cursor, "isForward");
      final int _cursorIndexOfSendStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sendStatus");
      final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "show");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      // Capacity is set to the row count so the list does not grow while it is filled.
      final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatMessage _item_1;
        _item_1 = new ChatMessage();
        final int _tmpEchatId;
        // Columns read without an isNull check are mapped to primitives. A NULL stored in one of
        // them is read back by the Android cursor as 0.
        _tmpEchatId = _cursor.getInt(_cursorIndexOfEchatId);
        _item_1.setEchatId(_tmpEchatId);
        final String _tmpVisitorId;
        if (_cursor.isNull(_cursorIndexOfVisitorId)) {
          _tmpVisitorId = null;
        } else {
          _tmpVisitorId = _cursor.getString(_cursorIndexOfVisitorId);
        }
        _item_1.setVisitorId(_tmpVisitorId);
        final Integer _tmpCompanyId;
        if (_cursor.isNull(_cursorIndexOfCompanyId)) {
          _tmpCompanyId = null;
        } else {
          _tmpCompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
        }
        _item_1.setCompanyId(_tmpCompanyId);
        final String _tmpTalkGroupId;
        if (_cursor.isNull(_cursorIndexOfTalkGroupId)) {
          _tmpTalkGroupId = null;
        } else {
          _tmpTalkGroupId = _cursor.getString(_cursorIndexOfTalkGroupId);
        }
        _item_1.setTalkGroupId(_tmpTalkGroupId);
        final Integer _tmpMid;
        if (_cursor.isNull(_cursorIndexOfMid)) {
          _tmpMid = null;
        } else {
          _tmpMid = _cursor.getInt(_cursorIndexOfMid);
        }
        _item_1.setMid(_tmpMid);
        final String _tmpEt;
        if (_cursor.isNull(_cursorIndexOfEt)) {
          _tmpEt = null;
        } else {
          _tmpEt = _cursor.getString(_cursorIndexOfEt);
        }
        _item_1.setEt(_tmpEt);
        final String _tmpMt;
        if (_cursor.isNull(_cursorIndexOfMt)) {
          _tmpMt = null;
        } else {
          _tmpMt = _cursor.getString(_cursorIndexOfMt);
        }
        _item_1.setMt(_tmpMt);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfData);
        }
        final Map<String, Object> _tmpData;
        // The raw JSON text goes to the converter as is, including null. The entity keeps whatever
        // map the converter returns.
        _tmpData = JsonMapConverter.fromJsonToMap(_tmp);
        _item_1.setData(_tmpData);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfH5Extra)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfH5Extra);
        }
        final Map<String, Object> _tmpH5Extra;
        _tmpH5Extra = JsonMapConverter.fromJsonToMap(_tmp_1);
        _item_1.setH5Extra(_tmpH5Extra);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfNativeExtra)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfNativeExtra);
        }
        final Map<String, Object> _tmpNativeExtra;
        _tmpNativeExtra = JsonMapConverter.fromJsonToMap(_tmp_2);
        _item_1.setNativeExtra(_tmpNativeExtra);
        final String _tmpBridgeMsgId;
        if (_cursor.isNull(_cursorIndexOfBridgeMsgId)) {
          _tmpBridgeMsgId = null;
        } else {
          _tmpBridgeMsgId = _cursor.getString(_cursorIndexOfBridgeMsgId);
        }
        _item_1.setBridgeMsgId(_tmpBridgeMsgId);
        final String _tmpClientFileId;
        if (_cursor.isNull(_cursorIndexOfClientFileId)) {
          _tmpClientFileId = null;
        } else {
          _tmpClientFileId = _cursor.getString(_cursorIndexOfClientFileId);
        }
        _item_1.setClientFileId(_tmpClientFileId);
        final String _tmpIdentityKey;
        if (_cursor.isNull(_cursorIndexOfIdentityKey)) {
          _tmpIdentityKey = null;
        } else {
          _tmpIdentityKey = _cursor.getString(_cursorIndexOfIdentityKey);
        }
        _item_1.setIdentityKey(_tmpIdentityKey);
        final int _tmpIsForward;
        _tmpIsForward = _cursor.getInt(_cursorIndexOfIsForward);
        _item_1.setIsForward(_tmpIsForward);
        final int _tmpSendStatus;
        _tmpSendStatus = _cursor.getInt(_cursorIndexOfSendStatus);
        _item_1.setSendStatus(_tmpSendStatus);
        final int _tmpShow;
        _tmpShow = _cursor.getInt(_cursorIndexOfShow);
        _item_1.setShow(_tmpShow);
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
      // The cursor is closed before the statement goes back to Room's shared pool. Neither may be
      // used after this point.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Observable list of visible messages for one visitor and company. Rows have a non-null mid,
   * isForward 0 and show 1, and no order is specified.
   */
  @Override
  public LiveData<List<ChatMessage>> getVisibleMessagesLiveData(final String visitorId,
      final Long companyId) {
    // In SQLite "==" is the same as "=". Rows need a non-null mid, isForward 0 and show 1.
    final String _sql = "select * from messages where mid not null and visitorId = ? and companyId = ? and isForward == 0 and show == 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null visitorId binds NULL, and "visitorId = NULL" is never true, so the query matches
    // nothing. A null companyId below has the same effect.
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
    // The query reruns whenever the messages table is invalidated by a write through this
    // database, and observers get a new list each time. The false flag means the query is not
    // wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"messages"}, false, new Callable<List<ChatMessage>>() {
      @Override
      public List<ChatMessage> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfEchatId = CursorUtil.getColumnIndexOrThrow(_cursor, "echatId");
          final int _cursorIndexOfVisitorId = CursorUtil.getColumnIndexOrThrow(_cursor, "visitorId");
          final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
          final int _cursorIndexOfTalkGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "talk_group_id");
          final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
          final int _cursorIndexOfEt = CursorUtil.getColumnIndexOrThrow(_cursor, "et");
          final int _cursorIndexOfMt = CursorUtil.getColumnIndexOrThrow(_cursor, "mt");
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfH5Extra = CursorUtil.getColumnIndexOrThrow(_cursor, "h5Extra");
          final int _cursorIndexOfNativeExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeExtra");
          final int _cursorIndexOfBridgeMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "bridgeMsgId");
          final int _cursorIndexOfClientFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientFileId");
          final int _cursorIndexOfIdentityKey = CursorUtil.getColumnIndexOrThrow(_cursor, "identityKey");
          final int _cursorIndexOfIsForward = CursorUtil.getColumnIndexOrThrow(_cursor, "isForward");
          final int _cursorIndexOfSendStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sendStatus");
          final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "show");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ChatMessage _item;
            _item = new ChatMessage();
            final int _tmpEchatId;
            _tmpEchatId = _cursor.getInt(_cursorIndexOfEchatId);
            _item.setEchatId(_tmpEchatId);
            final String _tmpVisitorId;
            if (_cursor.isNull(_cursorIndexOfVisitorId)) {
              _tmpVisitorId = null;
            } else {
              _tmpVisitorId = _cursor.getString(_cursorIndexOfVisitorId);
            }
            _item.setVisitorId(_tmpVisitorId);
            final Integer _tmpCompanyId;
            if (_cursor.isNull(_cursorIndexOfCompanyId)) {
              _tmpCompanyId = null;
            } else {
              _tmpCompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
            }
            _item.setCompanyId(_tmpCompanyId);
            final String _tmpTalkGroupId;
            if (_cursor.isNull(_cursorIndexOfTalkGroupId)) {
              _tmpTalkGroupId = null;
            } else {
              _tmpTalkGroupId = _cursor.getString(_cursorIndexOfTalkGroupId);
            }
            _item.setTalkGroupId(_tmpTalkGroupId);
            final Integer _tmpMid;
            // The SQL excludes rows whose mid is NULL, so in this result _tmpMid is never null.
            if (_cursor.isNull(_cursorIndexOfMid)) {
              _tmpMid = null;
            } else {
              _tmpMid = _cursor.getInt(_cursorIndexOfMid);
            }
            _item.setMid(_tmpMid);
            final String _tmpEt;
            if (_cursor.isNull(_cursorIndexOfEt)) {
              _tmpEt = null;
            } else {
              _tmpEt = _cursor.getString(_cursorIndexOfEt);
            }
            _item.setEt(_tmpEt);
            final String _tmpMt;
            if (_cursor.isNull(_cursorIndexOfMt)) {
              _tmpMt = null;
            } else {
              _tmpMt = _cursor.getString(_cursorIndexOfMt);
            }
            _item.setMt(_tmpMt);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfData)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfData);
            }
            final Map<String, Object> _tmpData;
            _tmpData = JsonMapConverter.fromJsonToMap(_tmp);
            _item.setData(_tmpData);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfH5Extra)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfH5Extra);
            }
            final Map<String, Object> _tmpH5Extra;
            _tmpH5Extra = JsonMapConverter.fromJsonToMap(_tmp_1);
            _item.setH5Extra(_tmpH5Extra);
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfNativeExtra)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfNativeExtra);
            }
            final Map<String, Object> _tmpNativeExtra;
            _tmpNativeExtra = JsonMapConverter.fromJsonToMap(_tmp_2);
            _item.setNativeExtra(_tmpNativeExtra);
            final String _tmpBridgeMsgId;
            if (_cursor.isNull(_cursorIndexOfBridgeMsgId)) {
              _tmpBridgeMsgId = null;
            } else {
              _tmpBridgeMsgId = _cursor.getString(_cursorIndexOfBridgeMsgId);
            }
            _item.setBridgeMsgId(_tmpBridgeMsgId);
            final String _tmpClientFileId;
            if (_cursor.isNull(_cursorIndexOfClientFileId)) {
              _tmpClientFileId = null;
            } else {
              _tmpClientFileId = _cursor.getString(_cursorIndexOfClientFileId);
            }
            _item.setClientFileId(_tmpClientFileId);
            final String _tmpIdentityKey;
            if (_cursor.isNull(_cursorIndexOfIdentityKey)) {
              _tmpIdentityKey = null;
            } else {
              _tmpIdentityKey = _cursor.getString(_cursorIndexOfIdentityKey);
            }
            _item.setIdentityKey(_tmpIdentityKey);
            final int _tmpIsForward;
            _tmpIsForward = _cursor.getInt(_cursorIndexOfIsForward);
            _item.setIsForward(_tmpIsForward);
            final int _tmpSendStatus;
            _tmpSendStatus = _cursor.getInt(_cursorIndexOfSendStatus);
            _item.setSendStatus(_tmpSendStatus);
            final int _tmpShow;
            _tmpShow = _cursor.getInt(_cursorIndexOfShow);
            _item.setShow(_tmpShow);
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
          // Only the cursor is closed here, because the statement must outlive this call for later
          // reruns.
          _cursor.close();
        }
      }

      // The statement is released only when this callable is finalized, not after each call. The
      // LiveData reruns call() with the same bound statement on every invalidation of messages, so
      // releasing it earlier would return a pooled statement to Room while later reruns still need
      // it.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Same filter as getVisibleMessagesLiveData, but run once on the calling thread, sorted by mid
   * and then echatId, both ascending.
   */
  @Override
  public List<ChatMessage> getVisibleMessagesAsc(final String visitorId, final Long companyId) {
    // echatId breaks ties between rows with the same mid, so rows sharing a mid come back in a
    // fixed order.
    final String _sql = "select * from messages where mid not null and visitorId = ? and companyId = ? and isForward == 0 and show == 1 order by mid ASC, echatId ASC";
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
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEchatId = CursorUtil.getColumnIndexOrThrow(_cursor, "echatId");
      final int _cursorIndexOfVisitorId = CursorUtil.getColumnIndexOrThrow(_cursor, "visitorId");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfTalkGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "talk_group_id");
      final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
      final int _cursorIndexOfEt = CursorUtil.getColumnIndexOrThrow(_cursor, "et");
      final int _cursorIndexOfMt = CursorUtil.getColumnIndexOrThrow(_cursor, "mt");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfH5Extra = CursorUtil.getColumnIndexOrThrow(_cursor, "h5Extra");
      final int _cursorIndexOfNativeExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeExtra");
      final int _cursorIndexOfBridgeMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "bridgeMsgId");
      final int _cursorIndexOfClientFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientFileId");
      final int _cursorIndexOfIdentityKey = CursorUtil.getColumnIndexOrThrow(_cursor, "identityKey");
      final int _cursorIndexOfIsForward = CursorUtil.getColumnIndexOrThrow(_cursor, "isForward");
      final int _cursorIndexOfSendStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sendStatus");
      final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "show");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatMessage _item;
        _item = new ChatMessage();
        final int _tmpEchatId;
        _tmpEchatId = _cursor.getInt(_cursorIndexOfEchatId);
        _item.setEchatId(_tmpEchatId);
        final String _tmpVisitorId;
        if (_cursor.isNull(_cursorIndexOfVisitorId)) {
          _tmpVisitorId = null;
        } else {
          _tmpVisitorId = _cursor.getString(_cursorIndexOfVisitorId);
        }
        _item.setVisitorId(_tmpVisitorId);
        final Integer _tmpCompanyId;
        if (_cursor.isNull(_cursorIndexOfCompanyId)) {
          _tmpCompanyId = null;
        } else {
          _tmpCompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
        }
        _item.setCompanyId(_tmpCompanyId);
        final String _tmpTalkGroupId;
        if (_cursor.isNull(_cursorIndexOfTalkGroupId)) {
          _tmpTalkGroupId = null;
        } else {
          _tmpTalkGroupId = _cursor.getString(_cursorIndexOfTalkGroupId);
        }
        _item.setTalkGroupId(_tmpTalkGroupId);
        final Integer _tmpMid;
        // The SQL excludes rows whose mid is NULL, so in this result _tmpMid is never null.
        if (_cursor.isNull(_cursorIndexOfMid)) {
          _tmpMid = null;
        } else {
          _tmpMid = _cursor.getInt(_cursorIndexOfMid);
        }
        _item.setMid(_tmpMid);
        final String _tmpEt;
        if (_cursor.isNull(_cursorIndexOfEt)) {
          _tmpEt = null;
        } else {
          _tmpEt = _cursor.getString(_cursorIndexOfEt);
        }
        _item.setEt(_tmpEt);
        final String _tmpMt;
        if (_cursor.isNull(_cursorIndexOfMt)) {
          _tmpMt = null;
        } else {
          _tmpMt = _cursor.getString(_cursorIndexOfMt);
        }
        _item.setMt(_tmpMt);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfData);
        }
        final Map<String, Object> _tmpData;
        _tmpData = JsonMapConverter.fromJsonToMap(_tmp);
        _item.setData(_tmpData);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfH5Extra)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfH5Extra);
        }
        final Map<String, Object> _tmpH5Extra;
        _tmpH5Extra = JsonMapConverter.fromJsonToMap(_tmp_1);
        _item.setH5Extra(_tmpH5Extra);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfNativeExtra)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfNativeExtra);
        }
        final Map<String, Object> _tmpNativeExtra;
        _tmpNativeExtra = JsonMapConverter.fromJsonToMap(_tmp_2);
        _item.setNativeExtra(_tmpNativeExtra);
        final String _tmpBridgeMsgId;
        if (_cursor.isNull(_cursorIndexOfBridgeMsgId)) {
          _tmpBridgeMsgId = null;
        } else {
          _tmpBridgeMsgId = _cursor.getString(_cursorIndexOfBridgeMsgId);
        }
        _item.setBridgeMsgId(_tmpBridgeMsgId);
        final String _tmpClientFileId;
        if (_cursor.isNull(_cursorIndexOfClientFileId)) {
          _tmpClientFileId = null;
        } else {
          _tmpClientFileId = _cursor.getString(_cursorIndexOfClientFileId);
        }
        _item.setClientFileId(_tmpClientFileId);
        final String _tmpIdentityKey;
        if (_cursor.isNull(_cursorIndexOfIdentityKey)) {
          _tmpIdentityKey = null;
        } else {
          _tmpIdentityKey = _cursor.getString(_cursorIndexOfIdentityKey);
        }
        _item.setIdentityKey(_tmpIdentityKey);
        final int _tmpIsForward;
        _tmpIsForward = _cursor.getInt(_cursorIndexOfIsForward);
        _item.setIsForward(_tmpIsForward);
        final int _tmpSendStatus;
        _tmpSendStatus = _cursor.getInt(_cursorIndexOfSendStatus);
        _item.setSendStatus(_tmpSendStatus);
        final int _tmpShow;
        _tmpShow = _cursor.getInt(_cursorIndexOfShow);
        _item.setShow(_tmpShow);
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

  /**
   * Observable count of rows for one visitor and company with isForward 0 and show 1.
   */
  @Override
  public LiveData<Integer> countVisibleMessagesLiveData(final String visitorId,
      final Long companyId) {
    // This count has no "mid not null" filter, unlike the list queries. It can therefore exceed
    // the size of the list from getVisibleMessagesLiveData when matching rows have no mid.
    final String _sql = "select count(echatId) from messages where visitorId = ? and companyId = ? and isForward = 0 and show = 1";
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
    return __db.getInvalidationTracker().createLiveData(new String[] {"messages"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // An aggregate with no GROUP BY always returns exactly one row, and count() is never
          // NULL. When nothing matches, the value is 0 rather than null.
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
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }
}
