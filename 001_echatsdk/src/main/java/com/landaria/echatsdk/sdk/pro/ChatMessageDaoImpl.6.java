package com.landaria.echatsdk.sdk.pro;

import android.database.Cursor;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.landaria.echatsdk.datalib.entity.ChatMessage;

/**
 * Room data access for the messages table. Each lookup returns at most one ChatMessage for a
 * visitor and company, the row with the highest echatId, or null when nothing matches.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatMessageDaoImpl implements ChatMessageDao {
  // All three lookups run against this database. Each one is a blocking single-row read.
  public final RoomDatabase __db;

  public final EntityDeletionOrUpdateAdapter<ChatMessage> __deletionAdapterOfChatMessage;

  @Override
  public ChatMessage getMessageByEchatId(String visitorId, Long companyId, Integer echatId) {
    // Placeholders are bound by position, 1 to 3, in the order visitorId, companyId, echatId.
    // Reordering the where clause without reordering the binds below would silently swap
    // arguments.
    final String _sql = "select * from messages where visitorId = ? and companyId = ? and echatId = ? order by echatId DESC limit 1";
    // The statement comes from a shared pool and must go back through release() in the finally
    // block. The count 3 has to equal the number of placeholders in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null argument is bound as SQL NULL, and "column = NULL" is never true in SQLite. So a null
    // visitorId, companyId or echatId matches no row, and the method returns null.
    if (visitorId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, visitorId);
    }
    // The index is set to a fixed position rather than incremented. Each bind always targets its
    // own placeholder even if a branch above changes.
    _argIndex = 2;
    if (companyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, companyId);
    }
    _argIndex = 3;
    if (echatId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, echatId);
    }
    // Room rejects this blocking read from inside a suspending transaction. Call it from a plain
    // worker thread or a blocking transaction instead.
    __db.assertNotSuspendingTransaction();
    // The null argument means no cancellation signal, so once started the query runs to
    // completion. The result is read synchronously on the calling thread.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved by name against the select * result before any row is read. A
      // renamed or dropped column throws here even when the query matches nothing.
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
      final ChatMessage _result;
      // An empty result skips all mapping and yields null. Only the first row is ever read, which
      // limit 1 already guarantees.
      if(_cursor.moveToFirst()) {
        _result = new ChatMessage();
        // echatId and the isForward, sendStatus, show, updateTime and createTime columns are read
        // without a null check. These columns are treated as always holding a value.
        _result.setEchatId(_cursor.getInt(_cursorIndexOfEchatId));
        final String _tmpVisitorId;
        if (_cursor.isNull(_cursorIndexOfVisitorId)) {
          _tmpVisitorId = null;
        } else {
          _tmpVisitorId = _cursor.getString(_cursorIndexOfVisitorId);
        }
        _result.setVisitorId(_tmpVisitorId);
        final Integer _tmpCompanyId;
        if (_cursor.isNull(_cursorIndexOfCompanyId)) {
          _tmpCompanyId = null;
        } else {
          _tmpCompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
        }
        _result.setCompanyId(_tmpCompanyId);
        final String _tmpTalkGroupId;
        if (_cursor.isNull(_cursorIndexOfTalkGroupId)) {
          _tmpTalkGroupId = null;
        } else {
          _tmpTalkGroupId = _cursor.getString(_cursorIndexOfTalkGroupId);
        }
        _result.setTalkGroupId(_tmpTalkGroupId);
        final Integer _tmpMid;
        if (_cursor.isNull(_cursorIndexOfMid)) {
          _tmpMid = null;
        } else {
          _tmpMid = _cursor.getInt(_cursorIndexOfMid);
        }
        _result.setMid(_tmpMid);
        final String _tmpEt;
        if (_cursor.isNull(_cursorIndexOfEt)) {
          _tmpEt = null;
        } else {
          _tmpEt = _cursor.getString(_cursorIndexOfEt);
        }
        _result.setEt(_tmpEt);
        final String _tmpMt;
        if (_cursor.isNull(_cursorIndexOfMt)) {
          _tmpMt = null;
        } else {
          _tmpMt = _cursor.getString(_cursorIndexOfMt);
        }
        _result.setMt(_tmpMt);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfData);
        }
        // The data, h5Extra and nativeExtra columns hold JSON text and are turned into maps by
        // ConfigDataConverter. A NULL column reaches the converter as null, so it has to accept
        // null input.
        _result.setData(ConfigDataConverter.fromJsonToMap(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfH5Extra)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfH5Extra);
        }
        _result.setH5Extra(ConfigDataConverter.fromJsonToMap(_tmp_1));
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfNativeExtra)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfNativeExtra);
        }
        _result.setNativeExtra(ConfigDataConverter.fromJsonToMap(_tmp_2));
        final String _tmpBridgeMsgId;
        if (_cursor.isNull(_cursorIndexOfBridgeMsgId)) {
          _tmpBridgeMsgId = null;
        } else {
          _tmpBridgeMsgId = _cursor.getString(_cursorIndexOfBridgeMsgId);
        }
        _result.setBridgeMsgId(_tmpBridgeMsgId);
        final String _tmpClientFileId;
        if (_cursor.isNull(_cursorIndexOfClientFileId)) {
          _tmpClientFileId = null;
        } else {
          _tmpClientFileId = _cursor.getString(_cursorIndexOfClientFileId);
        }
        _result.setClientFileId(_tmpClientFileId);
        final String _tmpIdentityKey;
        if (_cursor.isNull(_cursorIndexOfIdentityKey)) {
          _tmpIdentityKey = null;
        } else {
          _tmpIdentityKey = _cursor.getString(_cursorIndexOfIdentityKey);
        }
        _result.setIdentityKey(_tmpIdentityKey);
        _result.setIsForward(_cursor.getInt(_cursorIndexOfIsForward));
        _result.setSendStatus(_cursor.getInt(_cursorIndexOfSendStatus));
        _result.setShow(_cursor.getInt(_cursorIndexOfShow));
        _result.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
        _result.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released on every exit path. That includes
      // exceptions from a missing column or from the JSON converter.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ChatMessage getMessageByClientFileId(String visitorId, Long companyId,
      String clientFileId) {
    // The placeholders take visitorId, companyId, clientFileId in that order. Rows stored with a
    // NULL clientFileId can never be found here, since a null argument matches nothing.
    final String _sql = "select * from messages where visitorId = ? and companyId = ? and clientFileId = ? order by echatId DESC limit 1";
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
    if (clientFileId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, clientFileId);
    }
    // Same threading rule as the echatId lookup. This read blocks and must not run inside a
    // suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // As in the echatId lookup, a schema without any of these columns fails here with an
      // exception rather than returning null.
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
      final ChatMessage _result;
      // No matching row gives null. The caller must handle null for an unknown client file id as
      // well as for a null argument.
      if(_cursor.moveToFirst()) {
        _result = new ChatMessage();
        _result.setEchatId(_cursor.getInt(_cursorIndexOfEchatId));
        final String _tmpVisitorId;
        if (_cursor.isNull(_cursorIndexOfVisitorId)) {
          _tmpVisitorId = null;
        } else {
          _tmpVisitorId = _cursor.getString(_cursorIndexOfVisitorId);
        }
        _result.setVisitorId(_tmpVisitorId);
        final Integer _tmpCompanyId;
        if (_cursor.isNull(_cursorIndexOfCompanyId)) {
          _tmpCompanyId = null;
        } else {
          _tmpCompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
        }
        _result.setCompanyId(_tmpCompanyId);
        final String _tmpTalkGroupId;
        if (_cursor.isNull(_cursorIndexOfTalkGroupId)) {
          _tmpTalkGroupId = null;
        } else {
          _tmpTalkGroupId = _cursor.getString(_cursorIndexOfTalkGroupId);
        }
        _result.setTalkGroupId(_tmpTalkGroupId);
        final Integer _tmpMid;
        if (_cursor.isNull(_cursorIndexOfMid)) {
          _tmpMid = null;
        } else {
          _tmpMid = _cursor.getInt(_cursorIndexOfMid);
        }
        _result.setMid(_tmpMid);
        final String _tmpEt;
        if (_cursor.isNull(_cursorIndexOfEt)) {
          _tmpEt = null;
        } else {
          _tmpEt = _cursor.getString(_cursorIndexOfEt);
        }
        _result.setEt(_tmpEt);
        final String _tmpMt;
        if (_cursor.isNull(_cursorIndexOfMt)) {
          _tmpMt = null;
        } else {
          _tmpMt = _cursor.getString(_cursorIndexOfMt);
        }
        _result.setMt(_tmpMt);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfData);
        }
        _result.setData(ConfigDataConverter.fromJsonToMap(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfH5Extra)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfH5Extra);
        }
        _result.setH5Extra(ConfigDataConverter.fromJsonToMap(_tmp_1));
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfNativeExtra)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfNativeExtra);
        }
        _result.setNativeExtra(ConfigDataConverter.fromJsonToMap(_tmp_2));
        final String _tmpBridgeMsgId;
        if (_cursor.isNull(_cursorIndexOfBridgeMsgId)) {
          _tmpBridgeMsgId = null;
        } else {
          _tmpBridgeMsgId = _cursor.getString(_cursorIndexOfBridgeMsgId);
        }
        _result.setBridgeMsgId(_tmpBridgeMsgId);
        final String _tmpClientFileId;
        if (_cursor.isNull(_cursorIndexOfClientFileId)) {
          _tmpClientFileId = null;
        } else {
          _tmpClientFileId = _cursor.getString(_cursorIndexOfClientFileId);
        }
        _result.setClientFileId(_tmpClientFileId);
        final String _tmpIdentityKey;
        if (_cursor.isNull(_cursorIndexOfIdentityKey)) {
          _tmpIdentityKey = null;
        } else {
          _tmpIdentityKey = _cursor.getString(_cursorIndexOfIdentityKey);
        }
        _result.setIdentityKey(_tmpIdentityKey);
        _result.setIsForward(_cursor.getInt(_cursorIndexOfIsForward));
        _result.setSendStatus(_cursor.getInt(_cursorIndexOfSendStatus));
        _result.setShow(_cursor.getInt(_cursorIndexOfShow));
        _result.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
        _result.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs whether mapping succeeded or threw, so the pooled statement is always returned.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ChatMessage getMessageByIdentityKey(String visitorId, Long companyId, String identityKey) {
    // The placeholders take visitorId, companyId, identityKey in that order. Rows stored with a
    // NULL identityKey can never be found here, since a null argument matches nothing.
    final String _sql = "select * from messages where visitorId = ? and companyId = ? and identityKey = ? order by echatId DESC limit 1";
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
    if (identityKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, identityKey);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column lookup by name precedes moveToFirst, so a schema mismatch surfaces as an exception
      // even for a visitor with no messages.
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
      final ChatMessage _result;
      // No matching row gives null. The caller must handle null for an unknown identity key as
      // well as for a null argument.
      if(_cursor.moveToFirst()) {
        _result = new ChatMessage();
        _result.setEchatId(_cursor.getInt(_cursorIndexOfEchatId));
        final String _tmpVisitorId;
        if (_cursor.isNull(_cursorIndexOfVisitorId)) {
          _tmpVisitorId = null;
        } else {
          _tmpVisitorId = _cursor.getString(_cursorIndexOfVisitorId);
        }
        _result.setVisitorId(_tmpVisitorId);
        final Integer _tmpCompanyId;
        if (_cursor.isNull(_cursorIndexOfCompanyId)) {
          _tmpCompanyId = null;
        } else {
          _tmpCompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
        }
        _result.setCompanyId(_tmpCompanyId);
        final String _tmpTalkGroupId;
        if (_cursor.isNull(_cursorIndexOfTalkGroupId)) {
          _tmpTalkGroupId = null;
        } else {
          _tmpTalkGroupId = _cursor.getString(_cursorIndexOfTalkGroupId);
        }
        _result.setTalkGroupId(_tmpTalkGroupId);
        final Integer _tmpMid;
        if (_cursor.isNull(_cursorIndexOfMid)) {
          _tmpMid = null;
        } else {
          _tmpMid = _cursor.getInt(_cursorIndexOfMid);
        }
        _result.setMid(_tmpMid);
        final String _tmpEt;
        if (_cursor.isNull(_cursorIndexOfEt)) {
          _tmpEt = null;
        } else {
          _tmpEt = _cursor.getString(_cursorIndexOfEt);
        }
        _result.setEt(_tmpEt);
        final String _tmpMt;
        if (_cursor.isNull(_cursorIndexOfMt)) {
          _tmpMt = null;
        } else {
          _tmpMt = _cursor.getString(_cursorIndexOfMt);
        }
        _result.setMt(_tmpMt);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfData);
        }
        _result.setData(ConfigDataConverter.fromJsonToMap(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfH5Extra)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfH5Extra);
        }
        _result.setH5Extra(ConfigDataConverter.fromJsonToMap(_tmp_1));
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfNativeExtra)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfNativeExtra);
        }
        _result.setNativeExtra(ConfigDataConverter.fromJsonToMap(_tmp_2));
        final String _tmpBridgeMsgId;
        if (_cursor.isNull(_cursorIndexOfBridgeMsgId)) {
          _tmpBridgeMsgId = null;
        } else {
          _tmpBridgeMsgId = _cursor.getString(_cursorIndexOfBridgeMsgId);
        }
        _result.setBridgeMsgId(_tmpBridgeMsgId);
        final String _tmpClientFileId;
        if (_cursor.isNull(_cursorIndexOfClientFileId)) {
          _tmpClientFileId = null;
        } else {
          _tmpClientFileId = _cursor.getString(_cursorIndexOfClientFileId);
        }
        _result.setClientFileId(_tmpClientFileId);
        final String _tmpIdentityKey;
        if (_cursor.isNull(_cursorIndexOfIdentityKey)) {
          _tmpIdentityKey = null;
        } else {
          _tmpIdentityKey = _cursor.getString(_cursorIndexOfIdentityKey);
        }
        _result.setIdentityKey(_tmpIdentityKey);
        _result.setIsForward(_cursor.getInt(_cursorIndexOfIsForward));
        _result.setSendStatus(_cursor.getInt(_cursorIndexOfSendStatus));
        _result.setShow(_cursor.getInt(_cursorIndexOfShow));
        _result.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
        _result.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs whether mapping succeeded or threw, so the pooled statement is always returned.
      _cursor.close();
      _statement.release();
    }
  }
}
