package com.amap.api.location;

/**
 * Stand-in for AMap's location SDK (com.amap.api:location; see AMapLocationClient): how the client
 * locates.
 */
public class AMapLocationClientOption {

    public enum AMapLocationMode {
        /** GPS first, then the network provider. */
        Hight_Accuracy
    }

    AMapLocationMode locationMode;
    long interval = 2000;
    boolean onceLocation;
    boolean locationCacheEnable = true;

    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    /** True: the device's last known fix is handed out first. */
    public AMapLocationClientOption setLocationCacheEnable(boolean locationCacheEnable) {
        this.locationCacheEnable = locationCacheEnable;
        return this;
    }
}
