/*
 * Moves the database from 14 to 15 by adding the need_sync column to chats.
 */
package com.landaria.echatsdk.datalib.migrations;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.landaria.echatsdk.sdk.pro.DebugFlags;

public class Migration14to15 extends Migration {
    public Migration14to15() {
        super(14, 15);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // SQLite requires a default when adding a NOT NULL column, so every existing chat row gets
        // need_sync 0.
        database.execSQL("ALTER TABLE `chats` ADD COLUMN `need_sync` INTEGER NOT NULL DEFAULT 0");

        if (DebugFlags.isLogEnabled()) {
            Log.i("EChat_Db", "migrate db from 14 to 15");
        }
    }
}
