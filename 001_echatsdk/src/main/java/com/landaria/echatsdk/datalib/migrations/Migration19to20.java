/*
 * Moves the database from 19 to 20 by rebuilding talk_list so that min_mid and max_mid become NOT
 * NULL, matching Talk's primitive long fields. Because the rebuild drops and recreates the table,
 * any talk rows stored before the upgrade are gone afterwards.
 */
package com.landaria.echatsdk.datalib.migrations;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.landaria.echatsdk.sdk.pro.DebugFlags;

public class Migration19to20 extends Migration {
    public Migration19to20() {
        super(19, 20);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS `talk_list`");
        database.execSQL("CREATE TABLE IF NOT EXISTS `talk_list` (`echat_id` INTEGER PRIMARY KEY" +
                " AUTOINCREMENT NOT NULL, `visitor_id` TEXT, `company_id` INTEGER, " +
                "`chat_id` INTEGER NOT NULL, `talk_group_id` TEXT," +
                " `pre_talk_group_id` TEXT, `min_mid` INTEGER NOT NULL, `max_mid` INTEGER NOT NULL, `is_roam` INTEGER NOT NULL," +
                " `is_current` INTEGER NOT NULL, `talk_datetime` INTEGER NOT NULL)");
        // Dropping the table also dropped its indexes, so both must be created again for Room's
        // schema check to pass.
        database.execSQL("CREATE INDEX `index_talk_list_visitor_id_company_id`" +
                " ON `talk_list` (`visitor_id`, `company_id`)");
        database.execSQL("CREATE INDEX `index_talk_list_chat_id` ON `talk_list` (`chat_id`)");

        if (DebugFlags.isLogEnabled()) {
            Log.i("EChat_Db", "migrate db from 19 to 20");
        }
    }
}
