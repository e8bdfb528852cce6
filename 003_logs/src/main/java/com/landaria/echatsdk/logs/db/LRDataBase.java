/*
 * Room database over the single LogRecord table at schema version 2, shared as one lazily built
 * instance per process.
 */
package com.landaria.echatsdk.logs.db;

import android.content.Context;

import androidx.annotation.VisibleForTesting;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {LogRecord.class}, version = 2)
public abstract class LRDataBase extends RoomDatabase {

    @VisibleForTesting
    public static final String DATABASE_NAME = "echat-log-v2";
    private static volatile LRDataBase mInstance;

    public abstract LogRecordDao logRecordDao();

    // Double-checked locking on the volatile field builds the database only once. The application
    // context is used so that a passed Activity is not held by the static instance.
    public static LRDataBase getInstance(final Context context) {
        if (mInstance == null) {
            synchronized (LRDataBase.class) {
                if (mInstance == null) {
                    mInstance = buildDatabase(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    private static LRDataBase buildDatabase(final Context applicationContext) {
        // With destructive fallback, opening a file whose version has no migration path drops and
        // recreates log_records, discarding the stored records.
        return Room.databaseBuilder(applicationContext, LRDataBase.class, DATABASE_NAME)
                .fallbackToDestructiveMigration()
                .build();
    }
}
