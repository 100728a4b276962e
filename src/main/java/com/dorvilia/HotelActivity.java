/*
 * Shows one hotel's details. The hotel id from the launching Intent goes into the shared
 * CommonData, GetHotelTask fetches that hotel's JSON off the UI thread, and processHotelJSON then
 * fills the views, places a Baidu map marker and builds the image pager, amenities table and
 * numbered reasons list, all from mHotelJSON. A drawer panel moves vertically by translationY.
 * Drags on the wooden bar (BarTouchListener), double taps and flings (GestureListener) and the
 * options menu all move it, and mPanelIsUp and mPanelAtBottom track where it sits. The map view's
 * lifecycle is forwarded from onResume, onPause and onDestroy.
 */
package com.dorvilia;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

public class HotelActivity extends MainApp {
	/**
	 * First object of the array the server returns; null until GetHotelTask.onPostExecute sets it,
	 * and every builder method reads it.
	 */
	private JSONObject mHotelJSON;

	private CommonData mData;
	private BaiduMap mBaiduMap;
	private LatLng mLatLng;
	private String mHotelName;
	private final String TAG = "HotelActivity";
	/**
	 * Stays 0 until the JSON loads, so book() does nothing before then or when the hotel is sold
	 * out.
	 */
	private int mRoomsAvail;
	protected Boolean mSliding = false;
	/**
	 * Full display height in pixels; 97% of it is the line treated as the bottom of the screen for
	 * the panel.
	 */
	private int mScreenHeight;
	/**
	 * Only slidePanelUp and slidePanelDown set this, not drags, and togglePanel picks its
	 * direction from it.
	 */
	private Boolean mPanelIsUp;
	/**
	 * Absolute screen y of the panel top, captured on the first touch of the bar. It is 0 before
	 * that, so slidePanelDown would translate by the full 97% of the screen height.
	 */
	private int mOrigPanelAbsY = 0;

	protected ViewPager mViewPager;
	protected GestureDetectorCompat mGestureDetector;
	protected ImageView mPagerLeftArrow;
	protected ImageView mPagerRightArrow;
	protected TextView mPriceCircle;
	protected TextView mDistanceCircle;
	protected TextView mMaxNightsCircle;
	protected ImageView mWoodenbar;
	protected View mBottomSpace;
	protected TextView mAddressTextView;
	protected TextView mTaglineTextView;
	protected HashMap<String, String> mFtTextMap;
	protected HashMap<String, Integer> mFtIconMap;
	protected TableLayout mFtTable;
	protected LinearLayout mWhyLikeLayout;
	protected ImageView mShowOnMapIcon;
	protected Button mReserveButton;
	/**
	 * Set by drags past the 97% line and by the slide methods; double tap reads it to choose up or
	 * down.
	 */
	private boolean mPanelAtBottom = false;
	private PagerImageAdapter mPagerImageAdapter;
	private Boolean first;

	private FrameLayout mSlideFrame;
	private LinearLayout mSlidePanel;
	private FrameLayout mFrameLayout;

	protected int mSlidePanelTop;
	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("HotelActivitySTATE", "onCreate()");
		mData = CommonData.getInstance(this);

		// slide in animation
		overridePendingTransition(R.anim.slide_in_from_right,
				R.anim.slide_out_to_right);

		// The map SDK is initialized before setContentView inflates the layout that contains the
		// MapView.
		SDKInitializer.initialize(super.getApplicationContext());

		setContentView(R.layout.activity_hotel);
		Intent intent = getIntent();
		String id = intent.getStringExtra(MainActivity.EXTRA_MESSAGE);
		// GetHotelTask builds its request URL from the id stored here, so this must happen before
		// the task starts.
		mData.setHotelId(id);

		// action bar
		ActionBar actionBar = getActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("");
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.gradient_shade_wide_down));
		actionBar.show();

		mPagerLeftArrow = (ImageView) findViewById(R.id.pager_left_arrow);
		mPagerLeftArrow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Steps one page back; the right arrow below steps one page forward.
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
			}
		});

		mPagerRightArrow = (ImageView) findViewById(R.id.pager_right_arrow);
		mPagerRightArrow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
			}
		});

		// Instantiate a ViewPager and a PagerAdapter.
		first = true;

		mPagerImageAdapter = new PagerImageAdapter(this);
		mViewPager = (ViewPager) findViewById(R.id.hotel_image_pager);
		mViewPager.setAdapter(mPagerImageAdapter);
		mViewPager.setCurrentItem(0);
		mViewPager
				.setOnPageChangeListener((new ViewPager.OnPageChangeListener() {
					// The left arrow is hidden only on the first page and the right arrow only on
					// the last; with 3 images, position 2 hides the right arrow.
					public void onPageSelected(int position) {
						if (position > 0)
							mPagerLeftArrow.setVisibility(View.VISIBLE);
						else
							mPagerLeftArrow.setVisibility(View.INVISIBLE);

						if (position < mPagerImageAdapter.getCount() - 1)
							mPagerRightArrow.setVisibility(View.VISIBLE);
						else
							mPagerRightArrow.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}
				}));

		// map
		mMapView = (MapView) findViewById(R.id.mapview);
		mBaiduMap = mMapView.getMap();
		initMap();

		mSlidePanel = (LinearLayout) findViewById(R.id.drawer_panel_1);
		mFrameLayout = (FrameLayout) findViewById(R.id.drawer_frame);
		((SlidingFrameLayout) mFrameLayout).setSlidingPanel(mSlidePanel);

		mSlidePanelTop = mSlidePanel.getTop();
		Log.d("BarTouchListener", "Initial ==> " + mSlidePanelTop);
		mPanelIsUp = true;

		mWoodenbar = (ImageView) findViewById(R.id.woodbar);
		mAddressTextView = (TextView) findViewById(R.id.address_textview);
		mPriceCircle = (TextView) findViewById(R.id.price_circle);
		mDistanceCircle = (TextView) findViewById(R.id.distance_circle);
		mMaxNightsCircle = (TextView) findViewById(R.id.max_nights_circle);
		mFtTable = (TableLayout) findViewById(R.id.ft_table);
		mWhyLikeLayout = (LinearLayout) findViewById(R.id.whylike_layout);
		mTaglineTextView = (TextView) findViewById(R.id.tagline);
		mReserveButton = (Button) findViewById(R.id.reserve_button);
		mBottomSpace = findViewById(R.id.bottom_space);

		// Touches on the bar go to BarTouchListener; touches that reach the activity itself go to
		// the gesture detector through onTouchEvent.
		mWoodenbar.setOnTouchListener(new BarTouchListener());

		mGestureDetector = new GestureDetectorCompat(this,
				new GestureListener());

		mDistanceCircle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HotelActivity.this.showRoute();
			}
		});

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Kept for the 97% bottom threshold used by dragging and slidePanelDown.
		mScreenHeight = size.y;

		initFtMap();

		// Started last because its onPostExecute uses the views found above and the feature maps
		// built by initFtMap.
		new GetHotelTask().execute();
	}

	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees only touches that no child view consumed, and the event still goes on
		// to the default handling.
		this.mGestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	private void initMap() {
	}

	@Override
	protected void onResume() {
		Log.d("HotelActivitySTATE", "onResume()");
		super.onResume();
		// 地图onResume时，才能执行
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		Log.d("HotelActivitySTATE", "onPause()");
		super.onPause();
		// map view onPause时，才能执行
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.d("HotelActivitySTATE", "onDestroy()");
		// Clears the image adapter before the activity and map view are torn down.
		mPagerImageAdapter.clear();
		super.onDestroy();
		mMapView.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.hotel, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.action_settings:
			// Settings menu is toggle panel
			togglePanel();
			return true;
		case android.R.id.home:
			// Home is same as back
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Maps each key of the JSON "features" array to a display label and a drawable. A key missing
	 * from these maps makes the icon lookup return null, which fails on unboxing inside
	 * buildFtTable, and the rows not yet added are skipped.
	 */
	private void initFtMap() {
		mFtTextMap = new HashMap<String, String>();
		mFtIconMap = new HashMap<String, Integer>();

		mFtTextMap.put("ft_wifi", "无线网络");
		mFtIconMap.put("ft_wifi", R.drawable.ft_wifi);
		mFtTextMap.put("ft_carpark", "停车场");
		mFtIconMap.put("ft_carpark", R.drawable.ft_carpark);
		mFtTextMap.put("ft_gym", "健身房");
		mFtIconMap.put("ft_gym", R.drawable.ft_gym);
		mFtTextMap.put("ft_hairdryer", "吹风机");
		mFtIconMap.put("ft_hairdryer", R.drawable.ft_hair_dryer);
		mFtTextMap.put("ft_pool", "游泳池");
		mFtIconMap.put("ft_pool", R.drawable.ft_pool);
		mFtTextMap.put("ft_meal", "含早餐");
		mFtIconMap.put("ft_meal", R.drawable.ft_meal);
		mFtTextMap.put("ft_laundry", "洗衣服务");
		mFtIconMap.put("ft_laundry", R.drawable.ft_laundry);
		mFtTextMap.put("ft_tv", "电视");
		mFtIconMap.put("ft_tv", R.drawable.ft_tv);
		mFtTextMap.put("ft_bath", "浴缸");
		mFtIconMap.put("ft_bath", R.drawable.ft_bath);
	}

	private void togglePanel() {
		// A drag does not update mPanelIsUp, so after dragging, the toggle can move the panel to
		// where it already is.
		if (mPanelIsUp) {
			slidePanelDown();
		} else {
			slidePanelUp();
		}
	}

	public void book(View v) {
		// When the hotel is sold out, the tap is ignored.
		if (mRoomsAvail > 0) {
			Intent i = new Intent(HotelActivity.this, ReservationActivity.class);
			startActivity(i);
		}
	}

	private void showRoute() {
		// Shows only a short toast; no route is computed here.
		Toast.makeText(getApplicationContext(), "show route", Toast.LENGTH_SHORT).show();
	}

	// execute() is called with void parameter
	// doInBackground() returns the decoded bitmap which is passed into onPostExecute()
	protected class GetSingleImageTask extends AsyncTask<Void, Void, Bitmap> {
		/**
		 * Downloads one hotel image and appends the decoded bitmap to the pager adapter.
		 */
		private static final String TAG = "GetSingleImageTask";
		private String mName;

		public GetSingleImageTask(String name) {
			Log.d(TAG, "GetSingleImageTask()");
			mName = name;
		}

		@Override
		protected Bitmap doInBackground(Void... voids) {
			Log.d(TAG, "doInBackgroundg()");

			try {
				// The URL is the server, the port, then /images/, the current city and the image
				// name with a .jpg suffix.
				String reqString = getServer() + ":" + getPort() + "/images/"
						+ mCurrentCity + "/" + mName + ".jpg";
				HttpGet req = new HttpGet(reqString);
				HttpResponse httpResponse = mData.getHttpClient().execute(req);
				InputStream inputStream = httpResponse.getEntity().getContent();

				Log.d(TAG, "doInBackground():  calling decodeStream() for "
						+ mName + ".jpg");
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				// Each side is decoded at one eighth and each pixel in 2 bytes, so a 1600x1200
				// image becomes 200x150, about 60,000 bytes.
				options.inSampleSize = 8;
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
				inputStream.close();

				// Returns null both on a failed decode and on any exception below, and
				// onPostExecute passes that result to the adapter as is.
				if (bitmap == null) {
					Log.d(TAG, "doInBackground(): failed to decode image");
					return null;
				}

				Log.d(TAG, "doInBackground():  adding to list");
				Log.d(TAG, "doInBackground():  returning bitmap " + mName
						+ ".jpg");
				return bitmap;
			} catch (Exception e) {
				Log.d(TAG, e.toString());
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			Log.d(TAG, "onPostExecute()");
			// Runs on the UI thread, so the adapter may be changed and refreshed here.
			mPagerImageAdapter.addBitmap(bitmap);
			mPagerImageAdapter.notifyDataSetChanged();
		}
	}

	protected class GetHotelTask extends AsyncTask<Void, Void, Integer> {
		private final String TAG = "GetHotelTask";
		String JSONString;
		JSONArray jsonArrData;

		public GetHotelTask() {
			Log.d(TAG, "GetHotelsTask()");
		}

		@Override
		protected Integer doInBackground(Void... voids) {
			Log.d(TAG, "doInBackground(): " + mData.getHotelId());
			StringBuilder sb = new StringBuilder();

			try {
				// Gives server:port/hotel/city/id; when a check-in date is set, /checkin/checkout
				// is appended so the server can answer for those dates.
				String reqString = mData.getServer() + ":" + mData.getPort() + "/hotel/" + mData.getCurrentCity() + "/" + mData.getHotelId();
				
				if(!"".equals(mData.getCheckinDate()))
					reqString += "/" + mData.getCheckinDate() + "/" + mData.getCheckoutDate();

				Log.d(TAG, "doInBackground(): " + reqString);
				HttpGet req = new HttpGet(reqString);
				
				HttpResponse httpResponse = mData.getHttpClient().execute(req);
				InputStream inputStream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inputStream));
				String inputLine;
				while ((inputLine = bufferedReader.readLine()) != null) {
					// Lines are joined without separators, which leaves the JSON text valid.
					sb.append(inputLine);
				}
				inputStream.close();

				JSONString = sb.toString();
				Log.d(TAG, "finished reading JSON" + "\n" + JSONString);

			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
			// The result is ignored; onPostExecute depends only on JSONString, which stays null if
			// the request failed.
			return 1;
		}

		@Override
		protected void onPostExecute(Integer dumb) {
			Log.d(TAG, "onPostExecute() " + mHotelId ) ;
			try {
				// A null or malformed JSONString throws here and is only logged, so the screen
				// keeps its empty views. Only the first element of the array is used.
				jsonArrData = new JSONArray(JSONString);
				mHotelJSON = jsonArrData.getJSONObject(0);
				HotelActivity.this.processHotelJSON();
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private class BarTouchListener implements View.OnTouchListener {
		private final String TAG = "BarTouchListener";
		/**
		 * Stays 0 until the first ACTION_DOWN, so the first press records the finger position
		 * without moving the panel.
		 */
		float mOrigY = 0;
		int mOrigPanelY;
		boolean mFirst = true;

		@Override
		public boolean onTouch(View mybar, MotionEvent event) {
			boolean eventConsumed = false;

			// Reads the panel's on-screen top once, before any translation, and all later
			// positions are offsets from it.
			if (mFirst) {
				int[] location = new int[2];
				// Get the x,y position of the slide panel,
				// relative to the upper left corner of the screen.
				mSlidePanel.getLocationOnScreen(location);
				Log.d(TAG, "onTouch() location(" + location[0] + ", "
						+ location[1] + ")");
				mOrigPanelAbsY = location[1];
				mFirst = false;
			}

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (event.getRawY() < (int) (mScreenHeight * 0.97)) {
					// From the second press on, a press above the 97% line jumps the panel top to
					// the finger.
					if (mOrigY != 0)
						mSlidePanel
								.setTranslationY(event.getRawY() - mOrigPanelAbsY);
				}
				mOrigY = event.getRawY();
				Log.d(TAG, "ACTION_DOWN: (" + event.getRawY()
						+ "), mSlidePanel Y gettop (" + mOrigPanelAbsY
						+ ") translationY = " + mSlidePanel.getTranslationY());
				eventConsumed = true;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				float currY = event.getRawY();
				// Offset of the finger from the panel's original top, clamped at 0. With the panel
				// at 400, a finger at 900 gives 500 and a finger at 300 gives 0.
				int pos = (int) currY - mOrigPanelAbsY;
				if (pos <= 0)
					pos = 0;
				Log.d(TAG, "ACTION_MOVE: (" + currY + ") mOrigPanelAbsY="
						+ mOrigPanelAbsY + ", pos = " + pos
						+ " translationY = " + mSlidePanel.getTranslationY());
				// Above the 97% line the panel follows the finger; past it the panel stays at its
				// last position, the bar shows the up arrow and the panel counts as at the bottom.
				if (currY < (int) (mScreenHeight * 0.97)) {
					mSlidePanel.setTranslationY(pos);
					if (pos > 0)
						mWoodenbar.setImageResource(R.drawable.arrow_up_down);
					else
						mWoodenbar.setImageResource(R.drawable.arrow_down);
					mPanelAtBottom = false;
				} else {
					mWoodenbar.setImageResource(R.drawable.arrow_up);
					mPanelAtBottom = true;
				}

				eventConsumed = true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				float currY = event.getRawY();
				int pos = (int) currY - mOrigPanelAbsY;
				if (pos <= 0)
					pos = 0;
				Log.d(TAG, "ACTION_UP: (" + currY + ") mOrigPanelAbsY="
						+ mOrigPanelAbsY + ", pos = " + pos
						+ ", translationY = " + mSlidePanel.getTranslationY());
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBottomSpace
						.getLayoutParams();
				// The bottom spacer takes the translation from before the final setTranslationY
				// below, that is, the last MOVE position, so content under the panel can scroll
				// clear of it.
				params.height = (int) mSlidePanel.getTranslationY();
				mBottomSpace.setLayoutParams(params);
				if (currY < (int) (mScreenHeight * 0.97)) {
					mSlidePanel.setTranslationY(pos);
				}
				eventConsumed = true;
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				float currY = event.getRawY();
				Log.d(TAG, "ACTION_CANCEL: (" + currY + ")");
				eventConsumed = true;
			} else {
			}

			return eventConsumed;
		}

	}

	// Double tap or vertical fling slides the panel up or down

	public class GestureListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent event) {
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent event) {
			Log.d("BarTouchListener", "onDoubleTap()");
			// mPanelAtBottom is used here rather than mPanelIsUp because drags update it.
			if (mPanelAtBottom) {
				slidePanelUp();
			} else {
				slidePanelDown();
			}

			return true;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			float diffY = e2.getY() - e1.getY();

			// Only flings faster than 300 px/s vertically count. Downward motion slides the panel
			// down, upward motion slides it up, and zero vertical travel does nothing.
			if (Math.abs(velocityY) > 300) {
				if (diffY > 0) {
					slidePanelDown();
				} else if (diffY < 0) {
					slidePanelUp();
				}
			}

			Log.d("BarTouchListener", "onFling: " + e1.getY() + "," + e2.getY() + " @@ "
					+ velocityX + "," + velocityY);
			return true;
		}

	}

	private void slidePanelUp() {
		Log.d(TAG, "slidePanelUp() " + mScreenHeight + ", "
				+ mSlidePanelTop);
		// Translation 0 returns the panel to its laid-out position.
		mSlidePanel.setTranslationY(0);
		mPanelAtBottom = false;
		mPanelIsUp = true;
	}

	private void slidePanelDown() {
		Log.d(TAG, "slidePanelDown()");
		// Puts the panel top at the 97% line: with a 1920 px screen and an original top of 400,
		// 1920 * 0.97 - 400 = 1462.4, cast to 1462.
		mSlidePanel.setTranslationY((int) (mScreenHeight * 0.97 - mOrigPanelAbsY));
		mPanelAtBottom = true;
		mPanelIsUp = false;
	}

	public void processHotelJSON() {
		// assign values
		try {
			mHotelName = mHotelJSON.getString("name");
			mRoomsAvail = mHotelJSON.getInt("rooms_avail");
			// A sold-out hotel shows the sold-out label in grey with a blank price.
			if (mRoomsAvail <= 0) {
				mReserveButton.setText(R.string.soldout);
				mReserveButton.setTextColor(Color.parseColor("#888888"));
				mPriceCircle.setText("");
			} else {
				mReserveButton.setText(R.string.reserve);
				int price;
				// The first nightly rate, present when dates were sent, takes precedence over the
				// plain "price" field.
				if (mHotelJSON.has("nightly_rates")) {
					price = mHotelJSON.getJSONArray("nightly_rates").getInt(0);
				} else {
					price = mHotelJSON.getInt("price");
				}
				mPriceCircle.setText("¥" + price);
			}

			getActionBar().setTitle(mHotelName);

			mLatLng = new LatLng(mHotelJSON.getDouble("baidu_lat"),
					mHotelJSON.getDouble("baidu_long"));
			addMapMarker();
			String addStr = mHotelJSON.getString("address");
			// A non-empty "near" value is appended to the address in parentheses.
			if (!(mHotelJSON.getString("near").equals(""))
					&& (mHotelJSON.getString("near") != null)) {
				addStr += "(" + mHotelJSON.getString("near") + ")";
			}
			mAddressTextView.setText(addStr);

			mDistanceCircle.setText(mHotelJSON.getString("dist"));
			mMaxNightsCircle.setText("" + mHotelJSON.getInt("max_days"));
			mTaglineTextView.setText(mHotelJSON.getString("tagline"));
		} catch (Exception e) {
			Log.d(TAG, "processHotelJSON(): " + e.toString());
		}

		// These run after the try even if a field above was missing, and each one catches its own
		// errors, so one missing key doesn't stop the others.
		getBitmaps();
		buildFtTable();
		buildWhyLikeTable();
	}

	private void addMapMarker() {
		try {
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.map_marker_translucent);
			OverlayOptions option = new MarkerOptions().position(mLatLng)
					.icon(bitmap);
			mBaiduMap.addOverlay(option);
			// Centers the map on the hotel at zoom level 16.
			mMapView.getMap().setMapStatus(
					MapStatusUpdateFactory.newLatLngZoom(mLatLng, 16));
		} catch (Exception e) {
			Log.d(TAG, "addMapMarker(): " + e.toString());
		}
	}

	public void getBitmaps() {
		// Clearing first keeps a second load from duplicating images.
		mPagerImageAdapter.clear();
		try {
			JSONArray imagesJSON = mHotelJSON.getJSONArray("images");
			for (int i = 0; i < imagesJSON.length(); i++) {
				mPagerImageAdapter.addId((String) imagesJSON.get(i));
				mPagerImageAdapter.notifyDataSetChanged();
				// The right arrow is shown once there is a second image. onPageSelected takes
				// over arrow visibility after the first page change.
				if (i > 0)
					mPagerRightArrow.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}

	private void buildFtTable() {
		try {
			JSONArray ft = mHotelJSON.getJSONArray("features");
			// A single title row goes above the feature rows.
			TableRow tr1 = new TableRow(this);
			TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
					TableRow.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, 10);
			tr1.setLayoutParams(layoutParams);

			TextView title = new TextView(this);
			title.setText(R.string.hotel_amenities);
			title.setTextColor(Color.parseColor("#FFFFFF"));
			title.setPadding(20, 5, 0, 20);
			tr1.addView(title);
			mFtTable.addView(tr1);

			TableRow tr = new TableRow(this);
			// Lay params of arow in the table
			tr.setLayoutParams(layoutParams);

			// Two features per row: with 5 features, rows (0,1) and (2,3) are added inside the
			// loop and feature 4 after it.
			for (int i = 0; i < ft.length(); i++) {
				// creating an icon
				ImageView icon = new ImageView(this);
				// Lay params of the Image of the cell
				TableRow.LayoutParams iconParams = new TableRow.LayoutParams(48, 48);
				icon.setLayoutParams(iconParams);
				icon.setPadding(5, 5, 5, 5);
				// The feature key is looked up as it appears in the JSON array.
				icon.setImageResource(mFtIconMap.get(ft.get(i)));

				// creating a text
				TextView text = new TextView(this);
				text.setText(mFtTextMap.get(ft.get(i)));
				text.setTextColor(Color.parseColor("#FFFFFF"));
				text.setPadding(20, 5, 0, 5);

				// adding icon + text to the row, two features per row
				tr.addView(icon);
				tr.addView(text);

				if ((i % 2) == 1) {
					mFtTable.addView(tr);
					tr = new TableRow(this);
					tr.setLayoutParams(layoutParams);
				}
			}
			// an odd count leaves the last feature alone in a row of its own
			if ((ft.length() % 2) == 1)
				mFtTable.addView(tr);
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}

	private void buildWhyLikeTable() {
		try {
			JSONArray whylike = mHotelJSON.getJSONArray("whylike");

			// Each reason becomes one horizontal row, numbered from 1.
			for (int i = 0; i < whylike.length(); i++) {
				LinearLayout numbRowLayout = new LinearLayout(this);
				// the number and sentence sit side by side
				numbRowLayout.setOrientation(LinearLayout.HORIZONTAL);

				// creating the number + period
				TextView number = new TextView(this);
				number.setPadding(20, 5, 0, 5);
				number.setTextColor(Color.parseColor("#FFFFFF"));
				number.setText((i + 1) + ". ");

				// adding the number to the row
				numbRowLayout.addView(number);

				// sentence of each numb
				TextView sentence = new TextView(this);
				sentence.setText("" + whylike.get(i));
				sentence.setTextColor(Color.parseColor("#FFFFFF"));
				sentence.setPadding(20, 5, 0, 5);
				// Each reason is capped at five lines of text.
				sentence.setMaxLines(5);

				// adding number +Paragraph to row
				numbRowLayout.addView(sentence);

				// Adding the LinearLayout
				mWhyLikeLayout.addView(numbRowLayout);
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}
}
