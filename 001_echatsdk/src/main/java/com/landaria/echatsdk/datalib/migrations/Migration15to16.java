/*
 * Moves the database from 15 to 16 by creating the h5_data table of key/value rows tied to a
 * visitor and company, plus its lookup index.
 */
package com.landaria.echatsdk.datalib.migrations;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.landaria.echatsdk.sdk.pro.DebugFlags;

public class Migration15to16 extends Migration {
    public Migration15to16() {
        super(15, 16);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `h5_data` (`echat_id` INTEGER PRIMARY KEY " +
                "AUTOINCREMENT NOT NULL, `visitor_id` TEXT, `company_id` INTEGER, `key` TEXT, " +
                "`value` TEXT, `cid` INTEGER NOT NULL)");
        // The index name follows Room's index_<table>_<columns> pattern, so Room's schema check
        // after migration finds the index it expects.
        database.execSQL("CREATE INDEX `index_h5_data_visitor_id_company_id` ON `h5_data` " +
                "(`visitor_id`, `company_id`)");

        if (DebugFlags.isLogEnabled()) {
            Log.i("EChat_Db", "migrate db from 15 to 16");
        }
    }
}
