/*
 * Feeds a ViewPager with one image page per string id. Ids are added or cleared by the caller, and
 * getCount reports how many there are. instantiateItem inflates pager_layout, asks ImageManager to
 * load the image for that id into the page's ImageView, and attaches the page. That same root view
 * is the key object that isViewFromObject and destroyItem use.
 */
package com.dorvilia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class PagerImageAdapter extends PagerAdapter{
	
	private final String TAG = "PagerImageAdapter";
	
	private Activity mActivity;
	private ArrayList<String> mIds;
	private ImageManager mImageManager;

	public PagerImageAdapter(Activity activity){
		mActivity = activity;
		mIds = new ArrayList<String>();
		mImageManager = new ImageManager(activity);
	}
	
	@Override
	public int getCount() {
		// The ViewPager notices changes made by addId or clear only after notifyDataSetChanged is
		// called on this adapter.
		return mIds.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key is the page's root view itself, so pager_layout's root must be a RelativeLayout
		// or this cast throws.
		return view == ((RelativeLayout) object);
	}

	public void addBitmap(Bitmap bitmap){
	}
	
	public void addId(String id){
		mIds.add(id);
	}
	
	public void clear(){
		mIds.clear();
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewLayout = inflater.inflate(R.layout.pager_layout, container, false);

		ImageView imageView = (ImageView) viewLayout.findViewById(R.id.pager_imageview);
		if(imageView == null)
			Log.d(TAG, "Oh no~~~~~");
		// mIds.get throws if position is outside the current id list.
		mImageManager.SetViewImage(mIds.get(position), imageView, false, true);
		((ViewPager) container).addView(viewLayout);
		// Returned as the page key, so destroyItem later removes exactly this view.
		return viewLayout;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);
	}

}
