/*
 * Implements FileDataDao directly on Room's runtime helpers against one RoomDatabase. Both insert
 * methods go through one EntityInsertionAdapter that binds FileData fields into an INSERT OR
 * REPLACE. The update and delete methods reuse SharedSQLiteStatement objects compiled once in the
 * constructor. load takes a pooled RoomSQLiteQuery and maps the first cursor row back into a
 * FileData. Each write runs in its own transaction and is committed only if the statement finishes
 * without throwing.
 */
package com.landaria.echatsdk.sdk.pro;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.landaria.echatsdk.datalib.entity.FileData;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FileDataDaoImpl implements FileDataDao {

    // Every statement, query and transaction in this class runs against this database.
    public final RoomDatabase database;

    public final EntityInsertionAdapter<FileData> insertAdapter;

    // Each SharedSQLiteStatement compiles its SQL once and hands it out through acquire and
    // release, so repeated calls skip re-parsing the SQL.
    public final SharedSQLiteStatement clearFilePathStatement;

    public final SharedSQLiteStatement deleteAllStatement;

    public final SharedSQLiteStatement deleteByTypeStatement;

    public FileDataDaoImpl(RoomDatabase database) {
        this.database = database;
        // Binds FileData fields by position in the column order of the INSERT below, so changing
        // one requires changing the other.
        insertAdapter = new EntityInsertionAdapter<FileData>(database) {
            @Override
            public String createQuery() {
                // nullif turns an echatId of 0 into NULL. A new FileData with echatId 0 is written
                // with NULL in that column, while 42 is written as 42 and replaces any row it
                // clashes with.
                return "INSERT OR REPLACE INTO `files` (`echatId`,`identityKey`,`url`,`filePath`,`type`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FileData value) {
                stmt.bindLong(1, value.getEchatId());
                // Nullable strings are bound as SQL NULL, because bindString cannot take null.
                if (value.getIdentityKey() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getIdentityKey());
                }
                if (value.getUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUrl());
                }
                if (value.getFilePath() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getFilePath());
                }
                stmt.bindLong(5, value.getType());
            }
        };
        this.clearFilePathStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String query = "UPDATE files SET filePath = null WHERE type = ?";
                return query;
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String query = "delete from files";
                return query;
            }
        };
        this.deleteByTypeStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String query = "delete from files WHERE type = ?";
                return query;
            }
        };
    }

    @Override
    public void insertFile(final FileData file) {
        // Refuses to run this blocking call inside a suspending Room transaction.
        database.assertNotSuspendingTransaction();
        // setTransactionSuccessful marks the commit. If insert throws, that step is skipped and
        // endTransaction rolls the write back.
        database.beginTransaction();
        try {
            insertAdapter.insert(file);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertFiles(final List<FileData> files) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The list is inserted inside this single transaction, so either every file is saved
            // or, on an exception, none is.
            insertAdapter.insert(files);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void clearFilePathByType(final int type) {
        database.assertNotSuspendingTransaction();
        // The statement is acquired before binding and released only in finally after
        // endTransaction, so it goes back to the pool even when the update throws.
        final SupportSQLiteStatement _stmt = clearFilePathStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, type);
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            clearFilePathStatement.release(_stmt);
        }
    }

    @Override
    public void deleteAllFiles() {
        database.assertNotSuspendingTransaction();
        // There is no argument to bind; this clears the whole files table.
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public void deleteFilesByType(final int type) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteByTypeStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, type);
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByTypeStatement.release(_stmt);
        }
    }

    @Override
    public FileData load(final String identityKey) {
        final String _sql = "SELECT * from files where identityKey = ?";
        // Takes a pooled query with room for one argument; the release in finally returns it to
        // the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null key binds NULL, and identityKey = NULL matches no row in SQL, so load(null)
        // returns null.
        if (identityKey == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, identityKey);
        }
        database.assertNotSuspendingTransaction();
        // Runs the query without copying the cursor.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Column positions are looked up by name once and throw if a column is missing, so a
            // schema change shows up here rather than as wrong data.
            final int _cursorIndexOfEchatId = CursorUtil.getColumnIndexOrThrow(_cursor, "echatId");
            final int _cursorIndexOfIdentityKey = CursorUtil.getColumnIndexOrThrow(_cursor, "identityKey");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final FileData _result;
            // Only the first row is mapped; any further rows with the same identityKey are
            // ignored.
            if (_cursor.moveToFirst()) {
                _result = new FileData();
                // echatId and type are read as ints without a null check.
                _result.setEchatId(_cursor.getInt(_cursorIndexOfEchatId));
                final String _tmpIdentityKey;
                if (_cursor.isNull(_cursorIndexOfIdentityKey)) {
                    _tmpIdentityKey = null;
                } else {
                    _tmpIdentityKey = _cursor.getString(_cursorIndexOfIdentityKey);
                }
                _result.setIdentityKey(_tmpIdentityKey);
                final String _tmpUrl;
                if (_cursor.isNull(_cursorIndexOfUrl)) {
                    _tmpUrl = null;
                } else {
                    _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                }
                _result.setUrl(_tmpUrl);
                final String _tmpFilePath;
                if (_cursor.isNull(_cursorIndexOfFilePath)) {
                    _tmpFilePath = null;
                } else {
                    _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                }
                _result.setFilePath(_tmpFilePath);
                _result.setType(_cursor.getInt(_cursorIndexOfType));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the query goes back to the pool, on success and on
            // failure.
            _cursor.close();
            _statement.release();
        }
    }

    // No column needs a TypeConverter, so the list is empty.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
