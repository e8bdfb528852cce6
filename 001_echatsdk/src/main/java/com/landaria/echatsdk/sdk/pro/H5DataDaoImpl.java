/*
 * Room data-access code for the h5_data table, whose rows hold a key and value per visitor and
 * company. The constructor prepares three statements bound to the given database: an
 * insert-or-replace, a delete by echat_id, and a delete of every row. Each write asserts that it
 * is not inside a suspending transaction and runs its statement in a transaction that is marked
 * successful only after the statement runs. That transaction ends in finally, so a thrown error
 * rolls the write back. The lookup reads at most one row back into an H5Data.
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

import com.landaria.echatsdk.datalib.entity.H5Data;

import java.util.Collections;
import java.util.List;

public final class H5DataDaoImpl implements H5DataDao {
    public final RoomDatabase database;

    public final EntityInsertionAdapter<H5Data> insertionAdapter;

    public final EntityDeletionOrUpdateAdapter<H5Data> deletionOrUpdateAdapter;

    public final SharedSQLiteStatement deleteAllStatement;

    public H5DataDaoImpl(RoomDatabase database) {
        this.database = database;
        insertionAdapter = new EntityInsertionAdapter<H5Data>(database) {
            @Override
            public String createQuery() {
                // nullif binds an echat_id of 0 as NULL, so an entity that has no id yet is not
                // written with id 0. OR REPLACE makes a row that clashes on a unique constraint
                // replace the old one instead of aborting the insert.
                return "INSERT OR REPLACE INTO `h5_data` (`echat_id`,`visitor_id`,`company_id`,`key`,`value`,`cid`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, H5Data entity) {
                // Placeholders 1 to 6 follow the column order in the query. echat_id and cid are
                // bound directly as numbers, while the four object fields get an explicit bindNull
                // when they are null.
                statement.bindLong(1, entity.getEchatId());
                if (entity.getVisitorId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getVisitorId());
                }
                if (entity.getCompanyId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, entity.getCompanyId());
                }
                if (entity.getKey() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getKey());
                }
                if (entity.getValue() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getValue());
                }
                statement.bindLong(6, entity.getCid());
            }
        };
        deletionOrUpdateAdapter = new EntityDeletionOrUpdateAdapter<H5Data>(database) {
            @Override
            public String createQuery() {
                // Rows are matched on echat_id alone, so only the id of the passed entity matters.
                return "DELETE FROM `h5_data` WHERE `echat_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, H5Data entity) {
                statement.bindLong(1, entity.getEchatId());
            }
        };
        deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM h5_data";
                return _query;
            }
        };
    }

    @Override
    public Long insertH5Data(final H5Data h5Data) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The result is the row id that SQLite reports for the inserted or replacing row.
            final Long _result = insertionAdapter.insertAndReturnId(h5Data);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int deleteH5Data(final H5Data h5Data) {
        database.assertNotSuspendingTransaction();
        int _total = 0;
        database.beginTransaction();
        try {
            // handle returns the number of rows removed, so 0 means that no row had that echat_id.
            _total += deletionOrUpdateAdapter.handle(h5Data);
            database.setTransactionSuccessful();
            return _total;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int deleteAllH5Data() {
        database.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction and released in finally after
        // the transaction ends, so it can be handed out again on the next call.
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public H5Data queryByVisitorAndCompany(final String visitorId, final Long companyId) {
        // In SQL "= NULL" is never true, so a null visitorId or companyId binds NULL, matches no
        // row and gives a null result.
        final String _sql = "SELECT * FROM h5_data WHERE visitor_id = ? and company_id = ? ";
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
            // Columns are located by name, and a missing column throws instead of reading the
            // wrong field.
            final int _cursorIndexOfEchatId = CursorUtil.getColumnIndexOrThrow(_cursor, "echat_id");
            final int _cursorIndexOfVisitorId = CursorUtil.getColumnIndexOrThrow(_cursor, "visitor_id");
            final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
            final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            final int _cursorIndexOfCid = CursorUtil.getColumnIndexOrThrow(_cursor, "cid");
            final H5Data _result;
            // Only the first matching row is read; further rows for the same visitor and company
            // are ignored, and no match yields null.
            if (_cursor.moveToFirst()) {
                _result = new H5Data();
                final int _tmpEchatId;
                // echat_id and cid are read with getInt, while the text and company columns check
                // isNull first so that database NULLs stay null in the entity.
                _tmpEchatId = _cursor.getInt(_cursorIndexOfEchatId);
                _result.setEchatId(_tmpEchatId);
                final String _tmpVisitorId;
                if (_cursor.isNull(_cursorIndexOfVisitorId)) {
                    _tmpVisitorId = null;
                } else {
                    _tmpVisitorId = _cursor.getString(_cursorIndexOfVisitorId);
                }
                _result.setVisitorId(_tmpVisitorId);
                final Long _tmpCompanyId;
                if (_cursor.isNull(_cursorIndexOfCompanyId)) {
                    _tmpCompanyId = null;
                } else {
                    _tmpCompanyId = _cursor.getLong(_cursorIndexOfCompanyId);
                }
                _result.setCompanyId(_tmpCompanyId);
                final String _tmpKey;
                if (_cursor.isNull(_cursorIndexOfKey)) {
                    _tmpKey = null;
                } else {
                    _tmpKey = _cursor.getString(_cursorIndexOfKey);
                }
                _result.setKey(_tmpKey);
                final String _tmpValue;
                if (_cursor.isNull(_cursorIndexOfValue)) {
                    _tmpValue = null;
                } else {
                    _tmpValue = _cursor.getString(_cursorIndexOfValue);
                }
                _result.setValue(_tmpValue);
                final int _tmpCid;
                _tmpCid = _cursor.getInt(_cursorIndexOfCid);
                _result.setCid(_tmpCid);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the query in finally returns the pooled
            // RoomSQLiteQuery even when reading throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * No type converters are needed, because every column maps to a string or a number.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
