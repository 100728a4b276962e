package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the map SDK's initializer (a map service is not rebuilt here): it only logs.
 */
public class SDKInitializer {

    public static void initialize(Context context) {
        // Only logs, unlike Baidu's initialize, which sets the map SDK up.
        Log.d("SDKInitializer", "initialize() stand-in");
    }
}
