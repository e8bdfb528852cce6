package com.amap.api.maps;

import android.location.Location;

/**
 * Stand-in for AMap's map SDK (com.amap.api:3dmap; see MapView): where the map's "my location"
 * fixes come from. The map activates it while my-location is on.
 */
public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
