/*
 * Stores and reads Staff rows in the staffs table through Room's runtime classes. Inserts go
 * through one shared adapter that binds seven columns, and both single and list inserts run inside
 * a transaction. deleteAll reuses one pooled DELETE statement. The two lookups bind a nullable
 * company id, and for the second also a staff id, into pooled queries and map cursor columns by
 * name into new Staff objects. Each method checks that no suspending transaction is active before
 * it touches the database.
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

import com.landaria.echatsdk.datalib.entity.Staff;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class StaffDaoImpl implements StaffDao {
    /**
     * Shared by the adapter, the delete statement and the queries; it owns the transactions these
     * methods open.
     */
    public final RoomDatabase database;

    /**
     * Reused by insert and insertAll; binds Staff fields in the order of the column list in its
     * query.
     */
    public final EntityInsertionAdapter<Staff> insertionAdapter;

    /**
     * Room keeps one compiled DELETE here; deleteAll must release what it acquires so the next
     * call can reuse it.
     */
    public final SharedSQLiteStatement deleteAllStatement;

    public StaffDaoImpl(RoomDatabase db) {
        this.database = db;
        this.insertionAdapter = new EntityInsertionAdapter<Staff>(db) {
            public String createQuery() {
                // nullif(?, 0) sends an echatId of 0 as NULL rather than literally 0. With OR
                // REPLACE, a row that clashes on a unique or primary key replaces the existing row
                // instead of failing.
                return "INSERT OR REPLACE INTO `staffs` (`echatId`,`staffId`,`staffNickName`,`staffInfo`,`staffPhone`,`staffHead`,`companyId`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, Staff value) {
                stmt.bindLong(1, (long)value.getEchatId());
                if (value.getStaffId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getStaffId());
                }

                if (value.getStaffNickName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getStaffNickName());
                }

                if (value.getStaffInfo() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getStaffInfo());
                }

                if (value.getStaffPhone() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getStaffPhone());
                }

                if (value.getStaffHead() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getStaffHead());
                }

                // companyId is a nullable Long and null is stored as NULL, which the company
                // lookups below can never match.
                if (value.getCompanyId() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, value.getCompanyId());
                }

            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(db) {
            public String createQuery() {
                return "delete from staffs";
            }
        };
    }

    @Override
    public void insert(Staff staff) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();

        try {
            // An exception leaves setTransactionSuccessful unreached, so endTransaction rolls the
            // insert back.
            this.insertionAdapter.insert(staff);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public void insertAll(List<Staff> staffs) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();

        try {
            // The whole list goes in under one transaction, so if any row throws, none of the list
            // is kept; an empty list commits nothing.
            this.insertionAdapter.insert(staffs);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        // Acquired before the transaction begins and released in finally after it ends, so the
        // statement is handed back even when the delete throws.
        SupportSQLiteStatement statement = this.deleteAllStatement.acquire();
        this.database.beginTransaction();

        try {
            // Removes every row; the deleted-row count this returns is discarded.
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(statement);
        }

    }

    @Override
    public List<Staff> getStaffsByCompanyId(Long companyId) {
        // One bind slot; the pooled query is released in the finally block.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from staffs where companyId = ?", 1);
        int index = 1;
        // A null companyId binds NULL, and companyId = NULL is never true in SQL, so this returns
        // an empty list even when rows are stored with a NULL company.
        if (companyId == null) {
            query.bindNull(index);
        } else {
            query.bindLong(index, companyId);
        }

        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);

        try {
            // index, used above as bind position 1, is reused here for the position of the echatId
            // column.
            index = CursorUtil.getColumnIndexOrThrow(cursor, "echatId");
            int staffIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "staffId");
            int nickNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "staffNickName");
            int infoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "staffInfo");
            int phoneIndex = CursorUtil.getColumnIndexOrThrow(cursor, "staffPhone");
            int headIndex = CursorUtil.getColumnIndexOrThrow(cursor, "staffHead");
            int companyIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "companyId");
            // Presized to the match count; no matches give an empty list rather than null.
            ArrayList result = new ArrayList(cursor.getCount());

            while(cursor.moveToNext()) {
                Staff staff = new Staff();
                int echatId = cursor.getInt(index);
                staff.setEchatId(echatId);
                String value;
                // Each text column is NULL-checked first, so a NULL stays null on the Staff.
                if (cursor.isNull(staffIdIndex)) {
                    value = null;
                } else {
                    value = cursor.getString(staffIdIndex);
                }

                staff.setStaffId(value);
                if (cursor.isNull(nickNameIndex)) {
                    value = null;
                } else {
                    value = cursor.getString(nickNameIndex);
                }

                staff.setStaffNickName(value);
                if (cursor.isNull(infoIndex)) {
                    value = null;
                } else {
                    value = cursor.getString(infoIndex);
                }

                staff.setStaffInfo(value);
                if (cursor.isNull(phoneIndex)) {
                    value = null;
                } else {
                    value = cursor.getString(phoneIndex);
                }

                staff.setStaffPhone(value);
                if (cursor.isNull(headIndex)) {
                    value = null;
                } else {
                    value = cursor.getString(headIndex);
                }

                staff.setStaffHead(value);
                Long companyIdValue;
                // The NULL check keeps a missing company as null rather than reading it as a
                // number.
                if (cursor.isNull(companyIdIndex)) {
                    companyIdValue = null;
                } else {
                    companyIdValue = cursor.getLong(companyIdIndex);
                }

                staff.setCompanyId(companyIdValue);
                result.add(staff);
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }

    }

    @Override
    public Staff getStaffByCompanyAndId(Long companyId, String staffId) {
        // Two bind slots, company first and then staff id; a null for either binds NULL, which
        // matches nothing, so the method returns null.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from staffs where companyId = ? and staffId = ?", 2);
        int index = 1;
        if (companyId == null) {
            query.bindNull(index);
        } else {
            query.bindLong(index, companyId);
        }
        if (staffId == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, staffId);
        }

        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);

        try {
            index = CursorUtil.getColumnIndexOrThrow(cursor, "echatId");
            int staffIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "staffId");
            int nickNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "staffNickName");
            int infoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "staffInfo");
            int phoneIndex = CursorUtil.getColumnIndexOrThrow(cursor, "staffPhone");
            int headIndex = CursorUtil.getColumnIndexOrThrow(cursor, "staffHead");
            int companyIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "companyId");
            Staff staff;
            // Only the first row is read; with no ORDER BY, if several rows share this company and
            // staff id, SQLite decides which one comes back.
            if (cursor.moveToFirst()) {
                staff = new Staff();
                int echatId = cursor.getInt(index);
                staff.setEchatId(echatId);
                String value;
                if (cursor.isNull(staffIdIndex)) {
                    value = null;
                } else {
                    value = cursor.getString(staffIdIndex);
                }

                staff.setStaffId(value);
                if (cursor.isNull(nickNameIndex)) {
                    value = null;
                } else {
                    value = cursor.getString(nickNameIndex);
                }

                staff.setStaffNickName(value);
                if (cursor.isNull(infoIndex)) {
                    value = null;
                } else {
                    value = cursor.getString(infoIndex);
                }

                staff.setStaffInfo(value);
                if (cursor.isNull(phoneIndex)) {
                    value = null;
                } else {
                    value = cursor.getString(phoneIndex);
                }

                staff.setStaffPhone(value);
                if (cursor.isNull(headIndex)) {
                    value = null;
                } else {
                    value = cursor.getString(headIndex);
                }

                staff.setStaffHead(value);
                Long companyIdValue;
                if (cursor.isNull(companyIdIndex)) {
                    companyIdValue = null;
                } else {
                    companyIdValue = cursor.getLong(companyIdIndex);
                }

                staff.setCompanyId(companyIdValue);
            } else {
                // No match yields null, so callers must check the result before using it.
                staff = null;
            }

            return staff;
        } finally {
            // Closes the cursor and returns the pooled query whether mapping succeeded or threw.
            cursor.close();
            query.release();
        }
    }

    /**
     * Empty because every staffs column maps to a string, integer or Long without a type
     * converter.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
