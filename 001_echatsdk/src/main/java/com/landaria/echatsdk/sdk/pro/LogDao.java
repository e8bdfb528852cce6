/*
 * Room DAO for the logs table: insert and update replace on conflict, insert returns the row id,
 * and delete and update return affected row counts; findByUploadStatus filters on isUpload, and
 * getCount counts ids.
 */
package com.landaria.echatsdk.sdk.pro;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.landaria.echatsdk.datalib.entity.LogModel;

import java.util.List;

@Dao
public interface LogDao {

    /**
     * 保存日志
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Long insert(LogModel log);

    /**
     * 更新日志
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    int update(LogModel logModel);

    /**
     * 根据上传状态获取日志列表
     */
    @Query("SELECT * from logs WHERE isUpload = :isUpload")
    List<LogModel> findByUploadStatus(boolean isUpload);

    /**
     * 移除日志
     */
    @Delete
    int delete(LogModel logModel);

    /**
     * 获取保存日志数量
     */
    @Query("SELECT count(id) from logs")
    int getCount();

}
