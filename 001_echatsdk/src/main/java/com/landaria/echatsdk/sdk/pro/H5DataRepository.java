/*
 * Process-wide H5Data store that forwards insert and query to the store it wraps, created lazily
 * with double-checked locking.
 */
package com.landaria.echatsdk.sdk.pro;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.blankj.utilcode.util.ObjectUtils;
import com.landaria.echatsdk.datalib.entity.H5Data;

public class H5DataRepository implements H5DataStore {

    public final H5DataStore localSource;

    public H5DataRepository(@NonNull final H5DataStore localDataSource) {
        this.localSource = ObjectUtils.requireNonNull(localDataSource);
    }

    public volatile static H5DataRepository instance = null;

    /**
     * Only the first call's store is used, and later arguments are ignored. volatile on instance
     * lets other threads see a fully built object.
     */
    public static H5DataRepository getInstance(final H5DataStore localDataSource) {
        if (instance == null) {
            synchronized (H5DataRepository.class) {
                if (instance == null) {
                    instance = new H5DataRepository(localDataSource);
                }
            }
        }
        return instance;
    }

    @WorkerThread
    @Override
    public Long insert(H5Data h5Data) {
        return localSource.insert(h5Data);
    }

    @Override
    public H5Data query(String ownerId, Long companyId) {
        return localSource.query(ownerId, companyId);
    }
}
