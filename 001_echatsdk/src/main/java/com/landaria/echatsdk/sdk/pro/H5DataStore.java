/*
 * Worker-thread contract to store H5Data and fetch one by visitor and company id.
 */
package com.landaria.echatsdk.sdk.pro;

import androidx.annotation.WorkerThread;

import com.landaria.echatsdk.datalib.entity.H5Data;

public interface H5DataStore {
    @WorkerThread
    Long insert(H5Data data);

    @WorkerThread
    H5Data query(String visitorId, Long companyId);
}
