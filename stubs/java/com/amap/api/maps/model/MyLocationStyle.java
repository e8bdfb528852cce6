package com.amap.api.maps.model;

/**
 * Stand-in for AMap's map SDK (com.amap.api:3dmap; see com.amap.api.maps.MapView): how the
 * device's position shows and whether the camera follows it.
 */
public final class MyLocationStyle {

    /** The camera moves to the first fix only. */
    public static final int LOCATION_TYPE_LOCATE = 1;

    public BitmapDescriptor myLocationIcon;
    public int strokeColor;
    public int radiusFillColor;
    public float strokeWidth;
    public int myLocationType = LOCATION_TYPE_LOCATE;

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.myLocationIcon = icon;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        this.radiusFillColor = color;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }
}
