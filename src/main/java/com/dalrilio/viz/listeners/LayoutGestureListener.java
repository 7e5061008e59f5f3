/*
 * Turns a quick swipe on a scrolling layout into an animated scroll along the swipe's dominant
 * axis. onTouchEvent measures the swipe from its own down and up events and passes the velocity to
 * onFling. onFling picks a vertical or horizontal runnable, takes an action refresh count for the
 * layout and starts it. The runnable asks a Scroller for the fling's end position within the
 * scroll range, then, posted frame by frame on the layout, steps toward it by a fifth of that
 * range. The shared mfInFling flag refuses new flings until the runnable ends the current one, by
 * itself or after stopFling, and releases the count.
 */
package com.dalrilio.viz.listeners;

import android.app.Activity;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;

import com.dalrilio.viz.views.RFLayout;
import com.dalrilio.viz.widgets.RFLayoutWidget;

public class LayoutGestureListener extends GestureDetector.SimpleOnGestureListener {

	/**
	 * Scales the measured velocity; 1.0 leaves it in pixels per second.
	 */
	protected static final float SWIPE_FACTOR = 1.0f;
	/**
	 * Each frame moves by this fraction of the full scroll range, so a 1200 px range gives 240 px
	 * steps.
	 */
	protected static final float SCROLL_FRACTION = 0.2f;
	/**
	 * Minimum speed, in pixels per second along the dominant axis, for a swipe to start a fling.
	 */
	protected static final int SWIPE_THRESHOLD_VELOCITY = 800;
	/**
	 * Fixed speed given to every horizontal fling in the swipe's direction, so the horizontal
	 * target depends only on the start position and that sign.
	 */
	protected static final int MAX_THRESHOLD_VELOCITY = 2400;
	private static final String TAG = "LayoutGestureListener";
    
	protected Activity mActivity;
	protected RFLayoutWidget mLayout;
	/**
	 * Set to 1 when the swipe velocity is negative and -1 otherwise; it gives the sign of each
	 * frame's step.
	 */
	protected int mScrollDirection = -1;
	/**
	 * A copy of the last down event, the start point for measuring the swipe.
	 */
	protected MotionEvent mDownEvent;
	private FlingRunnable mFlingRunnable;
	/**
	 * Set while a runnable is animating, and checked by onFling to refuse overlapping flings.
	 */
	protected boolean mfInFling = false;
	
    public LayoutGestureListener(Activity activity, RFLayoutWidget layout) {
    	super();
    	mActivity = activity;
    	mLayout = layout;
    }

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	/**
	 * This only requests a stop; the next posted frame acts on it and releases the refresh count.
	 */
	public void stopFling() {
		if(mFlingRunnable != null) {
			mFlingRunnable.stop(true);
		}
	}
	
	public boolean inFling() {
		return mfInFling;
	}
	
	public boolean onTouchEvent(MotionEvent ev, RFLayout view) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
        	// obtain copies the event, since the framework recycles the original after dispatch.
        	mDownEvent = MotionEvent.obtain(ev);
        }
        else if (ev.getAction() == MotionEvent.ACTION_UP && mDownEvent != null) {
            // Velocity is the displacement per millisecond times 1000, so 300 px in 150 ms gives
            // 2000 px/s, above the 800 threshold. A zero interval divides floats by zero, giving
            // an infinite speed, or NaN with no movement, which fails every threshold test.
            long deltaT = ev.getEventTime() - mDownEvent.getEventTime();
           
            float velocityX = SWIPE_FACTOR * 1000*(ev.getX() - mDownEvent.getX()) / deltaT;
            float velocityY = SWIPE_FACTOR * 1000*(ev.getY() - mDownEvent.getY()) / deltaT;
            
            // Only an up that follows a recorded down reaches onFling; every other event returns
            // false.
            return onFling(mDownEvent, ev, velocityX, velocityY);
        }
        
        return false;
	}
	
	/**
	 * A paging layout doesn't fling: the touch interceptor has already snapped it to a page.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	    if(mfInFling || mLayout.isPageScrolling()) {
	    	return false;
	    }
	    
	    RFLayout scrollingLayout = mLayout.getScrollingLayout();

	    mLayout.getLoadView().initRefresh("layout onFling");
	    // The axis with the larger absolute speed wins, and a tie goes vertical.
	    if (Math.abs(velocityX) > Math.abs(velocityY)) {
	    	mFlingRunnable = new FlingRunnableHorizontal();
	    	
	    	if (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	    		// The runnable must release this count under the same key, "fling" plus the
	    		// layout's hash code.
	    		mLayout.getLoadView().incrementActionRefreshCount(mLayout.getId(), "fling" + mLayout.hashCode());

	        	// A leftward swipe has negative velocity: it gives direction 1 and, negated below,
	        	// a positive scroll velocity, so the contents move toward larger X.
	        	mScrollDirection = velocityX < 0 ? 1 : -1;
	            int curX = scrollingLayout.getScrollX();  
                
	            scrollingLayout.getTouchInterceptor().setDragged(false);
	            
	            mFlingRunnable.startUsingVelocity(curX, (int) -velocityX);
	            return true;
	        }
        }
	    else {
	    	mFlingRunnable = new FlingRunnableVertical();
	    	
            if (Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
	    		mLayout.getLoadView().incrementActionRefreshCount(mLayout.getId(), "fling" + mLayout.hashCode());

            	mScrollDirection = velocityY < 0 ? 1 : -1;
                int curY = scrollingLayout.getScrollY();  
                
                scrollingLayout.getTouchInterceptor().setDragged(false);

                mFlingRunnable.startUsingVelocity(curY, (int) -velocityY);
            	return true;
            }
        }
	    
	    // Below the threshold no count is taken and the new runnable is never started.
	    return false;
	}
	
	private abstract class FlingRunnable implements Runnable {

		/**
		 * The next run clears it. In the vertical runnable that run only ends the fling.
		 */
		protected boolean mStop;
		/**
		 * The full scroll range, mMax minus mMin, from which each frame's step is taken.
		 */
		protected int mScrollAmount;
		/**
		 * The far scroll limit: the contents' far edge less the parent's visible size; mMin is 0.
		 */
		protected int mMax;
		protected int mMin;
		protected Scroller mScroller;
		
		public Scroller getScroller() {
			return mScroller;
		}
		
		public FlingRunnable() {
			// mActivity must already be set, since it is the Scroller's context.
			mScroller = new Scroller(mActivity, new AccelerateDecelerateInterpolator());
		}
		
		public abstract void startUsingVelocity(int initialPosition, int initialVelocity);

        public void stop(boolean fStop) {
        	mStop = fStop;
        }
	}
	
    private class FlingRunnableVertical extends FlingRunnable {
        
    	public void startUsingVelocity(int initialY, int initialVelocity) {
            // onFling never passes 0 here, since its speed exceeded the 800 threshold.
            if (initialVelocity == 0) {
                return;
            }
        	mfInFling = true;
    		
            Scroller scroller = mScroller;
            
    		RFLayout scrollingLayout = mLayout.getScrollingLayout();
    		
            Rect rect = mLayout.getChildExtents();
            // For example, contents reaching 2000 px in an 800 px tall parent give mMax 1200.
            mMax = rect.bottom - ((View)scrollingLayout.getParent()).getMeasuredHeight();   // furthest the contents can scroll within the parent
            mMin = 0;
            	
            mScrollAmount = mMax - mMin;
            
            // The Scroller only settles the end Y, clamped to 0..mMax. run moves there in its own
            // steps rather than following the Scroller's positions.
            scroller.fling(0,  initialY, 0,  initialVelocity, 0, 0, mMin, mMax);
            // Each post schedules one frame on the layout's thread, and run posts the next.
            scrollingLayout.post(this);
    	}
        
        
        private void endFling(boolean scrollIntoSlots) {
        	mfInFling = false;
        }
        
        @Override
		public void run() {
        	// A pending stop cancels this frame and ends the fling, releasing the refresh count.
        	if(mStop) {
        		mStop = false;
        		endFling(true);
        		mLayout.getLoadView().decrementActionRefreshCount(mLayout.getId(), "fling" + mLayout.hashCode());
        	}
        	else {
        		RFLayoutWidget scrollingLayoutWidget = mLayout;
        		RFLayout scrollingLayout = scrollingLayoutWidget.getScrollingLayout();
        		
		        Scroller scroller = mScroller;
		        // computeScrollOffset advances the Scroller and reports whether it is still
		        // running; only its final Y is used.
		        boolean more = scroller.computeScrollOffset();
		        int y = scroller.getFinalY();
		        int dY = y - scrollingLayout.getScrollY();
		        if (Math.abs(dY) > 0) {
		        	int scrollAmount =0;
		        	if(!mStop && more) {
			        	if(mScrollDirection > 0) {
			        		scrollAmount = (int) (mScrollAmount * SCROLL_FRACTION);
			        	}
			        	else {
			        		scrollAmount = -(int) (mScrollAmount * SCROLL_FRACTION);
			        	}
		        	}
		        	else {
		        		// On the last frame it jumps exactly to the target; the next frame finds it
		        		// there and releases the fling state and the refresh count.
		        		scrollAmount = dY;
		        	}
		        	// The step is cut to the remaining distance so it never passes the target.
		        	// With 240 px steps and 100 px left it moves 100, and with -240 and -100 left
		        	// it moves -100.
		        	if(mScrollDirection > 0) {
		        		if(scrollAmount > dY) {
		        			scrollAmount = dY;
		        		}
		        	}
		        	else {
		        		if(scrollAmount < dY) {
		        			scrollAmount = dY;
		        		}
		        	}
		        	
		        	scrollingLayout.scrollBy(0, scrollAmount);
		            if (! mStop) {
		            	scrollingLayout.post(this);
		
		            }
		        	mStop = false;
		        }
		        else {
		        	scrollingLayoutWidget.getLoadView().decrementActionRefreshCount(scrollingLayoutWidget.getId(), "fling" + scrollingLayoutWidget.hashCode());
		        	endFling(true);
		        }
	            // Every frame clears the dragged flag again.
	            scrollingLayout.getTouchInterceptor().setDragged(false);
        	}
        }
    }
	
    private class FlingRunnableHorizontal extends FlingRunnable {
        
    	public void startUsingVelocity(int initialX, int initialVelocity) {
            if (initialVelocity == 0) {
                return;
            }
        	mfInFling = true;
    		
    		RFLayout scrollingLayout = mLayout.getScrollingLayout();
            Scroller scroller = mScroller;
            
            Rect rect = mLayout.getChildExtents();
            mMax = rect.right - ((View)scrollingLayout.getParent()).getMeasuredWidth();   // furthest the contents can scroll within the parent
            mMin = 0;
            mScrollAmount = mMax - mMin;
            
            // Only the sign of the swipe's velocity is kept; its speed is replaced by 2400.
            int v = initialVelocity < 0? -MAX_THRESHOLD_VELOCITY : MAX_THRESHOLD_VELOCITY;
            
            // The target X is clamped to 0..mMax.
            scroller.fling(initialX, 0, v, 0, mMin, mMax, 0, 0);
            scrollingLayout.post(this);
    	}
        
        
        @Override
		public void run() {
    		RFLayoutWidget scrollingLayoutWidget = mLayout;
    		RFLayout scrollingLayout = scrollingLayoutWidget.getScrollingLayout();
    		
	        Scroller scroller = mScroller;
	        boolean more = scroller.computeScrollOffset();
	        int x = scroller.getFinalX();
	        int dX = x - scrollingLayout.getScrollX();
	        if (Math.abs(dX) > 0) {
	        	int scrollAmount =0;
	        	if(!mStop && more) {
		        	if(mScrollDirection > 0) {
		        		scrollAmount = (int) (mScrollAmount * SCROLL_FRACTION);
		        	}
		        	else {
		        		scrollAmount = -(int) (mScrollAmount * SCROLL_FRACTION);
		        	}
	        	}
	        	else {
	        		// The final step jumps to the target. The count is released once: by the stop
	        		// below, or by the next frame, which finds the target reached.
	        		scrollAmount = dX;
	        	}
	        	// The step is cut to the remaining distance, as in the vertical runnable.
	        	if(mScrollDirection > 0) {
	        		if(scrollAmount > dX) {
	        			scrollAmount = dX;
	        		}
	        	}
	        	else {
	        		if(scrollAmount < dX) {
	        			scrollAmount = dX;
	        		}
	        	}
	        	
	        	scrollingLayout.scrollBy(scrollAmount, 0);
	            if (! mStop) {
	            	scrollingLayout.post(this);
	            }
	            else {
	        		// A stop ends the fling on this frame, after the jump to the target.
	        		mfInFling = false;
		        	scrollingLayoutWidget.getLoadView().decrementActionRefreshCount(scrollingLayoutWidget.getId(), "fling" + scrollingLayoutWidget.hashCode());
	            }
	        	mStop = false;
	        }
	        else {
        		mfInFling = false;
	        	scrollingLayoutWidget.getLoadView().decrementActionRefreshCount(scrollingLayoutWidget.getId(), "fling" + scrollingLayoutWidget.hashCode());
	        }
            scrollingLayout.getTouchInterceptor().setDragged(false);
        }
    }

}
