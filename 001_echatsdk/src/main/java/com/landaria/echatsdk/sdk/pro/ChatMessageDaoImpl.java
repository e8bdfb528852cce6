/*
 * Stores ChatMessage entities in the SQLite table messages and reads them back, using Room's
 * runtime helpers. The constructor builds reusable statements that all use the one RoomDatabase:
 * an insert-or-replace, a delete and an update keyed on echatId, and three fixed delete
 * statements. Write methods bind their arguments and run inside a transaction. Read methods bind
 * their placeholders by position, run a cursor query and copy each row into a new ChatMessage,
 * with JsonMapConverter turning the data, h5Extra and nativeExtra text into maps. Most reads are
 * scoped to one visitorId and companyId, and the paging reads sort by mid, createTime and echatId
 * descending; two methods return LiveData that rerun when the messages table changes.
 */
package com.landaria.echatsdk.sdk.pro;

import android.database.Cursor;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.landaria.echatsdk.datalib.entity.ChatMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Room-style DAO for the messages table. Each write runs in its own transaction, so a list write
 * is all-or-nothing. The bind methods must give parameters in the same order as the columns listed
 * in createQuery. Every query method maps each row to a ChatMessage column by column with the same
 * null handling, so a column added to the entity has to be added to every method.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatMessageDaoImpl implements ChatMessageDao {
    // Shared by every adapter and statement built in the constructor and by every query method.
    // The transaction calls and cursor queries all go through this one instance, so a write made
    // here is seen by the invalidation tracker behind the two LiveData methods.
    public final RoomDatabase database;

    // Deletes rows by echatId alone, because its bind step reads no other field of the entity. A
    // ChatMessage whose visitorId or companyId differ from the stored row still deletes that row.
    // One whose echatId matches no row deletes nothing and raises no error.
    public final EntityDeletionOrUpdateAdapter<ChatMessage> deleteAdapter;

    // Writes all 18 columns of a ChatMessage. The statement is INSERT OR REPLACE, so a conflict on
    // echatId, or on any unique constraint the table has, replaces the old row instead of raising
    // an error. Inserting the same message twice therefore leaves one row that holds the later
    // values.
    public final EntityInsertionAdapter<ChatMessage> insertionAdapter;

    // Rewrites every column of the stored row whose echatId equals the entity's echatId. The whole
    // row comes from the entity, so an entity read earlier and then edited in one field still
    // writes back its other fields as they were when it was read. Any change made to the row in
    // between is overwritten.
    public final EntityDeletionOrUpdateAdapter<ChatMessage> updateAdapter;

    // Deletes every row that matches one visitorId, companyId and mt. deleteMessagesByMt acquires
    // it and binds its three arguments in that order.
    public final SharedSQLiteStatement deleteByVisitorAndMtStatement;

    // Deletes by echatId, but only when visitorId and companyId also match. A correct echatId
    // paired with another visitor's ids therefore deletes nothing. Used by deleteMessageByRowId.
    public final SharedSQLiteStatement deleteByIdStatement;

    // Empties the messages table when deleteAllMessages runs it.
    public final SharedSQLiteStatement deleteAllStatement;

    // Only creates the adapter and statement objects; no SQL runs here. Room compiles each
    // createQuery string when the object is first acquired, so an error in one of these strings
    // shows up on the first call that uses it, not at construction.
    public ChatMessageDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<ChatMessage>(database) {
            @Override
            @NonNull
            public String createQuery() {
                // nullif(?, 0) turns an echatId of 0 into NULL. A ChatMessage whose echatId is
                // still 0 binds NULL here, and if echatId is the table's INTEGER PRIMARY KEY,
                // SQLite then assigns the next rowid. A non-zero echatId is stored as given, and
                // OR REPLACE lets it overwrite any row that already holds that id.
                return "INSERT OR REPLACE INTO `messages` (`echatId`,`visitorId`,`companyId`,`talk_group_id`,`mid`,`et`,`mt`,`data`,`h5Extra`,`nativeExtra`,`bridgeMsgId`,`clientFileId`,`identityKey`,`isForward`,`sendStatus`,`show`,`updateTime`,`createTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(@NonNull final SupportSQLiteStatement supportSQLiteStatement,
                             @NonNull final ChatMessage entity) {
                // getEchatId is bound without a null check, so index 1 always receives a number.
                // The value 0 is the case that nullif in the SQL turns into NULL.
                supportSQLiteStatement.bindLong(1, entity.getEchatId());
                // Object-typed fields are tested for null first. bindString rejects null, and
                // bindLong would unbox a null into a NullPointerException, so bindNull stores SQL
                // NULL instead. The same test-then-bind shape repeats for every nullable field up
                // to index 13.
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
                // mid is the value every paging query filters and sorts on. A row stored with mid
                // NULL drops out of every query that compares mid, because any comparison with
                // NULL is false in SQL. Such a row can still be reached by lookups that do not
                // test mid, such as getMessageByBridgeId.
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
                // The text written here is what every read method later passes to
                // JsonMapConverter.fromJsonToMap. toJsonString and fromJsonToMap therefore have to
                // agree on the format for a map to come back as it went in.
                final String _tmp = JsonMapConverter.toJsonString(entity.getData());
                if (_tmp == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, _tmp);
                }
                // h5Extra goes to index 9 with the same conversion. Each of the three map fields
                // is converted on its own, so one of them can be NULL while the others hold text.
                final String _tmp_1 = JsonMapConverter.toJsonString(entity.getH5Extra());
                if (_tmp_1 == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, _tmp_1);
                }
                final String _tmp_2 = JsonMapConverter.toJsonString(entity.getNativeExtra());
                if (_tmp_2 == null) {
                    supportSQLiteStatement.bindNull(10);
                } else {
                    supportSQLiteStatement.bindString(10, _tmp_2);
                }
                // bridgeMsgId, clientFileId and identityKey, at indexes 11 to 13, are the keys
                // that the bridge-id, client-file-id and identity-key lookups search on. A NULL
                // stored in one of them makes the row unreachable through that lookup, because = ?
                // never matches NULL.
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
                // The last five fields are primitives bound without a null test, so every row this
                // adapter writes has numbers in isForward, sendStatus, show, updateTime and
                // createTime. The visibility filters show == 1 and isForward == 0 depend on these
                // columns holding numbers.
                supportSQLiteStatement.bindLong(14, entity.getIsForward());
                supportSQLiteStatement.bindLong(15, entity.getSendStatus());
                supportSQLiteStatement.bindLong(16, entity.getShow());
                // updateTime and createTime are stored as 64-bit values. createTime is the second
                // sort key after mid in the descending paging queries.
                supportSQLiteStatement.bindLong(17, entity.getUpdateTime());
                supportSQLiteStatement.bindLong(18, entity.getCreateTime());
            }
        };
        // Builds the statement used by deleteMessages. Room runs it once for each entity in the
        // list and adds up the changed-row counts.
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<ChatMessage>(database) {
            @Override
            @NonNull
            public String createQuery() {
                return "DELETE FROM `messages` WHERE `echatId` = ?";
            }

            @Override
            public void bind(@NonNull final SupportSQLiteStatement supportSQLiteStatement,
                             @NonNull final ChatMessage entity) {
                // Only the key is bound, because the single placeholder is echatId; no other field
                // of the entity is read.
                supportSQLiteStatement.bindLong(1, entity.getEchatId());
            }
        };
        // Builds the statement used by updateMessage and updateMessages, which run it once per
        // entity.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<ChatMessage>(database) {
            @Override
            @NonNull
            public String createQuery() {
                // OR ABORT makes a constraint violation, such as a clash on a unique column, fail
                // the statement with an exception. The calling method then skips
                // setTransactionSuccessful and the transaction rolls back. SET echatId = ? writes
                // the same value that the WHERE clause matches, so the id does not change through
                // this path. A WHERE that matches no row affects zero rows without an error.
                return "UPDATE OR ABORT `messages` SET `echatId` = ?,`visitorId` = ?,`companyId` = ?,`talk_group_id` = ?,`mid` = ?,`et` = ?,`mt` = ?,`data` = ?,`h5Extra` = ?,`nativeExtra` = ?,`bridgeMsgId` = ?,`clientFileId` = ?,`identityKey` = ?,`isForward` = ?,`sendStatus` = ?,`show` = ?,`updateTime` = ?,`createTime` = ? WHERE `echatId` = ?";
            }

            @Override
            public void bind(@NonNull final SupportSQLiteStatement supportSQLiteStatement,
                             @NonNull final ChatMessage entity) {
                // Indexes 1 to 18 bind the SET list in the same order as the insert adapter binds
                // its columns. A change to one of the two bind methods has to be made to the
                // other, or values land in the wrong columns.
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
                // Map fields are serialised again on every update even when they are unchanged. An
                // update therefore rewrites the stored JSON with whatever the converter produces
                // at that moment.
                final String _tmp = JsonMapConverter.toJsonString(entity.getData());
                if (_tmp == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, _tmp);
                }
                final String _tmp_1 = JsonMapConverter.toJsonString(entity.getH5Extra());
                if (_tmp_1 == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, _tmp_1);
                }
                final String _tmp_2 = JsonMapConverter.toJsonString(entity.getNativeExtra());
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
                // Index 19 is the WHERE placeholder and takes the same echatId as index 1. The
                // adapter's count is 1 when a row matches and 0 when no row has this echatId.
                supportSQLiteStatement.bindLong(19, entity.getEchatId());
            }
        };
        // Compiled once, then handed out by acquire and returned by release in deleteMessagesByMt.
        this.deleteByVisitorAndMtStatement = new SharedSQLiteStatement(database) {
            @Override
            @NonNull
            public String createQuery() {
                // These are plain = comparisons, so a NULL bound to any of the three placeholders
                // makes the condition unknown and nothing is deleted. For example, visitorId v1,
                // companyId 5 and mt null remove no rows, not even rows for v1 and company 5 whose
                // mt is NULL.
                return "DELETE FROM messages WHERE visitorId = ? and companyId = ? and mt = ?";
            }
        };
        this.deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            @NonNull
            public String createQuery() {
                // All three columns must match for a row to be deleted. A call with the right
                // echatId but a null visitorId deletes nothing, because visitorId = NULL is never
                // true.
                return "DELETE FROM messages WHERE echatId = ? and visitorId = ? and companyId = ?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            @NonNull
            public String createQuery() {
                // There is no WHERE clause, so every row goes, for all visitors and companies.
                return "delete from messages";
            }
        };
    }

    // Static accessor for the database field. The field is public as well, so this returns the
    // same instance a caller could read directly.
    public static RoomDatabase getDatabase(ChatMessageDaoImpl dao) {
        return dao.database;
    }

    // Runs the insert adapter in a transaction of its own. If the insert throws,
    // setTransactionSuccessful is skipped, and endTransaction rolls the change back before the
    // exception leaves this method.
    @Override
    public void insertMessage(final ChatMessage msg) {
        // Room guard that throws IllegalStateException when this blocking call runs on a coroutine
        // context inherited from a suspending transaction but outside that transaction. It runs
        // before the transaction opens, so a throw here leaves nothing to undo.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // insert(entity) does not return the new rowid. A caller that inserted with echatId 0
            // does not learn the id SQLite assigned and has to read the row back through another
            // column, such as clientFileId or identityKey.
            this.insertionAdapter.insert(msg);
            this.database.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran. Because it sits in the
            // finally, it also closes the transaction when an exception is thrown, so the database
            // is not left inside an open transaction.
            this.database.endTransaction();
        }
    }

    // Writes the list entries one after another with the same compiled statement, in list order.
    // Two entries with the same non-zero echatId leave only the later one, because OR REPLACE
    // removes the first row when the second is written. An empty list runs no inserts and commits
    // an empty transaction.
    @Override
    public void insertMessages(final List<ChatMessage> msgList) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The adapter acquires its shared statement once for the whole list and rebinds it for
            // each entity, so the SQL is not recompiled per message.
            this.insertionAdapter.insert(msgList);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    // Deletes each listed message by echatId and returns the total number of rows removed. For
    // three messages of which one was already gone, the per-entity counts 1, 1 and 0 add up to 2.
    @Override
    public int deleteMessages(final List<ChatMessage> chatMessageList) {
        this.database.assertNotSuspendingTransaction();
        // _total starts at 0 and receives the adapter's summed count, so an empty list returns 0.
        int _total = 0;
        this.database.beginTransaction();
        try {
            _total += this.deleteAdapter.handleMultiple(chatMessageList);
            this.database.setTransactionSuccessful();
            // The return value is computed inside the try, but the finally still runs
            // endTransaction before the caller receives it. The count therefore describes deletes
            // that were committed.
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    // Updates one row by echatId. The affected-row count from handle is dropped, so the caller
    // cannot tell whether a row was updated or no row had this echatId.
    @Override
    public void updateMessage(final ChatMessage message) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle binds the entity into the update statement and executes it once. Its result,
            // 0 or 1 for a key match, is not kept.
            this.updateAdapter.handle(message);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    // Updates each message in list order inside one transaction, and discards the count of changed
    // rows. An entry whose echatId is absent changes nothing. An OR ABORT failure on any entry
    // rolls back the entries already updated in this call.
    @Override
    public void updateMessages(final List<ChatMessage> messages) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handleMultiple runs the one compiled update once per entity, reusing it across the
            // list.
            this.updateAdapter.handleMultiple(messages);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    // Deletes the rows of one visitor and company whose mt equals the given value, and returns how
    // many were removed. A null argument makes the delete match nothing, so the method returns 0.
    @Override
    public int deleteMessagesByMt(final String visitorId, final Long companyId, final String mt) {
        this.database.assertNotSuspendingTransaction();
        // acquire hands out the shared compiled statement, and release in the finally gives it
        // back. While this call holds it, a concurrent call gets a separately compiled statement,
        // so the bindings made here do not leak into that call.
        final SupportSQLiteStatement _stmt = this.deleteByVisitorAndMtStatement.acquire();
        int _argIndex = 1;
        // Arguments are bound in placeholder order, visitorId, companyId, mt, which is also the
        // order of the parameters.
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
            // executeUpdateDelete returns the number of rows the DELETE removed. That count is
            // returned only after the transaction has been marked successful.
            final int _result = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            // The statement is released after endTransaction, so it goes back to the shared slot
            // only once the delete has been committed or rolled back.
            this.deleteByVisitorAndMtStatement.release(_stmt);
        }
    }

    // Deletes a row only when its echatId, visitorId and companyId all match. Returns the number
    // of rows removed, which is 0 when any of the three differs or is null.
    @Override
    public int deleteMessageByRowId(final Integer echatId, final String visitorId, final Long companyId) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.deleteByIdStatement.acquire();
        int _argIndex = 1;
        if (echatId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            // echatId arrives as an Integer and is widened to long for binding.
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

    // Removes every message for every visitor. The deleted-row count from executeUpdateDelete is
    // not returned.
    @Override
    public void deleteAllMessages() {
        this.database.assertNotSuspendingTransaction();
        // The statement has no placeholders, so nothing is bound between acquire and execution.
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

    // Loads the whole table as entities, with no visitor, company, mid or show filter.
    @Override
    public List<ChatMessage> getAllMessages() {
        // There is no ORDER BY, so the list comes back in whatever order SQLite produces, and that
        // order can change as the table changes.
        final String _sql = "select * from messages";
        // Takes a query object for 0 arguments from Room's pool. release in the finally returns it
        // to the pool, so it must not be used after this method returns.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        // false means the cursor is used as returned, not copied into memory first. null means no
        // cancellation signal is passed, so the query runs to completion.
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Columns are looked up by name because select * returns them in table order.
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, for
            // example after a schema change that renames one.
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
            // The list is presized from getCount. An empty table gives an empty list, never null.
            final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row once and
            // returns false after the last.
            while (_cursor.moveToNext()) {
                final ChatMessage _item;
                _item = new ChatMessage();
                final int _tmpEchatId;
                // echatId is read with getInt and no null test, to match the primitive field. An
                // Android cursor reads SQL NULL as 0 through getInt.
                _tmpEchatId = _cursor.getInt(_cursorIndexOfEchatId);
                _item.setEchatId(_tmpEchatId);
                final String _tmpVisitorId;
                // Each nullable column is tested with isNull before it is read, so a SQL NULL in
                // the row becomes a Java null in the entity.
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
                // This query has no mid filter, so rows stored without a mid come back here with
                // mid null, while the paging queries leave them out.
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
                // This is the reverse of the toJsonString call in the adapters. The text is parsed
                // once per row inside the loop, so a large data column costs one parse for every
                // message returned.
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
                // isForward, sendStatus and show are read with getInt and no null test. The insert
                // adapter always writes numbers there, and a NULL from another writer would read
                // as 0.
                _tmpIsForward = _cursor.getInt(_cursorIndexOfIsForward);
                _item.setIsForward(_tmpIsForward);
                final int _tmpSendStatus;
                _tmpSendStatus = _cursor.getInt(_cursorIndexOfSendStatus);
                _item.setSendStatus(_tmpSendStatus);
                final int _tmpShow;
                _tmpShow = _cursor.getInt(_cursorIndexOfShow);
                _item.setShow(_tmpShow);
                final long _tmpUpdateTime;
                // getLong keeps the full 64-bit timestamps that the adapters bound with bindLong.
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _item.setUpdateTime(_tmpUpdateTime);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _item.setCreateTime(_tmpCreateTime);
                // Rows are appended in cursor order, which this unsorted query leaves to SQLite.
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the pooled query is released. Both run even when mapping
            // throws, for example on a missing column.
            _cursor.close();
            _statement.release();
        }
    }

    // Returns one visitor's visible messages whose mid lies from minLimit up to but not including
    // upperLimit, with the highest mid first.
    @Override
    public List<ChatMessage> getMessagesInRange(final Long minLimit, final Long upperLimit,
                                                final String visitorId, final Long companyId) {
        // The SQL puts the upper bound first (mid < ?), so the placeholder order is upperLimit,
        // minLimit, visitorId, companyId, not the parameter order. For example, minLimit 10 and
        // upperLimit 20 return mids 19 down to 10. Rows that share a mid come latest createTime
        // first, then highest echatId. Equal bounds return nothing.
        final String query = "select * from messages where mid < ? and mid >= ? and visitorId = ? and companyId = ? and show == 1 order by mid DESC, createTime DESC, echatId DESC";
        // Four placeholders, so the pooled query object is acquired with four binding slots.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 4);
        int _argIndex = 1;
        // Index 1 is the exclusive upper bound, mid < ?. A null upperLimit makes every comparison
        // unknown and the list empty.
        if (upperLimit == null) {
            statement.bindNull(_argIndex);
        } else {
            statement.bindLong(_argIndex, upperLimit);
        }
        _argIndex = 2;
        // Index 2 is the inclusive lower bound, mid >= ?. Swapping it with index 1 would turn a
        // normal range into an empty one.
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
        // The guard runs after binding, which touches only the query object, and before the
        // database is accessed.
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, statement, false, null);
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
            // Rows arrive already sorted by the ORDER BY, and the loop keeps that order, so index
            // 0 holds the highest mid in the range.
            final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ChatMessage _item;
                _item = new ChatMessage();
                final int _tmpEchatId;
                _tmpEchatId = _cursor.getInt(_cursorIndexOfEchatId);
                _item.setEchatId(_tmpEchatId);
                final String _tmpVisitorId;
                // Because of visitorId = ?, every row here carries the visitorId passed in, so
                // this branch always reads a string equal to that argument.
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
                // mid < ? and mid >= ? both reject NULL, so every row reaching this point has a
                // mid, and the getInt branch is the one taken.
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
                // The WHERE clause requires show == 1, so every entity in this list has show equal
                // to 1.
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
            // When nothing falls in the range, the result is an empty list, never null.
            return _result;
        } finally {
            _cursor.close();
            statement.release();
        }
    }

    // Returns one visitor's visible messages with mid at or above startMid, highest mid first,
    // with no cap on the count.
    @Override
    public List<ChatMessage> getMessagesFromMid(final Long startMid, final String visitorId, final Long companyId) {
        // mid not null adds nothing beyond mid >= ?, which already rejects NULL. For example,
        // stored mids 3, 5 and 8 with startMid 5 return 8 then 5.
        final String query = "select * from messages where mid not null and mid >= ? and visitorId = ? and companyId = ? and show == 1 order by mid DESC, createTime DESC, echatId DESC";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 3);
        int _argIndex = 1;
        // startMid binds to index 1, ahead of the scoping arguments, which matches both the
        // placeholder order and the parameter order.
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
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, statement, false, null);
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
                // mid >= ? rejects NULL, so the null branch here is not taken for rows this query
                // returns.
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
            _cursor.close();
            statement.release();
        }
    }

    // Returns one visitor's visible messages with mid between minMid and maxMid, both ends
    // included, highest first. Unlike getMessagesInRange, the upper end is inclusive and visitorId
    // and companyId come first among the parameters.
    @Override
    public List<ChatMessage> getMessagesInMidRange(final String visitorId, final Long companyId,
                                                final Long minMid, final Long maxMid) {
        // This is a closed range: minMid 10 and maxMid 20 return mids 20 down to 10, eleven
        // distinct mids at most. A minMid greater than maxMid returns nothing. The placeholder
        // order is maxMid, minMid, visitorId, companyId.
        final String query = "select * from messages where mid <= ? and mid >= ? and visitorId = ? and companyId = ? and show == 1 order by mid DESC, createTime DESC, echatId DESC";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 4);
        int _argIndex = 1;
        // maxMid binds to index 1 (mid <= ?) and minMid to index 2 (mid >= ?). Passing them the
        // other way round empties the result for any range wider than a single mid.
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
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, statement, false, null);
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
                // Both range comparisons reject NULL, so every mapped row has a mid.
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
            _cursor.close();
            statement.release();
        }
    }

    // Returns at most selectCount visible messages of one visitor with mid at or above startMid,
    // keeping the highest mids. Because the sort is descending, the cap keeps the newest messages,
    // not those nearest startMid. For example, mids 5 to 12 with startMid 8 and selectCount 2
    // return 12 and 11, leaving out 10, 9 and 8.
    @Override
    public List<ChatMessage> getRecentMessagesFromMid(@Nullable String visitorId, @Nullable Long companyId, @Nullable Long startMid, @Nullable Integer selectCount) {
        // LIMIT takes its value from the fourth placeholder. SQLite treats a negative limit as no
        // limit, so a selectCount of -1 returns every matching row.
        final String _sql = "SELECT * FROM messages where mid >= ? and visitorId = ? and companyId = ? and show == 1 order by mid DESC, createTime DESC, echatId DESC limit ?";

        // The four bindings run startMid, visitorId, companyId, selectCount, while the method's
        // parameters put visitorId and companyId first.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);

        int _argIndex = 1;

        if (startMid == null) _statement.bindNull(_argIndex);
        else _statement.bindLong(_argIndex, startMid);

        _argIndex = 2;

        if (visitorId == null) _statement.bindNull(_argIndex);
        else _statement.bindString(_argIndex, visitorId);

        _argIndex = 3;

        if (companyId == null) _statement.bindNull(_argIndex);
        else _statement.bindLong(_argIndex, companyId);

        _argIndex = 4;

        // selectCount binds to the LIMIT placeholder, and a value of 0 returns an empty list.
        if (selectCount == null) _statement.bindNull(_argIndex);
        else _statement.bindLong(_argIndex, selectCount);

        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);

        try {
            // Column indexes are looked up once per call, before the loop, and reused for every
            // row.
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
                // mid >= ? rejects NULL, so this branch reads a number for every row returned
                // here.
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
                // data, h5Extra and nativeExtra are stored as text. JsonMapConverter turns them
                // into the entity's type, and the raw column value, null included, is passed to it
                // as read.
                _item.setData(JsonMapConverter.fromJsonToMap(_tmpData));
                final String _tmpH5Extra;
                if (_cursor.isNull(_cursorH5Extra)) {
                    _tmpH5Extra = null;
                } else {
                    _tmpH5Extra = _cursor.getString(_cursorH5Extra);
                }
                _item.setH5Extra(JsonMapConverter.fromJsonToMap(_tmpH5Extra));
                final String _tmpNativeExtra;
                if (_cursor.isNull(_cursorNativeExtra)) {
                    _tmpNativeExtra = null;
                } else {
                    _tmpNativeExtra = _cursor.getString(_cursorNativeExtra);
                }
                _item.setNativeExtra(JsonMapConverter.fromJsonToMap(_tmpNativeExtra));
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

    // Returns the same rows in the same order as getRecentMessagesFromMid without the cap. It also
    // returns the same rows as getMessagesFromMid, whose extra mid not null test is implied by mid
    // >= ?. Here startMid is the last parameter, while getMessagesFromMid takes it first, so
    // switching between the two methods means moving the arguments as well.
    @Override
    public List<ChatMessage> getMessagesFromStartMid(@Nullable String visitorId, @Nullable Long companyId, @Nullable Long startMid) {
        // For example, mids 1 to 4 for the visitor with startMid 3 return the rows with mid 4 and
        // 3, in that order.
        final String _sql = "SELECT * FROM messages where mid >= ? and visitorId = ? and companyId = ? and show == 1 order by mid DESC, createTime DESC, echatId DESC";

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
                // As in the other mid >= ? queries, NULL mids are filtered out, so a number is
                // read here.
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
                _item.setData(JsonMapConverter.fromJsonToMap(_tmpData));
                final String _tmpH5Extra;
                if (_cursor.isNull(_cursorH5Extra)) {
                    _tmpH5Extra = null;
                } else {
                    _tmpH5Extra = _cursor.getString(_cursorH5Extra);
                }
                _item.setH5Extra(JsonMapConverter.fromJsonToMap(_tmpH5Extra));
                final String _tmpNativeExtra;
                if (_cursor.isNull(_cursorNativeExtra)) {
                    _tmpNativeExtra = null;
                } else {
                    _tmpNativeExtra = _cursor.getString(_cursorNativeExtra);
                }
                _item.setNativeExtra(JsonMapConverter.fromJsonToMap(_tmpNativeExtra));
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

    // Returns up to selectCount visible messages of one visitor strictly below mid, nearest first,
    // which pages backwards from a known message. With mids 1 to 10, mid 6 and selectCount 3, the
    // result is 5, 4, 3. Passing the last mid returned, 3, then gives 2 and 1.
    @Override
    public List<ChatMessage> getRecentMessagesBelowMid(@Nullable Integer mid,
            @Nullable String visitorId, @Nullable Long companyId, @Nullable Integer selectCount) {
        // mid < ? leaves out the message at the given mid itself, so consecutive pages do not
        // overlap. The mid not null test is already implied by the comparison.
        final String _sql = "select * from messages where mid not null and mid < ? and visitorId = ? and companyId = ? and show == 1 order by mid DESC, createTime DESC, echatId DESC limit ?";

        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);

        int _argIndex = 1;

        // mid is an Integer here, where the range methods take a Long. bindLong widens it, so the
        // SQL compares the same number either way.
        if (mid == null) _statement.bindNull(_argIndex);
        else _statement.bindLong(_argIndex, mid);

        _argIndex = 2;

        if (visitorId == null) _statement.bindNull(_argIndex);
        else _statement.bindString(_argIndex, visitorId);

        _argIndex = 3;

        if (companyId == null) _statement.bindNull(_argIndex);
        else _statement.bindLong(_argIndex, companyId);

        _argIndex = 4;

        // selectCount goes to LIMIT, where a negative value lifts the cap in SQLite.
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
                // mid < ? rejects NULL, so every row reaching this point has a mid.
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
                _item.setData(JsonMapConverter.fromJsonToMap(_tmpData));
                final String _tmpH5Extra;
                if (_cursor.isNull(_cursorH5Extra)) {
                    _tmpH5Extra = null;
                } else {
                    _tmpH5Extra = _cursor.getString(_cursorH5Extra);
                }
                _item.setH5Extra(JsonMapConverter.fromJsonToMap(_tmpH5Extra));
                final String _tmpNativeExtra;
                if (_cursor.isNull(_cursorNativeExtra)) {
                    _tmpNativeExtra = null;
                } else {
                    _tmpNativeExtra = _cursor.getString(_cursorNativeExtra);
                }
                _item.setNativeExtra(JsonMapConverter.fromJsonToMap(_tmpNativeExtra));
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

  // Returns the latest selectCount visible messages of one visitor that have a mid, highest mid
  // first. With mids 1 to 10 and selectCount 4, the list is 10, 9, 8, 7, and
  // getRecentMessagesBelowMid with mid 7 then continues at 6.
  @Override
  public List<ChatMessage> getRecentMessages(final String visitorId, final Long companyId,
      final Integer selectCount) {
    // Here mid not null does change the result, because no other condition compares mid. Without
    // it, rows with a NULL mid would match, and since SQLite sorts NULL below every number, they
    // would fill the end of a short page.
    final String _sql = "select * from messages where mid not null and visitorId = ? and companyId = ? and show == 1 order by mid DESC, createTime DESC, echatId DESC limit ?";
    // Three bindings: visitorId, companyId, selectCount.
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
    if (selectCount == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, selectCount);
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
        // The mid not null filter guarantees that getInt is reached for every row in this result.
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
        // JsonMapConverter.fromJsonToMap. A NULL column reaches the converter as a null string.
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfData);
        }
        final Map<String,Object> _tmpData;
        _tmpData = JsonMapConverter.fromJsonToMap(_tmp);
        _item.setData(_tmpData);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfH5Extra)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfH5Extra);
        }
        final Map<String,Object> _tmpH5Extra;
        _tmpH5Extra = JsonMapConverter.fromJsonToMap(_tmp_1);
        _item.setH5Extra(_tmpH5Extra);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfNativeExtra)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfNativeExtra);
        }
        final Map<String,Object> _tmpNativeExtra;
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

  // Returns the visible message of one visitor and company with exactly this mid. Returns null
  // when there is no such row, or when the only matching rows have a show other than 1.
  @Override
  public ChatMessage getMessageByMid(final String visitorId, final Long companyId,
      final Integer mid) {
    // If several rows share the mid, LIMIT 1 after the ORDER BY picks the latest createTime, then
    // the highest echatId. The mid DESC key has no effect here, because every candidate has the
    // same mid.
    final String _sql = "select * from messages where mid = ? and visitorId = ? and companyId = ? and show == 1 order by mid DESC, createTime DESC, echatId DESC limit 1";
    // The placeholders run mid, visitorId, companyId, so mid binds first even though it is the
    // last parameter.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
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
      // moveToFirst returns false on an empty result, which leads to the null return. Otherwise
      // only the first row is mapped.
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
        // mid = ? matches only rows whose mid equals the argument, so the value read here is that
        // same mid.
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
        _tmpData = JsonMapConverter.fromJsonToMap(_tmp);
        _result.setData(_tmpData);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfH5Extra)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfH5Extra);
        }
        final Map<String,Object> _tmpH5Extra;
        _tmpH5Extra = JsonMapConverter.fromJsonToMap(_tmp_1);
        _result.setH5Extra(_tmpH5Extra);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfNativeExtra)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfNativeExtra);
        }
        final Map<String,Object> _tmpNativeExtra;
        _tmpNativeExtra = JsonMapConverter.fromJsonToMap(_tmp_2);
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
        // No match returns null rather than an empty entity.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every message of one visitor across all companies, hidden ones included, in no set
  // order. A null visitorId returns an empty list, since visitorId = NULL never matches.
  @Override
  public List<ChatMessage> getMessagesByVisitor(final String visitorId) {
    // Unlike the paging queries, there is no companyId, show or mid filter here.
    final String _sql = "select * from messages where visitorId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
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
        // Without a mid filter, rows stored with mid NULL come back here with a null mid.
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
        _tmpData = JsonMapConverter.fromJsonToMap(_tmp);
        _item.setData(_tmpData);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfH5Extra)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfH5Extra);
        }
        final Map<String,Object> _tmpH5Extra;
        _tmpH5Extra = JsonMapConverter.fromJsonToMap(_tmp_1);
        _item.setH5Extra(_tmpH5Extra);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfNativeExtra)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfNativeExtra);
        }
        final Map<String,Object> _tmpNativeExtra;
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

  // Returns every message, across all visitors and companies, that has an et value and show equal
  // to 0. The list is not sorted.
  @Override
  public List<ChatMessage> getHiddenMessages() {
    // et not null leaves out rows with no et. show == 0 matches exactly 0, so a row whose show is
    // neither 0 nor 1 appears neither here nor in the show == 1 queries.
    final String _sql = "SELECT * from messages where et not null and show == 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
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
      while(_cursor.moveToNext()) {
        final ChatMessage _item;
        _item = new ChatMessage();
        // In this method the primitive fields are set straight from the cursor, without locals.
        // The values read are the same as in the other mapping loops.
        _item.setEchatId(_cursor.getInt(_cursorIndexOfEchatId));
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
        // Nothing here filters mid, so hidden rows without a mid come back with mid null.
        if (_cursor.isNull(_cursorIndexOfMid)) {
          _tmpMid = null;
        } else {
          _tmpMid = _cursor.getInt(_cursorIndexOfMid);
        }
        _item.setMid(_tmpMid);
        final String _tmpEt;
        // et not null in the WHERE means this branch always reads a string for rows of this query.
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
        // The data, h5Extra and nativeExtra columns hold JSON text that JsonMapConverter turns
        // into a map. A NULL column is passed on as null.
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
        _item.setIsForward(_cursor.getInt(_cursorIndexOfIsForward));
        _item.setSendStatus(_cursor.getInt(_cursorIndexOfSendStatus));
        // The WHERE clause requires show == 0, so every entity returned has show 0.
        _item.setShow(_cursor.getInt(_cursorIndexOfShow));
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

  // Looks up one message of a visitor and company by bridgeMsgId, whatever its show value, and
  // returns null when none matches.
  @Override
  public ChatMessage getMessageByBridgeId(final String visitorId, final Long companyId,
      final String bridgeMsgId) {
    // If several rows carry the same bridgeMsgId, echatId DESC with LIMIT 1 returns the one with
    // the highest echatId. A null bridgeMsgId matches no row, so the method returns null.
    final String _sql = "select * from messages where visitorId = ? and companyId = ? and bridgeMsgId = ? order by echatId DESC limit 1";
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
    if (bridgeMsgId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bridgeMsgId);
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
      // Only the first row is read, so the mapping below runs at most once.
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
        _result.setData(JsonMapConverter.fromJsonToMap(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfH5Extra)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfH5Extra);
        }
        _result.setH5Extra(JsonMapConverter.fromJsonToMap(_tmp_1));
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfNativeExtra)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfNativeExtra);
        }
        _result.setNativeExtra(JsonMapConverter.fromJsonToMap(_tmp_2));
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

  // Fetches a message by echatId with no visitor, company or show check. Returns null when the id
  // is absent or null.
  @Override
  public ChatMessage getMessageByRowId(final Integer echatId) {
    // There is no LIMIT. If more than one row had this echatId, the first row SQLite returns would
    // be mapped and the rest ignored.
    final String _sql = "SELECT * FROM messages where echatId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (echatId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, echatId);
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
        _result.setData(JsonMapConverter.fromJsonToMap(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfH5Extra)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfH5Extra);
        }
        _result.setH5Extra(JsonMapConverter.fromJsonToMap(_tmp_1));
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfNativeExtra)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfNativeExtra);
        }
        _result.setNativeExtra(JsonMapConverter.fromJsonToMap(_tmp_2));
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

  // Returns the row with this echatId only when it also belongs to the given visitor and company;
  // otherwise returns null.
  @Override
  public ChatMessage getMessageByEchatId(String visitorId, Long companyId, Integer echatId) {
    // With echatId fixed by the third placeholder, the ORDER BY and LIMIT 1 only matter if several
    // rows carry that echatId. In that case the first row of the sorted result is the one
    // returned.
    final String _sql = "select * from messages where visitorId = ? and companyId = ? and echatId = ? order by echatId DESC limit 1";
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
    if (echatId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, echatId);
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
        // The data, h5Extra and nativeExtra columns hold JSON text and are turned into maps by
        // JsonMapConverter. A NULL column reaches the converter as null, so it has to accept
        // null input.
        _result.setData(JsonMapConverter.fromJsonToMap(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfH5Extra)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfH5Extra);
        }
        _result.setH5Extra(JsonMapConverter.fromJsonToMap(_tmp_1));
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfNativeExtra)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfNativeExtra);
        }
        _result.setNativeExtra(JsonMapConverter.fromJsonToMap(_tmp_2));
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

  // Finds one message of a visitor and company by clientFileId, whatever its show value. The
  // highest echatId wins when several match, and null is returned when none does.
  @Override
  public ChatMessage getMessageByClientFileId(String visitorId, Long companyId,
      String clientFileId) {
    // A null clientFileId binds NULL and matches no row, so the method returns null without an
    // error.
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
        _result.setData(JsonMapConverter.fromJsonToMap(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfH5Extra)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfH5Extra);
        }
        _result.setH5Extra(JsonMapConverter.fromJsonToMap(_tmp_1));
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfNativeExtra)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfNativeExtra);
        }
        _result.setNativeExtra(JsonMapConverter.fromJsonToMap(_tmp_2));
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

  // Finds one message of a visitor and company by identityKey, whatever its show value. The
  // highest echatId wins among duplicates, and null is returned when there is no match.
  @Override
  public ChatMessage getMessageByIdentityKey(String visitorId, Long companyId, String identityKey) {
    // Same shape as the clientFileId and bridgeMsgId lookups; only the column in the third
    // condition differs.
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
        _result.setData(JsonMapConverter.fromJsonToMap(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfH5Extra)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfH5Extra);
        }
        _result.setH5Extra(JsonMapConverter.fromJsonToMap(_tmp_1));
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfNativeExtra)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfNativeExtra);
        }
        _result.setNativeExtra(JsonMapConverter.fromJsonToMap(_tmp_2));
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

  // Returns every message, across all visitors, whose sendStatus is 2 or 3 and whose et is one of
  // the given values. The IN list gets one placeholder per element, so the SQL text changes with
  // the array length.
  @Override
  public List<ChatMessage> getMessagesBySendStatusAndEts(final String... ets) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // sendStatus values 2 and 3 are written into the SQL text, so rows with any other status are
    // left out.
    _stringBuilder.append("SELECT * FROM messages where sendStatus in (2,3) and et in (");
    final int _inputSize = ets.length;
    // appendPlaceholders writes one ? per element, separated by commas. For ets {"a", "b"} the SQL
    // ends in et in (?,?), and the two strings bind at indexes 1 and 2. With no arguments it ends
    // in et in (), which SQLite accepts and treats as false, so the list is empty.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The SQL has no placeholders besides the IN elements, so the argument count equals the array
    // length, and the pooled query is acquired with exactly that many slots.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Each element takes the next index, starting at 1. A null element binds NULL, which matches
    // no et, while the other elements still match.
    for (String _item : ets) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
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
      // The SQL has no ORDER BY, so rows come back in SQLite's order.
      final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatMessage _item_1;
        _item_1 = new ChatMessage();
        final int _tmpEchatId;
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
        // et in (...) only matches non-NULL values, so every row reaching this point has an et.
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
        // The WHERE clause admits only sendStatus 2 or 3, so this value is one of those two.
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
      _cursor.close();
      _statement.release();
    }
  }

  // Returns a LiveData that runs the visible-messages query for one visitor and company when it
  // becomes active, and again after writes to the messages table. A message is included if it has
  // a mid, isForward 0 and show 1. There is no ORDER BY, so observers receive rows in SQLite's
  // order.
  @Override
  public LiveData<List<ChatMessage>> getVisibleMessagesLiveData(final String visitorId,
      final Long companyId) {
    // The filters match getVisibleMessagesAsc, but without its ORDER BY. isForward == 0 drops rows
    // whose isForward was set to anything else, for example through updateForwardStatus.
    final String _sql = "select * from messages where mid not null and visitorId = ? and companyId = ? and isForward == 0 and show == 1";
    // The bound query is created once here and reused by every rerun of the Callable. It is
    // released only in finalize, not after each run.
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
    // createLiveData watches the messages table. An insert, update or delete there invalidates the
    // LiveData, and while it has active observers, call() reruns on Room's query executor. false
    // means the query is not wrapped in a transaction.
    return database.getInvalidationTracker().createLiveData(new String[] {"messages"}, false, new Callable<List<ChatMessage>>() {
      @Override
      public List<ChatMessage> call() throws Exception {
        // call() runs on Room's query executor each time the LiveData refreshes, not on the thread
        // that called getVisibleMessagesLiveData.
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
            // mid not null in the WHERE means a number is read here for every visible row.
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
            // The WHERE clause requires isForward == 0, so every emitted entity has isForward 0.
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
          // Each run closes only its cursor, so the query object stays alive for the next
          // invalidation.
          _cursor.close();
        }
      }

      // finalize may run when the garbage collector reclaims the Callable, and that is when the
      // pooled query goes back to Room. The query therefore stays reserved for as long as the
      // LiveData can rerun.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Returns the same rows as getVisibleMessagesLiveData, once, as a plain list with the lowest mid
  // first.
  @Override
  public List<ChatMessage> getVisibleMessagesAsc(final String visitorId, final Long companyId) {
    // The sort is mid ascending, then echatId, with no createTime key. Rows sharing a mid are
    // therefore ordered by echatId alone: rows (mid 5, echatId 9) and (mid 5, echatId 7) come out
    // 7 then 9.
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
        // mid not null keeps NULL out, so getInt is reached for each row, and the list ascends by
        // these values.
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

  // A LiveData that counts one visitor's and company's visible, non-forwarded messages, and counts
  // again after each write to the messages table.
  @Override
  public LiveData<Integer> countVisibleMessagesLiveData(final String visitorId,
      final Long companyId) {
    // count(echatId) always returns one row. There is no mid not null test, so the count can
    // exceed the size of the list getVisibleMessagesLiveData emits for the same arguments when
    // some visible rows have no mid.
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
    // Same setup as getVisibleMessagesLiveData: the messages table is watched, no transaction
    // wraps the query, and the query object is kept until finalize.
    return database.getInvalidationTracker().createLiveData(new String[] {"messages"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final Integer _result;
          // The single count column is read at index 0. An empty match gives 0, not null.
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

      // Releases the pooled query only once the Callable itself is reclaimed, because every
      // invalidation rerun binds nothing new and reuses it.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Counts one visitor's and company's visible, non-forwarded messages with an echatId greater
  // than the given one. For example, visible echatIds 100 to 105 and echatId 102 give 3 (103, 104
  // and 105). A null echatId gives 0.
  @Override
  public Integer countVisibleMessagesAfter(String visitorId, Long companyId, Integer echatId) {
    // Unlike the paging queries, the cutoff compares echatId rather than mid, and rows without a
    // mid are counted too.
    final String _sql = "select count(echatId) from messages where visitorId = ? and companyId = ? and isForward = 0 and show = 1 and echatId > ?";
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
    if (echatId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, echatId);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final Integer _result;
      // A count query always yields one row, so moveToFirst succeeds and the result is a number, 0
      // when nothing matches.
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getInt(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts one visitor's visible messages with mid from beginMid up to but not including endMid.
  // This is the range getMessagesInRange returns for minLimit beginMid and upperLimit endMid. For
  // example, one row per mid from 10 to 25 with beginMid 10 and endMid 20 gives 10.
  @Override
  public Integer countMessagesInRange(String visitorId, Long companyId, Long beginMid,
      Long endMid) {
    // The ORDER BY has no effect on the single aggregate row.
    final String _sql = "select count(echatId) from messages where visitorId = ? and companyId = ? and mid < ? and mid >= ? and show = 1 order by mid DESC, createTime DESC, echatId DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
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
    // the upper bound binds first, matching the order of the placeholders
    _argIndex = 3;
    if (endMid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, endMid);
    }
    _argIndex = 4;
    if (beginMid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, beginMid);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final Integer _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getInt(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the highest mid stored for one visitor and company, hidden and forwarded messages
  // included, or 0 when no message has a mid. A caller cannot tell a 0 meaning none from a stored
  // mid of 0.
  @Override
  public long getLastMidForVisitor(String visitorId, Long companyId) {
    // mid desc with limit 1 picks the largest mid, and mid not null keeps a row without a mid from
    // being the row returned.
    final String _sql = "select mid from messages where visitorId = ? and companyId = ? and mid not null order by mid desc limit 1";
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
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        // The return type is a primitive long, so an empty result is reported as 0.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the latest createTime among one visitor's messages that have a mid, across every
  // company and whatever their show value. Returns null when there is none.
  @Override
  public Long getLastCreateTime(String visitorId) {
    // Only visitorId scopes this query, unlike most methods here, which also take companyId.
    final String _sql = "select createTime from messages where visitorId = ? and mid not null order by createTime desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (visitorId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, visitorId);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final Long _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getLong(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the latest message of a visitor and company that either has an mt or has sendStatus 1,
  // whatever its show value. Returns null when no row qualifies.
  @Override
  public ChatMessage getLatestMessage(String visitorId, Long companyId) {
    // SQLite sorts NULL below every number, so mid DESC puts rows without a mid last. A sendStatus
    // 1 row with no mid is returned only when no qualifying row has a mid. For example, rows (mid
    // 40, mt set) and (mid NULL, sendStatus 1, later createTime) return the mid 40 row.
    final String _sql = "SELECT * FROM messages where visitorId = ? and companyId = ? and ( mt not null or sendStatus = 1 ) order by mid DESC, createTime DESC, echatId DESC limit 1";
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
        _result.setData(JsonMapConverter.fromJsonToMap(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfH5Extra)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfH5Extra);
        }
        _result.setH5Extra(JsonMapConverter.fromJsonToMap(_tmp_1));
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfNativeExtra)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfNativeExtra);
        }
        _result.setNativeExtra(JsonMapConverter.fromJsonToMap(_tmp_2));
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

  @Override
  public List<ChatMessage> getMessagesAfterMid(String visitorId, Long companyId, Integer mid) {
    // mid > ? leaves out the given mid itself: mids 5 to 9 with mid 7 return 9 and 8. sendStatus
    // != 1 and et not null narrow the rows further, while show is not checked.
    final String _sql = "SELECT * FROM messages where visitorId = ? and companyId = ? and et not null and sendStatus != 1 and mid > ? order by mid DESC, createTime DESC, echatId DESC";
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
    if (mid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, mid);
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
      while(_cursor.moveToNext()) {
        final ChatMessage _item;
        _item = new ChatMessage();
        _item.setEchatId(_cursor.getInt(_cursorIndexOfEchatId));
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
        // et not null in the WHERE means a string is read here for every row of this result.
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
        _item.setIsForward(_cursor.getInt(_cursorIndexOfIsForward));
        _item.setSendStatus(_cursor.getInt(_cursorIndexOfSendStatus));
        _item.setShow(_cursor.getInt(_cursorIndexOfShow));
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

  // Lists each visitorId that has at least one message under the given company, once each, in no
  // set order. DISTINCT treats NULLs as equal, so rows with a NULL visitorId add a single null
  // entry.
  @Override
  public List<String> getDistinctVisitorIds(Long companyId) {
    final String _sql = "SELECT DISTINCT visitorId FROM messages where companyId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (companyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, companyId);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Only column 0, the visitorId, is read, and the isNull test keeps a NULL visitorId as a
      // null element.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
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

  // Counts one visitor's visible messages with mid strictly below the given one, and returns the
  // count as a Long. For example, visible mids 1 to 10 and mid 4 give 3.
  @Override
  public Long countMessagesBeforeMid(Long mid, String visitorId, Long companyId) {
    // count(*) counts rows, and the ORDER BY has no effect on the single result row.
    final String _sql = "select count(*) from messages where mid < ? and visitorId = ? and companyId = ? and show == 1 order by mid DESC, createTime DESC, echatId DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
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
      final Long _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getLong(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Sets isForward on every row whose echatId is in the list, and returns how many rows changed.
  // The number of placeholders depends on the list size, so the SQL is built and compiled on each
  // call instead of coming from a shared statement.
  @Override
  public int updateForwardStatus(int isForward, List<Long> echatIdList) {
    database.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE messages SET isForward = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" WHERE echatId in (");
    final int _inputSize = echatIdList.size();
    // For echatIdList [7, 9] the SQL becomes UPDATE messages SET isForward = ? WHERE echatId in
    // (?,?), with isForward at index 1, 7 at 2 and 9 at 3. An empty list gives in (), which
    // matches no row, so 0 is returned.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    int _argIndex = 1;
    // isForward is always index 1, ahead of the ids, because its placeholder comes first in the
    // SQL.
    _stmt.bindLong(_argIndex, isForward);
    _argIndex = 2;
    for (Long _item : echatIdList) {
      // A null id binds NULL, which matches no row, while the other ids are still updated.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The update goes through the same database, so Room's invalidation tracker reruns the two
    // LiveData queries. Their isForward = 0 filters can then drop or restore rows.
    database.beginTransaction();
    try {
      // The number of updated rows is returned once the transaction is marked successful. The
      // finally commits the change, or rolls it back on an exception.
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  // Runs a query built by the caller and returns the first column of its first row as a Long.
  // Returns null when there is no row or that value is NULL. The query is not released here.
  @Override
  public Long countByRawQuery(SupportSQLiteQuery query) {
    database.assertNotSuspendingTransaction();
    // Runs outside any transaction, and DBUtil.query applies the query's own bindings.
    final Cursor _cursor = DBUtil.query(database, query, false, null);
    try {
      final Long _result;
      // Only column 0 of the first row is read; any other columns or rows in the caller's result
      // are ignored.
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getLong(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

    /**
     * Returns an empty list because JsonMapConverter is called statically, so there is no
     * converter instance to supply.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
