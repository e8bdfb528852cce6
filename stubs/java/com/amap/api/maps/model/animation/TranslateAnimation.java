package com.amap.api.maps.model.animation;

import com.amap.api.maps.model.LatLng;

/**
 * Stand-in for AMap's map SDK (com.amap.api:3dmap; see com.amap.api.maps.MapView): a marker moving
 * from a point back to its place.
 */
public class TranslateAnimation extends Animation {

    public final LatLng from;

    public TranslateAnimation(LatLng from) {
        this.from = from;
    }
}
