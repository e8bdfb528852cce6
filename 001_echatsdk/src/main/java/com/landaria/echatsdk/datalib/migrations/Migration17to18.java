/*
 * Moves the database from 17 to 18 by creating talk_list with its visitor/company index and adding
 * talk_group_id to messages. In this layout min_mid and max_mid are still nullable;
 * Migration19to20 later replaces the table with NOT NULL versions.
 */
package com.landaria.echatsdk.datalib.migrations;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.landaria.echatsdk.sdk.pro.DebugFlags;

public class Migration17to18 extends Migration {
    public Migration17to18() {
        super(17, 18);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `talk_list` (`echat_id` INTEGER PRIMARY KEY" +
                " AUTOINCREMENT NOT NULL, `visitor_id` TEXT, `company_id` INTEGER, " +
                "`chat_id` INTEGER NOT NULL, `talk_group_id` TEXT," +
                " `pre_talk_group_id` TEXT, `min_mid` INTEGER, `max_mid` INTEGER, `is_roam` INTEGER NOT NULL," +
                " `is_current` INTEGER NOT NULL, `talk_datetime` INTEGER NOT NULL)");
        database.execSQL("CREATE INDEX `index_talk_list_visitor_id_company_id`" +
                " ON `talk_list` (`visitor_id`, `company_id`)");
        // Existing message rows get an empty string rather than NULL for talk_group_id.
        database.execSQL("ALTER TABLE `messages` ADD COLUMN `talk_group_id` TEXT DEFAULT ''");

        if (DebugFlags.isLogEnabled()) {
            Log.i("EChat_Db", "migrate db from 17 to 18");
        }
    }
}
