package com.landaria.echatsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.landaria.echatsdk.R;
import com.landaria.echatsdk.core.EChatConstants;
import com.landaria.echatsdk.model.MapPoi;
import com.landaria.echatsdk.ui.map.MapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The map screen, started for a result as the JS map call starts it, returns the picked place as extra_map_poi. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    @Test
    public void okReturnsPickedPlace() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.startActivityForResult(new Intent(host, MapActivity.class), EChatConstants.REQUEST_CODE_FROM_MAP_LOCATION);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        MapActivity map = Robolectric.buildActivity(MapActivity.class, started).setup().get();
        MapPoi harbour = new MapPoi();
        harbour.title = "Harbour";
        harbour.latitude = 31.2;
        harbour.longitude = 121.5;
        MapPoi station = new MapPoi();
        station.title = "Station";
        map.mapView.setPois(Arrays.asList(harbour, station));

        shadowOf(map).clickMenuItem(R.id.action_ok);

        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        MapPoi picked = (MapPoi) shadowOf(map).getResultIntent().getSerializableExtra("extra_map_poi");
        assertEquals("Harbour", picked.title);
        assertEquals(121.5, picked.longitude, 0);
    }
}
