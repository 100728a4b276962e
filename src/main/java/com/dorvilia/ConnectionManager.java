/*
 * Stores the server and port given to its constructor, but each operation returns a fixed result:
 * connect returns false, getHotelJSON returns a new empty JSONObject, and the list methods return
 * without changing the lists passed to them.
 */
package com.dorvilia;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class ConnectionManager {
    private DefaultHttpClient mHttpClient;
    private final String TAG = "ConnectionManager";
    private String mServer;
    private String mPort;
    
    // Constructor
    public ConnectionManager() {}

    public ConnectionManager(final String server, final String port) {
        mServer = server;
        mPort = port;
    }
    
    public boolean connect() {
        return false;
    }
    
    public void getHotelList(JSONArray hotelList) {
        return;
    }

    public JSONObject getHotelJSON(final String hotelId) {
        
        JSONObject hotelObj = new JSONObject();
        // A fresh empty object is returned whatever hotelId is given.
        return hotelObj;
    }
    
    public void getFirstImages(ArrayList<String> hotelList, 
            ArrayList<Drawable> imageList) {
        return;
    }

    public void getImagesForHotel(final String hotelId, 
            ArrayList<Drawable> images) {
        return;
    }
}
