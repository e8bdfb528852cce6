/*
 * H5DataStore backed by an H5DataDao, passing each insert and query straight to it.
 */
package com.landaria.echatsdk.sdk.pro;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ObjectUtils;
import com.landaria.echatsdk.datalib.entity.H5Data;

public class H5DataStoreImpl implements H5DataStore {

    public static volatile H5DataStoreImpl instance;

    public final H5DataDao dao;

    public H5DataStoreImpl(@NonNull H5DataDao dao) {
        // Rejects a null dao up front, so both methods can use it unchecked.
        this.dao = ObjectUtils.requireNonNull(dao);
    }

    /**
     * Double-checked lazy singleton on the volatile field: only the first call's dao is used, and
     * later calls return that instance and ignore their argument.
     */
    public static H5DataStoreImpl getInstance(@NonNull H5DataDao dao) {
        if (instance == null) {
            synchronized (H5DataStoreImpl.class) {
                if (instance == null) {
                    instance = new H5DataStoreImpl(dao);
                }
            }
        }
        return instance;
    }

    @Override
    public Long insert(H5Data h5Data) {
        return dao.insertH5Data(h5Data);
    }

    @Override
    public H5Data query(String visitorId, Long companyId) {
        return dao.queryByVisitorAndCompany(visitorId, companyId);
    }
}
