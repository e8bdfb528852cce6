package com.amap.api.maps.model;

/**
 * Stand-in for AMap's map SDK (com.amap.api:3dmap; see com.amap.api.maps.MapView): where the
 * camera looks and how close.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
