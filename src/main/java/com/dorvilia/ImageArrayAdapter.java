/*
 * Binds a list of Item objects to hotel_entry rows for a list view. getView either inflates a new
 * row and caches its views in a ViewHolder tag, or reuses the holder of a recycled row. It then
 * fills the name and prices, shows a placeholder and asks ImageManager to load the item's image
 * into the row. Sold-out items hide the price texts. Row ids come from each item, and hasStableIds
 * reports them as stable.
 */
package com.dorvilia;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageArrayAdapter extends ArrayAdapter<Item> {

    public static final String TAG = "ImageArrayAdapter";

    // Context context is not really used.
    private Context mContext;
    /**
     * Only zero versus non-zero matters: while it is zero, getView inflates a new row even when a
     * recycled view is offered; clear sets it back to zero.
     */
    private int mCount = 0; // Count how many rows have been bound.
    private ImageManager mImageManager; // ImageManager to load images.
    private HashMap<Integer, Boolean> mShown;
    private HashMap<ImageView, Boolean> mUsed;
    /**
     * This is the list passed to super, so getItemId and getView index the same items the
     * ArrayAdapter was built with.
     */
    private ArrayList<Item> mItems; // for stable IDs

    public ImageArrayAdapter(Context context, ArrayList<Item> items) {
        super(context, R.layout.hotel_entry, items);
        Log.d(TAG, "ImageArrayAdapter()");
        mShown = new HashMap<Integer, Boolean>();
        mUsed = new HashMap<ImageView, Boolean>();
        mContext = context;
        mImageManager = new ImageManager(context);
        mItems = items;
    }

    // Invalidate the stored views
    @Override
    public void clear() {
        mCount = 0;
        mShown.clear();
        super.clear();
    }


    /**
     * getItemId - this is called when you have setHasStableIds to true
     */
    @Override
    public long getItemId(int index) {
        Log.d(TAG, "getItemId() at " + index);
        // The id comes from the item, not the position, which is what hasStableIds promises.
        return mItems.get(index).getId();
    }

    @Override
    public boolean hasStableIds() {
        Log.d(TAG, "hasStableIds() ");
        return true;
    }

    /**
     * getView - Lazy-load images in getView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        Log.d(TAG, "getView() position " + position + ", mItems size is " + 
               mItems.size());
        
        Item item = mItems.get(position);
        ViewHolder holder;

        // The first row bound after construction or clear never reuses a recycled view, so it
        // always gets a freshly inflated layout and holder.
        if (convertView == null || mCount == 0) {
            Log.d(TAG, "===== convertView NULL =====");
            holder = new ViewHolder();
            // Get the layout inflater.
            LayoutInflater inflater = LayoutInflater.from(getContext());

            convertView = inflater.inflate(R.layout.hotel_entry, parent, false);
            holder.mHotelName_TextView = (TextView) convertView
                    .findViewById(R.id.hotel_name);

            holder.mPrice_TextView = (TextView) convertView
                    .findViewById(R.id.price);

            holder.mOrigPrice_TextView = (TextView) convertView
                    .findViewById(R.id.orig_price);

            // Set regular price slash through
            holder.mOrigPrice_TextView
                    .setPaintFlags(holder.mOrigPrice_TextView.getPaintFlags()
                            | Paint.STRIKE_THRU_TEXT_FLAG);

            holder.mSoldOutTextView = (TextView) convertView
                    .findViewById(R.id.soldout_textview);

            holder.mImageView = (ImageView) convertView
                    .findViewById(R.id.hotel_image);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mHotelName_TextView.setText(item.getHotelName());
        holder.mPrice_TextView.setText(item.getPrice());
        holder.mOrigPrice_TextView.setText(item.getOrigPrice());

        // Show a placeholder while the image is loading
        holder.mImageView.setImageResource(R.drawable.hotel_image_placeholder_2015);
        
        Log.d(TAG, "getView() setting fade in animation at position " + position);
        mCount++;
        mImageManager.SetViewImage(item.getImageId(), holder.mImageView, true, 
                false);
        
        // Zero or negative rooms count as sold out. The price texts are set above on every bind,
        // so blanking them here does not leak into a later reuse of the row. INVISIBLE hides the
        // label but keeps its space in the layout.
        if (item.getRoomsAvail() <= 0) {
            holder.mSoldOutTextView.setVisibility(View.VISIBLE);
            holder.mPrice_TextView.setText("");
            holder.mOrigPrice_TextView.setText("");
        } else {
            holder.mSoldOutTextView.setVisibility(View.INVISIBLE);
        }

        return convertView;

    }


    /**
     * ViewHolder - Don't recreate the views for each row.
     */
    private static class ViewHolder {
        TextView mHotelName_TextView;
        TextView mPrice_TextView;
        TextView mOrigPrice_TextView;
        TextView mSoldOutTextView;
        ImageView mImageView;
    }
}
