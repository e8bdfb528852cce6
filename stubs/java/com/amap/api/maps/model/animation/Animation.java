package com.amap.api.maps.model.animation;

import android.view.animation.Interpolator;

/**
 * Stand-in for AMap's map SDK (com.amap.api:3dmap; see com.amap.api.maps.MapView): a marker
 * animation's timing.
 */
public class Animation {

    public long duration;
    public Interpolator interpolator;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }
}
