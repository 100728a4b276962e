/*
 * Shows a hotel booking screen. On creation it fetches one hotel's details in GetHotelTask, and
 * processHotelJSON turns the first object of that JSON array into nights, prices, arrival time and
 * guarantee text. Pressing reserve calls submitReservation. It either posts the guest's form
 * through SubmitTask, adding card fields when a guarantee is needed, or, for a hotel with an empty
 * elong_id, asks a pay service for a charge in PingPaymentTask and starts a payment activity whose
 * answer returns through onActivityResult. Every path ends in showResultDialog, which renders a
 * JSON answer as a success or failure table. mHotelJSON, mTotal, mNumNights and the guarantee
 * fields are written by the fetch and read by the later steps, so booking relies on the fetch
 * having finished.
 */
package com.dorvilia;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReservationActivity extends MainApp {
	private final String TAG = "ReservationActivity";
	protected TextView mNumNightsTextView;
	protected TextView mPriceTextView;
	protected TextView mTotalPriceTextView;
	protected TextView mCheckoutDateTextView;
	protected Button mReserveButton;
	protected int mRoomRate;
	/**
	 * Defaults to one night; processHotelJSON replaces it with the length of nightly_rates or with
	 * the day count between the stored check-in and checkout dates.
	 */
	protected int mNumNights = 1;
	/**
	 * Booking total shown on screen and sent as TotalPrice or as the payment amount;
	 * updateNumNight adds nightly rates onto its current value.
	 */
	protected int mTotal;
	protected int mAverage;
	protected String mHotelName;
	protected ArrayList<Integer> mNightlyRates;
	protected boolean mHasNightlyRates;
	protected boolean mNeedsGuarantee;
	protected String mLatestArrival;
	/**
	 * Null until GetHotelTask parses the server answer; submitReservation, SubmitTask and
	 * showResultDialog read it afterwards.
	 */
	private JSONObject mHotelJSON;
	private CommonData mData;
	/**
	 * Request code passed to startActivityForResult by PingPaymentTask and matched in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;
	private static final String CHANNEL_ALIPAY = "alipay";
	/**
	 * Body of the pay request: Gson writes both fields, so an Alipay total of 650 is posted as
	 * channel "alipay" with amount 650.
	 */
	class PaymentRequest {
		   String channel;
		   int amount;
		   public PaymentRequest(String channel, int amount) {
		      this.channel = channel;
		      this.amount = amount;
		   }
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are looked up before GetHotelTask starts because processHotelJSON and
		// updateNumNight write to them when the fetch completes.
		setContentView(R.layout.fragment_reservation);
		mData = CommonData.getInstance(this);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Home-as-up is enabled, but the action bar is hidden right after, so it is not visible.
		actionBar.hide();
		mPriceTextView = (TextView) findViewById(R.id.room_rate_value);
		mTotalPriceTextView = (TextView) findViewById(R.id.total_cost_value);
		mReserveButton = (Button) findViewById(R.id.reserve_button);
		mNumNightsTextView = (TextView) findViewById(R.id.num_nights);
		mCheckoutDateTextView = (TextView) findViewById(R.id.checkout_date_value);
		
		// Created before the fetch is launched so processHotelJSON can append the nightly rates to
		// it.
		mNightlyRates = new ArrayList<Integer>();
		new GetHotelTask().execute();
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.reservation, menu);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The settings item is consumed without any action.
		case R.id.action_settings:
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Creates a table row
	 * 
	 * @param id
	 *            string resource of the label
	 * @param val
	 *            value text
	 * @return new table row
	 */
	private TableRow makeTableRow(int id, String val) {
		// Builds a two-cell row: a grey label from the string resource and a white, right-aligned
		// value that may wrap over up to five lines.
		TableRow row = new TableRow(this);
		TableRow.LayoutParams lp = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT);
		// The row and both text views share this one LayoutParams object, so each later setMargins
		// call also changes the views already given it; the last values, 20, 10, 20, 10, are the
		// ones in effect.
		lp.setMargins(20, 5, 20, 5);
		row.setLayoutParams(lp);
		TextView tv = new TextView(this);
		tv.setText(id);
		tv.setTextColor(Color.parseColor("#AAAAAA"));
		lp.setMargins(20, 25, 0, 25);
		tv.setLayoutParams(lp);
		row.addView(tv);
		TextView tv1 = new TextView(this);
		tv1.setText(val);
		tv1.setTextColor(Color.parseColor("#FFFFFF"));
		lp.setMargins(20, 10, 20, 10);
		tv1.setLayoutParams(lp);
		tv1.setGravity(Gravity.RIGHT);
		tv1.setSingleLine(false);
		tv1.setMaxLines(5);
		row.addView(tv1);
		return row;
	}

	/**
	 * Displays reservation results
	 */
	protected void showResultDialog(String jsonRes) {
		Log.d(TAG, "showResultDialog()");
		final Dialog dialog = new Dialog(ReservationActivity.this, R.style.MyTheme);
		dialog.setContentView(R.layout.reservation_result_dialog);
		dialog.setTitle("");
		TableLayout table = (TableLayout) dialog.findViewById(R.id.conf_bookinginfo_table);
		try {
			JSONObject jsonobj = new JSONObject(jsonRes);
			// On success the dates and price come from the answer, and the name and address come
			// from mHotelJSON; a missing key stops the remaining rows, and the inner catch keeps
			// the result text already set.
			if(jsonobj.getBoolean("Success")) {
				((TextView) dialog.findViewById(R.id.result)).setText("预订成功");
				try {
					table.addView(makeTableRow(R.string.checkin_date,
							jsonobj.getString("ArrivalDate")));
					table.addView(makeTableRow(R.string.checkout_date,
							jsonobj.getString("DepartureDate")));
					table.addView(makeTableRow(R.string.total_cost,
							"¥" + jsonobj.getString("TotalPrice")));
					table.addView(makeTableRow(R.string.hotel,
							mHotelJSON.getString("name")));
					table.addView(makeTableRow(R.string.address,
							mHotelJSON.getString("address")));
				} catch (Exception e1) {
					Log.d(TAG, e1.toString());
				}
			} else {
				((TextView) dialog.findViewById(R.id.result)).setText("预订失败");
				// On failure the server's Description is shown first, then the ElongCode text is
				// split into rows.
				table.addView(makeTableRow(R.string.message, jsonobj.getString("Description")));
				String code = jsonobj.getString("ElongCode");
				// split the reason into rows of at most 14 characters
				for(int i=0;i<code.length();i=i+14) {
					int end_ind = Math.min(i+14, code.length());
					String display = code.substring(i, end_ind);
					// For a 30-character code the slices are 0-14, 14-28 and 28-30; only the first
					// row carries the reason label, the others an empty label.
					if(i==0) {
						table.addView(makeTableRow(R.string.reason, display));
					} else {
						table.addView(makeTableRow(R.string.empty, display));
					}
				}
			}
		} catch (Exception e1) {
			// no answer, or one that can't be read: the booking did not go through
			((TextView) dialog.findViewById(R.id.result)).setText("预订失败");
			Log.d(TAG, e1.toString());
		}
		Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
		// if button is clicked, close the custom dialog
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the result ends the whole booking activity, not just the dialog.
				finish();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Initializes Submit Task, or the Alipay payment for a hotel with an empty elong id
	 * 
	 * @param view view
	 */
	public void submitReservation(View view) {
		Log.d(TAG, "submitReservation()");
		// Only a present but empty elong_id routes to Alipay. optString returns null for a missing
		// key, which fails the comparison, and a null mHotelJSON also falls through to SubmitTask.
		if (mHotelJSON != null && "".equals(mHotelJSON.optString("elong_id", null))) {
			new PingPaymentTask(this).execute(new PaymentRequest(CHANNEL_ALIPAY, mTotal));
		} else {
			new SubmitTask(this).execute();
		}
	}

	/**
	 * Sums the first mNumNights entries of mNightlyRates; it throws IndexOutOfBoundsException if
	 * fewer rates than nights are stored.
	 */
	private int getTotalPrice() {
		int total = 0;
		for (int i = 0; i < mNumNights; i++) {
			total += mNightlyRates.get(i);
		}
		return total;
	}

	/**
	 * Updates price and total with number of nights
	 */
	private void updateNumNight() {
		mNumNightsTextView.setText(String.valueOf(mNumNights));

		// With nightly rates, the first mNumNights rates are added to mTotal and the average is an
		// integer quotient. Rates 300 and 301 give a total of 601 and an average of 300, because
		// the division truncates before Math.round sees it.
		if (mHasNightlyRates) {
			for (int i = 0; i < mNumNights; i++) {
				mTotal = mTotal + mNightlyRates.get(i);
				Log.d(TAG, "updateNumNight(): current total: " + mTotal);
			}
			// An empty nightly_rates array leaves mNumNights at 0, so this division throws
			// ArithmeticException, which reaches processHotelJSON's catch before the hotel name
			// and date views are set.
			mAverage = Math.round(mTotal / mNumNights);
		} else {
			try {
				// Without nightly rates, the hotel's single price applies to every night: price
				// 400 over 2 nights gives a total of 800.
				mAverage = mHotelJSON.getInt("price");
				mTotal = mAverage * mNumNights;
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
		}
		mPriceTextView.setText("¥" + mAverage);
		mTotalPriceTextView.setText("¥" + mTotal);
		// The button label ends with the total, for example " - ¥800".
		mReserveButton.setText(getString(R.string.submit_reservation) + " - ¥"
				+ mTotal);
	}

	/**
	 * parses hotel options JSON
	 */
	public void processHotelJSON() {
		try {
			// A missing required key, such as name or, without nightly rates, price, jumps to the
			// final catch and leaves the later fields and views as they were.
			mHotelName = mHotelJSON.getString("name");
			
			if (mHotelJSON.has("latest_arrival") && mHotelJSON.getString("latest_arrival").length()!=0) {
				Log.d(TAG, "HERE length "+ mHotelJSON.getString("latest_arrival").length());
				// The first character of latest_arrival is dropped. A missing or empty value falls
				// back to 06:00, and this value is both shown to the guest and posted as
				// LatestArrival.
				mLatestArrival = mHotelJSON.getString("latest_arrival").substring(1);
			} else {
				mLatestArrival = "06:00";
			}
			if (mHotelJSON.has("needs_guarantee")) {
				mNeedsGuarantee = mHotelJSON.getBoolean("needs_guarantee");
			} else {
				mNeedsGuarantee = false;
			}
			
			// An empty elong_id selects the Alipay text. A non-empty one shows either the card
			// guarantee text plus the payment table, or the non-guarantee message built around
			// mLatestArrival. With no elong_id key the text is left unchanged.
			if (mHotelJSON.has("elong_id")) {
				if(mHotelJSON.getString("elong_id").equals("")) {
					Log.d(TAG, "No elong ID");
					((TextView) findViewById(R.id.nonguarantee_description)).setText(R.string.alipay_description);
				} else {
					Log.d(TAG, "Elong ID");
					if(mNeedsGuarantee) {
						((TextView) findViewById(R.id.nonguarantee_description)).setText(R.string.creditcard_guarantee_descrition);
						((TableLayout) findViewById(R.id.paymentinfo_table)).setVisibility(View.VISIBLE);
					} else {
						TextView view = ((TextView) findViewById(R.id.nonguarantee_description));
						String guaranteeMessage = getResources().getString(R.string.non_guarantee_description_1);
						guaranteeMessage = guaranteeMessage + " " + mLatestArrival + " ";
						guaranteeMessage = guaranteeMessage + getResources().getString(R.string.non_guarantee_description_2);
						view.setText(guaranteeMessage);
					}
				}
			}
			if (mHotelJSON.has("nightly_rates")) {
				JSONArray nightlyRates = mHotelJSON.getJSONArray("nightly_rates");
				mHasNightlyRates = true;
				// The array fixes both the night count and each night's rate; for example, 300 and
				// 350 give 2 nights.
				mNumNights = nightlyRates.length();
				for (int i = 0; i < nightlyRates.length(); i++) {
					mNightlyRates.add(nightlyRates.getInt(i));
				}
			} else {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				try {
					// Dates are parsed as yyyy-MM-dd; if either fails to parse, mNumNights keeps
					// its previous value (1 by default) and only a log line is written.
					Date date1 = df.parse(mData.getCheckinDate());
					Date date2 = df.parse(mData.getCheckoutDate());
					mNumNights = (int) (getDateDiff(date1, date2,
							TimeUnit.DAYS));
				} catch (Exception e) {
					Log.d(TAG, "error in date conversion");
				}
				// mRoomRate is stored here, while updateNumNight reads the price from mHotelJSON
				// itself.
				mRoomRate = mHotelJSON.getInt("price");
			}
			TextView view = (TextView) findViewById(R.id.reservation_hotelname);
			view.setText(mHotelName);
			// Prices are computed only after nights and rates are settled above.
			updateNumNight();
			TextView view1 = (TextView) findViewById(R.id.checkin_date_value);
			view1.setText(mData.getCheckinDate());
			mCheckoutDateTextView.setText(mData.getCheckoutDate());
		} catch (Exception e) {
			Log.d(TAG, "processHotelJSON(): " + e.toString());
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("onActivityResult", "entry");
		//支付页面返回处理
		if (requestCode == REQUEST_CODE_PAYMENT) {
			Log.d("onActivityResult", "REQUEST_CODE_PAYMENT " +requestCode + ", " + resultCode);
			if (resultCode == Activity.RESULT_OK) {
				Log.d("onActivityResult", "Activity.RESULT_OK");
				// getExtras must be non-null here; pay_result selects one of four canned answers,
				// each shaped like the reserve server's reply so showResultDialog can render it.
				Log.d("onActivityResult", data.getExtras().toString());
				String result = data.getExtras()
						.getString("pay_result"); 
				Log.d("onActivityResult", "result: " +result);
				// success builds a Success answer from the stored dates and mTotal; fail, cancel
				// and invalid each build a failure answer whose ElongCode text appears as the
				// reason; any other value shows no dialog.
				if (result.equals("success")) {
					 String jsonRes = "{";
					 jsonRes += "\"Success\": true,";
					 jsonRes += "\"ArrivalDate\":" + mData.getCheckinDate() + ",";
					 jsonRes += "\"DepartureDate\":" + mData.getCheckoutDate() + ",";
					 jsonRes += "\"TotalPrice\":" + mTotal;
					 jsonRes += "}";
					 showResultDialog(jsonRes);
				// handle successful payment
				} else if (result.equals("fail")) {
					// handle failed payment
					 String jsonRes = "{";
					 jsonRes += "\"Success\": false,";
					 jsonRes += "\"Description\": \"对不起，提交订单时出了错误\",";
					 jsonRes += "\"ElongCode\":\"支付过程中出了错误\"";
					 jsonRes += "}";
					 Log.d("onActivityResult", jsonRes);
					 showResultDialog(jsonRes);
				} else if (result.equals("cancel")) {
					// handle cancel
					 String jsonRes = "{";
					 jsonRes += "\"Success\": false,";
					 jsonRes += "\"Description\": \"对不起，提交订单时出了错误\",";
					 jsonRes += "\"ElongCode\":\"支付取消了\"";
					 jsonRes += "}";
					 Log.d("onActivityResult", jsonRes);
					 showResultDialog(jsonRes);
				} else if (result.equals("invalid")) {
					// handle invalid
					 String jsonRes = "{";
					 jsonRes += "\"Success\": false,";
					 jsonRes += "\"Description\": \"对不起，提交订单时出了错误\",";
					 jsonRes += "\"ElongCode\":\"没安装相对程式\"";
					 jsonRes += "}";
					 Log.d("onActivityResult", jsonRes);
					 showResultDialog(jsonRes);
				}
				// error_msg and extra_msg are only logged.
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg"); // 错误信息
				Log.d(TAG, "onActivityResult() - result, errorMsg, extraMsg: " + result + ", " + errorMsg + ", " + extraMsg);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// A cancelled result shows no dialog, and the screen stays open.
				Log.d(TAG, "onActivityResult() - User canceled");
			}
		}
	}

	/**
	 * Posts the reservation to the HTTPS server's /reserve/ path on a background thread and hands
	 * the raw reply to showResultDialog; if any step throws, jsonRes stays null.
	 */
	protected class SubmitTask extends AsyncTask<Void, Void, Integer> {
		String jsonRes;
		private final String TAG = "ReservationActivity.SubmitTask";
		Context mContext;
		public SubmitTask(Context context) {
			Log.d(TAG, "SubmitTask()");
			mContext = context;
		}

		/**
		 * Posts reservation JSON to server
		 */
		protected Integer doInBackground(Void... v) {
			Log.d(TAG, "doInBackground(): " + mData.getHotelId());
			StringBuilder stringBuilder = new StringBuilder();
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				String reqString = mData.getHttpsServer() + ":"
						+ mData.getHttpsPort() + "/reserve/";
				HttpPost httppost = new HttpPost(reqString);

				try {
					// Form fields are read when the task runs, so the values present at that
					// moment are what gets sent.
					EditText name_view = ((EditText) findViewById(R.id.booking_name_value));
					EditText email_view = ((EditText) findViewById(R.id.booking_email_value));
					EditText mobile_view = ((EditText) findViewById(R.id.mobile_number_value));
					EditText cardnum_view = ((EditText) findViewById(R.id.card_number_value));
					EditText holdername_view = ((EditText) findViewById(R.id.cardholder_name_value));
					EditText cvv_view = ((EditText) findViewById(R.id.cvv_value));
					EditText exp_year_view = ((EditText) findViewById(R.id.expiration_year_value));
					EditText exp_month_view = ((EditText) findViewById(R.id.expiration_month_value));
					EditText id_type_view = ((EditText) findViewById(R.id.id_type_value));
					EditText id_num_view = ((EditText) findViewById(R.id.id_number_value));

					JSONObject httpPostJson = new JSONObject();
					httpPostJson.put("HotelId", mData.getHotelId());
					// Room type and rate plan are sent only when the hotel JSON carries them.
					if (mHotelJSON.has("room_type_id")) {
						httpPostJson.put("RoomTypeId",
								mHotelJSON.getString("room_type_id"));
					}
					if (mHotelJSON.has("rate_plan_id")) {
						httpPostJson.put("RatePlanId",
								mHotelJSON.getString("rate_plan_id"));
					}
					httpPostJson.put("city", mData.getCurrentCity());
					httpPostJson.put("TotalPrice", mTotal);
					httpPostJson.put("ArrivalDate", mData.getCheckinDate());
					httpPostJson.put("DepartureDate", mData.getCheckoutDate());
					httpPostJson.put("Name", name_view.getText());
					httpPostJson.put("Email", email_view.getText());
					httpPostJson.put("Mobile", mobile_view.getText());
					httpPostJson.put("LatestArrival", mLatestArrival);
					// Card and identity fields are added only when processHotelJSON found
					// needs_guarantee true.
					if (mNeedsGuarantee) {
						httpPostJson.put("CardNumber", cardnum_view.getText());
						httpPostJson.put("HolderName",
								holdername_view.getText());
						httpPostJson.put("CVV", cvv_view.getText());
						httpPostJson.put("ExpYear", exp_year_view.getText());
						httpPostJson.put("ExpMonth", exp_month_view.getText());
						httpPostJson.put("IdType", id_type_view.getText());
						httpPostJson.put("IdNum", id_num_view.getText());
					}
					// The body is UTF-8 JSON, and both headers declare JSON.
					httppost.setEntity(new StringEntity(httpPostJson
							.toString(), "UTF-8"));
					httppost.setHeader("Accept", "application/json");
					httppost.setHeader("Content-type", "application/json");

					// The request is sent with a TrustedHttpClient built from the task's context.
					TrustedHttpClient https = new TrustedHttpClient(mContext);
					HttpResponse response = https.execute(httppost);
					InputStream inputStream = response.getEntity().getContent();
					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(inputStream));

					String line = null;
					// Reply lines are joined without separators, which JSON parsing does not need.
					while ((line = bufferedReader.readLine()) != null) {
						stringBuilder.append(line);
					}
					inputStream.close();
					jsonRes = stringBuilder.toString();
					Log.d(TAG, "finished http POST\n" + jsonRes);
				} catch (ClientProtocolException e) {
					Log.d(TAG, e.toString());
				} catch (IOException e) {
					Log.d(TAG, e.toString());
				}
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
			// The return value is ignored; the outcome travels in jsonRes.
			return 1;
		}

		/**
		 * Displays JSON results
		 */
		protected void onPostExecute(Integer dumb) {
			Log.d(TAG, "onPostExecute() " + mData.getHotelId());
			// Runs on the UI thread, so the dialog can be built here.
			showResultDialog(jsonRes);
		}
	}
	protected class GetHotelTask extends AsyncTask<Void, Void, Integer> {
		String JSONString;
		JSONArray jsonArrData;
		private final String TAG = "ReservationActivity.GetHotelTask";

		public GetHotelTask() {
			Log.d(TAG, "GetHotelsTask()");
		}

		/**
		 * Retrieves hotel info
		 */
		protected Integer doInBackground(Void... v) {
			Log.d(TAG, "doInBackground(): " + mData.getHotelId());
			StringBuilder stringBuilder = new StringBuilder();
			try {
				// The URL is server:port/hotel/<city>/<hotelId>, with /<checkin>/<checkout>
				// appended only when a check-in date is stored.
				String reqString = mData.getServer() + ":" + mData.getPort()
						+ "/hotel/" + mData.getCurrentCity() + "/"
						+ mData.getHotelId();
				if (!"".equals(mData.getCheckinDate()))
					reqString += "/" + mData.getCheckinDate() + "/"
							+ mData.getCheckoutDate();
				Log.d(TAG, "doInBackground(): " + reqString);
				HttpGet request = new HttpGet(reqString);
				// Uses the HTTP client held by CommonData.
				HttpResponse response = mData.getHttpClient().execute(request);
				InputStream inputStream = response.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inputStream));
				String line = null;
				while ((line = bufferedReader.readLine()) != null) {
					stringBuilder.append(line);
				}
				inputStream.close();
				// On any failure JSONString stays null, and the parse in onPostExecute then throws
				// into its catch.
				JSONString = stringBuilder.toString();
				Log.d(TAG, "finished reading JSON\n" + JSONString);
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
			return 1;
		}

		/**
		 * Processes and displays JSON
		 */
		protected void onPostExecute(Integer dumb) {
			Log.d(TAG, "onPostExecute() " + mData.getHotelId());
			try {
				// The answer is a JSON array; only its first object is used as the hotel.
				jsonArrData = new JSONArray(JSONString);
				mHotelJSON = jsonArrData.getJSONObject(0);
				processHotelJSON();
			} catch (Exception e) {
				Log.d(TAG, e.toString());
				// without the hotel's data nothing can be booked
				showResultDialog(null);
			}
		}
	}

	/**
	 * Converts the time between two dates to the given unit
	 * 
	 * @param date1
	 *            start date
	 * @param date2
	 *            end date
	 * @param timeUnit
	 *            days or hours
	 * @return time between date 1 and date 2 in timeUnit
	 */
	public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
		// The difference is end minus start in milliseconds; convert truncates, so 71 hours become
		// 2 days, and an end before the start gives a negative count.
		long diffInMillies = date2.getTime() - date1.getTime();
		return timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS);
	}
	protected class PingPaymentTask extends AsyncTask<PaymentRequest, Void, String> {
		String jsonRes;
		private final String TAG = "ReservationActivity.PingPaymentTask";
		/**
		 * Built from mData when the task is constructed; the pay service is reached on fixed port
		 * 8010 of mData's server.
		 */
		private final String URL = mData.getServer() + ":8010/pay";
		/**
		 * The builder belongs to the task, so a second postJson call on the same task would return
		 * both replies joined; each task makes one call.
		 */
		StringBuilder stringBuilder = new StringBuilder();
		Context mContext;
		public PingPaymentTask(Context context) {
			Log.d(TAG, "SubmitPingTask()");
			mContext = context;
		}
		/**
		 * Posts json to url through a TrustedHttpClient and returns the whole reply as one string;
		 * I/O errors propagate to doInBackground.
		 */
		private String postJson(String url, String json) throws IOException {
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new StringEntity(json, "UTF-8"));
			httppost.setHeader("Accept", "application/json");
			httppost.setHeader("Content-type", "application/json");
 			
			TrustedHttpClient https = new TrustedHttpClient(mContext);

			HttpResponse response = https.execute(httppost);
			InputStream inputStream = response.getEntity().getContent();
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));

			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				stringBuilder.append(line);
			}
			inputStream.close();
			jsonRes = stringBuilder.toString();
			Log.d(TAG, "finished http POST\n" + jsonRes);
			return jsonRes;
		}

		@Override
		protected String doInBackground(PaymentRequest... pr) {
			Log.d(TAG, "doInBackground(): " + mData.getHotelId());
			PaymentRequest paymentRequest = pr[0];
			String jsonData = null;
			Gson gson = new Gson();
			// Only the first PaymentRequest passed to execute is serialized.
			String json = gson.toJson(paymentRequest);
			try {
				jsonData = postJson(URL, json);
			} catch (Exception e) {
				// On failure jsonData stays null, which onPostExecute treats as no charge.
				e.printStackTrace();
			}
			return jsonData;
		}

	  @Override
	  protected void onPostExecute(String jsonData) {
		  Log.d(TAG, "onPostExecute() ");
		  if (jsonData == null) {
			  // no charge came back, so there is nothing to pay
			  showResultDialog(null);
			  return;
		  }
		  Log.d("charge", jsonData);
		  // The charge JSON goes to the app's own wxapi.WXPayEntryActivity under the charge extra
		  // key, and its answer returns to onActivityResult under REQUEST_CODE_PAYMENT.
		  Intent i = new Intent();
		  String packageName = getPackageName();
          ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
          i.setComponent(componentName);
          i.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", jsonData); 
          ReservationActivity.this.startActivityForResult(i, REQUEST_CODE_PAYMENT);
	  }
	}
	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Inflates the same layout the activity uses as its content view.
			View rootView = inflater.inflate(R.layout.fragment_reservation,
					container, false);
			return rootView;
		}
	}

}
