/*
 * Stores and reads LogModel rows in the logs table through Room's runtime classes. The constructor
 * builds three prepared-statement adapters that share the one database handle. insert, delete and
 * update each run their adapter inside an explicit transaction, while findByUploadStatus and
 * getCount run pooled read queries and map the cursor by column name. The insert and update
 * adapters bind the same eleven columns in the same order and write booleans as 1 or 0, which is
 * what the upload-status query compares against. Each method checks that no suspending transaction
 * is active before it touches the database.
 */
package com.landaria.echatsdk.sdk.pro;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.landaria.echatsdk.datalib.entity.LogModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The unchecked suppression covers the raw ArrayList built in findByUploadStatus.
 */
@SuppressWarnings("unchecked")
public final class LogDaoImpl implements LogDao {
    /**
     * Single database handle shared by all three adapters and by both queries; it owns the
     * transactions begun in insert, delete and update.
     */
    public final RoomDatabase database;

    /**
     * Reused across calls to insert; binds the eleven LogModel columns in the order of the column
     * list in its query.
     */
    public final EntityInsertionAdapter<LogModel> insertionAdapter;

    public final EntityDeletionOrUpdateAdapter<LogModel> deletionAdapter;

    public final EntityDeletionOrUpdateAdapter<LogModel> updateAdapter;

    public LogDaoImpl(RoomDatabase db) {
        this.database = db;
        this.insertionAdapter = new EntityInsertionAdapter<LogModel>(db) {
            public String createQuery() {
                // nullif(?, 0) sends an id of 0 as NULL rather than literally 0. With OR REPLACE,
                // a row that clashes with an existing one on a unique or primary key removes the
                // old row and stores this one instead of failing.
                return "INSERT OR REPLACE INTO `logs` (`id`,`crashPath`,`logPath`,`url`,`errorMessage`,`hasEChat`,`isUpload`,`sdk_version`,`h5_version`,`app_version`,`createTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, LogModel value) {
                // Position 1 must stay the id. For example, getId() 0 is bound as 0 and the nullif
                // above turns it into NULL, while 42 is stored as 42.
                stmt.bindLong(1, (long)value.getId());
                if (value.getCrashPath() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getCrashPath());
                }

                if (value.getLogPath() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getLogPath());
                }

                if (value.getUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUrl());
                }

                if (value.getErrorMessage() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getErrorMessage());
                }

                // Booleans are stored as 1 or 0. findByUploadStatus binds isUpload the same way,
                // so the two must change together.
                stmt.bindLong(6, value.isHasEChat() ? 1L : 0L);
                stmt.bindLong(7, value.isUpload() ? 1L : 0L);
                if (value.getSdkVersion() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getSdkVersion());
                }

                if (value.getH5Version() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getH5Version());
                }

                if (value.getAppVersion() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getAppVersion());
                }

                stmt.bindLong(11, value.getCreateTime());
            }
        };
        // Deletes by id alone and ignores every other field of the model, so a model with only its
        // id set is enough.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<LogModel>(db) {
            public String createQuery() {
                return "DELETE FROM `logs` WHERE `id` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, LogModel value) {
                stmt.bindLong(1, (long)value.getId());
            }
        };
        // Writes every column of the model onto the row whose id matches; the twelve bind
        // positions must line up with the SET list followed by the WHERE key.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<LogModel>(db) {
            public String createQuery() {
                return "UPDATE OR REPLACE `logs` SET `id` = ?,`crashPath` = ?,`logPath` = ?,`url` = ?,`errorMessage` = ?,`hasEChat` = ?,`isUpload` = ?,`sdk_version` = ?,`h5_version` = ?,`app_version` = ?,`createTime` = ? WHERE `id` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, LogModel value) {
                stmt.bindLong(1, (long)value.getId());
                if (value.getCrashPath() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getCrashPath());
                }

                if (value.getLogPath() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getLogPath());
                }

                if (value.getUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUrl());
                }

                if (value.getErrorMessage() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getErrorMessage());
                }

                stmt.bindLong(6, value.isHasEChat() ? 1L : 0L);
                stmt.bindLong(7, value.isUpload() ? 1L : 0L);
                if (value.getSdkVersion() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getSdkVersion());
                }

                if (value.getH5Version() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getH5Version());
                }

                if (value.getAppVersion() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getAppVersion());
                }

                stmt.bindLong(11, value.getCreateTime());
                // Positions 1 and 12 both take getId(), so the row keeps its id; a model whose id
                // matches no row updates nothing.
                stmt.bindLong(12, (long)value.getId());
            }
        };
    }

    @Override
    public Long insert(LogModel log) {
        // Room check that fails when this blocking call is made while a coroutine-based
        // transaction is active on this thread.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();

        Long id;
        try {
            // The adapter returns a primitive long row id that is boxed here, so the returned Long
            // is not null on success.
            id = this.insertionAdapter.insertAndReturnId(log);
            this.database.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached. An exception
            // from the adapter skips that call, so the insert is rolled back before the exception
            // propagates.
            this.database.endTransaction();
        }

        return id;
    }

    @Override
    public int delete(LogModel log) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();

        int rows;
        try {
            // handle returns how many rows the DELETE changed, which is 0 when no row has that id.
            rows = 0 + this.deletionAdapter.handle(log);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return rows;
    }

    @Override
    public int update(LogModel log) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();

        int rows;
        try {
            // Same contract as delete: the count of rows changed, 0 if no row has this model's id,
            // and in that case nothing is inserted.
            rows = 0 + this.updateAdapter.handle(log);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return rows;
    }

    @Override
    public List<LogModel> findByUploadStatus(boolean isUpload) {
        // The second argument is the number of bind slots; the query comes from Room's shared pool
        // and is handed back by release in the finally block.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from logs WHERE isUpload = ?", 1);
        // Compared as 1 or 0, matching how the adapters store isUpload; false finds the rows
        // stored with 0.
        query.bindLong(1, isUpload ? 1L : 0L);
        this.database.assertNotSuspendingTransaction();
        // Runs outside any transaction opened here; false asks for no cursor copy and null passes
        // no cancellation signal.
        Cursor cursor = DBUtil.query(this.database, query, false, null);

        try {
            // Columns are located by name, so the mapping does not depend on the column order of
            // SELECT *; a missing column throws IllegalArgumentException before any row is read.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int crashPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "crashPath");
            int logPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "logPath");
            int urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url");
            int errorMessageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "errorMessage");
            int hasEChatIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hasEChat");
            int isUploadIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isUpload");
            int sdkVersionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sdk_version");
            int h5VersionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "h5_version");
            int appVersionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "app_version");
            int createTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "createTime");
            // Presized to the row count; no matches give this empty list rather than null.
            ArrayList logs = new ArrayList(cursor.getCount());

            while(cursor.moveToNext()) {
                LogModel log = new LogModel();
                log.setId(cursor.getInt(idIndex));
                String value;
                // Each text column is checked for NULL first, so a NULL in the table comes back as
                // a null field rather than a string.
                if (cursor.isNull(crashPathIndex)) {
                    value = null;
                } else {
                    value = cursor.getString(crashPathIndex);
                }

                log.setCrashPath(value);
                if (cursor.isNull(logPathIndex)) {
                    value = null;
                } else {
                    value = cursor.getString(logPathIndex);
                }

                log.setLogPath(value);
                if (cursor.isNull(urlIndex)) {
                    value = null;
                } else {
                    value = cursor.getString(urlIndex);
                }

                log.setUrl(value);
                if (cursor.isNull(errorMessageIndex)) {
                    value = null;
                } else {
                    value = cursor.getString(errorMessageIndex);
                }

                log.setErrorMessage(value);
                boolean flag;
                // Any nonzero integer reads as true; the adapters only ever write 1 or 0.
                if (cursor.getInt(hasEChatIndex) != 0) {
                    flag = true;
                } else {
                    flag = false;
                }

                log.setHasEChat(flag);
                if (cursor.getInt(isUploadIndex) != 0) {
                    flag = true;
                } else {
                    flag = false;
                }

                log.setUpload(flag);
                if (cursor.isNull(sdkVersionIndex)) {
                    value = null;
                } else {
                    value = cursor.getString(sdkVersionIndex);
                }

                log.setSdkVersion(value);
                if (cursor.isNull(h5VersionIndex)) {
                    value = null;
                } else {
                    value = cursor.getString(h5VersionIndex);
                }

                log.setH5Version(value);
                if (cursor.isNull(appVersionIndex)) {
                    value = null;
                } else {
                    value = cursor.getString(appVersionIndex);
                }

                log.setAppVersion(value);
                log.setCreateTime(cursor.getLong(createTimeIndex));
                logs.add(log);
            }

            return logs;
        } finally {
            // Runs on both return and exception; the cursor is closed before the pooled query is
            // released, and neither may be used afterwards.
            cursor.close();
            query.release();
        }
    }

    @Override
    public int getCount() {
        // count(id) skips NULL ids; on an empty table SQLite still returns one row holding 0.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT count(id) from logs", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);

        int count;
        try {
            int result;
            // moveToFirst fails only if no row came back, which the fallback of 0 covers.
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            } else {
                result = 0;
            }

            count = result;
        } finally {
            cursor.close();
            query.release();
        }

        return count;
    }

    /**
     * Empty because every column maps to a string, integer or boolean without a type converter.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
