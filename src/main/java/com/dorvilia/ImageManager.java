/*
 * Loads images by id into image views and toasts, keeping the raw bytes in a shared memory cache.
 * SetViewImage checks the cache first. On a miss it shows a placeholder and runs
 * DownloadImageTask, which fetches the bytes over HTTP and then starts SetImageTask. On a hit it
 * goes straight to SetImageTask, which decodes off the main thread and sets the bitmap only if the
 * view still carries the same id tag. Failed decodes schedule a retry two seconds later, and a
 * retry count shared by both retry paths clears the whole cache on its fifth increment.
 */
package com.dorvilia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class ImageManager extends MainApp {

	private static final String TAG				= "ImageManager";

	private  MemCache mMemCache;
	private CommonData mData;
	private Context mContext;
	/**
	 * Counts retries across both retry methods and every task of this manager, under the manager's
	 * lock. It goes back to 0 after reaching five, and after a faded image is shown.
	 */
	protected int mRetryCount;

	public ImageManager(Context c) {

		mContext = c;
		mMemCache = MemCache.getInstance();
		mRetryCount = 0;
		mData = CommonData.getInstance(mContext);
	}

	/**
	 * Evicts each listed key from the memory cache in turn; an empty list does nothing.
	 */
	public void removeList(ArrayList<String> images) {

		for (int i = 0; i < images.size(); i++) {
			String key = images.get(i);

			remove(key);
		}
	}

	public void remove(String key) {
		mMemCache.remove(key);
	}

	/**
	 * isTall only picks which placeholder is shown while downloading. fade is unboxed in
	 * SetImageTask.onPostExecute, so a null value would throw once a bitmap is ready.
	 */
	public void SetViewImage(String id, ImageView view, Boolean fade, boolean isTall) {

		Log.d(TAG,"SetViewImage("+id+"),"+view.toString());
		// The view keeps the id it was last asked to show, so a task that finishes late for an
		// earlier id (a recycled list row) leaves it alone.
		view.setTag(id);

		byte[] imageData = mMemCache.get(id);

		if (imageData == null) {
			Log.d(TAG,"SetViewImage(), imageData is null");
		} else {
			Log.d(TAG,"SetViewImage(), imageData size is "+imageData.length);
		}

		if (imageData == null) {

			// Start a network download
			Log.d(TAG,"starting DownloadImageTask()");
			// The placeholder replaces whatever the view showed until SetImageTask sets the
			// downloaded bitmap. If the download fails, the placeholder stays.
			if(isTall)
			{
				view.setImageResource(R.drawable.hotel_image_placeholder_2015_taller);
			} else
			{
				view.setImageResource(R.drawable.hotel_image_placeholder_2015);
			}
			
			new DownloadImageTask(id, view, fade, mContext).execute();
		} else {

			// We have the image
			new SetImageTask(id, view, fade, mContext).execute();
		}
	}

	/**
	 * Called from SetImageTask's background thread when cached bytes give no bitmap. The Handler
	 * on the main looper makes the new task start from the main thread after 2000 ms. Example: the
	 * fifth call since the last reset clears every cached image and sets the count back to 0, so
	 * later tasks must download again.
	 */
	private synchronized void retryDownload(final String id, final ImageView view, final Boolean fade) {
		Log.d(TAG,"retryDownload() "+id);

		// Pause for two seconds
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new DownloadImageTask(id, view, fade, mContext).execute();
			}
		}, 2000);

		mRetryCount++;

		if (mRetryCount >= 5) {
			mMemCache.clear();
			mRetryCount = 0;
		}
	}

	/**
	 * Uses the same delay and shared count as retryDownload, but reruns only the decode from
	 * cached bytes. If this call brings the count to 5, the cache is cleared first, so the rerun
	 * finds no data and sets nothing.
	 */
	private synchronized void retrySetImage(final String id, final ImageView view, final Boolean fade) {

		Log.d(TAG,"retrySetImage() "+id);

		// Pause for two seconds
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				new SetImageTask(id, view, fade, mContext).execute();

			}
		}, 2000);

		mRetryCount++;

		if (mRetryCount >= 5) {
			mMemCache.clear();
			mRetryCount = 0;
		}
	}
	
	/**
	 * On a cache hit the toast is shown at once on the calling thread. On a miss the image is
	 * downloaded first and the toast comes from onPostExecute.
	 */
	public void DownloadImageForToast(String id) {

		byte[] imageData = mMemCache.get(id);

		if (imageData == null) {
			new DownloadImageForToastTask(id, mContext).execute();
		} else {
			makeToast(id);
		}
		
	}
	
	/**
	 * Decodes synchronously on the caller's thread. If the id is not cached or the bytes do not
	 * decode, no toast appears and only the log records it.
	 */
	private void makeToast(String id) {
		
		Toast toast = new Toast(mContext);
		ImageView toastImage = new ImageView(mContext);
		Bitmap bitmap = null;
		byte[] data = mMemCache.get(id);
		
		if (data != null) {
			try {
				Options options = new Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				
				if (bitmap == null) {
					Log.d(TAG,"makeToast(): failed to decode image.  id "+id+", data length "+data.length);
					Log.d(TAG,data.toString());
					
				}
			} catch (Exception e) {
				Log.d(TAG,e.toString());
			}
		}
		if (bitmap != null) {
			toastImage.setImageBitmap(bitmap);
			toastImage.setBackgroundResource(R.drawable.greeting_toast_background);
			
			toast.setView(toastImage);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		
	}

	/**
	 * Fetches from a fixed SpecialGreetings folder rather than the current city, then always calls
	 * makeToast, which shows nothing if the fetch failed.
	 */
	protected class DownloadImageForToastTask extends AsyncTask<Void, Void, Integer> {
		private static final String TAG = "ImageManager-DownloadImageForToastTask";

		private String mId;
		private ImageView mView;
		private Boolean mFade;

		/**
		 * This assigns the enclosing manager's mContext, since the task has no context field of
		 * its own.
		 */
		public DownloadImageForToastTask(String id, Context context) {
			mId = id;
			mContext = context;
		}

		@Override
		protected Integer doInBackground(Void... arg0) {

			Log.d(TAG, "doInBackground()");

			byte[] imageBytes = null;

			try {

				// Get the image data from the server
				String reqString = mData.getServer() + ":" + mData.getPort() + "/images/" + "SpecialGreetings"
						+ "/" + mId + ".jpg";

				// For id 42 the path after server and port is /images/SpecialGreetings/42.jpg.
				Log.d(TAG, reqString);

				final HttpGet request = new HttpGet(reqString);
				final HttpResponse response = mData.getHttpClient().execute(request);

				final InputStream imageContent = response.getEntity().getContent();
				imageBytes = IOUtil.toByteArray(imageContent);

				// Store the image in the cache; an error answer is read to its end but not kept
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					mMemCache.put(mId, imageBytes);

			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}

			// Always 0, success or not; the outcome shows only in whether the cache now holds the
			// id.
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {

			Log.d(TAG, "onPostExecute()");

			// now show the toast
			makeToast(mId);
		}
	}
	
	/**
	 * Downloads one city image into the cache for SetViewImage and retryDownload. onPostExecute
	 * then starts SetImageTask whether or not the download succeeded.
	 */
	protected class DownloadImageTask extends AsyncTask<Void, Void, Integer> {
		private static final String TAG = "ImageManager-DownloadImageTask";

		private String mId;
		private ImageView mView;
		private Boolean mFade;

		public DownloadImageTask(String id, ImageView view, final Boolean fade, Context context) {

			mId = id;
			mView = view;
			mFade = fade;
			mContext = context;
		}

		@Override
		protected Integer doInBackground(Void... arg0) {

			Log.d(TAG, "doInBackground()");

			byte[] imageBytes = null;

			try {

				// Get the image data from the server
				String reqString = mData.getServer() + ":" + mData.getPort() + "/images/" + mData.getCurrentCity()
						+ "/" + mId + ".jpg";

				// For city C and id 42 the path is /images/C/42.jpg. The cache key is the id
				// alone, so the same id under another city shares one cache entry.
				Log.d(TAG, reqString);

				final HttpGet request = new HttpGet(reqString);
				final HttpResponse response = mData.getHttpClient().execute(request);

				final InputStream imageContent = response.getEntity().getContent();
				imageBytes = IOUtil.toByteArray(imageContent);

				// Store the image in the cache; an error answer is read to its end but not kept
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					mMemCache.put(mId, imageBytes);

			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {

			Log.d(TAG, "onPostExecute()");

			// now set the image
			new SetImageTask(mId, mView, mFade, mContext).execute();
		}
	}

	/**
	 * Decodes cached bytes off the main thread and hands the bitmap to onPostExecute. When nothing
	 * is cached it returns null and the view keeps its current picture.
	 */
	protected class SetImageTask extends AsyncTask<Void, Void, Bitmap> {
		private static final String TAG = "setImageTask";

		private String mId;
		private ImageView mView;
		private Boolean mFade;

		public SetImageTask(String id, ImageView view, final Boolean fade, final Context c) {

			mId = id;
			mView = view;
			mFade = fade;
			mContext = c;
		}

		@Override
		protected Bitmap doInBackground(Void... arg0) {

			Log.d(TAG, "doInBackground() " + mId);

			Bitmap bitmap = null;

			byte[] data = mMemCache.get(mId);

			if (data != null) {
				try {

					Options options = new Options();
					// RGB_565 takes two bytes per pixel instead of four and drops alpha. A 400x300
					// image then needs 240,000 bytes rather than 480,000.
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

					if (bitmap == null) {
						Log.d(TAG, "doInBackground(): failed to decode image.  id " + mId + ", data length " + data.length);
						Log.d(TAG,data.toString());
						// This task still returns null, so the view stays as it is until the
						// retried download and its own SetImageTask finish.
						retryDownload(mId, mView, mFade);
					}
				} catch (OutOfMemoryError e) {
					Log.d(TAG, "doInBackground(): out of memory while decoding.  retrying");
					retrySetImage(mId, mView, mFade);
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {

			Log.d(TAG, "onPostExecute() " + mId);

			// Both a bitmap and a matching tag are required. equals is called on mId, so a null
			// tag simply fails the test.
			if (bitmap != null && mId.equals(mView.getTag())) {
				try {

					mView.setImageBitmap(bitmap);

					if (mFade) {

						Animation fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
						mView.startAnimation(fadeInAnimation);
						mView.setAnimation(fadeInAnimation);
						mView.animate();

						// Locks on the manager, like the synchronized retry methods that run from
						// background threads while this runs on the main thread. Only faded images
						// reset the count.
						synchronized (ImageManager.this) {
							mRetryCount = 0;
						}
					}
				} catch (OutOfMemoryError e) {
					retrySetImage(mId, mView, mFade);

				}
			}
		}
	}
}
