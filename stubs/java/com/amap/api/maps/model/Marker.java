package com.amap.api.maps.model;

import com.amap.api.maps.Projection;
import com.amap.api.maps.model.animation.Animation;

/**
 * Stand-in for AMap's map SDK (com.amap.api:3dmap; see com.amap.api.maps.MapView): a marker, at a
 * map point or pinned to a screen point.
 */
public final class Marker {

    private final Projection projection;
    private LatLng position;
    private int pixelX;
    private int pixelY;
    private boolean pinned;
    public Animation animation;

    public Marker(Projection projection, LatLng position) {
        this.projection = projection;
        this.position = position;
    }

    /** The map point under the marker (for a pinned one, under its screen point now). */
    public LatLng getPosition() {
        return pinned ? projection.fromScreenLocation(new android.graphics.Point(pixelX, pixelY)) : position;
    }

    public void setPositionByPixels(int x, int y) {
        pixelX = x;
        pixelY = y;
        pinned = true;
    }

    public void showInfoWindow() {
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    /** No renderer draws the hop; the marker stays where it is. */
    public void startAnimation() {
    }
}
