/*
 * Declares the one-table Room database for crash logs and returns a single process-wide instance,
 * built lazily from the application context under a class lock. A file whose version has no
 * registered migration path is dropped and recreated, so stored logs are lost. Main-thread queries
 * are not enabled here, so Room rejects DAO calls on the main thread.
 */
package com.landaria.echatsdk.datalib;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.landaria.echatsdk.datalib.entity.LogModel;
import com.landaria.echatsdk.datalib.migrations.LogMigration3to2;
import com.landaria.echatsdk.sdk.pro.LogDao;

/**
 * The crash log database, one table, logs.
 */
@Database(entities = {LogModel.class}, version = 3)
public abstract class LogDataBase extends RoomDatabase {

    // Separate file from the chat database, so clearing or recreating one leaves the other
    // untouched.
    public static final String DATABASE_NAME = "echat-crash-log";
    private static volatile LogDataBase mInstance;

    public abstract LogDao getLogDao();

    public static LogDataBase getInstance(final Context context) {
        // Same double-checked build as the chat database; the volatile field makes the published
        // instance visible to other threads.
        if (mInstance == null) {
            synchronized (LogDataBase.class) {
                if (mInstance == null) {
                    mInstance = Room.databaseBuilder(context.getApplicationContext(), LogDataBase.class, DATABASE_NAME)
                            .addMigrations(new LogMigration3to2())
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return mInstance;
    }
}
