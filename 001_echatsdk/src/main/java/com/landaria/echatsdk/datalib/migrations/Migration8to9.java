/*
 * Moves the database from 8 to 9 by creating the files table, which maps an identityKey and url to
 * a local filePath.
 */
package com.landaria.echatsdk.datalib.migrations;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.blankj.utilcode.util.LogUtils;

public class Migration8to9 extends Migration {
    public Migration8to9() {
        super(8, 9);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        LogUtils.iTag("ROOM", "DB version 8 -> 9");
        database.execSQL("CREATE TABLE IF NOT EXISTS `files` (`echatId` INTEGER PRIMARY KEY " +
                "AUTOINCREMENT NOT NULL, `identityKey` TEXT, `url` TEXT, `filePath` TEXT)");
        // Reached only if the CREATE statement did not throw, so its presence in the log marks a
        // completed step.
        LogUtils.iTag("ROOM", "DB version 8 -> 9, successful");
    }
}
