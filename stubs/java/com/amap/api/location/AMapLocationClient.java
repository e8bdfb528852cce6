/*
 * Locates with the platform. It checks the location permissions, keeps GPS (only in high-accuracy
 * mode with fine permission) and the network provider if enabled, hands out the newest cached fix,
 * then requests updates from the first provider left; fixes and errors are posted to the listener
 * on the main looper. Unlike AMap's SDK, which locates through its own service, this stub uses
 * only LocationManager, with the platform Geocoder for the city.
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's location SDK (com.amap.api:location, a device service): fixes come from the
 * platform LocationManager, best provider first, and are handed to the listener on the main thread.
 */
public class AMapLocationClient {

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private LocationListener updates;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    @SuppressWarnings("MissingPermission")
    public void startLocation() {
        stopLocation();
        boolean fine = granted(Manifest.permission.ACCESS_FINE_LOCATION);
        if (!fine && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            deliver(new AMapLocation("", AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "no location permission"));
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = new ArrayList<>();
        if (fine && option.locationMode == AMapLocationClientOption.AMapLocationMode.Hight_Accuracy) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        providers.retainAll(manager.getProviders(true));
        if (providers.isEmpty()) {
            deliver(new AMapLocation("", AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "no location provider enabled"));
            return;
        }
        if (option.locationCacheEnable) {
            Location last = null;
            for (String provider : providers) {
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
            if (last != null) {
                deliver(located(last));
                if (option.onceLocation) {
                    return;
                }
            }
        }
        updates = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                deliver(located(location));
                if (option.onceLocation) {
                    stopLocation();
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        manager.requestLocationUpdates(providers.get(0), option.interval, 0f, updates, Looper.getMainLooper());
    }

    public void stopLocation() {
        if (updates != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(updates);
            updates = null;
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private boolean granted(String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private AMapLocation located(Location location) {
        AMapLocation fix = new AMapLocation(location);
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                fix.setCity(addresses.get(0).getLocality());
            }
        } catch (Exception ignored) {
            // no geocoder: the city stays unknown
        }
        return fix;
    }

    private void deliver(final AMapLocation location) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }
}
