/*
 * Runs place searches for the map screen on IO threads and feeds the results to the view. A camera
 * change resets the model page to 1, bumps a generation counter, cancels any running refresh and
 * starts a new one that replaces the view's list. Load-more advances the page and appends its
 * results. It drops them if a camera refresh started in between, which it detects by comparing the
 * generation it captured. Both paths call searchPois, which builds the query from the model's
 * keyword, city, page and position.
 */
package com.landaria.echatsdk.ui.map;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.WorkerThread;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.landaria.echatsdk.core.base.mvp.BasePresenter;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.landaria.echatsdk.model.MapPoi;

import java.util.ArrayList;
import java.util.List;

public class MapUIPresenter extends BasePresenter<MapUIView> implements MapContract.MapPresenterContract {

    public boolean autoRefresh;
    /**
     * The current camera-refresh task; its onCancel and onFail clear the field only if it still
     * holds this task, so a newer task assigned meanwhile is kept.
     */
    public ThreadUtils.Task refreshTask;
    /**
     * Incremented on every camera refresh; each load-more task captures it at launch and discards
     * its result if the value has changed by the time it finishes.
     */
    private volatile int refreshGeneration;

    @Override
    public void onBindView() {
    }


    @Override
    public void onMapCameraChangeRefresh() {
        MapModel model = getModel(MapModel.class);
        //直接设置第一页
        model.setPage(1);
        refreshGeneration++;
        //先取消之前的刷新。
        if (refreshTask != null && !refreshTask.isCanceled() && !refreshTask.isDone()) {
            ThreadUtils.cancel(refreshTask);
        }
        //再开始当次刷新。
        refreshTask = new ThreadUtils.Task<List<MapPoi>>() {

            @Override
            public List<MapPoi> doInBackground() throws Throwable {
                return loadCurrentPois();
            }

            @Override
            public void onSuccess(List<MapPoi> result) {
                getView().setPois(result);
                getView().hideLoading();
            }

            @Override
            public void onCancel() {
                if (refreshTask == this) {
                    refreshTask = null;
                }
            }

            @Override
            public void onFail(Throwable t) {
                if (refreshTask == this) {
                    refreshTask = null;
                }
                LogUtils.eTag("EChat_MVP", t);
            }
        };
        ThreadUtils.executeByIo(refreshTask);
    }

    @Override
    public void cancelFirstRefresh() {
        // Cancels the current refresh task if one exists; that task's onCancel then clears the
        // field.
        if (refreshTask != null) {
            ThreadUtils.cancel(refreshTask);
        }
    }


    @WorkerThread
    public final List<MapPoi> loadCurrentPois() {
        MapModel model = getModel(MapModel.class);
        // The model's page is passed as is, and searchPois lowers it by one before querying.
        return searchPois(model.getPage());
    }

    @Override
    public void loadMorePoi() {
        MapModel model = getModel(MapModel.class);
        //页码加一
        model.setPage(model.getPage() + 1);
        final int generation = refreshGeneration;
        ThreadUtils.executeByIo(new ThreadUtils.Task<List<MapPoi>>() {

            @Override
            public List<MapPoi> doInBackground() throws Throwable {
                return loadCurrentPois();
            }

            @Override
            public void onSuccess(List<MapPoi> result) {
                // A camera refresh started after this load-more, so this page belongs to the old
                // list; the result is dropped, but the spinner is still hidden.
                if (generation != refreshGeneration) {
                    getView().hideLoading();
                    return;
                }
                // Example: the view shows one place titled X and the new page starts with X; that
                // first entry is removed so X is not listed twice. Only a list holding exactly one
                // item is checked.
                if (getView().getPois().size() == 1 && result.size() > 0) {
                    MapPoi firstOldPoi = getView().getPois().get(0);
                    MapPoi firstRequestPoi = result.get(0);
                    if (!TextUtils.isEmpty(firstOldPoi.title) && firstOldPoi.title.equals(firstRequestPoi.title)) {
                        //如果请求回来的第一个是之前已有的，则移除 重复的第一个，
                        result.remove(firstRequestPoi);
                    }
                }
                //如果找到了数据，追加到后面、
                getView().appendPois(result);
                getView().hideLoading();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.eTag("EChat_MVP", t);
                getView().hideLoading();
            }
        });
    }

    public static LatLonPoint convertToLatLonPoint(LatLng latlon) {
        return new LatLonPoint(latlon.latitude, latlon.longitude);
    }


    /**
     * Runs a blocking search and returns the results as MapPoi objects, 20 per page. The caller's
     * 1-based page becomes 0-based: page 1 queries page 0 and page 2 queries page 1, while zero or
     * negative values pass unchanged.
     */
    public final List<MapPoi> searchPois(int page) {
        if (page > 0) {
            page = page - 1;
        }
        MapModel model = getModel(MapModel.class);
        List<MapPoi> mapPois = new ArrayList<>();

        //构造 PoiSearch.Query 对象，第一个参数为查询关键字，第二个参数为查询分类，第三个参数为城市区号或者城市名
        PoiSearch.Query query;
        // Keyword and city come from the model; the middle argument is a fixed pipe-separated
        // category filter.
        query = new PoiSearch.Query(model.getKeyWord(), "01|02|03|04|05|06|07|08|09|10|11|12|13|14|1600|1604|1605|1606|17|20", model.getCurrentCity());
        //关键字查询查询
        query.setPageSize(20);
        query.setPageNum(page);

        // The model's position must be set; a null LatLng throws here, and inside a task that
        // reaches onFail.
        LatLonPoint point = convertToLatLonPoint(model.getLatLng());
        if (point != null) {
            try {
                PoiSearch poiSearch = new PoiSearch(getView().getActivity(), query);
                // Wide search widens the circle around the model position from 5000 to 50000
                // metres.
                if (!getView().isWideSearchEnabled()) {
                    //传入以自己为坐标的范围
                    poiSearch.setBound(new PoiSearch.SearchBound(point, 5000, true));
                } else {
                    poiSearch.setBound(new PoiSearch.SearchBound(point, 50000, true));
                }
                PoiResult poiResult = poiSearch.searchPOI();
                PoiSearch.Query query1 = poiResult.getQuery();
                if (query1 != null) {
                    poiResult.getSearchSuggestionCitys();
                    List<PoiItem> pois = poiResult.getPois();
                    for (PoiItem item : pois) {
                        MapPoi poi = new MapPoi();
                        poi.title = item.getTitle();
                        poi.address = item.getSnippet();
                        poi.category = item.getTypeDes();
                        poi.tel = item.getTel();
                        poi.provinceName = item.getProvinceName();
                        poi.adName = item.getAdName();
                        poi.cityName = item.getCityName();
                        poi.businessArea = item.getBusinessArea();
                        //经纬度
                        poi.latitude = item.getLatLonPoint().getLatitude();
                        poi.longitude = item.getLatLonPoint().getLongitude();
                        mapPois.add(poi);
                    }
                }
            } catch (AMapException e) {
                // A search error is only logged. The caller gets an empty list, so the view is set
                // or appended with nothing and onFail does not run.
                Log.e("EChat_MVP", "doSearchQuery: ", e);

            }
        }

        return mapPois;
    }

}
