/*
 * FrameLayout that stores a caller-supplied top value and a reference to a sliding panel. The
 * stored top is only set and read back; layout is left to FrameLayout. onLayout logs the panel's
 * top, so setSlidingPanel must be called before the first layout pass.
 */
package com.dorvilia;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingFrameLayout extends FrameLayout {

	private static final String TAG = "SlidingFrameLayout";
	private int mTop = 0;
	private LinearLayout mSlidingPanel;
	
	public SlidingFrameLayout(Context context){
		super(context, null);
		Log.d(TAG, "SlidingFrameLayout()");
	}
	
	public SlidingFrameLayout(Context context, AttributeSet attrs){
		super(context, attrs, 0);
	}
	
	public void setCurrentTop(int top){
		mTop = top;
	}

	public void setSlidingPanel(LinearLayout slidingpanel){
		mSlidingPanel = slidingpanel;
	}
	
	public int getCurrentTop(){
		return mTop;
	}
	
	@Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // mSlidingPanel is dereferenced here, so a layout before setSlidingPanel throws a
        // NullPointerException.
        Log.d(TAG, "onLayout(): " + changed + ", " + left + ", " + top + ", " + right + ", " + bottom + ", " + this.getTop() + ", " + mSlidingPanel.getTop());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "onSizeChanged(): " + w + ", " + h + ", " + oldw + ", " + oldh);
    }
   
}
