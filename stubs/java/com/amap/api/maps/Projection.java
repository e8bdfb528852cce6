/*
 * Pixels come from the camera's target and zoom alone; unlike the SDK's projection, camera
 * rotation and tilt play no part.
 */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * Stand-in for AMap's map SDK (com.amap.api:3dmap; see MapView): map points to view pixels and
 * back, in Web Mercator with 256 px tiles, the camera target at the view's centre.
 */
public final class Projection {

    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double size = worldSize(camera.zoom);
        double x = (mercatorX(latLng) - mercatorX(camera.target)) * size + map.view.getWidth() / 2.0;
        double y = (mercatorY(latLng) - mercatorY(camera.target)) * size + map.view.getHeight() / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        CameraPosition camera = map.getCameraPosition();
        double size = worldSize(camera.zoom);
        double mx = mercatorX(camera.target) + (point.x - map.view.getWidth() / 2.0) / size;
        double my = mercatorY(camera.target) + (point.y - map.view.getHeight() / 2.0) / size;
        double longitude = mx * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new LatLng(latitude, longitude);
    }

    private static double worldSize(float zoom) {
        return 256.0 * Math.pow(2, zoom);
    }

    private static double mercatorX(LatLng latLng) {
        return (latLng.longitude + 180.0) / 360.0;
    }

    private static double mercatorY(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
