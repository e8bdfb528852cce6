/*
 * Hosts the map screen by building a MapUIView with its presenter in initView. State saving,
 * touches, low memory and menu events are forwarded to that view. Each forward checks for null
 * because mapView exists only after initView has run.
 */
package com.landaria.echatsdk.ui.map;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.landaria.echatsdk.R;
import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.base.BaseActivity;

public class MapActivity extends BaseActivity {

    public MapUIView mapView;

    @Override
    public int bindLayout() {
        return R.layout.echat_activity_map;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation comes from the SDK core instance, so this screen follows the same
        // orientation setting as the rest of the SDK.
        setRequestedOrientation(EChatCore.getInstance().getOrientation());
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState, @Nullable View contentView) {
        mapView = new MapUIView(this)
                .addPresenter(new MapUIPresenter());
        mapView.showTitle(getString(R.string.echat_map));
        // Passes the saved state through so the view can restore what onSaveState wrote earlier.
        mapView.onViewCreated(savedInstanceState);
    }

    @Override
    public void doBusiness() {

    }

    @Override
    public void initData(@NonNull Bundle savedInstanceState) {
    }

    @Override
    public void onDebouncingClick(@NonNull View view) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != mapView) {
            mapView.onSaveState(outState);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (null != mapView) {
            // Every touch is shown to the map view first; its result is ignored, so normal
            // dispatch to the layout still happens.
            mapView.dispatchTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (null != mapView) {
            mapView.onLowMemory();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The map view may supply its own menu; only if it declines does the default menu handling
        // run.
        if (null != mapView && mapView.onCreateMenu(menu)) {
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up/home button closes the screen before the map view gets a chance to handle the
            // item.
            case android.R.id.home:
                finish();
                return true;
        }
        if (null != mapView && mapView.onMenuItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
