/*
 * Staff store backed by a StaffDao, created once through getInstance. The three writes wrap their
 * DAO call in an AsyncTaskRunner.Task that returns null, and the two reads return DAO results to
 * the caller.
 */
package com.landaria.echatsdk.sdk.pro;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ObjectUtils;
import com.landaria.echatsdk.datalib.entity.Staff;

import java.util.List;

/**
 * Writes go through runAsync on the background executor and return before the DAO call finishes.
 * Reads call the DAO directly on the caller's thread.
 */
public class StaffRepository2 extends AsyncTaskRunner implements StaffRepository {

    public static volatile StaffRepository2 instance;

    public final StaffDao staffDao;

    public StaffRepository2(@NonNull StaffDao staffDao) {
        this.staffDao = ObjectUtils.requireNonNull(staffDao);
    }

    /**
     * Double-checked locking on the volatile instance. The DAO passed to any call after the first
     * successful one is ignored.
     */
    public static StaffRepository2 getInstance(@NonNull StaffDao staffDao) {
        if (instance == null) {
            synchronized (StaffRepository2.class) {
                if (instance == null) {
                    instance = new StaffRepository2(staffDao);
                }
            }
        }
        return instance;
    }

    @Override
    public void saveStaff(@NonNull final Staff staff) {
        // Null is rejected on the caller's thread before the task is queued, so the error surfaces
        // to the caller and not inside the background task.
        ObjectUtils.requireNonNull(staff);

        runAsync(new AsyncTaskRunner.Task<Object>() {
            @Override
            public Object run() {
                staffDao.insert(staff);

                return null;
            }
        });
    }

    @Override
    public void saveStaffs(@NonNull final List<Staff> staffs) {
        ObjectUtils.requireNonNull(staffs);

        runAsync(new AsyncTaskRunner.Task<Object>() {
            @Override
            public Object run() {
                staffDao.insertAll(staffs);

                return null;
            }
        });
    }

    @Override
    public List<Staff> getStaffsByCompany(@NonNull Long companyId) {
        ObjectUtils.requireNonNull(companyId);

        return staffDao.getStaffsByCompanyId(companyId);
    }

    @Override
    public Staff getStaff(@NonNull Long companyId, @NonNull String staffId) {
        return staffDao.getStaffByCompanyAndId(companyId, staffId);
    }

    @Override
    public void clearStaff() {
        // Returns before the delete runs, so a getStaffsByCompany call made right after may still
        // see the old rows.
        runAsync(new AsyncTaskRunner.Task<Object>() {
            @Override
            public Object run() {
                staffDao.deleteAll();

                return null;
            }
        });
    }
}
