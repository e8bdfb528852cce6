/*
 * Repository for WaitGet rows that serves WaitGetDataSource by forwarding each call straight to
 * WaitGetDao and returning its result. One shared instance is created lazily with double-checked
 * locking.
 */
package com.landaria.echatsdk.sdk.pro;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ObjectUtils;
import com.landaria.echatsdk.datalib.entity.WaitGet;

import java.util.List;

public class WaitGetRepository implements WaitGetDataSource {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    public static volatile WaitGetRepository instance = null;

    public final WaitGetDao waitGetDao;

    public WaitGetRepository(@NonNull WaitGetDao waitGetDao) {
        this.waitGetDao = ObjectUtils.requireNonNull(waitGetDao);
    }

    /**
     * The DAO argument is used only on the first call; later calls return the existing instance
     * and ignore their argument.
     */
    public static WaitGetRepository getInstance(@NonNull WaitGetDao waitGetDao) {
        if (instance == null) {
            synchronized (WaitGetRepository.class) {
                if (instance == null) {
                    instance = new WaitGetRepository(waitGetDao);
                }
            }
        }
        return instance;
    }

    @Override
    public List<Long> insertAndReturnIds(List<WaitGet> list) {
        return waitGetDao.insertWaitGets(list);
    }

    @Override
    public int deleteById(Integer id) {
        return waitGetDao.deleteById(id);
    }

    @Override
    public int deleteWaitGets(List<WaitGet> list) {
        return waitGetDao.deleteWaitGets(list);
    }

    @Override
    public List<WaitGet> getAll() {
        return waitGetDao.getAllWaitGets();
    }

}
