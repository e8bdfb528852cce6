/*
 * Moves the database from 16 to 17 by adding a min_mid column to chats.
 */
package com.landaria.echatsdk.datalib.migrations;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.landaria.echatsdk.sdk.pro.DebugFlags;

public class Migration16to17 extends Migration {
    public Migration16to17() {
        super(16, 17);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // NOT NULL with DEFAULT 0 means every chat row that existed before the upgrade reads back
        // min_mid as 0.
        database.execSQL("ALTER TABLE `chats` ADD COLUMN `min_mid` INTEGER NOT NULL DEFAULT 0");

        if (DebugFlags.isLogEnabled()) {
            Log.i("EChat_Db", "migrate db from 16 to 17");
        }
    }
}
