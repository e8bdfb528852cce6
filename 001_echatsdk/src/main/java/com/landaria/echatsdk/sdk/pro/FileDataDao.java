/*
 * Declares the Room operations on the files table, which links an identityKey to a url, a local
 * filePath and an integer type.
 */
package com.landaria.echatsdk.sdk.pro;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.landaria.echatsdk.datalib.entity.FileData;

import java.util.List;

@Dao
public interface FileDataDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertFile(FileData file);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertFiles(List<FileData> files);

    @Query("SELECT * from files where identityKey = :identityKey")
    FileData load(String identityKey);

    /**
     * The rows are kept but lose their local path, so a later load returns the url with a null
     * filePath.
     */
    @Query("UPDATE files SET filePath = null WHERE type = :type")
    void clearFilePathByType(int type);

    @Query("delete from files")
    void deleteAllFiles();

    @Query("delete from files WHERE type = :type")
    void deleteFilesByType(int type);
}
