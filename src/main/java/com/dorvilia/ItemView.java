/*
 * A RelativeLayout that inflates the hotel entry layout into itself and binds an Item's name and
 * prices to its text views. Both constructors end in the three-argument one, which inflates first
 * and then looks up the children, because findViewById finds nothing before inflation.
 */
package com.dorvilia;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ItemView extends RelativeLayout{

    public static final String TAG = "ItemView";
    
    private TextView mTitleTextView;
    private TextView mPriceTextView;
    private TextView mOrigPriceTextView;
    private ImageView mImageView;

    public ItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Log.d(TAG,"ItemView()");
        // Inflate the layout
        LayoutInflater.from(context).inflate(R.layout.hotel_entry, this, true);

        // Setup children
        setupChildren();
    }

    /**
     * Inflates item_view against the parent for layout params without attaching it. The cast needs
     * that layout's root to be an ItemView, whose constructor then runs its own inflation.
     */
    public static ItemView inflate(ViewGroup parent) {
        Log.d(TAG,"inflate()");
        ItemView itemView = (ItemView)LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_view, parent, false);
        return itemView;
    }

    private void setupChildren() {
        Log.d(TAG,"setupChildren()");
        mTitleTextView = (TextView) findViewById(R.id.hotel_name);
        mPriceTextView = (TextView) findViewById(R.id.price);
        mOrigPriceTextView = (TextView) findViewById(R.id.orig_price);
        mImageView = (ImageView) findViewById(R.id.hotel_image);
    }
    
    /**
     * Fills only the three text views; the hotel image view keeps whatever it already showed.
     */
    public void setItem(Item item) {
    	Log.d(TAG,"setItem()");
        
    	mTitleTextView.setText(item.getHotelName());
        mPriceTextView.setText(item.getPrice());
        mOrigPriceTextView.setText(item.getOrigPrice());

    }


}
