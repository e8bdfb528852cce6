/*
 * Holds the search state that the map presenter reads on each query: centre position, zoom,
 * keyword, city and page number. Every getter and setter passes its value straight through, except
 * the keyword setter.
 */
package com.landaria.echatsdk.ui.map;

import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.landaria.echatsdk.core.base.mvp.BaseModel;

public class MapModel extends BaseModel implements MapContract.MapModelContract {

    public LatLng latLng;
    public float zoom;
    /**
     * Starts as an empty string; because the fields are public, a direct write skips the
     * normalisation in setKeyWord.
     */
    public String keyWord = "";
    public String currentCity;
    public int page;


    @Override
    public void onCreate() {
    }


    @Override
    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    @Override
    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    @Override
    public float getZoom() {
        return zoom;
    }

    @Override
    public String getKeyWord() {
        return keyWord;
    }

    @Override
    public void setKeyWord(String keyWord) {

        // Null and empty input both store an empty string, so the search query gets an empty
        // keyword rather than null.
        if (TextUtils.isEmpty(keyWord)) {
            this.keyWord = "";
        } else {
            this.keyWord = keyWord;
        }
    }

    @Override
    public String getCurrentCity() {
        return currentCity;
    }

    @Override
    public void setCurrentCity(String currentCity) {
        this.currentCity = currentCity;
    }

    @Override
    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public int getPage() {
        return page;
    }
}
