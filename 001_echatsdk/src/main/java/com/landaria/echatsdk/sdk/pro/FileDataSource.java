/*
 * Storage contract for FileData records keyed by identity key, with per-type and full deletes;
 * FileRepository writes to FileDataDao, and CachingFileDataSource layers a map over it.
 */
package com.landaria.echatsdk.sdk.pro;

import androidx.annotation.NonNull;

import com.landaria.echatsdk.datalib.entity.FileData;

import java.util.List;

public interface FileDataSource {

    void insertFile(@NonNull FileData file);

    void insertFiles(@NonNull List<FileData> files);

    FileData load(@NonNull String identityKey);

    void clearFilePathByType(int fileType);

    void deleteFilesByType(int fileType);

    void deleteAllFiles();

    void invalidateCache();

}
