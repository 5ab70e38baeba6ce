/*
 * ViewPager that, once a drag is judged mostly horizontal, asks its parent to stop intercepting
 * touches until the finger lifts. This keeps a vertically scrolling parent from taking a sideways
 * swipe. A GestureDetector feeds XScrollDetector to set the lock, ACTION_UP clears it, and
 * setScrollBlockEnabled(false) bypasses all of this.
 */
package uk.co.lorsalin.eyewitness.util.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class ScrollViewPager extends ViewPager {
	private boolean mLockOnHorizontal = false;
	private boolean mScrollLockEnabled = true;
	private GestureDetector mDirectionDetector;

	public ScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mDirectionDetector = new GestureDetector(context, new XScrollDetector());
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if(!mScrollLockEnabled) return super.onTouchEvent(e);
		
		// Once the lock is set, the detector is no longer fed, so the lock holds for the rest of
		// the gesture.
		if (!mLockOnHorizontal)
			mLockOnHorizontal = mDirectionDetector.onTouchEvent(e);
		if (e.getAction() == MotionEvent.ACTION_UP)
			mLockOnHorizontal = false;
		
		// This runs on every event, so a false lock hands interception back to the parent.
		getParent().requestDisallowInterceptTouchEvent(mLockOnHorizontal);
		
		return super.onTouchEvent(e);
	}
	
	public void setScrollBlockEnabled(boolean enabled) {
		mScrollLockEnabled = enabled;
	}

	// Returns true when the scroll is mostly in the x direction
	private class XScrollDetector extends GestureDetector.SimpleOnGestureListener {
	    @Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	        // distanceX 10 and distanceY 4 give 0.4, which counts as horizontal; distanceX 0 with
	        // any vertical movement gives infinity, which does not.
	        return Math.abs(distanceY / distanceX) < 1;
	    }
	}

}
