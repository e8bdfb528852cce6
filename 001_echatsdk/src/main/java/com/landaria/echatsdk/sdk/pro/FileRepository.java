/*
 * Passes each FileDataSource call straight to FileDataDao with no null checks or caching, and is
 * the repository that CachingFileDataSource reads from and writes to.
 */
package com.landaria.echatsdk.sdk.pro;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ObjectUtils;
import com.landaria.echatsdk.datalib.entity.FileData;

import java.util.List;

public class FileRepository implements FileDataSource {

    /**
     * volatile so getInstance can test it outside the lock.
     */
    public static volatile FileRepository instance;

    public final FileDataDao fileDao;

    public FileRepository(@NonNull FileDataDao fileDao) {
        // requireNonNull throws NullPointerException for a null DAO here, at construction rather
        // than on first use.
        this.fileDao = ObjectUtils.requireNonNull(fileDao);
    }

    /**
     * Double-checked singleton locked on FileDataSource.class, the same monitor
     * CachingFileDataSource uses. fileDao only matters on the first call, and later arguments are
     * ignored.
     */
    public static FileRepository getInstance(@NonNull FileDataDao fileDao) {
        if (instance == null) {
            synchronized (FileDataSource.class) {
                if (instance == null) {
                    instance = new FileRepository(fileDao);
                }
            }
        }
        return instance;
    }

    @Override
    public void insertFile(@NonNull FileData file) {
        // No null check here; CachingFileDataSource checks file before calling this.
        fileDao.insertFile(file);
    }

    @Override
    public void insertFiles(@NonNull List<FileData> files) {
        fileDao.insertFiles(files);
    }

    @Override
    public FileData load(@NonNull String identityKey) {
        // The result is returned as the DAO gives it; CachingFileDataSource caches it only when it
        // is not null.
        return fileDao.load(identityKey);
    }

    @Override
    public void clearFilePathByType(int fileType) {
        fileDao.clearFilePathByType(fileType);
    }

    @Override
    public void deleteFilesByType(int fileType) {
        fileDao.deleteFilesByType(fileType);
    }

    @Override
    public void deleteAllFiles() {
        fileDao.deleteAllFiles();
    }

    @Override
    public void invalidateCache() {
        // file repository does not maintain cache
    }
}
