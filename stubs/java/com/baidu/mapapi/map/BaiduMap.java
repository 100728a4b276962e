package com.baidu.mapapi.map;

import android.util.Log;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the map SDK's map (not rendered here): keeps and logs the overlays, the last centre
 * and zoom it is given, so a run can read the map's state.
 */
public class BaiduMap {

    private static final String TAG = "BaiduMap";
    private final List<OverlayOptions> mOverlays = new ArrayList<OverlayOptions>();
    private LatLng mCenter;
    private float mZoom;

    /**
     * Returns nothing here; Baidu's addOverlay returns the Overlay it adds.
     */
    public void addOverlay(OverlayOptions options) {
        mOverlays.add(options);
        Log.d(TAG, "addOverlay() " + options);
    }

    public void setMapStatus(MapStatusUpdate update) {
        mCenter = update.target;
        if (update.zoom != null) {
            mZoom = update.zoom;
        }
        Log.d(TAG, "setMapStatus() centre " + mCenter + ", zoom " + mZoom);
    }

    public void setMyLocationEnabled(boolean enabled) {
        Log.d(TAG, "setMyLocationEnabled() " + enabled);
    }

    public List<OverlayOptions> getOverlays() {
        return mOverlays;
    }

    public LatLng getCenter() {
        return mCenter;
    }

    public float getZoom() {
        return mZoom;
    }
}
