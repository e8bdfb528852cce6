package com.amap.api.location;

/**
 * Stand-in for AMap's location SDK (com.amap.api:location; see AMapLocationClient): receives fixes.
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
