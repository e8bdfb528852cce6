package com.amap.api.maps.model;

/**
 * Stand-in for AMap's map SDK (com.amap.api:3dmap; see com.amap.api.maps.MapView): how a new
 * marker looks.
 */
public final class MarkerOptions {

    float zIndex;
    BitmapDescriptor icon;

    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
