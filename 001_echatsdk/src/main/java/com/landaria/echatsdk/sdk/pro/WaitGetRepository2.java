/*
 * Process-wide singleton that fronts a WaitGet repository with an in-memory list. Writes go
 * straight to the store and mark the list dirty when rows change; getAll reloads the list only
 * when it is dirty or empty.
 */
package com.landaria.echatsdk.sdk.pro;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.landaria.echatsdk.datalib.entity.WaitGet;

import java.util.ArrayList;
import java.util.List;

public class WaitGetRepository2 implements WaitGetDataSource {
    public static volatile WaitGetRepository2 instance = null;
    public final WaitGetRepository localDataSource;
    /**
     * Null until ensureCache runs; getAll hands out this same list and refills it in place, so
     * callers holding it see later reloads.
     */
    public List<WaitGet> cache;
    /**
     * 标识缓存是否需要更新
     */
    public boolean cacheDirty = false;

    public static WaitGetRepository2 getInstance(WaitGetRepository localDataSource) {
        // Double-checked locking on the volatile field; the first caller's data source is kept and
        // later arguments are ignored.
        if (instance == null) {
            synchronized (WaitGetRepository2.class) {
                if (instance == null) {
                    instance = new WaitGetRepository2(localDataSource);
                }
            }
        }
        return instance;
    }

    public WaitGetRepository2(@NonNull WaitGetRepository localDataSource) {
        this.localDataSource = ObjectUtils.requireNonNull(localDataSource);
    }

    @Override
    public List<Long> insertAndReturnIds(List<WaitGet> waitGets) {
        ensureCache();
        List<Long> rowIds = localDataSource.insertAndReturnIds(waitGets);
        // Marks dirty only when ids come back; e.g. inserting an empty list returns no ids and
        // keeps the cache.
        if (rowIds.size() > 0) {
            LogUtils.iTag("DEBUG", "rowIds", rowIds);
            cacheDirty = true;
        }
        return rowIds;
    }

    @Override
    public int deleteById(Integer rowId) {
        ensureCache();
        int deleteById = localDataSource.deleteById(rowId);
        if (deleteById > 0) {
            cacheDirty = true;
        }
        return deleteById;
    }

    @Override
    public int deleteWaitGets(List<WaitGet> listWaitSubmitData) {
        ensureCache();
        int deleteById = localDataSource.deleteWaitGets(listWaitSubmitData);
        if (deleteById > 0) {
            cacheDirty = true;
        }
        return deleteById;
    }

    @Override
    public List<WaitGet> getAll() {
        ensureCache();
        // An empty cache is reloaded on every call, so an empty table queries the store each time.
        if (cacheDirty || cache.isEmpty()) {
            cache.clear();
            List<WaitGet> waitGets = localDataSource.getAll();
            cache.addAll(waitGets);
            cacheDirty = false;
        }
        return cache;
    }

    /**
     * Called first by each method so the cache is never null when getAll clears and fills it.
     */
    public final void ensureCache() {
        if (cache == null) {
            cache = new ArrayList<>();
        }
    }
}
