/*
 * Room queries over the configs table of config messages. Reads by visitor and company also return
 * rows flagged isPublic = 1. findConfigsByType is the exception and matches companyId exactly.
 * updateForwardState and observeNotForwarded support the forwarding flow.
 */
package com.landaria.echatsdk.sdk.pro;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.landaria.echatsdk.datalib.entity.ConfigMessage;

import java.util.List;

@Dao
public interface MessageDao {

    @Query("select * from configs")
    List<ConfigMessage> findAll();

    @Query("SELECT * FROM configs WHERE visitorId = :visitorId")
    List<ConfigMessage> findByVisitorId(String visitorId);

    /**
     * Returns the newest rows first by createTime; public rows are included whatever their
     * companyId.
     */
    @Query("SELECT * FROM configs WHERE visitorId = :visitorId and (companyId = :companyId or isPublic = 1) order by createTime DESC")
    List<ConfigMessage> findConfigs(String visitorId, Long companyId);

    @Query("SELECT * FROM configs WHERE visitorId = :visitorId and companyId = :companyId and mt = :mt order by createTime DESC")
    List<ConfigMessage> findConfigsByType(String visitorId, Long companyId, String mt);

    /**
     * The LiveData re-queries when the configs table changes, so a row drops out once
     * updateForwardState sets its isForward to 1.
     */
    @Query("SELECT * FROM configs WHERE visitorId = :visitorId and (companyId = :companyId or isPublic = 1) and isForward == 0")
    LiveData<List<ConfigMessage>> observeNotForwarded(String visitorId, Long companyId);


    /**
     * REPLACE overwrites a row that has the same primary key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ConfigMessage message);

    @Delete
    int deleteConfig(ConfigMessage message);

    @Delete
    int deleteConfigs(List<ConfigMessage> message);

    @Update
    void updateConfig(ConfigMessage message);

    @Update
    void updateConfigs(List<ConfigMessage> messages);

    /**
     * Returns the number of rows changed; ids that are not in the table change nothing.
     */
    @Query("UPDATE configs SET isForward = :isForward WHERE echatId in (:echatIdList)")
    int updateForwardState(int isForward, List<Long> echatIdList);

    @Query("delete from configs")
    void deleteAll();
}
