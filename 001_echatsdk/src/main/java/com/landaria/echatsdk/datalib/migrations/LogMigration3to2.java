/*
 * Room migration from version 3 down to 2 for the log database. It discards the logs table and
 * recreates it with the columns listed. It then writes a fixed identity hash into
 * room_master_table row 42, the row Room reads when checking the on-disk schema against its own.
 */
package com.landaria.echatsdk.datalib.migrations;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class LogMigration3to2 extends Migration {
    public static final String TAG = "EChat_Db";

    public LogMigration3to2() {
        super(3, 2);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase db) {
        // The version check only gates the log line; the rebuild below runs regardless.
        if (db.getVersion() == 3) {
            Log.i(TAG, "[migrate] log db version 3 downgrade 2");
        }
        db.execSQL("DROP TABLE IF EXISTS `logs`");
        db.execSQL("CREATE TABLE IF NOT EXISTS `logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`crashPath` TEXT, `logPath` TEXT, `url` TEXT, `errorMessage` TEXT, `hasEChat` INTEGER NOT NULL, " +
                "`isUpload` INTEGER NOT NULL, `createTime` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY," +
                "identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES" +
                "(42, \"50b6ace8192f25bbdca256f6eeef8f9f\")");
    }
}
