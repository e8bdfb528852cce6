/*
 * Moves the database from 18 to 19 by adding the chat_id index on talk_list, under the name Room
 * derives for the @Index on Talk.chatId.
 */
package com.landaria.echatsdk.datalib.migrations;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.landaria.echatsdk.sdk.pro.DebugFlags;

public class Migration18to19 extends Migration {
    public Migration18to19() {
        super(18, 19);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        database.execSQL("CREATE INDEX `index_talk_list_chat_id` ON `talk_list` (`chat_id`)");

        if (DebugFlags.isLogEnabled()) {
            Log.i("EChat_Db", "migrate db from 18 to 19");
        }
    }
}
