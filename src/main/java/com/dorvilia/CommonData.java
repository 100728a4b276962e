/*
 * Keeps app-wide state in one lazily created instance: the HTTP client, the chosen server
 * endpoints, the category tables, a list of map coordinates, and the current city, hotel id and
 * stay dates. The first getInstance call runs the constructor, which calls init; init builds the
 * client, resets the coordinate list and zoom map, picks the endpoints and fills both category
 * tables. The remaining methods are plain getters and setters, and most of the fields behind them
 * are static, so every holder of the instance sees the same values. CATEGORY_LIST and
 * BOXSTYLE_LIST stay null until getInstance has been called once.
 */
package com.dorvilia;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

public class CommonData {
    
    private Context mContext;
    public TrustedHttpClient mHttpClient;
    /**
     * Created empty in init; nothing in this class puts entries into it.
     */
    public HashMap<String, Integer> mZoomLevelList;
    /**
     * Both static tables use the same five keys, so a key found in one can also be looked up in
     * the other.
     */
    public static HashMap<String, String> CATEGORY_LIST;
    public static HashMap<String, Integer> BOXSTYLE_LIST;
    /**
     * Filled by addLatLng and emptied by clearLatLngList; init replaces it with a new empty list.
     */
    public static ArrayList<LatLng> mLatLngList;
    
    protected static final String PORT = "1010";
    protected static final String SERVER = "http://" + "192.168.1.100" + ":"
            + PORT;

    protected static final String ALI_HTTP_PORT = "1010";
    protected static final String ALI_HTTP_SERVER = "http://" + "203.0.113.10";
    protected static final String ALI_HTTPS_PORT = "886";
    protected static final String ALI_HTTPS_SERVER = "https://" + "203.0.113.10";

    protected static final String ALI_PORT = "2020";
    protected static final String ALI_SERVER = "http://" + "203.0.113.10";

    /**
     * Set only in init and hold the scheme and host without a port, which is kept separately in
     * mPort and mHttpsPort.
     */
    protected static String mServer;
    protected static String mPort;
    protected static String mHttpsServer;
    protected static String mHttpsPort;
    protected String mCheckinDate;
    protected String mCheckoutDate;
    protected static String mCityListJSONString;

    /**
     * Used until setCurrentCity replaces it.
     */
    protected static String mCurrentCity = "Shanghai"; // Default to Shanghai.
    protected static String mHotelId;

    protected static int mCurrentZoomLevel = 0;
    
    // ***************************************
    // METHODS
    // ***************************************
    
    // Singleton
    private static CommonData mInstance = null; 
    
    /**
     * Only the first call builds the instance from its context; later calls return that same
     * instance and ignore their argument.
     */
    public static CommonData getInstance(Context context) {
        
        if(mInstance == null) { 
            mInstance = new CommonData(context);
        } 
        
        return mInstance;
    }
    
    private CommonData(Context context) { mContext=context; init(); }
    
    /**
     * The active endpoints are chosen here: plain HTTP uses ALI_HTTP_SERVER with ALI_PORT (not
     * ALI_HTTP_PORT), and HTTPS uses ALI_HTTPS_SERVER with ALI_HTTPS_PORT. SERVER and PORT are not
     * selected. The system property dorvilia.host, when set, takes the place of both servers' host.
     */
    private void init () {
        mHttpClient = new TrustedHttpClient(mContext);
        mLatLngList = new ArrayList<LatLng>();
        mZoomLevelList = new HashMap<String, Integer>();
       
        String host = System.getProperty("dorvilia.host");
        mServer = host == null ? ALI_HTTP_SERVER : "http://" + host;
        mPort = ALI_PORT;
        mHttpsServer = host == null ? ALI_HTTPS_SERVER : "https://" + host;
        mHttpsPort = ALI_HTTPS_PORT;

        initCatList();
        
    }

    private void initCatList() {
        CATEGORY_LIST= new HashMap<String, String>();
        CATEGORY_LIST.put("lux",    "\ufffd?\ufffd\u4e3d");
        CATEGORY_LIST.put("hip",      "\u8bbe\u8ba1");
        CATEGORY_LIST.put("classic","\u4f20\u7edf");
        CATEGORY_LIST.put("solid",     "\u7cbe\ufffd?");
        CATEGORY_LIST.put("basic",    "\u8212\u9002");

        BOXSTYLE_LIST= new HashMap<String, Integer>();
        // Values are drawable resource ids for the box background of each category.
        BOXSTYLE_LIST.put("lux",R.drawable.lux_box);
        BOXSTYLE_LIST.put("hip",R.drawable.hip_box);
        BOXSTYLE_LIST.put("classic",R.drawable.classic_box);
        BOXSTYLE_LIST.put("solid",R.drawable.solid_box);
        BOXSTYLE_LIST.put("basic",R.drawable.basic_box);
    }
    
    public void clearLatLngList () {
        mLatLngList.clear();
    }
    
    public String getServer() {
        return mServer;
    }

    public String getPort() {
        return mPort;
    }

    public String getHttpsServer() {
        return mHttpsServer;
    }

    public String getHttpsPort() {
        return mHttpsPort;
    }

    public String getCityListJSONString() {
        return mCityListJSONString;
    }

    public String getHotelId() {
        return mHotelId;
    }

    public String getCurrentCity() {
        return mCurrentCity;
    }

    public String getCheckinDate() {
        return mCheckinDate;
    }

    public String getCheckoutDate() {
        return mCheckoutDate;
    }

    public TrustedHttpClient getHttpClient() {
        return mHttpClient;
    }

    /**
     * The Double arguments are unboxed by the LatLng constructor, so a null throws
     * NullPointerException.
     */
    public void addLatLng(Double lat, Double lng) {
        mLatLngList.add(new LatLng(lat, lng));
    }
    
    public void setCityListJSONString(String JSONString) {
        mCityListJSONString = JSONString;
    }

    public void setHotelId(String hotelId) {
        mHotelId = hotelId;
    }

    /**
     * Writes the static field through the class name; the other setters have the same effect.
     */
    public void setCurrentCity(String currentCity) {
        CommonData.mCurrentCity = currentCity;
    }

    public void setCheckinDate(String checkinDate) {
        mCheckinDate = checkinDate;
    }

    public void setCheckoutDate(String checkoutDate) {
        mCheckoutDate = checkoutDate;
    }

    
}
