package com.landaria.echatsdk.sdk.pro;

import android.database.Cursor;
import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.landaria.echatsdk.datalib.entity.ChatMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room-style DAO for the messages table. Each write runs in its own transaction, so a list write
 * is all-or-nothing. The bind methods must give parameters in the same order as the columns listed
 * in createQuery.
 */
public final class ChatMessageDaoImpl implements ChatMessageDao {
    public final RoomDatabase database;

    public final EntityDeletionOrUpdateAdapter<ChatMessage> deleteAdapter;

    public final EntityInsertionAdapter<ChatMessage> insertionAdapter;

    public final EntityDeletionOrUpdateAdapter<ChatMessage> updateAdapter;

    public final SharedSQLiteStatement deleteByVisitorAndMtStatement;

    public final SharedSQLiteStatement deleteByIdStatement;

    public final SharedSQLiteStatement deleteAllStatement;

    public ChatMessageDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<ChatMessage>(database) {
            @Override
            @NonNull
            public String createQuery() {
                // nullif turns an echatId of 0 into NULL, so an entity whose id is still the
                // default 0 gets a new key from SQLite instead of writing row 0. Any other id goes
                // through OR REPLACE, which removes the conflicting row and writes the whole new
                // one; nothing is merged from the old row.
                return "INSERT OR REPLACE INTO `messages` (`echatId`,`visitorId`,`companyId`,`talk_group_id`,`mid`,`et`,`mt`,`data`,`h5Extra`,`nativeExtra`,`bridgeMsgId`,`clientFileId`,`identityKey`,`isForward`,`sendStatus`,`show`,`updateTime`,`createTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(@NonNull final SupportSQLiteStatement supportSQLiteStatement,
                             @NonNull final ChatMessage entity) {
                // echatId is a primitive and is always bound. The value 0 is handled by nullif in
                // the query.
                supportSQLiteStatement.bindLong(1, entity.getEchatId());
                if (entity.getVisitorId() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, entity.getVisitorId());
                }
                if (entity.getCompanyId() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindLong(3, entity.getCompanyId());
                }
                if (entity.getTalkGroupId() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, entity.getTalkGroupId());
                }
                if (entity.getMid() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindLong(5, entity.getMid());
                }
                if (entity.getEt() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, entity.getEt());
                }
                if (entity.getMt() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, entity.getMt());
                }
                // data, h5Extra and nativeExtra are stored as JSON text. A null result from the
                // converter is stored as SQL NULL, not as a string.
                final String _tmp = ConfigDataConverter.toJsonString(entity.getData());
                if (_tmp == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, _tmp);
                }
                final String _tmp_1 = ConfigDataConverter.toJsonString(entity.getH5Extra());
                if (_tmp_1 == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, _tmp_1);
                }
                final String _tmp_2 = ConfigDataConverter.toJsonString(entity.getNativeExtra());
                if (_tmp_2 == null) {
                    supportSQLiteStatement.bindNull(10);
                } else {
                    supportSQLiteStatement.bindString(10, _tmp_2);
                }
                if (entity.getBridgeMsgId() == null) {
                    supportSQLiteStatement.bindNull(11);
                } else {
                    supportSQLiteStatement.bindString(11, entity.getBridgeMsgId());
                }
                if (entity.getClientFileId() == null) {
                    supportSQLiteStatement.bindNull(12);
                } else {
                    supportSQLiteStatement.bindString(12, entity.getClientFileId());
                }
                if (entity.getIdentityKey() == null) {
                    supportSQLiteStatement.bindNull(13);
                } else {
                    supportSQLiteStatement.bindString(13, entity.getIdentityKey());
                }
                // These five fields are primitives, so they are always bound as numbers and never
                // as NULL.
                supportSQLiteStatement.bindLong(14, entity.getIsForward());
                supportSQLiteStatement.bindLong(15, entity.getSendStatus());
                supportSQLiteStatement.bindLong(16, entity.getShow());
                supportSQLiteStatement.bindLong(17, entity.getUpdateTime());
                supportSQLiteStatement.bindLong(18, entity.getCreateTime());
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<ChatMessage>(database) {
            @Override
            @NonNull
            public String createQuery() {
                return "DELETE FROM `messages` WHERE `echatId` = ?";
            }

            @Override
            public void bind(@NonNull final SupportSQLiteStatement supportSQLiteStatement,
                             @NonNull final ChatMessage entity) {
                // Only the key is bound; the delete ignores every other field.
                supportSQLiteStatement.bindLong(1, entity.getEchatId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<ChatMessage>(database) {
            @Override
            @NonNull
            public String createQuery() {
                // Parameter 19 is echatId again for the WHERE clause, so the key never changes
                // here. When no row has that echatId, nothing is updated and no error is raised.
                return "UPDATE OR ABORT `messages` SET `echatId` = ?,`visitorId` = ?,`companyId` = ?,`talk_group_id` = ?,`mid` = ?,`et` = ?,`mt` = ?,`data` = ?,`h5Extra` = ?,`nativeExtra` = ?,`bridgeMsgId` = ?,`clientFileId` = ?,`identityKey` = ?,`isForward` = ?,`sendStatus` = ?,`show` = ?,`updateTime` = ?,`createTime` = ? WHERE `echatId` = ?";
            }

            @Override
            public void bind(@NonNull final SupportSQLiteStatement supportSQLiteStatement,
                             @NonNull final ChatMessage entity) {
                supportSQLiteStatement.bindLong(1, entity.getEchatId());
                if (entity.getVisitorId() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, entity.getVisitorId());
                }
                if (entity.getCompanyId() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindLong(3, entity.getCompanyId());
                }
                if (entity.getTalkGroupId() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, entity.getTalkGroupId());
                }
                if (entity.getMid() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindLong(5, entity.getMid());
                }
                if (entity.getEt() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, entity.getEt());
                }
                if (entity.getMt() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, entity.getMt());
                }
                final String _tmp = ConfigDataConverter.toJsonString(entity.getData());
                if (_tmp == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, _tmp);
                }
                final String _tmp_1 = ConfigDataConverter.toJsonString(entity.getH5Extra());
                if (_tmp_1 == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, _tmp_1);
                }
                final String _tmp_2 = ConfigDataConverter.toJsonString(entity.getNativeExtra());
                if (_tmp_2 == null) {
                    supportSQLiteStatement.bindNull(10);
                } else {
                    supportSQLiteStatement.bindString(10, _tmp_2);
                }
                if (entity.getBridgeMsgId() == null) {
                    supportSQLiteStatement.bindNull(11);
                } else {
                    supportSQLiteStatement.bindString(11, entity.getBridgeMsgId());
                }
                if (entity.getClientFileId() == null) {
                    supportSQLiteStatement.bindNull(12);
                } else {
                    supportSQLiteStatement.bindString(12, entity.getClientFileId());
                }
                if (entity.getIdentityKey() == null) {
                    supportSQLiteStatement.bindNull(13);
                } else {
                    supportSQLiteStatement.bindString(13, entity.getIdentityKey());
                }
                supportSQLiteStatement.bindLong(14, entity.getIsForward());
                supportSQLiteStatement.bindLong(15, entity.getSendStatus());
                supportSQLiteStatement.bindLong(16, entity.getShow());
                supportSQLiteStatement.bindLong(17, entity.getUpdateTime());
                supportSQLiteStatement.bindLong(18, entity.getCreateTime());
                supportSQLiteStatement.bindLong(19, entity.getEchatId());
            }
        };
        this.deleteByVisitorAndMtStatement = new SharedSQLiteStatement(database) {
            @Override
            @NonNull
            public String createQuery() {
                // With "= ?", a NULL argument matches no row, because NULL = NULL is not true in
                // SQL. A null visitorId, companyId or mt therefore deletes nothing and returns 0.
                return "DELETE FROM messages WHERE visitorId = ? and companyId = ? and mt = ?";
            }
        };
        this.deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            @NonNull
            public String createQuery() {
                // Same NULL rule as the visitor/mt delete: all three arguments must be non-null
                // for any row to match.
                return "DELETE FROM messages WHERE echatId = ? and visitorId = ? and companyId = ?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            @NonNull
            public String createQuery() {
                // This removes every row in the table, whatever its visitor or company.
                return "delete from messages";
            }
        };
    }

    /**
     * Static accessor for the database field of the given DAO. Each call returns the same instance
     * passed to the constructor.
     */
    public static RoomDatabase getDatabase(ChatMessageDaoImpl dao) {
        return dao.database;
    }

    @Override
    public void insertMessage(final ChatMessage msg) {
        // This is Room's check against running this blocking call from inside a suspending
        // transaction. It runs before beginTransaction, so nothing has to be undone when it fails.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(msg);
            // Without this call, endTransaction rolls back instead of committing.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void insertMessages(final List<ChatMessage> msgList) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // One transaction covers the whole list. If any row throws, setTransactionSuccessful
            // is skipped and endTransaction rolls back the rows already inserted.
            this.insertionAdapter.insert(msgList);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int deleteMessages(final List<ChatMessage> chatMessageList) {
        this.database.assertNotSuspendingTransaction();
        int _total = 0;
        this.database.beginTransaction();
        try {
            // Rows are matched on echatId alone; the other fields of each entity are ignored.
            // Entities with no matching row add 0 to the total. The total is returned after
            // setTransactionSuccessful, and the finally block still commits.
            _total += this.deleteAdapter.handleMultiple(chatMessageList);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void updateMessage(final ChatMessage message) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.updateAdapter.handle(message);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void updateMessages(final List<ChatMessage> messages) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Each entity is matched by its own echatId. A list where no entity matches still
            // commits, changing nothing.
            this.updateAdapter.handleMultiple(messages);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int deleteMessagesByMt(final String visitorId, final Long companyId, final String mt) {
        this.database.assertNotSuspendingTransaction();
        // Arguments are bound before the transaction starts. A failure while binding then leaves
        // no transaction open.
        final SupportSQLiteStatement _stmt = this.deleteByVisitorAndMtStatement.acquire();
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
        if (mt == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, mt);
        }
        this.database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            // The shared statement is released in finally, after endTransaction. This returns it
            // for reuse even when the delete throws. Every acquire needs exactly one release.
            this.deleteByVisitorAndMtStatement.release(_stmt);
        }
    }

    @Override
    public int deleteMessageByRowId(final Integer echatId, final String visitorId, final Long companyId) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.deleteByIdStatement.acquire();
        int _argIndex = 1;
        if (echatId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, echatId);
        }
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
        this.database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            this.deleteByIdStatement.release(_stmt);
        }
    }

    @Override
    public void deleteAllMessages() {
        this.database.assertNotSuspendingTransaction();
        // With no arguments to bind, the statement is acquired and run as it is. It is released in
        // finally even when the delete fails.
        final SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public List<ChatMessage> getAllMessages() {
        // There is no ORDER BY, so callers must not rely on the order of the rows.
        final String _sql = "select * from messages";
        // The 0 is the number of bind arguments, since the query takes none. The pooled query is
        // released in finally.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Column positions are looked up once by name before the loop. A missing column throws
            // here rather than returning partial rows.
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
            // getCount sizes the list up front. An empty table returns an empty list, never null.
            final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ChatMessage _item;
                _item = new ChatMessage();
                final int _tmpEchatId;
                // echatId, companyId and mid are read with getInt, so only values in int range
                // come back unchanged, even though companyId is written with bindLong.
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
                // A NULL column is passed through to the converter as null, same as stored text.
                _item.setData(ConfigDataConverter.fromJsonToMap(_tmp));
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfH5Extra)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfH5Extra);
                }
                _item.setH5Extra(ConfigDataConverter.fromJsonToMap(_tmp_1));
                final String _tmp_2;
                if (_cursor.isNull(_cursorIndexOfNativeExtra)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getString(_cursorIndexOfNativeExtra);
                }
                _item.setNativeExtra(ConfigDataConverter.fromJsonToMap(_tmp_2));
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
                // isForward, sendStatus, show and the two times are read without a null check,
                // matching how bind always writes them as numbers.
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
            // The cursor is closed before the query is released, on both the normal path and the
            // exception path.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns an empty list because ConfigDataConverter is called statically, so there is no
     * converter instance to supply.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
