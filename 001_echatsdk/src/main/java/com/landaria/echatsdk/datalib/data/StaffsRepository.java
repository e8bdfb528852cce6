/*
 * Wraps a local StaffRepository with an in-memory, two-level cache keyed first by company id and
 * then by staff id, and shares it as a process-wide singleton. Reads by company always go to the
 * local source and then replace that company's cached map. Single-staff reads try the cache first
 * and fill it on a miss. Writes always go to the local source: saving one staff evicts only its
 * entry, while bulk saves and clears set the invalidated flag, which makes the next cache access
 * empty the whole cache.
 */
package com.landaria.echatsdk.datalib.data;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ObjectUtils;
import com.landaria.echatsdk.datalib.entity.Staff;
import com.landaria.echatsdk.sdk.pro.StaffRepository;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StaffsRepository implements StaffRepository {

    public static volatile StaffsRepository instance = null;

    public final StaffRepository localDataSource;

    public Map<Long, Map<String, Staff>> staffCache;

    public boolean invalidated = false;

    /**
     * Double-checked lazy creation; the volatile field makes the constructed object visible to
     * other threads. Only the first call's data source is used, and the argument of any later call
     * is ignored.
     */
    public static StaffsRepository getInstance(StaffRepository staffLocalDataSource) {

        if (instance == null) {
            synchronized (StaffsRepository.class) {
                if (instance == null) {
                    instance = new StaffsRepository(staffLocalDataSource);
                }
            }
        }

        return instance;
    }

    public StaffsRepository(@NonNull StaffRepository staffLocalDataSource) {
        localDataSource = ObjectUtils.requireNonNull(staffLocalDataSource);
    }

    @Override
    public void saveStaff(@NonNull Staff staff) {
        ObjectUtils.requireNonNull(staff);

        // Guarantees staffCache is non-null, because the branch below reads it directly.
        initCache();

        // If a pending invalidation just emptied the cache there is nothing left to evict.
        // Otherwise only this staff's entry is removed, so the next getStaff reloads it from the
        // local source.
        if (!clearCacheIfInvalidated()) {
            Long companyId = staff.getCompanyId();
            if (staffCache.containsKey(companyId)) {
                staffCache.get(companyId).remove(staff.getStaffId());
            }
        }

        localDataSource.saveStaff(staff);
    }

    @Override
    public void saveStaffs(@NonNull List<Staff> staffList) {
        ObjectUtils.requireNonNull(staffList);

        invalidated = true;
        clearCacheIfInvalidated();

        localDataSource.saveStaffs(staffList);
    }

    @Override
    public List<Staff> getStaffsByCompany(@NonNull Long companyId) {
        ObjectUtils.requireNonNull(companyId);

        clearCacheIfInvalidated();

        // The cache is not consulted here; the list from the local source is taken as current and
        // overwrites this company's cached map.
        List<Staff> staffs = localDataSource.getStaffsByCompany(companyId);

        cacheStaffs(companyId, staffs);

        return staffs;
    }

    @Override
    public Staff getStaff(@NonNull Long companyId, @NonNull String staffId) {
        ObjectUtils.requireNonNulls(companyId, staffId);

        Staff cachedStaff = getCachedStaff(companyId, staffId);

        if (cachedStaff == null) {
            cachedStaff = localDataSource.getStaff(companyId, staffId);

            if (cachedStaff != null) {
                cacheStaff(companyId, cachedStaff);
            }
        }

        return cachedStaff;
    }

    @Override
    public void clearStaff() {
        invalidated = true;

        localDataSource.clearStaff();
    }

    /**
     * Returns null both on a miss and when a pending invalidation is applied, so getStaff falls
     * back to the local source. The null and isEmpty checks cover a cache that was never created.
     */
    public final Staff getCachedStaff(Long companyId, String staffId) {
        if (invalidated) {
            initCache();
            staffCache.clear();
            invalidated = false;
            return null;
        } else {
            if (staffCache == null || staffCache.isEmpty() || !staffCache.containsKey(companyId)) {
                return null;
            }

            return staffCache.get(companyId).get(staffId);
        }
    }

    public final void cacheStaff(Long companyId, Staff staff) {
        initCache();

        Map<String, Staff> staffMap;
        if (staffCache.containsKey(companyId)) {
            staffMap = staffCache.get(companyId);
        } else {
            staffMap = createStaffMap();

            staffCache.put(companyId, staffMap);
        }

        staffMap.put(staff.getStaffId(), staff);
    }

    public final void cacheStaffs(Long companyId, List<Staff> staffs) {
        initCache();

        Map<String, Staff> staffMap;
        if (staffCache.containsKey(companyId)) {
            staffMap = staffCache.get(companyId);
            staffMap.clear();
        } else {
            staffMap = createStaffMap();

            staffCache.put(companyId, staffMap);
        }

        for (Staff staff : staffs) {
            staffMap.put(staff.getStaffId(), staff);
        }
    }

    public final boolean clearCacheIfInvalidated() {
        if (invalidated) {
            initCache();
            staffCache.clear();
            invalidated = false;
            return true;
        }
        return false;
    }

    public final void initCache() {
        if (staffCache == null) {
            // A LinkedHashMap built with the default constructor keeps insertion order, so
            // removeEldestEntry drops the company cached first. When the 501st distinct company is
            // put, size is 501 and the oldest entry is removed. Putting an existing key again does
            // not move it.
            staffCache = new LinkedHashMap<Long, Map<String, Staff>>() {
                @Override
                public boolean removeEldestEntry(Map.Entry<Long, Map<String, Staff>> eldest) {
                    return size() > 500;
                }
            };
        }
    }

    public final Map<String, Staff> createStaffMap() {
        return new LinkedHashMap<String, Staff>() {
            @Override
            public boolean removeEldestEntry(Map.Entry<String, Staff> eldest) {
                return size() > 500;
            }
        };
    }
}
