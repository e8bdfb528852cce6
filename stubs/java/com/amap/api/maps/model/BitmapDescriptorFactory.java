package com.amap.api.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for AMap's map SDK (com.amap.api:3dmap; see com.amap.api.maps.MapView): makes icons.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
