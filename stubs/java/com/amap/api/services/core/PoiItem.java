/*
 * Unlike the SDK's item, this one has no id, and its descriptive fields are filled by one
 * setDetails call.
 */
package com.amap.api.services.core;

/**
 * Stand-in for AMap's search SDK (com.amap.api:search; see poisearch.PoiSearch): one place found.
 */
public class PoiItem {

    private final String title;
    private final String snippet;
    private final LatLonPoint latLonPoint;
    private String typeDes;
    private String tel;
    private String provinceName;
    private String cityName;
    private String adName;
    private String businessArea;

    public PoiItem(String title, String snippet, LatLonPoint latLonPoint) {
        this.title = title;
        this.snippet = snippet;
        this.latLonPoint = latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    /** The address. */
    public String getSnippet() {
        return snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getTypeDes() {
        return typeDes;
    }

    public String getTel() {
        return tel;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    /** The district. */
    public String getAdName() {
        return adName;
    }

    public String getBusinessArea() {
        return businessArea;
    }

    /** Fills the rest of the item from a search answer. */
    public void setDetails(String typeDes, String tel, String provinceName, String cityName, String adName, String businessArea) {
        this.typeDes = typeDes;
        this.tel = tel;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.adName = adName;
        this.businessArea = businessArea;
    }
}
