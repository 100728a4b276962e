/*
 * Opens the map screen from the launcher's menu and checks its markers: one per listed hotel,
 * centred on their mean position at zoom 12. After switching to the fourth city, which lists no
 * hotels, the map has no markers and uses a fixed centre. openMap clicks the menu item and builds
 * MapActivity from the intent the launcher started.
 */
package com.dorvilia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import org.junit.Test;

public class MapActivityTest extends AppTestCase {

    @Test
    public void mapMarksListedHotelsAroundTheirAverage() throws Exception {
        MainActivity main = startMain();
        BaiduMap map = openMap(main);
        assertEquals(4, map.getOverlays().size());
        LatLng first = ((MarkerOptions) map.getOverlays().get(0)).getPosition();
        assertEquals(31.24, first.latitude, 1e-9);
        assertEquals(121.49, first.longitude, 1e-9);
        double lat = 0, lng = 0;
        for (Object marker : map.getOverlays()) {
            // Dividing each coordinate by the four markers while summing gives their mean.
            lat += ((MarkerOptions) marker).getPosition().latitude / 4;
            lng += ((MarkerOptions) marker).getPosition().longitude / 4;
        }
        assertEquals(lat, map.getCenter().latitude, 1e-9);
        assertEquals(lng, map.getCenter().longitude, 1e-9);
        assertEquals(12f, map.getZoom(), 0);

        main.getActionBar().setSelectedNavigationItem(3);
        // The wait ends once the shared city setting names the new city, so the map is opened for
        // that city.
        waitFor(() -> "Hangzhou".equals(CommonData.getInstance(main).getCurrentCity()));
        BaiduMap empty = openMap(main);
        assertEquals(0, empty.getOverlays().size());
        // With no markers there is nothing to average, so the centre is a fixed point.
        assertEquals(30.259244, empty.getCenter().latitude, 1e-9);
        assertEquals(120.219375, empty.getCenter().longitude, 1e-9);
        assertEquals(12f, empty.getZoom(), 0);
    }

    private static BaiduMap openMap(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_map);
        MapActivity map = next(main, MapActivity.class);
        return ((MapView) map.findViewById(R.id.BaiduMapView)).getMap();
    }
}
