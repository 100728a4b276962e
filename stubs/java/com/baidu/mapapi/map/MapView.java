package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the map SDK's view (a map renderer is not rebuilt here): a plain coloured area that
 * holds a BaiduMap keeping what the app gives it.
 */
public class MapView extends View {

    private static final String TAG = "MapView";
    private final BaiduMap mMap = new BaiduMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No map is drawn, unlike Baidu's MapView; only this fill shows.
        setBackgroundColor(0xFFB9D7A8);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    public void onResume() {
        Log.d(TAG, "onResume()");
    }

    public void onPause() {
        Log.d(TAG, "onPause()");
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
    }
}
