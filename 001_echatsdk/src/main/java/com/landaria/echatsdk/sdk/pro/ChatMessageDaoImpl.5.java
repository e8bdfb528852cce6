package com.landaria.echatsdk.sdk.pro;

import android.database.Cursor;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.landaria.echatsdk.datalib.entity.ChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the Room DAO for the messages table. Every query method maps each row to a ChatMessage
 * column by column with the same null handling, so a column added to the entity has to be added to
 * every method.
 */
public final class ChatMessageDaoImpl implements ChatMessageDao {
  public final RoomDatabase __db;
  public final EntityDeletionOrUpdateAdapter<ChatMessage> __deletionAdapterOfChatMessage;
  public final EntityDeletionOrUpdateAdapter<ChatMessage> __updateAdapterOfChatMessage;

  @Override
  public List<ChatMessage> getHiddenMessages() {
    final String _sql = "SELECT * from messages where et != null and show == 0";
    // The query has no placeholders, so the statement is acquired with zero bind arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room throws if this blocking query is made inside a suspending transaction, rather than
    // letting it wait on the connection that transaction holds.
    __db.assertNotSuspendingTransaction();
    // The cursor is used directly rather than copied into memory, and no cancellation signal is
    // passed, so the query runs to completion.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before any row is read. A missing column, for
      // example after a schema rename, throws here instead of reading the wrong field.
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
      // The list is sized to the row count up front, so it never grows while rows are added.
      final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatMessage _item;
        _item = new ChatMessage();
        _item.setEchatId(_cursor.getInt(_cursorIndexOfEchatId));
        final String _tmpVisitorId;
        // The isNull check keeps a NULL column as Java null. Reading it with getString or getInt
        // alone would not give null.
        if (_cursor.isNull(_cursorIndexOfVisitorId)) {
          _tmpVisitorId = null;
        } else {
          _tmpVisitorId = _cursor.getString(_cursorIndexOfVisitorId);
        }
        _item.setVisitorId(_tmpVisitorId);
        final Integer _tmpCompanyId;
        // The value is read as int and boxed, so a NULL companyId stays null rather than becoming
        // 0.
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
        // The data, h5Extra and nativeExtra columns hold JSON text that MessageConverters turns
        // into a map. A NULL column is passed on as null.
        _item.setData(MessageConverters.fromJsonToMap(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfH5Extra)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfH5Extra);
        }
        _item.setH5Extra(MessageConverters.fromJsonToMap(_tmp_1));
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfNativeExtra)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfNativeExtra);
        }
        _item.setNativeExtra(MessageConverters.fromJsonToMap(_tmp_2));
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
        // isForward, sendStatus, show and both timestamps are read without an isNull check and
        // stored as primitive values.
        _item.setIsForward(_cursor.getInt(_cursorIndexOfIsForward));
        _item.setSendStatus(_cursor.getInt(_cursorIndexOfSendStatus));
        _item.setShow(_cursor.getInt(_cursorIndexOfShow));
        // Both timestamps are read as long, so they are never narrowed to int.
        _item.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
        _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the newest message with this bridge id for one visitor and company, or null if there
   * is none.
   */
  @Override
  public ChatMessage getMessageByBridgeId(final String visitorId, final Long companyId,
      final String bridgeMsgId) {
    // When several rows share the same visitor, company and bridge id, the one with the highest
    // echatId is returned. For example, rows 7 and 12 both match, so 12 wins.
    final String _sql = "select * from messages where visitorId = ? and companyId = ? and bridgeMsgId = ? order by echatId DESC limit 1";
    // Three placeholders are bound below. Bind indexes start at 1, so visitorId is 1, companyId is
    // 2 and bridgeMsgId is 3.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null argument is bound as SQL NULL. A comparison with NULL is never true, so a null
    // visitorId, companyId or bridgeMsgId makes this method return null.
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
    if (bridgeMsgId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bridgeMsgId);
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
      final ChatMessage _result;
      // An empty result leaves moveToFirst false and the method returns null instead of throwing.
      // Callers must handle a null message.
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
        _result.setData(MessageConverters.fromJsonToMap(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfH5Extra)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfH5Extra);
        }
        _result.setH5Extra(MessageConverters.fromJsonToMap(_tmp_1));
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfNativeExtra)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfNativeExtra);
        }
        _result.setNativeExtra(MessageConverters.fromJsonToMap(_tmp_2));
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
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the message whose echatId matches, or null.
   */
  @Override
  public ChatMessage getMessageByRowId(final Integer echatId) {
    final String _sql = "SELECT * FROM messages where echatId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null echatId is bound as SQL NULL, which equals no row, so the method returns null.
    if (echatId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, echatId);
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
      final ChatMessage _result;
      // Only the first row is read. An echatId that matches nothing gives null.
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
        _result.setData(MessageConverters.fromJsonToMap(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfH5Extra)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfH5Extra);
        }
        _result.setH5Extra(MessageConverters.fromJsonToMap(_tmp_1));
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfNativeExtra)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfNativeExtra);
        }
        _result.setNativeExtra(MessageConverters.fromJsonToMap(_tmp_2));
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
      _cursor.close();
      _statement.release();
    }
  }
}
