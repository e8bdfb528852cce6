/*
 * Room DAO for the h5_data table, where rows are looked up by visitor id and company id. Inserting
 * replaces a conflicting row and returns its row id, and the deletes return how many rows they
 * removed.
 */
package com.landaria.echatsdk.sdk.pro;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.landaria.echatsdk.datalib.entity.H5Data;

@Dao
public interface H5DataDao {

    @Query("SELECT * FROM h5_data WHERE visitor_id = :visitorId and company_id = :companyId ")
    H5Data queryByVisitorAndCompany(String visitorId, Long companyId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Long insertH5Data(H5Data h5data);

    @Delete
    int deleteH5Data(H5Data h5data);

    @Query("DELETE FROM h5_data")
    int deleteAllH5Data();
}
