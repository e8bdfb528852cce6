/*
 * Room DAO for the staffs table: both inserts replace a row on conflict, reads select by company
 * id or by company id and staff id, and deleteAll empties the table.
 */
package com.landaria.echatsdk.sdk.pro;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.landaria.echatsdk.datalib.entity.Staff;

import java.util.List;

@Dao
public interface StaffDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Staff staffModel);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<Staff> staffModels);

    @Query("select * from staffs where companyId = :companyId")
    List<Staff> getStaffsByCompanyId(Long companyId);

    /**
     * Returns null when no row matches.
     */
    @Query("select * from staffs where companyId = :companyId and staffId = :staffId")
    Staff getStaffByCompanyAndId(Long companyId, String staffId);

    @Query("delete from staffs")
    void deleteAll();

}
