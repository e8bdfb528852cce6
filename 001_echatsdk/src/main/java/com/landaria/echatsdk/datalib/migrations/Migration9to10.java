/*
 * Moves the database from 9 to 10 by rebuilding files with a NOT NULL type column.
 */
package com.landaria.echatsdk.datalib.migrations;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.blankj.utilcode.util.LogUtils;

public class Migration9to10 extends Migration {
    public Migration9to10() {
        super(9, 10);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        LogUtils.iTag("ROOM", "DB version 9 -> 10");
        // Dropping first avoids adding a NOT NULL column without a default, but every stored file
        // row is discarded.
        database.execSQL("DROP TABLE IF EXISTS files");
        database.execSQL("CREATE TABLE IF NOT EXISTS `files` (`echatId` INTEGER PRIMARY KEY " +
                "AUTOINCREMENT NOT NULL, `identityKey` TEXT, `url` TEXT, `filePath` TEXT, `type` INTEGER NOT NULL)");
        LogUtils.iTag("ROOM", "DB version 9 -> 10, successful");
    }
}
