/*
 * Declares the Room database that holds the chat SDK's tables and hands out one shared instance
 * for the whole process. Callers reach every table through the abstract DAO getters, which Room's
 * generated subclass implements. getInstance builds the database once, under a class lock, from
 * the application context. buildDatabase chains the upgrade steps, deletes and recreates the file
 * when there is no step from its version, and permits queries on the calling thread.
 */
package com.landaria.echatsdk.datalib;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.landaria.echatsdk.datalib.entity.Chat;
import com.landaria.echatsdk.datalib.entity.ChatMessage;
import com.landaria.echatsdk.datalib.entity.ConfigMessage;
import com.landaria.echatsdk.datalib.entity.FileData;
import com.landaria.echatsdk.datalib.entity.H5Data;
import com.landaria.echatsdk.datalib.entity.Staff;
import com.landaria.echatsdk.datalib.entity.Talk;
import com.landaria.echatsdk.datalib.entity.WaitGet;
import com.landaria.echatsdk.datalib.migrations.Migration14to15;
import com.landaria.echatsdk.datalib.migrations.Migration15to16;
import com.landaria.echatsdk.datalib.migrations.Migration16to17;
import com.landaria.echatsdk.datalib.migrations.Migration17to18;
import com.landaria.echatsdk.datalib.migrations.Migration18to19;
import com.landaria.echatsdk.datalib.migrations.Migration19to20;
import com.landaria.echatsdk.datalib.migrations.Migration8to9;
import com.landaria.echatsdk.datalib.migrations.Migration9to10;
import com.landaria.echatsdk.sdk.pro.ChatDao;
import com.landaria.echatsdk.sdk.pro.ChatMessageDao;
import com.landaria.echatsdk.sdk.pro.FileDataDao;
import com.landaria.echatsdk.sdk.pro.H5DataDao;
import com.landaria.echatsdk.sdk.pro.JsonMapConverter;
import com.landaria.echatsdk.sdk.pro.MessageDao;
import com.landaria.echatsdk.sdk.pro.StaffDao;
import com.landaria.echatsdk.sdk.pro.TalkDao;
import com.landaria.echatsdk.sdk.pro.WaitGetDao;

/**
 * The chat database: messages, configs, chats, staffs, files, wgets, h5_data and talk_list.
 */
@Database(entities = {ChatMessage.class, ConfigMessage.class, Chat.class, Staff.class, FileData.class,
        WaitGet.class, H5Data.class, Talk.class}, version = 20)
@TypeConverters({JsonMapConverter.class})
public abstract class EChatDatabase extends RoomDatabase {

    // The file name Room opens in the app's databases directory; changing it makes the next start
    // use a new, empty database.
    public static final String DATABASE_NAME = "echat-db";
    // Volatile, so a thread that reads a non-null value outside the lock sees the fully built
    // database.
    private static volatile EChatDatabase mInstance;

    // Each DAO getter is implemented by Room; all DAOs share this database's connection and
    // transactions.
    public abstract ChatMessageDao getChatMessageDao();

    public abstract MessageDao getConfigMessageDao();

    public abstract ChatDao getChatDao();

    public abstract TalkDao getTalkDao();

    public abstract StaffDao getStaffDao();

    public abstract FileDataDao getFileDataDao();

    public abstract H5DataDao getH5DataDao();

    public abstract WaitGetDao getWaitGetDao();

    // Lazy singleton with a double check; the application context is kept.
    public static EChatDatabase getInstance(final Context context) {
        // The outer check skips the lock once the database exists; the inner check stops two
        // threads that both saw null from building two instances.
        if (mInstance == null) {
            synchronized (EChatDatabase.class) {
                if (mInstance == null) {
                    mInstance = buildDatabase(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    // Only configures and builds; Room opens the file and runs any migrations on the first DAO
    // access, not here.
    private static EChatDatabase buildDatabase(final Context applicationContext) {
        // There are no steps from 10 to 14, so a file of those versions is recreated empty.
        return Room.databaseBuilder(applicationContext, EChatDatabase.class, DATABASE_NAME)
                .addMigrations(new Migration8to9(), new Migration9to10(), new Migration14to15(),
                        new Migration15to16(), new Migration16to17(), new Migration17to18(),
                        new Migration18to19(), new Migration19to20())
                .fallbackToDestructiveMigration()
                // ChatPresenter's config-message observer marks rows forwarded on the main thread.
                .allowMainThreadQueries()
                .build();
    }
}
