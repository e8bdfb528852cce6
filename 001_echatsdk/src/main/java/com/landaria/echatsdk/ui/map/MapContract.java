/*
 * Contracts for a map place picker, split into view, presenter and model roles. The presenter
 * reads position, keyword, city and page from the model and runs a place search. It hands the
 * results to the view through setPois or appendPois, then calls hideLoading. It uses getPois to
 * check what the view already shows.
 */
package com.landaria.echatsdk.ui.map;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.maps.model.LatLng;
import com.landaria.echatsdk.model.MapPoi;

import java.util.List;

public interface MapContract {


    interface MapViewContract {

        void onViewCreated(@Nullable Bundle savedInstanceState);

        void showTitle(CharSequence title);

        void onSaveState(Bundle savedInstanceState);

        void onLowMemory();

        List<MapPoi> getPois();

        void setPois(@NonNull final List<MapPoi> pois);

        void appendPois(@NonNull final List<MapPoi> moreData);

        void hideLoading();

        boolean dispatchTouchEvent(MotionEvent ev);

        boolean onCreateMenu(Menu menu);

        boolean onMenuItemSelected(MenuItem item);

        /**
         * When true, MapUIPresenter searches a 50000-metre radius instead of 5000.
         */
        boolean isWideSearchEnabled();
    }


    interface MapPresenterContract {


        void onMapCameraChangeRefresh();

        void cancelFirstRefresh();

        void loadMorePoi();
    }


    interface MapModelContract {

        void setLatLng(LatLng latLng);

        LatLng getLatLng();

        void setZoom(float zoom);

        float getZoom();

        String getKeyWord();

        void setKeyWord(String keyword);

        String getCurrentCity();

        void setCurrentCity(String currentCity);

        /**
         * MapUIPresenter treats the page as 1-based: a camera refresh sets 1 and each load-more
         * adds one.
         */
        void setPage(int i);

        int getPage();
    }
}
