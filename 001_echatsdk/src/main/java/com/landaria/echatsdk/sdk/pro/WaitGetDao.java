/*
 * Room DAO over the wgets table. Callers insert rows, read them all back, and delete them by
 * entity, by echatId, or all at once.
 */
package com.landaria.echatsdk.sdk.pro;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.landaria.echatsdk.datalib.entity.WaitGet;

import java.util.List;

/**
 * Room DAO for the wgets table.
 */
@Dao
public interface WaitGetDao {

    /**
     * A row whose primary key already exists is replaced rather than rejected; the list holds the
     * row id of each inserted entity.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insertWaitGets(List<WaitGet> waitGets);

    @Delete
    int deleteWaitGets(List<WaitGet> waitGets);

    @Query("DELETE FROM wgets WHERE echatId = :echatId")
    int deleteById(Integer echatId);

    @Query("DELETE FROM wgets")
    int deleteAll();

    @Query("SELECT * FROM wgets")
    List<WaitGet> getAllWaitGets();
}
