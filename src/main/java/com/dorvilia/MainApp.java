/*
 * Holds process-wide settings in static fields: the server and port strings, the HTTP client, the
 * list of map points and two category maps keyed by a code. Each construction calls init, which
 * reassigns all of them, so creating an instance resets the shared client and empties the point
 * list. The getters and addLatLng read and extend those statics, and convertDpToPixel scales a dp
 * value by screen density.
 */
package com.dorvilia;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.impl.client.DefaultHttpClient;

/* Nothing fancy, just store mem-resident data like the server, port, etc
 */

public class MainApp extends Activity {
    protected static String mServer; 
    protected static String mHttpsServer; 
    protected static String mHttpsPort; 
    protected static String mPort; 
    protected static String mCurrentCity = "Shanghai";
    protected static String mHotelId;
    protected static String mCityListJSONString;
    
    
    protected static DefaultHttpClient mHttpClient;
    protected static ArrayList<LatLng> mLatLngList;
    /**
     * Unlike the other collections, this map belongs to each instance rather than to the class.
     */
    protected HashMap<String, Integer> mZoomLevelList;
    
    //TODO: All strings should be externalized in an xml
    public static HashMap<String, String> CATEGORY_LIST;
    public static HashMap<String, Integer> BOXSTYLE_LIST;
    
    /**
     * init selects the ALI_HTTP and ALI_HTTPS pairs, which are the values the server and port
     * getters return.
     */
    protected static final String SERVER="http://192.168.1.100:1010";

    protected static final String PORT="1010";
    
    protected static final String ALI_HTTP_SERVER="http://203.0.113.10";
    protected static final String ALI_HTTPS_SERVER="https://203.0.113.10";

    protected static final String ALI_HTTP_PORT="1010";
    protected static final String ALI_HTTPS_PORT="443";
    
    protected static final String ALI_SERVER="http://203.0.113.10";
    protected static final String ALI_PORT="1010";
    

    protected static int mCurrentZoomLevel = 0;
    
    
    public MainApp() {
        init();
    }
    
    /**
     * Replaces the client, the point list and the zoom map with new empty ones, then sets server
     * and port values and rebuilds the category maps.
     */
    protected void init() {
        mHttpClient=new DefaultHttpClient();
        mLatLngList = new ArrayList<LatLng>();
        mZoomLevelList = new HashMap<String, Integer>();
        mServer=ALI_HTTP_SERVER;
        mPort=ALI_HTTP_PORT;
        mHttpsServer=ALI_HTTPS_SERVER;
        mHttpsPort=ALI_HTTPS_PORT;
        
        initCatList();
    }
    
    /**
     * Both maps use the same five keys: CATEGORY_LIST maps each to a label string, BOXSTYLE_LIST
     * to a drawable resource id.
     */
    private void initCatList() {
          CATEGORY_LIST = new HashMap<String, String>();
          //TODO: make categories language agnostic, store only code name here
          CATEGORY_LIST.put("lux", "\ufffd?\ufffd\u4e3d");
          CATEGORY_LIST.put("hip", "设计");
          CATEGORY_LIST.put("classic", "传统");
          CATEGORY_LIST.put("solid", "\u7cbe\ufffd?");
          CATEGORY_LIST.put("basic", "舒适");
          
          BOXSTYLE_LIST = new HashMap<String, Integer>();
          BOXSTYLE_LIST.put("lux",  R.drawable.lux_box);
          BOXSTYLE_LIST.put("hip",  R.drawable.hip_box);
          BOXSTYLE_LIST.put("classic",  R.drawable.classic_box);
          BOXSTYLE_LIST.put("solid",  R.drawable.solid_box);
          BOXSTYLE_LIST.put("basic",  R.drawable.basic_box);
    }
    
    /**
     * Empties only the point list; the settings and maps are kept.
     */
    protected void clear() {
        mLatLngList.clear();
    }
    
    protected String getServer() {
        return mServer;
    }
    
    protected String getPort() {
        return mPort;
    }
    
    protected String getHttpsServer() {
        return mHttpsServer;
    }
    
    protected String getHttpsPort() {
        return mHttpsPort;
    }
    
    protected void addLatLng(Double lat, Double lng) {
        // The Double arguments are unboxed for LatLng, so a null argument throws
        // NullPointerException.
        mLatLngList.add(new LatLng(lat, lng));
    }
    /*
     * Convert device-specific pixels (dp) to actual pixels
     */
    public float convertDpToPixel(float dp){
            Resources resources = this.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // Scales by densityDpi / 160, so 10 dp at 320 dpi gives 20 px.
            float px = dp * (metrics.densityDpi / 160f);
            return px;
    }    
}
