/*
 * Shows a list of hotels for a chosen city and lets the user pick check-in and check-out dates. On
 * creation a splash dialog opens, an empty ImageArrayAdapter is bound to the list, and
 * GetCityListTask fetches the city list, whose reply fills the action bar's navigation spinner;
 * its SETUP record sets the default dates and its Greetings record supplies a greeting image. The
 * refresh action, choosing a city or confirming dates calls refreshHotels, which swaps in a fresh
 * adapter and runs GetHotelsTask to fill it. Hotel ids are kept in mHotelIds at the same positions
 * as the adapter rows, so a tap can open HotelActivity. Dates are shared through mData as
 * yyyy-MM-dd strings read by the pickers, the text views and the requests.
 */
package com.dorvilia;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends ListActivity implements DatePicker.OnDateChangedListener {
  /**
   * Holds the most recently parsed response array; both tasks overwrite it in their onPostExecute.
   */
  private JSONArray jsonArrData;
  /**
   * Key under which the tapped hotel's id is passed to HotelActivity.
   */
  public final static String EXTRA_MESSAGE = "com.tenrooms.tenrooms.MESSAGE";
  public final static String TAG="MainActivity";
  /**
   * Replaced by refreshHotels on each reload; list-click positions index mHotelIds, which is
   * filled in step with this adapter.
   */
  private ImageArrayAdapter mAdapter;
  private Context mMainActivityContext;
  protected TextView mCheckinDateTextView;
  protected TextView mCheckoutDateTextView;
  protected Dialog mDatePickerDialog;
  private Dialog mSplashDialog;  
  private CommonData mData;
  private String mCheckinDate, mCheckoutDate;
  /**
   * Assigned only when showDatePickerDialog builds the dialog; checkDates and onDateChanged, which
   * use the end picker, are reached from that dialog's pickers and button.
   */
  private DatePicker mStartDatePicker, mEndDatePicker;
  private ActionBar.OnNavigationListener mOnNavigationListener;
  /**
   * Holds the "name-en" values that become the current city in requests, while mCityListDisplay
   * holds the "name" values shown in the spinner; the navigation callback maps a spinner position
   * into this list.
   */
  private ArrayList<String> mCityList;
  private ArrayList<String> mCityListDisplay;
  /**
   * Saved from the Greetings record so the settings action can download the same image again.
   */
  private String mGreetingImageId;
  private ImageManager mImageManager;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // mData is set first because the tasks and the date handling read the server, port, city and
    // dates from it.
    mData = CommonData.getInstance(this);
    
    setContentView(R.layout.activity_main);

    // The splash dialog covers the layout and is dismissed by a timer after 3000 ms.
    showSplashScreen();
    
    Log.d("MainActivitySTATE", "onCreate()");
    mMainActivityContext=this;
    ArrayList<Item> list = new ArrayList<Item>();
    // The adapter starts empty; GetHotelsTask appends rows to it later.
    mAdapter=new ImageArrayAdapter(MainActivity.this, list);
    mCheckinDateTextView = (TextView) findViewById(R.id.checkin_date_text);
    mCheckoutDateTextView = (TextView) findViewById(R.id.checkout_date_text);
    ListView l = (ListView) findViewById(android.R.id.list);
    setListAdapter(mAdapter);
    l.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view,
          int position, long id) {
          overridePendingTransition (R.anim.slide_in_from_left, R.anim.slide_out_to_left);
          Intent intent=new Intent(mMainActivityContext, HotelActivity.class);
          // The position indexes mHotelIds, which lines up with the adapter rows because
          // GetHotelsTask appends an id and its row together.
          intent.putExtra(EXTRA_MESSAGE, mHotelIds.get(position));
          startActivity(intent);
      }

    });    
    
    
    mCityList = new ArrayList<String>();
    mCityListDisplay = new ArrayList<String>();
    mImageManager=new ImageManager(this);
    
    // init creates mHotelIds, which the click listener and GetHotelsTask read and append to.
    init();
    // Its onPostExecute installs the city spinner, whose selection callback stores the city and
    // loads its hotels.
    new GetCityListTask(MainActivity.this).execute();
  }
  
  @Override
  protected void onResume() {
    Log.d("MainActivitySTATE", "onResume()");      

    super.onResume();
  }
 
  @Override
  protected void onPause() {
    Log.d("MainActivitySTATE", "onPause()");
    super.onPause();
  }
  
  @Override
  protected void onDestroy() {
    Log.d("MainActivitySTATE", "onDestroy()");
    // Empties the adapter's rows before the activity is torn down.
    mAdapter.clear();
    super.onDestroy();
  }  

    
  protected void init() {
    mHotelIds= new ArrayList<String> ();
    setServer(true);
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
      // Inflate the menu; this adds items to the action bar if it is present.
      getMenuInflater().inflate(R.menu.action_bar, menu);
      
      return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
      // Handle item selection
      boolean retval=true;
      
      // Known action ids return true; any other id goes to the superclass and its result is
      // returned.
      int id=item.getItemId();
      switch (id) {
        case R.id.action_refresh:
           this.refreshHotels();
          break;
        case R.id.action_map:
            Intent intent=new Intent(mMainActivityContext, MapActivity.class);
            startActivity(intent);
          break;
        case R.id.action_settings:
          // Downloads the greeting image again using the id saved from the city list.
          mImageManager.DownloadImageForToast(mGreetingImageId);
          break;
        default:
          retval=super.onOptionsItemSelected(item);
          
      }
      
      return retval;
  }  
  
  private void setServer(boolean cloud) {
  }
	
  /**
   * Replaces the adapter and clears the ids and map points so that results from the new request
   * start at position 0 in all three lists.
   */
  private void refreshHotels() {
    mAdapter.clear();
    ArrayList<Item> list = new ArrayList<Item>();
    mAdapter=new ImageArrayAdapter(MainActivity.this, list);
    ListView l = (ListView) findViewById(android.R.id.list);    
    l.setAdapter(mAdapter);
    mHotelIds.clear();
    mData.clearLatLngList();
    Log.d(TAG, "refreshHotels()");
    // The task reads the current city and dates from mData when it runs, so they must be stored
    // before this call.
    new GetHotelsTask().execute();
  }  
  
  public void onClick(View v) {

  }
  
  /**
   * Fetches the city list on a background thread, then on the UI thread sorts its records into
   * greeting, setup and city entries and installs the action bar's city spinner.
   */
  private class GetCityListTask extends AsyncTask<Void, Void, Integer> {
      private final String TAG="GetCityListTask";
      DefaultHttpClient http;
      String JSONString;
      private Context mContext;
      
      public GetCityListTask(Context context) {
        Log.d(TAG, "GetCityListTask()");  
        mContext=context;
      }
      
      @Override
      protected Integer doInBackground(Void... v) {
          Log.d(TAG, "doInBackground()");
          StringBuilder stringBuilder = new StringBuilder();
          try {
              // The URL is server + ":" + port + "/citylist"; for server S and port P it is
              // "S:P/citylist".
              String reqString=mData.getServer() + ":" + mData.getPort() + "/citylist";
              Log.d(TAG, "doInBackground(): " + reqString);
              
              HttpGet request = new HttpGet(reqString);
              HttpResponse response = mData.getHttpClient().execute(request);
              
              InputStream is = response.getEntity().getContent();
              BufferedReader bfReader = new BufferedReader(new InputStreamReader(is));
              String line = null;
            
              // Lines are joined without separators, which JSON parsing does not need.
              while((line = bfReader.readLine()) != null){
                  stringBuilder.append(line);
              }
              
              is.close();
              JSONString = stringBuilder.toString();
              Log.d(TAG, "finished reading JSON\n" + JSONString);
              
          } catch (Exception e) {
              Log.d(TAG, e.toString());
          }
          
          // The returned value is not read by onPostExecute.
          return 1;
      }
      
      

      @Override
      protected void onPostExecute(Integer dumb) {
          Log.d(TAG, "onPostExecute()");
          try {
            mData.setCityListJSONString(JSONString);
            
            jsonArrData =new JSONArray(JSONString);
            Log.d(TAG, "Array Length: " + jsonArrData.length());
                 
            for (int i=0; i<jsonArrData.length(); i++) {
              // Each record has its own try, so a record missing a field is logged and skipped
              // while the rest are still handled.
              try {
                  JSONObject jsonObj=jsonArrData.getJSONObject(i);
                  // Records are told apart by "name-en": Greetings and SETUP carry data rather
                  // than a city, and every other record is a city.
                  if (jsonObj.getString("name-en").equals("Greetings")) {
                    Log.d(TAG, "Special Greetings!  Downloading image to display");
                    mGreetingImageId=jsonObj.getString("image_id");
                    mImageManager.DownloadImageForToast(mGreetingImageId);
                  } else if (jsonObj.getString("name-en").equals("SETUP")) {
                    Log.d(TAG, "SETUP info found!");
                    // SETUP's today and tomorrow become the default check-in and check-out dates
                    // that showDatePickerDialog and GetHotelsTask later read.
                    mData.setCheckinDate(jsonObj.getString("today"));
                    mCheckinDateTextView.setText(mData.getCheckinDate());
                    mData.setCheckoutDate(jsonObj.getString("tomorrow"));
                    mCheckoutDateTextView.setText(mData.getCheckoutDate());
                  } else {
                    // The "name-en" value is what the navigation callback stores as current city;
                    // the "name" value is only displayed.
                    mCityList.add(jsonObj.getString("name-en"));
                    mCityListDisplay.add(jsonObj.getString("name"));
                    Log.d(TAG, "City name: " + jsonObj.getString("name-en"));
                  }
              } catch (Exception e) {
                Log.d(TAG, e.toString());
              }
            }
            
          } catch (Exception e){
            Log.d(TAG, e.toString());
          }
          
          // The spinner is built even when parsing failed, in which case it shows whatever names
          // were collected.
          SpinnerAdapter spinnerAdapter = new ArrayAdapter<String>(mContext, R.layout.nav_drawer_entry, mCityListDisplay);
          
          mOnNavigationListener = new ActionBar.OnNavigationListener() {
              
              @Override
              public boolean onNavigationItemSelected(int position, long itemId) {
                  // Stores the selected city before refreshHotels so the new request uses it.
                  mData.setCurrentCity(mCityList.get(position));
                  refreshHotels();
                  return true;
              }
          };
          
          
          android.app.ActionBar actionBar = getActionBar();
          actionBar.setListNavigationCallbacks(spinnerAdapter, mOnNavigationListener);
          actionBar.setDisplayShowTitleEnabled(false);
          actionBar.setDisplayHomeAsUpEnabled(false);
          // List navigation shows the city spinner where the title was, which is why the title is
          // turned off just above.
          actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
          actionBar.show();
      }
      
      
  }  
  private ArrayList<String> mHotelIds;
    
  /**
   * Fetches the hotels for the current city and dates, then appends one adapter row, one id and
   * one map point per usable record.
   */
  private class GetHotelsTask extends AsyncTask<Void, Void, Integer> {
      private final String TAG="GetHotelsTask";
      String JSONString;
      public GetHotelsTask() {
        Log.d(TAG, "GetHotelsTask()");  
      }
      
      @Override
      protected Integer doInBackground(Void... v) {
          Log.d(TAG, "doInBackground() for " + mData.getCurrentCity());
          StringBuilder stringBuilder = new StringBuilder();
          try {
              // The URL takes the form "S:P/list/<city>", with "/<checkin>/<checkout>" appended by
              // the next step when dates are set.
              String reqString=mData.getServer() + ":" + mData.getPort() + "/list/" + mData.getCurrentCity();
              if (mData.getCheckinDate()!="") {
                reqString=reqString + "/" + mData.getCheckinDate() + "/" + mData.getCheckoutDate();
              }
              Log.d(TAG, "doInBackground(): " + reqString);
              
              // Uses the HTTP client held by mData rather than one of its own.
              DefaultHttpClient http=mData.getHttpClient();
              HttpGet request = new HttpGet(reqString);
              HttpResponse response = http.execute(request);
              
              InputStream is = response.getEntity().getContent();
              BufferedReader bfReader = new BufferedReader(new InputStreamReader(is));
              String line = null;
            
              while((line = bfReader.readLine()) != null){
                  stringBuilder.append(line);
              }
              
              is.close();
              JSONString = stringBuilder.toString();
              Log.d(TAG, "finished reading JSON\n" + JSONString);
              
          } catch (Exception e) {
              Log.d(TAG, e.toString());
          }
          
          return 1;
      }
      
      

      @Override
      protected void onPostExecute(Integer dumb) {
          Log.d(TAG, "onPostExecute()");
          try {
              // Extract all IDs
            jsonArrData =new JSONArray(JSONString);
            Log.d(TAG, "Array Length: " + jsonArrData.length());
            // The new instance runs init(), which replaces the shared static HTTP client, server
            // settings, point list and category maps once for the whole list.
            new MainApp();
                 
            for (int i=0; i<jsonArrData.length(); i++) {
              try {
                  JSONObject jsonObj=jsonArrData.getJSONObject(i);
                  // The id is added together with the list item below, so a record that throws on a
                  // later field leaves neither, and positions in mHotelIds and the adapter stay in step.
                  String id = jsonObj.getString("_id");
                  // Only the first image of each hotel is shown in the list.
                  JSONArray jsonImages = jsonObj.getJSONArray("images");
                  int price;
                  // The price is the first nightly rate when present, else the flat price; for
                  // nightly_rates [480, 520] the row shows "¥480".
                  if (jsonObj.has("nightly_rates")) {
                    price = jsonObj.getJSONArray("nightly_rates").getInt(0);
                  } else {
                    price=jsonObj.getInt("price");
                  }
                  // The last argument is the record's index in the response, which differs from
                  // its row position once an earlier record has been skipped.
                  Item item=new Item(jsonObj.getString("name"), "¥" + price,
                      "¥" + jsonObj.getString("orig_price"),
                      jsonObj.getString("dist")+ " km",
                      "¥" + jsonObj.getString("fare"),
                      jsonObj.getString("category"),
                      jsonImages.getString(0),
                      jsonObj.getInt("rooms_avail"),
                      i);
                  // The point list gains one entry per listed hotel, in the same order as the rows
                  // and ids.
                  mData.addLatLng(jsonObj.getDouble("baidu_lat"), jsonObj.getDouble("baidu_long"));
                  mHotelIds.add(id);
                  mAdapter.add(item);
              } catch (Exception e) {
                Log.d(TAG, e.toString());
              }
            }
          } catch (Exception e){
            Log.d(TAG, e.toString());
          }
      }
      
      
  }
  
  /**
   * Ensures check-out falls after check-in: when it does not, check-out becomes check-in plus one
   * day, for example check-in on day D with check-out on day D gives check-out D+1, updated in
   * mData, the text view and the end picker. A date that fails to parse is logged and nothing
   * changes.
   */
  private void checkDates() {
    String[] dates;
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    
    try {
      Date indate = df.parse(mData.getCheckinDate());
      Date outdate = df.parse(mData.getCheckoutDate());
      Calendar cal=Calendar.getInstance();
      cal.setTime(outdate);
      long outtime = cal.getTimeInMillis();
      cal.setTime(indate);
      long intime = cal.getTimeInMillis();
      
      // Push the checkout date to the day after checkin if it isn't later
      if (outtime<=intime) {
        cal.add(Calendar.DATE, 1);
        // Raising the end picker's minimum first keeps it from offering a date on or before
        // check-in.
        mEndDatePicker.setMinDate(cal.getTimeInMillis());
        mData.setCheckoutDate(df.format(cal.getTime()));
        mCheckoutDateTextView.setText(mData.getCheckoutDate());
        dates = mData.getCheckoutDate().split("-");
        // DatePicker months are zero-based, so the stored month is reduced by one.
        mEndDatePicker.updateDate(Integer.parseInt(dates[0]), Integer.parseInt(dates[1])-1, Integer.parseInt(dates[2]));
      }
    } catch (Exception e) {
      Log.d(TAG, "error parsing date");
    }

  }

    
  /**
   * Shows a full-screen splash dialog with no title and schedules its dismissal.
   */
  private void showSplashScreen() {
    mSplashDialog= new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen); 
    mSplashDialog.setContentView(R.layout.splash);
    mSplashDialog.setTitle("");
    mSplashDialog.show();

    // The task runs once, after 3000 ms, on the Timer's own thread.
    new Timer().schedule( 
        new TimerTask() {
            @Override
            public void run() { 
              mSplashDialog.dismiss();
            }
        }, 
        3000 
    );
          
  }  
  
  /**
   * Waits 10 seconds on a joined thread inside doInBackground, dismisses the splash, then shows
   * the action bar on the UI thread.
   */
  private class KillSplashTask extends AsyncTask<Void, Void, Integer> {
    public KillSplashTask() {
      Log.d(TAG, "KillSplashTask()");
    }

    @Override
    protected Integer doInBackground(Void... v) {
      try {
        Thread t=new Thread(new Runnable() {
          
          public void run() {
            try {
              Thread.sleep(10000);
            } catch (Exception e) {
              Log.d(TAG, "Sleep task failed");
            }
          }
        });
        t.start();
        t.join();
        mSplashDialog.dismiss();
      } catch (Exception e) {
        Log.d(TAG, "Failed to kill splash...");
      }
      return 1;
    }
    
    @Override
    protected void onPostExecute(Integer dumb) {
      ActionBar actionBar = getActionBar();
      actionBar.show();
    }
  }
  
  public void showDatePickerDialog(View v) {

      // The dates come with the SETUP record of the city list; until it arrives there is no date to
      // start the pickers from, so the dialog isn't shown.
      if (TextUtils.isEmpty(mData.getCheckinDate())) return;

      // A transparent background leaves only the dialog layout visible.
      mDatePickerDialog = new Dialog(this, R.style.MyTheme); 
      mDatePickerDialog.setContentView(R.layout.datepicker_dialog);
      mDatePickerDialog.setTitle("");
      mStartDatePicker = (DatePicker) mDatePickerDialog.findViewById(R.id.startdatepicker);
      mEndDatePicker = (DatePicker) mDatePickerDialog.findViewById(R.id.enddatepicker);
      mDatePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

      // The stored date splits on "-" into year, month and day, so "YYYY-MM-DD" yields three
      // integers with a one-based month.
      String [] startdate = mData.getCheckinDate().split("-");
      int year = Integer.parseInt(startdate[0]);
      int month = Integer.parseInt(startdate[1]);
      int day = Integer.parseInt(startdate[2]);
      Log.d(TAG, "start date: "+year+", "+month+", "+day);
      // The tag tells onDateChanged which of the two pickers changed.
      mStartDatePicker.setTag("IN");
      // init receives the one-based month and registers this activity as listener; updateDate then
      // sets the zero-based month, so month "05" becomes 4.
      mStartDatePicker.init(year, month, day, this);
      mStartDatePicker.updateDate(year, month-1, day);

      String [] enddate = mData.getCheckoutDate().split("-");
      year = Integer.parseInt(enddate[0]);
      month = Integer.parseInt(enddate[1]);
      day = Integer.parseInt(enddate[2]);
      mEndDatePicker.setTag("OUT");
      mEndDatePicker.init(year, month, day, this);
      mEndDatePicker.updateDate(year, month-1, day);

      SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
      try {
        Date date = df.parse(mData.getCheckinDate());
        Calendar cal=Calendar.getInstance();
        cal.setTime(date);
        // The cumulative adds give these ranges from check-in day C: start picker C to C+181, end
        // picker C+1 to C+182.
        mStartDatePicker.setMinDate(cal.getTimeInMillis());
        cal.add(Calendar.DATE,1);
        mEndDatePicker.setMinDate(cal.getTimeInMillis());
        cal.add(Calendar.DATE,180);
        mStartDatePicker.setMaxDate(cal.getTimeInMillis());
        cal.add(Calendar.DATE,1);
        mEndDatePicker.setMaxDate(cal.getTimeInMillis());
      } catch (Exception e) {
        Log.d(TAG, "Exception in parsing date string");
      }
      
      Button button = (Button) mDatePickerDialog.findViewById(R.id.setDateButton);
      button.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Closing the dialog first, then checkDates corrects check-out before refreshHotels
            // requests hotels for the new dates.
            mDatePickerDialog.dismiss();
            MainActivity.this.checkDates();
            MainActivity.this.refreshHotels();
        }
     });
      
      mDatePickerDialog.show();
  }

  @Override
  public void onDateChanged(DatePicker view, int year, int month,
      int day) {
      // Builds a yyyy-MM-dd string with zero padding; month index 2 and day 7 give "-03-07".
      String tag = (String)view.getTag();
      Log.d(TAG, "tag: "+tag+" - date changed: "+year+", "+month+", "+day);
      String monthpad = "", daypad="";
      
      // month is zero-based; the padded value is month+1
      if (month+1<10) monthpad="0";
      if (day<10) daypad = "0";
      
      // A new check-in date runs checkDates so check-out is pushed past it; a new check-out date
      // is stored as chosen.
      if (tag=="IN") {
        mData.setCheckinDate(String.valueOf(year)+"-"+monthpad+String.valueOf(month+1)+"-"+daypad+String.valueOf(day));
        mCheckinDateTextView.setText(mData.getCheckinDate());
        checkDates();
      }
      else if (tag=="OUT") {
              mData.setCheckoutDate(String.valueOf(year)+"-"+monthpad+String.valueOf(month+1)+"-"+daypad+String.valueOf(day));
              mCheckoutDateTextView.setText(mData.getCheckoutDate());
      }
      
      // After either change the end picker's minimum is reset to the day after the current
      // check-in.
      SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
      try {
        Date date = df.parse(mData.getCheckinDate());
        Calendar cal=Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE,1);
        mEndDatePicker.setMinDate(cal.getTimeInMillis());
      } catch (Exception e) {
        Log.d(TAG, "error parsing date");
      }
  }
  
}
