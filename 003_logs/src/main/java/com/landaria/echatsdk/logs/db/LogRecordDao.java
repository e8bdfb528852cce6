/*
 * Gives Room access to the log_records table: insert and update one row or many, read rows oldest
 * update_time first, and delete by primary key. Inserts and updates replace a conflicting row.
 */
package com.landaria.echatsdk.logs.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.TypeConverters;
import androidx.room.Update;

import java.util.List;

@TypeConverters({LogTypeConverter.class, LogActionConverter.class, IntervalConverter.class})
@Dao
public interface LogRecordDao {
    /**
     * 插入一条
     * @param record 日志记录的信息
     * @return 返回插入的数据ID
     * */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Long insert(LogRecord record);

    /**
     * 插入多条
     * @param records 多条日志记录
     * @return 返回插入的数据IDs
     * */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insert(List<LogRecord> records);

    /**
     * 更新一条
     * @param record 日志记录的信息
     * @return 返回更新了几行
     * */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    int update(LogRecord record);

    /**
     * 更新多条
     * @param records 多条日志记录
     * @return 返回更新了几行
     * */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    int update(List<LogRecord> records);

    // Reads the first limit rows by ascending update_time, so the oldest entries come out first.
    @Query("select * from log_records order by update_time asc limit :limit")
    List<LogRecord> query(int limit);

    @Query("select * from log_records where log_type = :logType order by update_time ASC limit :limit")
    List<LogRecord> query(int limit, LogType logType);

    // Takes no limit and sorts by type code first, so LOG_DEFAULT (1001) rows come before
    // LOG_CYCLE (1003) rows, oldest first within each type.
    @Query("select * from log_records where log_type in (:logTypes) order by log_type ASC, update_time ASC ")
    List<LogRecord> query(LogType ...logTypes);

    // Returns the oldest row matching both values, or null when no row matches.
    @Query("select * from log_records where action = :action and log_type = :logType order by update_time ASC limit 1")
    LogRecord query(LogAction action, LogType logType);

    // Finds rows by primary key only and returns how many it deleted, so a record whose id was
    // never saved deletes nothing.
    @Delete
    int remove(LogRecord record);

    @Delete
    int remove(List<LogRecord> records);

    @Query("delete from log_records")
    void removeAll();

}
