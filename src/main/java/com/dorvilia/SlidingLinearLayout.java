/*
 * LinearLayout that filters its own layout, size and draw callbacks. After one real layout, later
 * passes that report a change with a top of 0 are skipped, so the children keep their earlier
 * positions. Height changes of 25 pixels or more are kept from the superclass. The stored top
 * value is only kept for callers.
 */
package com.dorvilia;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

public class SlidingLinearLayout extends LinearLayout {

	private static final String TAG = "SlidingLinearLayout";
	private int mTop = 0;
	private LinearLayout mSlidingPanel;
	private boolean mIgnoring = false;
	private boolean mLaidOut = false;
	
	public SlidingLinearLayout(Context context){
		super(context, null);
		Log.d(TAG, "SlidingFrameLayout()");
	}
	
	public SlidingLinearLayout(Context context, AttributeSet attrs){
		super(context, attrs, 0);
	}
	
	public void setCurrentTop(int top){
		mTop = top;
	}

	public int getCurrentTop(){
		return mTop;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// skip later layout passes that would snap the panel back to the top; the first one places
		// the children
		if(changed && top == 0 && mLaidOut){
			Log.d(TAG, "onLayout(): ignoring");
			Log.d(TAG, Log.getStackTraceString(new Exception()));
			mIgnoring = true;
			return;
		}
        super.onLayout(changed, left, top, right, bottom);
        // Set only after the superclass has positioned the children, which arms the skip rule
        // above.
        mLaidOut = true;
        Log.d(TAG, "onLayout(): " + changed + ", " + left + ", " + top + ", " + right + ", " + bottom + ", " + this.getTop() + ", " + this.getTop());
        mIgnoring = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	// Only small height changes reach the superclass. A change from 800 to 790 is passed on,
    	// while 800 to 700 (a difference of 100) is not.
    	if(Math.abs(oldh - h) < 25)
        	super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "onSizeChanged(): " + w + ", " + h + ", " + oldw + ", " + oldh + ", " + this.getTop());
    }
   
    /**
     * Empty, so LinearLayout's own drawing, such as dividers, is skipped. Children are still drawn
     * through dispatchDraw.
     */
    @Override
    protected void onDraw(Canvas c){
    	
    }
}
