package com.landaria.echatsdk.sdk.pro;

import android.database.Cursor;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.landaria.echatsdk.datalib.entity.ChatMessage;

import java.util.ArrayList;
import java.util.List;

// Message query methods of the DAO implementation. They read chat messages by visitor,
// company and message id range:
//   RoomDatabase database
//   List<ChatMessage> getMessagesFromStartMid(String visitorId, Long companyId, Long startMid)
//   List<ChatMessage> getRecentMessagesFromMid(String visitorId, Long companyId, Long startMid, Integer selectCount)
//   List<ChatMessage> getRecentMessagesBelowMid(Integer mid, String visitorId, Long companyId, Integer selectCount)
public final class ChatMessageDaoImpl implements ChatMessageDao {

    /**
     * This is the one database that all queries in this class run against, and it must be set
     * before any of them is called.
     */
    @NonNull
    public final RoomDatabase database;

    /**
     * Returns at most selectCount visible messages for one visitor and company with mid >=
     * startMid, highest mid first. Ties on mid are ordered by createTime, then echatId, all
     * descending.
     */
    @Override
    public List<ChatMessage> getRecentMessagesFromMid(@Nullable String visitorId, @Nullable Long companyId, @Nullable Long startMid, @Nullable Integer selectCount) {
        // Sorting happens before the limit, so the limit keeps the highest mids rather than the
        // ones nearest startMid. With stored mids 10 to 20, startMid 12 and selectCount 3, this
        // returns 20, 19, 18 and leaves out 12 to 17. Only rows whose show column equals 1 are
        // returned, since == is the same as = in SQLite.
        final String _sql = "SELECT * FROM messages where mid >= ? and visitorId = ? and companyId = ? and show == 1 order by mid DESC, createTime DESC, echatId DESC limit ?";

        // The argument count must equal the number of placeholders in _sql. The statement comes
        // from a shared pool and is handed back in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);

        int _argIndex = 1;

        // Placeholders are bound from index 1 in the order they appear in the SQL, not in
        // parameter order, so startMid goes first. If the WHERE clause is reordered, these
        // bindings must move with it.
        if (startMid == null) _statement.bindNull(_argIndex);
        else _statement.bindLong(_argIndex, startMid);

        _argIndex = 2;

        // A null argument is bound as SQL NULL, and "= NULL" is never true. A null visitorId,
        // companyId or startMid therefore gives an empty list; it does not match rows that hold
        // NULL.
        if (visitorId == null) _statement.bindNull(_argIndex);
        else _statement.bindString(_argIndex, visitorId);

        _argIndex = 3;

        if (companyId == null) _statement.bindNull(_argIndex);
        else _statement.bindLong(_argIndex, companyId);

        _argIndex = 4;

        // SQLite treats a negative LIMIT as no limit, so a negative selectCount returns every
        // matching row.
        if (selectCount == null) _statement.bindNull(_argIndex);
        else _statement.bindLong(_argIndex, selectCount);

        // Room rejects this blocking query when it is called from inside a suspending transaction,
        // so callers must not run it in one.
        database.assertNotSuspendingTransaction();
        // false keeps the live cursor instead of first copying it into memory, and null means no
        // cancellation signal is given.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);

        // Column positions are looked up by name once, before the row loop, because SELECT *
        // returns columns in table order. A renamed or dropped column throws here before any row
        // is read.
        try {
            final int _cursorEchatId = CursorUtil.getColumnIndexOrThrow(_cursor, "echatId");
            final int _cursorVisitorId = CursorUtil.getColumnIndexOrThrow(_cursor, "visitorId");
            final int _cursorCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
            final int _cursorTalkGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "talk_group_id");
            final int _cursorMid = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
            final int _cursorEt = CursorUtil.getColumnIndexOrThrow(_cursor, "et");
            final int _cursorMt = CursorUtil.getColumnIndexOrThrow(_cursor, "mt");
            final int _cursorData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
            final int _cursorH5Extra = CursorUtil.getColumnIndexOrThrow(_cursor, "h5Extra");
            final int _cursorNativeExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeExtra");
            final int _cursorBridgeMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "bridgeMsgId");
            final int _cursorClientFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientFileId");
            final int _cursorIdentityKey = CursorUtil.getColumnIndexOrThrow(_cursor, "identityKey");
            final int _cursorIsForward = CursorUtil.getColumnIndexOrThrow(_cursor, "isForward");
            final int _cursorSendStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sendStatus");
            final int _cursorShow = CursorUtil.getColumnIndexOrThrow(_cursor, "show");
            final int _cursorUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            final int _cursorCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            // The list is sized to the row count so it never has to grow while it is filled.
            final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());

            // An empty result skips the loop and returns an empty list, never null.
            while (_cursor.moveToNext()) {
                final ChatMessage _item;
                _item = new ChatMessage();
                // echatId, isForward, sendStatus, show, updateTime and createTime are read without
                // a null check because the entity holds them as primitives.
                final int _tmpEchatId;
                _tmpEchatId = _cursor.getInt(_cursorEchatId);
                _item.setEchatId(_tmpEchatId);
                final String _tmpVisitorId;
                // Nullable columns are checked first so that SQL NULL reaches the entity as a Java
                // null instead of a default value.
                if (_cursor.isNull(_cursorVisitorId)) {
                    _tmpVisitorId = null;
                } else {
                    _tmpVisitorId = _cursor.getString(_cursorVisitorId);
                }
                _item.setVisitorId(_tmpVisitorId);
                final Integer _tmpCompanyId;
                if (_cursor.isNull(_cursorCompanyId)) {
                    _tmpCompanyId = null;
                } else {
                    _tmpCompanyId = _cursor.getInt(_cursorCompanyId);
                }
                _item.setCompanyId(_tmpCompanyId);
                final String _tmpTalkGroupId;
                if (_cursor.isNull(_cursorTalkGroupId)) {
                    _tmpTalkGroupId = null;
                } else {
                    _tmpTalkGroupId = _cursor.getString(_cursorTalkGroupId);
                }
                _item.setTalkGroupId(_tmpTalkGroupId);
                final Integer _tmpMid;
                if (_cursor.isNull(_cursorMid)) {
                    _tmpMid = null;
                } else {
                    _tmpMid = _cursor.getInt(_cursorMid);
                }
                _item.setMid(_tmpMid);
                final String _tmpEt;
                if (_cursor.isNull(_cursorEt)) {
                    _tmpEt = null;
                } else {
                    _tmpEt = _cursor.getString(_cursorEt);
                }
                _item.setEt(_tmpEt);
                final String _tmpMt;
                if (_cursor.isNull(_cursorMt)) {
                    _tmpMt = null;
                } else {
                    _tmpMt = _cursor.getString(_cursorMt);
                }
                _item.setMt(_tmpMt);
                final String _tmpData;
                if (_cursor.isNull(_cursorData)) {
                    _tmpData = null;
                } else {
                    _tmpData = _cursor.getString(_cursorData);
                }
                // data, h5Extra and nativeExtra are stored as text. ConfigDataConverter turns them
                // into the entity's type, and the raw column value, null included, is passed to it
                // as read.
                _item.setData(ConfigDataConverter.fromString(_tmpData));
                final String _tmpH5Extra;
                if (_cursor.isNull(_cursorH5Extra)) {
                    _tmpH5Extra = null;
                } else {
                    _tmpH5Extra = _cursor.getString(_cursorH5Extra);
                }
                _item.setH5Extra(ConfigDataConverter.fromString(_tmpH5Extra));
                final String _tmpNativeExtra;
                if (_cursor.isNull(_cursorNativeExtra)) {
                    _tmpNativeExtra = null;
                } else {
                    _tmpNativeExtra = _cursor.getString(_cursorNativeExtra);
                }
                _item.setNativeExtra(ConfigDataConverter.fromString(_tmpNativeExtra));
                final String _tmpBridgeMsgId;
                if (_cursor.isNull(_cursorBridgeMsgId)) {
                    _tmpBridgeMsgId = null;
                } else {
                    _tmpBridgeMsgId = _cursor.getString(_cursorBridgeMsgId);
                }
                _item.setBridgeMsgId(_tmpBridgeMsgId);
                final String _tmpClientFileId;
                if (_cursor.isNull(_cursorClientFileId)) {
                    _tmpClientFileId = null;
                } else {
                    _tmpClientFileId = _cursor.getString(_cursorClientFileId);
                }
                _item.setClientFileId(_tmpClientFileId);
                final String _tmpIdentityKey;
                if (_cursor.isNull(_cursorIdentityKey)) {
                    _tmpIdentityKey = null;
                } else {
                    _tmpIdentityKey = _cursor.getString(_cursorIdentityKey);
                }
                _item.setIdentityKey(_tmpIdentityKey);
                final int _tmpIsForward;
                _tmpIsForward = _cursor.getInt(_cursorIsForward);
                _item.setIsForward(_tmpIsForward);
                final int _tmpSendStatus;
                _tmpSendStatus = _cursor.getInt(_cursorSendStatus);
                _item.setSendStatus(_tmpSendStatus);
                final int _tmpShow;
                _tmpShow = _cursor.getInt(_cursorShow);
                _item.setShow(_tmpShow);
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorUpdateTime);
                _item.setUpdateTime(_tmpUpdateTime);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorCreateTime);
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
     * Returns every visible message for one visitor and company with mid >= startMid, highest mid
     * first. With no limit, the result grows with the stored history above startMid.
     */
    @Override
    public List<ChatMessage> getMessagesFromStartMid(@Nullable String visitorId, @Nullable Long companyId, @Nullable Long startMid) {
        // Same filter and order as getRecentMessagesFromMid without the limit. Ties on mid fall
        // back to createTime and then echatId, so the row order is fixed even when several rows
        // share a mid.
        final String _sql = "SELECT * FROM messages where mid >= ? and visitorId = ? and companyId = ? and show == 1 order by mid DESC, createTime DESC, echatId DESC";

        // Three placeholders, so three arguments. Adding a LIMIT here would need a fourth binding
        // and a count of 4.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);

        int _argIndex = 1;

        if (startMid == null) _statement.bindNull(_argIndex);
        else _statement.bindLong(_argIndex, startMid);

        _argIndex = 2;

        if (visitorId == null) _statement.bindNull(_argIndex);
        else _statement.bindString(_argIndex, visitorId);

        _argIndex = 3;

        if (companyId == null) _statement.bindNull(_argIndex);
        else _statement.bindLong(_argIndex, companyId);

        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);

        try {
            final int _cursorEchatId = CursorUtil.getColumnIndexOrThrow(_cursor, "echatId");
            final int _cursorVisitorId = CursorUtil.getColumnIndexOrThrow(_cursor, "visitorId");
            final int _cursorCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
            final int _cursorTalkGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "talk_group_id");
            final int _cursorMid = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
            final int _cursorEt = CursorUtil.getColumnIndexOrThrow(_cursor, "et");
            final int _cursorMt = CursorUtil.getColumnIndexOrThrow(_cursor, "mt");
            final int _cursorData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
            final int _cursorH5Extra = CursorUtil.getColumnIndexOrThrow(_cursor, "h5Extra");
            final int _cursorNativeExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeExtra");
            final int _cursorBridgeMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "bridgeMsgId");
            final int _cursorClientFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientFileId");
            final int _cursorIdentityKey = CursorUtil.getColumnIndexOrThrow(_cursor, "identityKey");
            final int _cursorIsForward = CursorUtil.getColumnIndexOrThrow(_cursor, "isForward");
            final int _cursorSendStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sendStatus");
            final int _cursorShow = CursorUtil.getColumnIndexOrThrow(_cursor, "show");
            final int _cursorUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            final int _cursorCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());

            while (_cursor.moveToNext()) {
                final ChatMessage _item;
                _item = new ChatMessage();
                final int _tmpEchatId;
                _tmpEchatId = _cursor.getInt(_cursorEchatId);
                _item.setEchatId(_tmpEchatId);
                final String _tmpVisitorId;
                if (_cursor.isNull(_cursorVisitorId)) {
                    _tmpVisitorId = null;
                } else {
                    _tmpVisitorId = _cursor.getString(_cursorVisitorId);
                }
                _item.setVisitorId(_tmpVisitorId);
                final Integer _tmpCompanyId;
                if (_cursor.isNull(_cursorCompanyId)) {
                    _tmpCompanyId = null;
                } else {
                    _tmpCompanyId = _cursor.getInt(_cursorCompanyId);
                }
                _item.setCompanyId(_tmpCompanyId);
                final String _tmpTalkGroupId;
                if (_cursor.isNull(_cursorTalkGroupId)) {
                    _tmpTalkGroupId = null;
                } else {
                    _tmpTalkGroupId = _cursor.getString(_cursorTalkGroupId);
                }
                _item.setTalkGroupId(_tmpTalkGroupId);
                final Integer _tmpMid;
                if (_cursor.isNull(_cursorMid)) {
                    _tmpMid = null;
                } else {
                    _tmpMid = _cursor.getInt(_cursorMid);
                }
                _item.setMid(_tmpMid);
                final String _tmpEt;
                if (_cursor.isNull(_cursorEt)) {
                    _tmpEt = null;
                } else {
                    _tmpEt = _cursor.getString(_cursorEt);
                }
                _item.setEt(_tmpEt);
                final String _tmpMt;
                if (_cursor.isNull(_cursorMt)) {
                    _tmpMt = null;
                } else {
                    _tmpMt = _cursor.getString(_cursorMt);
                }
                _item.setMt(_tmpMt);
                final String _tmpData;
                if (_cursor.isNull(_cursorData)) {
                    _tmpData = null;
                } else {
                    _tmpData = _cursor.getString(_cursorData);
                }
                _item.setData(ConfigDataConverter.fromString(_tmpData));
                final String _tmpH5Extra;
                if (_cursor.isNull(_cursorH5Extra)) {
                    _tmpH5Extra = null;
                } else {
                    _tmpH5Extra = _cursor.getString(_cursorH5Extra);
                }
                _item.setH5Extra(ConfigDataConverter.fromString(_tmpH5Extra));
                final String _tmpNativeExtra;
                if (_cursor.isNull(_cursorNativeExtra)) {
                    _tmpNativeExtra = null;
                } else {
                    _tmpNativeExtra = _cursor.getString(_cursorNativeExtra);
                }
                _item.setNativeExtra(ConfigDataConverter.fromString(_tmpNativeExtra));
                final String _tmpBridgeMsgId;
                if (_cursor.isNull(_cursorBridgeMsgId)) {
                    _tmpBridgeMsgId = null;
                } else {
                    _tmpBridgeMsgId = _cursor.getString(_cursorBridgeMsgId);
                }
                _item.setBridgeMsgId(_tmpBridgeMsgId);
                final String _tmpClientFileId;
                if (_cursor.isNull(_cursorClientFileId)) {
                    _tmpClientFileId = null;
                } else {
                    _tmpClientFileId = _cursor.getString(_cursorClientFileId);
                }
                _item.setClientFileId(_tmpClientFileId);
                final String _tmpIdentityKey;
                if (_cursor.isNull(_cursorIdentityKey)) {
                    _tmpIdentityKey = null;
                } else {
                    _tmpIdentityKey = _cursor.getString(_cursorIdentityKey);
                }
                _item.setIdentityKey(_tmpIdentityKey);
                final int _tmpIsForward;
                _tmpIsForward = _cursor.getInt(_cursorIsForward);
                _item.setIsForward(_tmpIsForward);
                final int _tmpSendStatus;
                _tmpSendStatus = _cursor.getInt(_cursorSendStatus);
                _item.setSendStatus(_tmpSendStatus);
                final int _tmpShow;
                _tmpShow = _cursor.getInt(_cursorShow);
                _item.setShow(_tmpShow);
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorUpdateTime);
                _item.setUpdateTime(_tmpUpdateTime);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorCreateTime);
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
     * Returns at most selectCount visible messages for one visitor and company with mid strictly
     * below the given mid, highest mid first. Use it to page backwards through older history.
     */
    @Override
    public List<ChatMessage> getRecentMessagesBelowMid(@Nullable Integer mid,
            @Nullable String visitorId, @Nullable Long companyId, @Nullable Integer selectCount) {
        // The strict "mid < ?" leaves out the anchor row. Passing the smallest mid of the page
        // already shown therefore gives the next older page with no overlap: with stored mids 1 to
        // 9, mid 5 and selectCount 2, this returns 4 and 3. Rows whose mid is NULL never match.
        final String _sql = "select * from messages where mid not null and mid < ? and visitorId = ? and companyId = ? and show == 1 order by mid DESC, createTime DESC, echatId DESC limit ?";

        // Four placeholders in the order mid, visitorId, companyId, limit. This order must match
        // the bindings below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);

        int _argIndex = 1;

        // mid is an Integer here, unlike the Long startMid of the other queries, and is bound as a
        // long either way.
        if (mid == null) _statement.bindNull(_argIndex);
        else _statement.bindLong(_argIndex, mid);

        _argIndex = 2;

        if (visitorId == null) _statement.bindNull(_argIndex);
        else _statement.bindString(_argIndex, visitorId);

        _argIndex = 3;

        if (companyId == null) _statement.bindNull(_argIndex);
        else _statement.bindLong(_argIndex, companyId);

        _argIndex = 4;

        if (selectCount == null) _statement.bindNull(_argIndex);
        else _statement.bindLong(_argIndex, selectCount);

        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);

        try {
            final int _cursorEchatId = CursorUtil.getColumnIndexOrThrow(_cursor, "echatId");
            final int _cursorVisitorId = CursorUtil.getColumnIndexOrThrow(_cursor, "visitorId");
            final int _cursorCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
            final int _cursorTalkGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "talk_group_id");
            final int _cursorMid = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
            final int _cursorEt = CursorUtil.getColumnIndexOrThrow(_cursor, "et");
            final int _cursorMt = CursorUtil.getColumnIndexOrThrow(_cursor, "mt");
            final int _cursorData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
            final int _cursorH5Extra = CursorUtil.getColumnIndexOrThrow(_cursor, "h5Extra");
            final int _cursorNativeExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeExtra");
            final int _cursorBridgeMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "bridgeMsgId");
            final int _cursorClientFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientFileId");
            final int _cursorIdentityKey = CursorUtil.getColumnIndexOrThrow(_cursor, "identityKey");
            final int _cursorIsForward = CursorUtil.getColumnIndexOrThrow(_cursor, "isForward");
            final int _cursorSendStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sendStatus");
            final int _cursorShow = CursorUtil.getColumnIndexOrThrow(_cursor, "show");
            final int _cursorUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            final int _cursorCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());

            while (_cursor.moveToNext()) {
                final ChatMessage _item;
                _item = new ChatMessage();
                final int _tmpEchatId;
                _tmpEchatId = _cursor.getInt(_cursorEchatId);
                _item.setEchatId(_tmpEchatId);
                final String _tmpVisitorId;
                if (_cursor.isNull(_cursorVisitorId)) {
                    _tmpVisitorId = null;
                } else {
                    _tmpVisitorId = _cursor.getString(_cursorVisitorId);
                }
                _item.setVisitorId(_tmpVisitorId);
                final Integer _tmpCompanyId;
                if (_cursor.isNull(_cursorCompanyId)) {
                    _tmpCompanyId = null;
                } else {
                    _tmpCompanyId = _cursor.getInt(_cursorCompanyId);
                }
                _item.setCompanyId(_tmpCompanyId);
                final String _tmpTalkGroupId;
                if (_cursor.isNull(_cursorTalkGroupId)) {
                    _tmpTalkGroupId = null;
                } else {
                    _tmpTalkGroupId = _cursor.getString(_cursorTalkGroupId);
                }
                _item.setTalkGroupId(_tmpTalkGroupId);
                final Integer _tmpMid;
                if (_cursor.isNull(_cursorMid)) {
                    _tmpMid = null;
                } else {
                    _tmpMid = _cursor.getInt(_cursorMid);
                }
                _item.setMid(_tmpMid);
                final String _tmpEt;
                if (_cursor.isNull(_cursorEt)) {
                    _tmpEt = null;
                } else {
                    _tmpEt = _cursor.getString(_cursorEt);
                }
                _item.setEt(_tmpEt);
                final String _tmpMt;
                if (_cursor.isNull(_cursorMt)) {
                    _tmpMt = null;
                } else {
                    _tmpMt = _cursor.getString(_cursorMt);
                }
                _item.setMt(_tmpMt);
                final String _tmpData;
                if (_cursor.isNull(_cursorData)) {
                    _tmpData = null;
                } else {
                    _tmpData = _cursor.getString(_cursorData);
                }
                _item.setData(ConfigDataConverter.fromString(_tmpData));
                final String _tmpH5Extra;
                if (_cursor.isNull(_cursorH5Extra)) {
                    _tmpH5Extra = null;
                } else {
                    _tmpH5Extra = _cursor.getString(_cursorH5Extra);
                }
                _item.setH5Extra(ConfigDataConverter.fromString(_tmpH5Extra));
                final String _tmpNativeExtra;
                if (_cursor.isNull(_cursorNativeExtra)) {
                    _tmpNativeExtra = null;
                } else {
                    _tmpNativeExtra = _cursor.getString(_cursorNativeExtra);
                }
                _item.setNativeExtra(ConfigDataConverter.fromString(_tmpNativeExtra));
                final String _tmpBridgeMsgId;
                if (_cursor.isNull(_cursorBridgeMsgId)) {
                    _tmpBridgeMsgId = null;
                } else {
                    _tmpBridgeMsgId = _cursor.getString(_cursorBridgeMsgId);
                }
                _item.setBridgeMsgId(_tmpBridgeMsgId);
                final String _tmpClientFileId;
                if (_cursor.isNull(_cursorClientFileId)) {
                    _tmpClientFileId = null;
                } else {
                    _tmpClientFileId = _cursor.getString(_cursorClientFileId);
                }
                _item.setClientFileId(_tmpClientFileId);
                final String _tmpIdentityKey;
                if (_cursor.isNull(_cursorIdentityKey)) {
                    _tmpIdentityKey = null;
                } else {
                    _tmpIdentityKey = _cursor.getString(_cursorIdentityKey);
                }
                _item.setIdentityKey(_tmpIdentityKey);
                final int _tmpIsForward;
                _tmpIsForward = _cursor.getInt(_cursorIsForward);
                _item.setIsForward(_tmpIsForward);
                final int _tmpSendStatus;
                _tmpSendStatus = _cursor.getInt(_cursorSendStatus);
                _item.setSendStatus(_tmpSendStatus);
                final int _tmpShow;
                _tmpShow = _cursor.getInt(_cursorShow);
                _item.setShow(_tmpShow);
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorUpdateTime);
                _item.setUpdateTime(_tmpUpdateTime);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorCreateTime);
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
