/*
 * Holds one hotel listing's display values: name, prices, distance, fare, image id, rooms
 * available and id, plus an optional ImageView. The nine-argument constructor translates the raw
 * category through MainApp's category and box-style lookups. The four-argument one sets only the
 * name, the prices and the view. Getters return stored values unchanged, and setImageBitmap writes
 * straight into the held view.
 */
package com.dorvilia;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class Item
{
	private String mHotelName;
	private String mPrice;
	private String mOrigPrice;
	private ImageView mImageView;
	private String mImageId;
	private String mDistance;
	private String mFare;
	private String mCategory;
	private Integer mBoxStyle;
	private int mRoomsAvail;
	/**
	 * Boxed, and getId unboxes it, so getId needs an Item built by the nine-argument constructor.
	 */
	private Integer mId;
	
	public Item(  String hotel_name,
				  String price,
				  String orig_price,
				  String distance,
				  String fare,
				  String category,
				  String image_id,
				  int rooms_avail,
				  int id ) {

		mHotelName = hotel_name;
		mPrice = price;
		mOrigPrice = orig_price;
		mImageView = null;
		mDistance = distance;
		mFare = fare;
		// Both lookups use the same raw category key; the raw value itself is not kept.
		mCategory = MainApp.CATEGORY_LIST.get(category);
		mBoxStyle = MainApp.BOXSTYLE_LIST.get(category);
		mImageId = image_id;
		mRoomsAvail = rooms_avail;
		mId = id;
		
	}
	
	public Item( String hotel_name,
				  String price, 
				  String orig_price,
				  ImageView image_view )
	{
		mHotelName = hotel_name;
		mPrice = price;
		mOrigPrice = orig_price;
		mImageView = image_view;
	}
	
	public String getHotelName()
	{
		return mHotelName;
	}

	public String getPrice()
	{
		return mPrice;
	}

	public String getOrigPrice()
	{
		return mOrigPrice;
	}

	public String getDist()
	{
		return mDistance;
	}

	public String getFare()
	{
		return mFare;
	}

	public String getCategory()
	{
		return mCategory;
	}

	public Integer getBoxStyle() 
	{
		return mBoxStyle;
	}

	public ImageView getImageView() 
	{
		return mImageView;
	}

	public String getImageId() 
	{
		return mImageId;
	}

	public int getRoomsAvail() 
	{
		return mRoomsAvail;
	}

	public int getId() 
	{
		return mId;
	}

	public void setHotelName( String name )
	{
		mHotelName = name;
	}
	
	
	public void setPrice( String price )
	{
		mPrice = price;
	}

	public void setOrigPrice( String orig_price )
	{
		mOrigPrice = orig_price;
	}

	public void setImageView( ImageView view )
	{
		mImageView = view;
	}
	
	/**
	 * Needs a view from setImageView or the four-argument constructor, because the nine-argument
	 * constructor leaves it null.
	 */
	public void setImageBitmap( Bitmap bmap )
	{
		mImageView.setImageBitmap( bmap );
	}

	
	
}
