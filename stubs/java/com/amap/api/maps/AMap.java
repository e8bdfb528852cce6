package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's map SDK (com.amap.api:3dmap; see MapView): the map's state (camera, markers,
 * my-location) and its listeners, told on the main thread as a real map would tell them. Nothing is
 * drawn; a camera move takes effect at once and is told as a move of its duration.
 */
public final class AMap {

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    /** How long the camera takes to fly to the first fix. */
    static final long LOCATE_DURATION = 300;

    final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10);
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private boolean located;
    private OnCameraChangeListener cameraChangeListener;
    private Runnable pendingMove;
    private CancelableCallback pendingCallback;
    private OnMapLoadedListener mapLoadedListener;
    OnMapTouchListener mapTouchListener;

    private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            // LOCATION_TYPE_LOCATE: the first fix brings the camera there.
            if (!located && myLocationStyle.myLocationType == MyLocationStyle.LOCATION_TYPE_LOCATE) {
                located = true;
                moveCamera(new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()), camera.zoom), LOCATE_DURATION, null);
            }
        }
    };

    AMap(MapView view) {
        this.view = view;
    }

    /** The map has "rendered": it tells that it is loaded and where its camera is. */
    void loaded() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (mapLoadedListener != null) {
                    mapLoadedListener.onMapLoaded();
                }
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChangeFinish(camera);
                }
            }
        });
    }

    void resume() {
        if (myLocationEnabled && locationSource != null) {
            locationSource.activate(myLocationListener);
        }
    }

    void pause() {
        if (locationSource != null) {
            locationSource.deactivate();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(projection, camera.target);
        markers.add(marker);
        return marker;
    }

    public void animateCamera(CameraUpdate update, long duration, CancelableCallback callback) {
        moveCamera(new CameraPosition(update.target != null ? update.target : camera.target,
                update.zoom != null ? update.zoom : camera.zoom), duration, callback);
    }

    /**
     * The camera moves now; the listeners hear the move start, and its end after duration ms. A
     * move still running is cancelled by the next one.
     */
    private void moveCamera(final CameraPosition position, long duration, final CancelableCallback callback) {
        camera = position;
        if (pendingMove != null) {
            main.removeCallbacks(pendingMove);
            if (pendingCallback != null) {
                pendingCallback.onCancel();
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(position);
                }
            }
        });
        pendingCallback = callback;
        pendingMove = new Runnable() {
            @Override
            public void run() {
                pendingMove = null;
                pendingCallback = null;
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChangeFinish(position);
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        };
        main.postDelayed(pendingMove, Math.max(duration, 1));
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return projection;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setLocationSource(LocationSource locationSource) {
        this.locationSource = locationSource;
    }

    /** On: the location source is activated and its fixes reach the map. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (locationSource == null) {
            return;
        }
        if (enabled) {
            locationSource.activate(myLocationListener);
        } else {
            locationSource.deactivate();
        }
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        this.myLocationStyle = style;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.cameraChangeListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        this.mapLoadedListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        this.mapTouchListener = listener;
    }
}
