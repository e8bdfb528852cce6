package com.landaria.echatsdk.sdk.pro;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.landaria.echatsdk.datalib.entity.ChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the messages table. Every query keeps only rows with show == 1 for one visitorId and
 * companyId, sorts by mid descending, and blocks the calling thread. Rows that share a mid are
 * ordered by createTime and then echatId, both descending, so duplicates of a mid come back in a
 * fixed order.
 */
public final class ChatMessageDaoImpl implements ChatMessageDao {
    /**
     * The database every query in this class runs against.
     */
    public final RoomDatabase database;

    public final EntityInsertionAdapter<ChatMessage> insertionAdapter;

    @Override
    public List<ChatMessage> getMessagesInRange(final Long minLimit, final Long upperLimit,
                                                final String visitorId, final Long companyId) {
        // Half-open range: minLimit is inclusive and upperLimit is exclusive. With minLimit=10 and
        // upperLimit=20, rows with mid 10 through 19 come back, 19 first. Any null argument binds
        // SQL NULL. A comparison with NULL is never true, so the result is an empty list rather
        // than an unfiltered one.
        final String query = "select * from messages where mid < ? and mid >= ? and visitorId = ? and companyId = ? and show == 1 order by mid DESC, createTime DESC, echatId DESC";
        // Takes a statement from Room's shared pool, sized for four arguments. The count must
        // match the number of ? in the query text.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 4);
        int _argIndex = 1;
        // Placeholder 1 is the upper bound (mid < ?), although upperLimit is the second parameter.
        // Binding order follows the SQL text, not the method signature.
        if (upperLimit == null) {
            statement.bindNull(_argIndex);
        } else {
            statement.bindLong(_argIndex, upperLimit);
        }
        _argIndex = 2;
        if (minLimit == null) {
            statement.bindNull(_argIndex);
        } else {
            statement.bindLong(_argIndex, minLimit);
        }
        _argIndex = 3;
        if (visitorId == null) {
            statement.bindNull(_argIndex);
        } else {
            statement.bindString(_argIndex, visitorId);
        }
        _argIndex = 4;
        if (companyId == null) {
            statement.bindNull(_argIndex);
        } else {
            statement.bindLong(_argIndex, companyId);
        }
        // This blocking query must not run inside a suspending transaction, and Room throws here
        // if it does.
        database.assertNotSuspendingTransaction();
        // false means the cursor is not copied into memory first. null means no cancellation
        // signal is passed, so the query cannot be cancelled from outside.
        final Cursor _cursor = DBUtil.query(database, statement, false, null);
        try {
            // Column indices are looked up by name once, before the loop. A missing column throws
            // here, before any row is read, so a schema change fails loudly instead of shifting
            // fields.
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
            // Sized to the row count, so the list does not grow while rows are copied.
            final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ChatMessage _item;
                _item = new ChatMessage();
                // echatId, isForward, sendStatus, show, updateTime and createTime are read without
                // a null check. Android's cursor getters return 0 for a NULL in these columns.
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
                // companyId and mid are checked with isNull first, so a NULL stays null instead of
                // being read as 0.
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
                // The raw JSON text, or null for a NULL column, goes to JsonMapConverter. Whatever
                // it returns for null is what the entity receives. The same applies to h5Extra and
                // nativeExtra.
                _item.setData(JsonMapConverter.fromJsonToMap(_tmp));
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfH5Extra)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfH5Extra);
                }
                _item.setH5Extra(JsonMapConverter.fromJsonToMap(_tmp_1));
                final String _tmp_2;
                if (_cursor.isNull(_cursorIndexOfNativeExtra)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getString(_cursorIndexOfNativeExtra);
                }
                _item.setNativeExtra(JsonMapConverter.fromJsonToMap(_tmp_2));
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
            // Closing the cursor and releasing the statement run on every exit, including an
            // exception while mapping a row. release() hands the statement back to Room's pool, so
            // it must not be used afterwards.
            _cursor.close();
            statement.release();
        }
    }

    @Override
    public List<ChatMessage> getMessagesFromMid(final Long startMid, final String visitorId, final Long companyId) {
        // This query has only a lower bound: every shown message for this visitor and company with
        // mid >= startMid, highest mid first. With startMid=10 it returns 10 and everything above
        // it. A null startMid binds NULL, so nothing matches.
        final String query = "select * from messages where mid not null and mid >= ? and visitorId = ? and companyId = ? and show == 1 order by mid DESC, createTime DESC, echatId DESC";
        // Three placeholders, matching the three ? in the query.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 3);
        int _argIndex = 1;
        if (startMid == null) {
            statement.bindNull(_argIndex);
        } else {
            statement.bindLong(_argIndex, startMid);
        }
        _argIndex = 2;
        if (visitorId == null) {
            statement.bindNull(_argIndex);
        } else {
            statement.bindString(_argIndex, visitorId);
        }
        _argIndex = 3;
        if (companyId == null) {
            statement.bindNull(_argIndex);
        } else {
            statement.bindLong(_argIndex, companyId);
        }
        // Same rule as in getMessagesInRange: Room throws if this is called from inside a
        // suspending transaction.
        database.assertNotSuspendingTransaction();
        // The cursor is not copied and has no cancellation signal, as in getMessagesInRange.
        final Cursor _cursor = DBUtil.query(database, statement, false, null);
        try {
            // A missing column throws before any row is mapped.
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
            // Presized to the row count.
            final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ChatMessage _item;
                _item = new ChatMessage();
                // The non-null-checked columns read a NULL as 0, the same as in
                // getMessagesInRange.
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
                _item.setData(JsonMapConverter.fromJsonToMap(_tmp));
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfH5Extra)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfH5Extra);
                }
                _item.setH5Extra(JsonMapConverter.fromJsonToMap(_tmp_1));
                final String _tmp_2;
                if (_cursor.isNull(_cursorIndexOfNativeExtra)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getString(_cursorIndexOfNativeExtra);
                }
                _item.setNativeExtra(JsonMapConverter.fromJsonToMap(_tmp_2));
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
            // The cursor and the pooled statement are freed even when mapping throws. The
            // statement must not be used after release().
            _cursor.close();
            statement.release();
        }
    }

    @Override
    public List<ChatMessage> getMessagesInMidRange(final String visitorId, final Long companyId,
                                                final Long minMid, final Long maxMid) {
        // Closed range: both bounds are inclusive, so minMid=10 and maxMid=20 returns mid 10
        // through 20, 20 first. Equal bounds select one mid value, which may span several rows. A
        // null argument yields an empty list because comparisons with NULL never match.
        final String query = "select * from messages where mid <= ? and mid >= ? and visitorId = ? and companyId = ? and show == 1 order by mid DESC, createTime DESC, echatId DESC";
        // Four placeholders: the two mid bounds, then visitorId and companyId.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 4);
        int _argIndex = 1;
        // maxMid fills placeholder 1 and minMid fills placeholder 2, the reverse of their order in
        // the signature.
        if (maxMid == null) {
            statement.bindNull(_argIndex);
        } else {
            statement.bindLong(_argIndex, maxMid);
        }
        _argIndex = 2;
        if (minMid == null) {
            statement.bindNull(_argIndex);
        } else {
            statement.bindLong(_argIndex, minMid);
        }
        _argIndex = 3;
        if (visitorId == null) {
            statement.bindNull(_argIndex);
        } else {
            statement.bindString(_argIndex, visitorId);
        }
        _argIndex = 4;
        if (companyId == null) {
            statement.bindNull(_argIndex);
        } else {
            statement.bindLong(_argIndex, companyId);
        }
        // Throws if called from inside a suspending transaction.
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, statement, false, null);
        try {
            // Resolving every column up front makes a schema mismatch fail before any row is read.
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
            // Presized to the row count.
            final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ChatMessage _item;
                _item = new ChatMessage();
                // echatId and the other primitive columns read a NULL as 0.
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
                _item.setData(JsonMapConverter.fromJsonToMap(_tmp));
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfH5Extra)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfH5Extra);
                }
                _item.setH5Extra(JsonMapConverter.fromJsonToMap(_tmp_1));
                final String _tmp_2;
                if (_cursor.isNull(_cursorIndexOfNativeExtra)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getString(_cursorIndexOfNativeExtra);
                }
                _item.setNativeExtra(JsonMapConverter.fromJsonToMap(_tmp_2));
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
            // Freed on every exit. The statement goes back to Room's pool and must not be reused
            // here.
            _cursor.close();
            statement.release();
        }
    }
}
