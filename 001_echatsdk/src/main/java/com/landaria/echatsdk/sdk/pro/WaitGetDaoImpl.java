/*
 * Room data access object for the wgets table, holding echatId, url, companyId and visitorId.
 * Inserts replace rows with a clashing key, deletes work by entity list, by id or for the whole
 * table, and getAllWaitGets reads every row back into WaitGet objects. Each write first asserts no
 * suspending transaction is open, then runs inside its own transaction that is committed only if
 * the statement finishes. Shared statements are acquired per call and released in finally, after
 * the transaction ends.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import com.landaria.echatsdk.datalib.entity.WaitGet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WaitGetDaoImpl implements WaitGetDao {
    public final RoomDatabase __db;

    /**
     * Binds in column order echatId, url, companyId, visitorId; nullif turns an echatId of 0 into
     * NULL so an entity that has no id yet is not stored with a literal 0.
     */
    public final EntityInsertionAdapter<WaitGet> __insertionAdapterOfWaitGet;

    public final EntityDeletionOrUpdateAdapter<WaitGet> __deletionAdapterOfWaitGet;

    public final SharedSQLiteStatement __preparedStmtOfDeleteById;

    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public WaitGetDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfWaitGet = new EntityInsertionAdapter<WaitGet>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `wgets` (`echatId`,`url`,`companyId`,`visitorId`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WaitGet value) {
                // echatId is bound without a null check; the other three columns get NULL when
                // their field is null.
                stmt.bindLong(1, value.getEchatId());
                if (value.getUrl() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getUrl());
                }
                if (value.getCompanyId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, value.getCompanyId());
                }
                if (value.getVisitorId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getVisitorId());
                }
            }
        };
        // Deletes match on echatId alone; the entity's other fields are ignored.
        this.__deletionAdapterOfWaitGet = new EntityDeletionOrUpdateAdapter<WaitGet>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `wgets` WHERE `echatId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WaitGet value) {
                stmt.bindLong(1, value.getEchatId());
            }
        };
        // SharedSQLiteStatement compiles the query once and reuses it, so each acquire must be
        // paired with a release.
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM wgets WHERE echatId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM wgets";
                return _query;
            }
        };
    }

    @Override
    public List<Long> insertWaitGets(final List<WaitGet> waitGets) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns the row ids in input order; if any insert throws, setTransactionSuccessful
            // is skipped and endTransaction rolls the whole batch back.
            final List<Long> _result = __insertionAdapterOfWaitGet.insertAndReturnIdsList(waitGets);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int deleteWaitGets(final List<WaitGet> waitGets) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            int _total = 0;
            // Counts rows actually deleted: given three entities of which two exist, the result is
            // 2.
            _total += __deletionAdapterOfWaitGet.handleMultiple(waitGets);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int deleteById(final Integer echatId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        // A null id binds NULL, and "echatId = NULL" matches no row in SQL, so the call returns 0.
        if (echatId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, echatId);
        }
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // The statement is released only after the transaction has ended, so the next acquire
            // gets a statement that is no longer in use.
            __preparedStmtOfDeleteById.release(_stmt);
        }
    }

    @Override
    public int deleteAll() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<WaitGet> getAllWaitGets() {
        final String _sql = "SELECT * FROM wgets";
        // The query has no bind arguments, hence a count of 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // The cursor is not copied and no cancellation signal is passed.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up once by name before the loop; a missing column
            // throws.
            final int _cursorIndexOfEchatId = CursorUtil.getColumnIndexOrThrow(_cursor, "echatId");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
            final int _cursorIndexOfVisitorId = CursorUtil.getColumnIndexOrThrow(_cursor, "visitorId");
            final List<WaitGet> _result = new ArrayList<WaitGet>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final WaitGet _item;
                _item = new WaitGet();
                final int _tmpEchatId;
                _tmpEchatId = _cursor.getInt(_cursorIndexOfEchatId);
                _item.setEchatId(_tmpEchatId);
                final String _tmpUrl;
                if (_cursor.isNull(_cursorIndexOfUrl)) {
                    _tmpUrl = null;
                } else {
                    _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                }
                _item.setUrl(_tmpUrl);
                final Long _tmpCompanyId;
                // companyId stays a nullable Long, so a NULL column becomes null rather than 0.
                if (_cursor.isNull(_cursorIndexOfCompanyId)) {
                    _tmpCompanyId = null;
                } else {
                    _tmpCompanyId = _cursor.getLong(_cursorIndexOfCompanyId);
                }
                _item.setCompanyId(_tmpCompanyId);
                final String _tmpVisitorId;
                if (_cursor.isNull(_cursorIndexOfVisitorId)) {
                    _tmpVisitorId = null;
                } else {
                    _tmpVisitorId = _cursor.getString(_cursorIndexOfVisitorId);
                }
                _item.setVisitorId(_tmpVisitorId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closes the cursor and returns the pooled query object even when reading throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * The table needs no type converters.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
