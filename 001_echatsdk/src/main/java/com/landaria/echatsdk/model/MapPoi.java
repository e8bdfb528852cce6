package com.landaria.echatsdk.model;

/**
 * A picked map location, returned by the map screen as the Serializable extra "extra_map_poi" and
 * sent to the page as the "location" value.
 */
public class MapPoi extends BaseModel {
    public String title;
    public String address;
    public String category;
    public String tel;
    public String provinceName;
    public String adName;
    public String cityName;
    public String businessArea;
    public double latitude;
    public double longitude;
    public float zoom;
}
