/*
 * Shows a Baidu map centred on the current city and marks every location in the shared CommonData
 * list. onCreate initialises the map SDK, inflates the layout and styles the action bar, then
 * calls initMap and addMapMarkers in that order. initMap looks up the current city in the
 * city-list JSON and applies that city's centre and zoom level. addMapMarkers then re-centres on
 * the mean of the marked points but keeps the city's zoom. The MapView gets the activity's resume,
 * pause and destroy events.
 */
package com.dorvilia;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapActivity extends MainApp{
	
	private static final String TAG = "MapActivity";
	
	private JSONArray mCityListJSONArray;
	private JSONObject mCurrentCityJSON;
	
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	
	private int mZoomLevel = 10;
	
	public static final LatLng SHANGHAI = new LatLng(31.238068, 121.501654);
	public static final LatLng YANGZHOU = new LatLng(32.368279, 119.401011);
	public static final LatLng SUZHOU = new LatLng(31.298974, 120.585297);
	public static final LatLng BEIJING = new LatLng(39.950729, 116.340955);
	private CommonData mData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()");
		
		// Gives access to the city-list JSON, the current city name and, through the static list,
		// the marker coordinates.
		mData = CommonData.getInstance(this);
		
		// Runs before setContentView because the inflated layout contains the MapView, which needs
		// the SDK ready.
		SDKInitializer.initialize(super.getApplicationContext());
		setContentView(R.layout.activity_map);
		
		// setup action bar
		ActionBar actionBar = getActionBar();
		Drawable gradient = this.getResources().getDrawable(R.drawable.gradient_shade_wide_down);
		actionBar.setBackgroundDrawable(gradient);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("");
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.show();
		mMapView = (MapView)findViewById(R.id.BaiduMapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		this.initMap();
		this.addMapMarkers();
	}

	/**
	 * Parses the city-list JSON string and keeps the entry whose "name-en" matches the current
	 * city. The loop has no break, so if several entries match, the last one wins. If none
	 * matches, or parsing fails, mCurrentCityJSON stays as it was, null on a first call.
	 */
	private void findCurrentCityJSON(){
		try{
			Log.d(TAG, "citylist JSON: " + mData.getCityListJSONString());
			mCityListJSONArray = new JSONArray(mData.getCityListJSONString());
			for(int i = 0; i < mCityListJSONArray.length(); i++){
				JSONObject obj = mCityListJSONArray.getJSONObject(i);
				// getString throws for an entry without "name-en", which ends the whole search in
				// the catch below.
				if(obj.getString("name-en").equals(mData.getCurrentCity())){
					Log.d(TAG, "current city JSON found: " + obj.toString());
					mCurrentCityJSON = obj;
				}
			}
		}
		catch(Exception e){
			Log.d(TAG, e.toString());
		}
	}
	
	/**
	 * The city JSON must supply "lat", "lng" and "zoom_level". A null city or a missing key is
	 * caught and only logged, so the map keeps its default position.
	 */
	private void initMap(){
		this.findCurrentCityJSON();
		
		try{
			LatLng latlng = new LatLng(mCurrentCityJSON.getDouble("lat"), mCurrentCityJSON.getDouble("lng"));
			Log.d(TAG, "zoom level is "  + mCurrentCityJSON.getInt("zoom_level"));
			mMapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLngZoom(latlng, mCurrentCityJSON.getInt("zoom_level")));
				
		}
		catch(Exception e){
			Log.d(TAG, e.toString() + "failed to get lat lng or zoom level from city json");
		}
	}
	
	/**
	 * Adds one marker per list entry while summing the coordinates, then centres on their
	 * arithmetic mean. For example, (31.0, 121.0) and (32.0, 120.0) give (31.5, 120.5).
	 */
	private void addMapMarkers(){
		Log.d(TAG, "addMapMarkers()");
		double lat_ave = 0, lng_ave = 0;
		for(int i = 0; i < CommonData.mLatLngList.size(); i++){
			lat_ave += CommonData.mLatLngList.get(i).latitude;
			lng_ave += CommonData.mLatLngList.get(i).longitude;
			this.addMapMarker(CommonData.mLatLngList.get(i));
			Log.d(TAG, "lat, lng: " + CommonData.mLatLngList.get(i).latitude + ", " + CommonData.mLatLngList.get(i).longitude);
		}
		Log.d(TAG, "lat_ave, lng_ave: " + lat_ave + ", " + lng_ave);
		// no markers: keep the city center instead of centering on NaN
		if(CommonData.mLatLngList.size() == 0){
			return;
		}
		// Dividing here with an empty list would give 0/0 = NaN, which the size check above
		// prevents.
		lat_ave = lat_ave / CommonData.mLatLngList.size();
		lng_ave = lng_ave / CommonData.mLatLngList.size();
		Log.d(TAG, "lat_ave, lng_ave: " + lat_ave + ", " + lng_ave);

		LatLng latlng = new LatLng(lat_ave, lng_ave);
		// newLatLng moves only the centre, so the zoom set by initMap stays.
		mMapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(latlng));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.map, menu);
		return true;
	}
	
	/**
	 * Home behaves like Back, and settings is consumed with no action; both return true. Other
	 * items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean result = true;
	    int id = item.getItemId();
	    
	    if(id == android.R.id.home){
	    	this.onBackPressed();
	    }
	    else if (id == R.id.action_settings) {
	        // settings item: nothing to do
	    }
	    else{
	    	result = super.onOptionsItemSelected(item);
	    }
	    
	    return result;
	}
	
	/**
	 * The MapView's own lifecycle methods must be called alongside the activity's, or the map does
	 * not resume, pause or free its resources.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Finishes the activity for any view that routes its click here.
	 */
	public void onClick(View v){
		this.finish();
	}
	
	/**
	 * A failure for one location is logged and swallowed, so addMapMarkers still adds the
	 * remaining markers.
	 */
	private void addMapMarker(LatLng location){
		Log.d(TAG, "addMapMarker()");
		try{
			OverlayOptions option = new MarkerOptions()
				.position(location)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_translucent));
			mBaiduMap.addOverlay(option);
		}
		catch(Exception e){
			Log.d(TAG, "addMapMarker(): " + e.toString());
		}
	}

}
