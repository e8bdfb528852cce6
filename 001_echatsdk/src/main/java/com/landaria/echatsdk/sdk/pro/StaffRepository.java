/*
 * Declares staff storage: saving one or many Staff records, listing a company's staff, fetching
 * one by company and staff id, and clearStaff, plus callback interfaces that pair a result method
 * with onEmpty.
 */
package com.landaria.echatsdk.sdk.pro;

import androidx.annotation.NonNull;

import com.landaria.echatsdk.datalib.entity.Staff;

import java.util.List;

public interface StaffRepository {
    void saveStaff(@NonNull Staff staff);

    void saveStaffs(@NonNull List<Staff> staffList);

    List<Staff> getStaffsByCompany(@NonNull Long companyId);

    interface StaffCallback {
        void onStaff(Staff staff);

        void onEmpty();
    }

    interface StaffListCallback {
        void onStaffs(List<Staff> staffList);

        void onEmpty();
    }

    Staff getStaff(@NonNull Long companyId, @NonNull String staffId);

    void clearStaff();
}
