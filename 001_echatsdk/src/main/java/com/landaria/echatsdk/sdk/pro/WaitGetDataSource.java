/*
 * Storage operations for WaitGet rows: batch insert returning ids, deletes by id or entity, load
 * all.
 */
package com.landaria.echatsdk.sdk.pro;

import com.landaria.echatsdk.datalib.entity.WaitGet;

import java.util.List;

public interface WaitGetDataSource {
	List<Long> insertAndReturnIds(List<WaitGet> waitGets);
	int deleteById(Integer id);
	int deleteWaitGets(List<WaitGet> waitGets);
	List<WaitGet> getAll();

}
