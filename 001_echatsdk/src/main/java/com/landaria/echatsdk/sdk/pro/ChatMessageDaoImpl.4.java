package com.landaria.echatsdk.sdk.pro;

import android.database.Cursor;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.landaria.echatsdk.datalib.entity.ChatMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Room DAO for the messages table. Each query takes a pooled RoomSQLiteQuery, binds it, reads
 * every column into a fresh ChatMessage, and in a finally block closes the cursor and returns the
 * statement to the pool.
 */
public final class ChatMessageDaoImpl implements ChatMessageDao {
  public final RoomDatabase database;

  public final EntityInsertionAdapter<ChatMessage> insertionAdapter;

  public final EntityDeletionOrUpdateAdapter<ChatMessage> updateAdapter;

  /**
   * Returns up to selectCount visible messages for one visitor and company, newest first. Callers
   * that want chronological order must reverse the list.
   */
  @Override
  public List<ChatMessage> getRecentMessages(final String visitorId, final Long companyId,
      final Integer selectCount) {
    // Rows with a null mid are left out. Sorting is by mid descending, and ties fall back to
    // createTime and then echatId, so the order is fixed even when mids repeat. In SQLite a
    // negative LIMIT means no upper bound, so a negative selectCount returns every matching row.
    final String _sql = "select * from messages where mid not null and visitorId = ? and companyId = ? and show == 1 order by mid DESC, createTime DESC, echatId DESC limit ?";
    // The 3 must equal the number of ? placeholders in _sql. Placeholders are bound by position in
    // the order they appear: visitorId, companyId, then the limit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null id is bound as SQL NULL. Because "visitorId = NULL" is never true, a null visitorId
    // or companyId yields an empty list, not all rows.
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
    if (selectCount == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, selectCount);
    }
    // Room throws here if the call is made inside a suspending transaction, where this blocking
    // read could stall the transaction's thread.
    database.assertNotSuspendingTransaction();
    // The false means the cursor is used as returned, with no in-memory copy. The null means there
    // is no cancellation signal, so the query runs to completion.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column positions are looked up once by name, outside the row loop. If a column is renamed
      // or dropped from the table, this throws before any row is read.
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
      // The list is presized to the row count. An empty result gives an empty list, never null.
      final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChatMessage _item;
        _item = new ChatMessage();
        final int _tmpEchatId;
        // echatId, isForward, sendStatus, show, updateTime and createTime are read with no isNull
        // check, so these fields are treated as always present. The remaining columns keep null as
        // null.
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
          // companyId is bound as a long in the query but read back as an int into an Integer.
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
        // data, h5Extra and nativeExtra are stored as text and turned into maps by
        // ConfigDataConverter.toMap. A NULL column reaches the converter as a null string.
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfData);
        }
        final Map<String,Object> _tmpData;
        _tmpData = ConfigDataConverter.toMap(_tmp);
        _item.setData(_tmpData);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfH5Extra)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfH5Extra);
        }
        final Map<String,Object> _tmpH5Extra;
        _tmpH5Extra = ConfigDataConverter.toMap(_tmp_1);
        _item.setH5Extra(_tmpH5Extra);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfNativeExtra)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfNativeExtra);
        }
        final Map<String,Object> _tmpNativeExtra;
        _tmpNativeExtra = ConfigDataConverter.toMap(_tmp_2);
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
      // The cursor is closed before the statement goes back to the pool. The statement must not be
      // touched after release, because the pool can hand it to another query.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one visible message by mid for a visitor and company. Returns null when no row
   * matches, including when the row exists but has show other than 1.
   */
  @Override
  public ChatMessage getMessageByMid(final String visitorId, final Long companyId,
      final Integer mid) {
    // mid is the first placeholder even though it is the last parameter. The ORDER BY with LIMIT 1
    // picks a single row deterministically if several rows share the mid.
    final String _sql = "select * from messages where mid = ? and visitorId = ? and companyId = ? and show == 1 order by mid DESC, createTime DESC, echatId DESC limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    // Binding follows placeholder order, not parameter order: mid goes to index 1, visitorId to 2,
    // companyId to 3. Reordering the WHERE clause means renumbering these.
    int _argIndex = 1;
    // A null mid, visitorId or companyId is bound as NULL, which no "=" comparison matches, so the
    // method returns null.
    if (mid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, mid);
    }
    _argIndex = 2;
    if (visitorId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, visitorId);
    }
    _argIndex = 3;
    if (companyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, companyId);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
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
      final ChatMessage _result;
      // Only the first row is read. moveToFirst is false on an empty result, and that gives the
      // null return below.
      if (_cursor.moveToFirst()) {
        _result = new ChatMessage();
        final int _tmpEchatId;
        _tmpEchatId = _cursor.getInt(_cursorIndexOfEchatId);
        _result.setEchatId(_tmpEchatId);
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
        final Map<String,Object> _tmpData;
        _tmpData = ConfigDataConverter.toMap(_tmp);
        _result.setData(_tmpData);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfH5Extra)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfH5Extra);
        }
        final Map<String,Object> _tmpH5Extra;
        _tmpH5Extra = ConfigDataConverter.toMap(_tmp_1);
        _result.setH5Extra(_tmpH5Extra);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfNativeExtra)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfNativeExtra);
        }
        final Map<String,Object> _tmpNativeExtra;
        _tmpNativeExtra = ConfigDataConverter.toMap(_tmp_2);
        _result.setNativeExtra(_tmpNativeExtra);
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
        final int _tmpIsForward;
        _tmpIsForward = _cursor.getInt(_cursorIndexOfIsForward);
        _result.setIsForward(_tmpIsForward);
        final int _tmpSendStatus;
        _tmpSendStatus = _cursor.getInt(_cursorIndexOfSendStatus);
        _result.setSendStatus(_tmpSendStatus);
        final int _tmpShow;
        _tmpShow = _cursor.getInt(_cursorIndexOfShow);
        _result.setShow(_tmpShow);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.setUpdateTime(_tmpUpdateTime);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.setCreateTime(_tmpCreateTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every stored message for the visitor across all companies. Hidden rows and rows with a
   * null mid are included.
   */
  @Override
  public List<ChatMessage> getMessagesByVisitor(final String visitorId) {
    // There is no ORDER BY, so the row order is whatever SQLite produces and callers must not rely
    // on it. A visitor with many messages loads them all into memory at once.
    final String _sql = "select * from messages where visitorId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null visitorId is bound as NULL. "visitorId = NULL" never matches, so rows with a null
    // visitorId are not returned and the list is empty.
    if (visitorId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, visitorId);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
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
      while (_cursor.moveToNext()) {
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
        final Map<String,Object> _tmpData;
        _tmpData = ConfigDataConverter.toMap(_tmp);
        _item.setData(_tmpData);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfH5Extra)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfH5Extra);
        }
        final Map<String,Object> _tmpH5Extra;
        _tmpH5Extra = ConfigDataConverter.toMap(_tmp_1);
        _item.setH5Extra(_tmpH5Extra);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfNativeExtra)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfNativeExtra);
        }
        final Map<String,Object> _tmpNativeExtra;
        _tmpNativeExtra = ConfigDataConverter.toMap(_tmp_2);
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

}
