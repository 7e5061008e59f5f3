/*
 * Turns swipes on a repeater into animated flings along the repeater's orientation. onTouchEvent
 * keeps a copy of the down event, and on the up event it works out a velocity from distance over
 * elapsed time; if that is fast enough it calls onFling. onFling checks whether the scroll already
 * sits at the bound it would move toward; if so it calls handleBounds on the repeater, otherwise
 * it starts a horizontal or vertical FlingRunnable that moves the view a step on each posted pass.
 * mfInFling is true while a fling runs, and onFling ignores new flings until it is cleared. Each
 * started fling raises the load view's action refresh count, and the runnable lowers it when it
 * finishes or is stopped.
 */
package com.dalrilio.viz.listeners;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;

import com.dalrilio.viz.RFConstants;
import com.dalrilio.viz.views.RFRepeaterView;
import com.dalrilio.viz.widgets.RFRepeaterWidget;

/**
 * This class provides gesture recognition within a repeater.
 */
public class RepeaterGestureListener extends  GestureDetector.SimpleOnGestureListener
{
    private static final String TAG = "RepeaterGestureListener";

    protected RFRepeaterWidget mRepeater;
    protected Activity mActivity;
    protected MotionEvent mDownEvent;
    /**
     * Set by onFling: 1 when the velocity is negative (finger moving left or up, so the scroll
     * offset grows), -1 otherwise; the runnables use it for the step sign and the snap side.
     */
    protected int mScrollDirection = -1;

    /**
     * Set by startUsingVelocity and cleared when a runnable finishes or handles a stop, so onFling
     * starts no second fling while one is running.
     */
    protected boolean mfInFling = false;
    /**
     * These four bound flags are reset at the start of each accepted onFling and passed to
     * handleBounds when any is set.
     */
    protected boolean mfScrolledHorizontalBeforeStart = false;
    protected boolean mfScrolledHorizontalPastEnd = false;
    protected boolean mfScrolledVerticalBeforeStart = false;
    protected boolean mfScrolledVerticalPastEnd = false;

    // the minimum velocity required for a swipe to be treated as a fling (in pixels/second).
    protected static final int SWIPE_THRESHOLD_VELOCITY = 800;
    /**
     * Each animation pass moves 20% of the fling range, so a range of 500 px moves 100 px per pass
     * and ends in about five passes.
     */
    protected static final float SCROLL_FRACTION = 0.2f;

    // the maximum velocity in the fling operation.
    protected static final int MAX_THRESHOLD_VELOCITY = 2400;
    /**
     * Multiplies the measured swipe velocity; at 1.0 it leaves the velocity unchanged.
     */
    protected static final float SWIPE_FACTOR = 1.0f;

    /**
     * Holds only the most recent runnable; each new fling replaces it, and stopFling acts on it.
     */
    private FlingRunnable mFlingRunnable;

    public RepeaterGestureListener( Activity a, RFRepeaterWidget rp )
    {
        this.mActivity = a;
        this.mRepeater = rp;
    }

    /**
     * GestureDetector drops the rest of a gesture unless onDown returns true.
     */
    @Override
    public boolean onDown( MotionEvent e )
    {
        return true;
    }

    /**
     * Does nothing before the first fling; otherwise it only sets a flag, and the runnable acts on
     * it at its next posted pass.
     */
    public void stopFling()
    {
        if( this.mFlingRunnable != null )
        {
            this.mFlingRunnable.stop( true );
        }
    }

    public boolean inFling()
    {
        return mfInFling;
    }

    /**
     * Finds a fling from the down and up events alone and returns false for every other action.
     */
    public boolean onTouchEvent( MotionEvent ev, RFRepeaterView rv )
    {
        if( ev.getAction() == MotionEvent.ACTION_DOWN )
        {
            // Copied with obtain because the framework may reuse the event object it passes in.
            mDownEvent = MotionEvent.obtain( ev );
        }
        else if( ev.getAction() == MotionEvent.ACTION_UP )
        {
            if( mDownEvent != null )
            {
                float velocityx, velocityy;
                // Example: a 200 px move in 100 ms gives 1000 * 200 / 100 = 2000 px/s, which is
                // above the 800 threshold.
                long timeMsec = ev.getEventTime() - mDownEvent.getEventTime();
                velocityx = SWIPE_FACTOR * (1000.0f * (ev.getX() - mDownEvent.getX())/timeMsec);
                velocityy = SWIPE_FACTOR * (1000.0f * (ev.getY() - mDownEvent.getY())/timeMsec);

                // The orientation is read from the widget of the view passed in, not from
                // mRepeater.
                RFRepeaterWidget rw = (RFRepeaterWidget)rv.getWidget();
                int orientation = rw.getOrientation();
                // Only the velocity along the repeater's own axis is tested, so a fast sideways
                // swipe on a vertical repeater is not a fling.
                if( ( ( Math.abs(velocityx) > SWIPE_THRESHOLD_VELOCITY ) && ( orientation == RFConstants.ORIENTATION_HORIZONTAL ) ) ||
                        ( ( Math.abs(velocityy) > SWIPE_THRESHOLD_VELOCITY ) && ( orientation == RFConstants.ORIENTATION_VERTICAL ) ) )
                {
                    // treat this event as a fling operation
                    return onFling( mDownEvent, ev, velocityx, velocityy );
                }
            }
        }

        return false;
    }

    @Override
    public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY )
    {
        // Returns true only when a fling starts; all other paths, including any call while a fling
        // runs, return false.
        RFRepeaterView rv = (RFRepeaterView)this.mRepeater.getView();

        if( !this.mfInFling )
        {
            this.mfScrolledHorizontalBeforeStart = false;
            this.mfScrolledHorizontalPastEnd = false;
            this.mfScrolledVerticalBeforeStart = false;
            this.mfScrolledVerticalPastEnd = false;

            // send horizontal fling events
            if( this.mRepeater.getOrientation() == RFConstants.ORIENTATION_HORIZONTAL )
            {
                if( Math.abs( velocityX ) > SWIPE_THRESHOLD_VELOCITY )
                {
                    // A negative velocity means the finger moved left, so the view scrolls forward
                    // and the direction is 1.
                    this.mScrollDirection = (velocityX < 0.0f) ? 1 : -1;

                    int startX = this.mRepeater.getView().getScrollX();

                    // see if we are trying to scroll past the left or right bounds.
                    if( this.mScrollDirection > 0 )
                    {
                        // Marked past the end when one more column would reach the contents width;
                        // for example, startX 900 with 300 px columns and a width of 1200 gives
                        // 1200 >= 1200.
                        if( (startX + rv.getColumnWidth()) >= this.mRepeater.getContentsWidth() )
                        {
                            this.mfScrolledHorizontalPastEnd = true;
                        }
                    }
                    else if( this.mScrollDirection < 0 )
                    {
                        if( startX <= 0 )
                        {
                            this.mfScrolledHorizontalBeforeStart = true;
                        }
                    }

                    // The non-short-circuit & gives the same result as && here, since both
                    // operands are plain fields.
                    if( !this.mfScrolledHorizontalBeforeStart & !this.mfScrolledHorizontalPastEnd )
                    {
                        // start the fling only if neither bound was hit
                        this.mRepeater.getLoadView().initRefresh( "repeater onFling" );

                        // needed to make sure screen refreshes during fling
                        this.mRepeater.getLoadView().incrementActionRefreshCount( this.mRepeater.getId(), "fling" + this.mRepeater.hashCode() );
                        rv.getTouchInterceptor().setDragged( false );

                        // In page scrolling mode the runnable limits the fling to the page around
                        // the current column.
                        this.mFlingRunnable = new FlingRunnableHorizontal( this.mRepeater.isPageScrolling() );
                        // The velocity is negated because the scroll offset moves opposite to the
                        // finger.
                        this.mFlingRunnable.startUsingVelocity( startX, (int)(-velocityX) );

                        return true;
                    }
                }
            }
            else if( this.mRepeater.getOrientation() == RFConstants.ORIENTATION_VERTICAL )
            {
                // send vertical fling events
                if( Math.abs( velocityY ) > SWIPE_THRESHOLD_VELOCITY )
                {
                    this.mScrollDirection = (velocityY < 0.0f) ? 1 : -1;

                    int startY = this.mRepeater.getView().getScrollY();

                    // see if we are trying to scroll past the top or bottom bounds.
                    if( this.mScrollDirection > 0 )
                    {
                        if( (startY + rv.getRowHeight()) >= this.mRepeater.getContentsHeight() )
                        {
                            this.mfScrolledVerticalPastEnd = true;
                        }
                    }
                    else if( this.mScrollDirection < 0 )
                    {
                        if( startY <= 0 )
                        {
                            this.mfScrolledVerticalBeforeStart = true;
                        }
                    }

                    if( !this.mfScrolledVerticalBeforeStart & !this.mfScrolledVerticalPastEnd )
                    {
                        // start the fling only if neither bound was hit
                        this.mRepeater.getLoadView().initRefresh( "repeater onFling" );

                        // needed to make sure screen refreshes during fling
                        this.mRepeater.getLoadView().incrementActionRefreshCount( this.mRepeater.getId(), "fling" + this.mRepeater.hashCode() );
                        rv.getTouchInterceptor().setDragged( false );

                        this.mFlingRunnable = new FlingRunnableVertical( this.mRepeater.isPageScrolling() );
                        this.mFlingRunnable.startUsingVelocity( startY, (int)(-velocityY) );

                        return true;
                    }
                }
            }


            // see if we need to snap back the current fling
            if( this.mfScrolledHorizontalBeforeStart || this.mfScrolledHorizontalPastEnd || this.mfScrolledVerticalBeforeStart || this.mfScrolledVerticalPastEnd )
            {
                // Reached only when a bound was hit; a swipe below the threshold sets no flag and
                // falls through to return false.
                this.mRepeater.handleBounds( this.mfScrolledHorizontalBeforeStart, this.mfScrolledHorizontalPastEnd, this.mfScrolledVerticalBeforeStart, this.mfScrolledVerticalPastEnd );
                rv.getTouchInterceptor().setDragged( false );
            }
        }

        return false;
    }

    /**
     * Subclasses set mMin and mMax, start the Scroller toward a target inside them and post
     * themselves to the view; each run pass then moves the view toward that target.
     */
    private abstract class FlingRunnable implements Runnable
    {
        protected boolean mfPageView;
        protected boolean mStop;
        protected int mMin;
        protected int mMax;
        protected int mScrollAmount;

        /**
         * Each runnable has its own Scroller, so a new fling starts with no leftover state.
         */
        protected Scroller mScroller = new Scroller( mActivity, new AccelerateDecelerateInterpolator() );

        public abstract void startUsingVelocity( int iPosition, int iVelocity );

        public Scroller getScroller()
        {
            return mScroller;
        }

        public void stop( boolean fStop )
        {
            this.mStop = fStop;
        }

        public FlingRunnable( boolean fPageView )
        {
            this.mfPageView = fPageView;
        }
    }


    private class FlingRunnableHorizontal extends FlingRunnable
    {
        public FlingRunnableHorizontal( boolean fPageView )
        {
            super( fPageView );
        }

        @Override
        public void startUsingVelocity( int iPositionX, int iVelocity )
        {
            if( iVelocity == 0 )
            {
                return;
            }
            mfInFling = true;

            RFRepeaterView rv = (RFRepeaterView)mRepeater.getView();
            // Integer division gives whole columns scrolled; for example, scrollX 350 with 300 px
            // columns gives 1.
            int colsScrolled = rv.getScrollX() / rv.getColumnWidth();

            int cols = rv.getNumColumns();
            // The furthest scroll offset; for example, 5 columns of 300 px in a 1000 px wide view
            // gives 500.
            int maxWidth = (cols * rv.getColumnWidth()) - rv.getMeasuredWidth();
            this.mMax = maxWidth;

            if( this.mfPageView )
            {
                // With the numbers above, the page end is 2 * 300 = 600, clamped to 500, and mMin
                // below becomes 300, so the range is 200.
                this.mMax = (colsScrolled + 1) * rv.getColumnWidth();
                if( this.mMax > maxWidth )
                {
                    this.mMax = maxWidth;
                }
            }

            this.mMin = 0;
            if( this.mfPageView )
            {
                this.mMin = colsScrolled * rv.getColumnWidth();
                if (this.mMin < 0) this.mMin = 0;
            }

            // amount to scroll based on overall fling amount
            this.mScrollAmount = this.mMax - this.mMin;

            // The Scroller gets a fixed speed of ±2400 with the sign of the fling, not the
            // measured speed; only the direction of the swipe is used.
            int maxVel = MAX_THRESHOLD_VELOCITY;
            if( iVelocity < 0 )
            {
                maxVel = -MAX_THRESHOLD_VELOCITY;
            }
            // The Scroller keeps its final X between mMin and mMax, and run takes that as its
            // target.
            this.mScroller.fling( iPositionX, 0, maxVel, 0, this.mMin, this.mMax, 0, 0 );

            // Posting runs the first step on the view's UI thread after the current event.
            rv.post( this );
        }

        @Override
        public void run()
        {
            RFRepeaterWidget rfRepeater = mRepeater;
            RFRepeaterView     rv = (RFRepeaterView)rfRepeater.getView();

            // we get our final position from the Scroller
            boolean fMore = this.mScroller.computeScrollOffset();
            // The target is the Scroller's final X, not its current animated position, so movement
            // is paced by SCROLL_FRACTION rather than by the Scroller's curve.
            int iFinalX = this.mScroller.getFinalX();
            int diff = iFinalX - mRepeater.getView().getScrollX();
            if (Math.abs(diff) > 0)
            {
                int scrollWidth;
                // When stopping or the Scroller is done, jump straight to the target; the refresh
                // count is released once, on stop below or when the next frame finds the target.
                if( this.mStop || !fMore )
                {
                    scrollWidth = diff;
                } else {
                    // continue the fling, by a reasonable amount
                    if( mScrollDirection > 0 )
                    {
                        // For a 200 px range, each pass moves (int)(200 * 0.2) = 40 px.
                        scrollWidth = (int)(this.mScrollAmount * SCROLL_FRACTION);
                    }
                    else
                    {
                        scrollWidth = -(int)(this.mScrollAmount * SCROLL_FRACTION);
                    }
                }
                // never scroll beyond the remaining distance
                if( mScrollDirection > 0 )
                {
                    // The clamp keeps a pass from overshooting; for example, with 25 px left, a 40
                    // px step becomes 25.
                    if( scrollWidth > diff )
                    {
                        scrollWidth = diff;
                    }
                }
                else
                {
                    if( scrollWidth < diff )
                    {
                        scrollWidth = diff;
                    }
                }
                rv.scrollBy( scrollWidth, 0 );
                if( !this.mStop )
                {
                    rv.post( this );
                }
                else
                {
                    // Reached only on stop, which ends the fling and releases its count.
                    mfInFling = false;
                    rfRepeater.getLoadView().decrementActionRefreshCount( rfRepeater.getId(), "fling"+rfRepeater.hashCode() );
                }
                // Clearing the flag lets the same runnable object be used again without an old
                // stop request.
                this.mStop = false;
            } else {
                // snap the scroller to the current column if we are in page flick mode or reached the indicated end position
                if( this.mfPageView )
                {
                    // Once the target is reached in page mode, the view settles on the nearer page
                    // edge in the fling direction.
                    if( mScrollDirection > 0 )
                    {
                        if( iFinalX < mMax )
                        {
                            // Example: min 300, max 600 and final 500 leave 100 px, which is under
                            // half of 300, so the view snaps to 600.
                            if( ( this.mMax - iFinalX ) < ( (this.mMax - this.mMin)/2 ) )
                            {
                                rv.scrollTo( this.mMax, 0 );
                            }
                            else
                            {
                                rv.scrollTo( this.mMin, 0 );
                            }
                        }
                    }
                    else
                    {
                        if( iFinalX > this.mMin )
                        {
                            if( ( iFinalX - this.mMin ) < ( (this.mMax - this.mMin)/2 ) )
                            {
                                rv.scrollTo( this.mMin, 0 );
                            }
                            else
                            {
                                rv.scrollTo( this.mMax, 0 );
                            }
                        }
                    }
                }

                // Clearing mfInFling and lowering the count here, matching the increment in
                // onFling, ends the fling and lets the screen stop forced refreshes.
                mfInFling = false;
                rfRepeater.getLoadView().decrementActionRefreshCount( rfRepeater.getId(), "fling"+rfRepeater.hashCode() );
            }
            // Runs after every pass, so a drag never stays marked while the fling animates.
            rv.getTouchInterceptor().setDragged( false );
        }
    }


    private class FlingRunnableVertical extends FlingRunnable
    {
        public FlingRunnableVertical( boolean fPageView )
        {
            super( fPageView );
        }

        @Override
        public void startUsingVelocity( int iPositionY, int iVelocity )
        {
            if( iVelocity == 0 )
            {
                return;
            }
            mfInFling = true;

            RFRepeaterView rv = (RFRepeaterView)mRepeater.getView();
            int rowsScrolled = rv.getScrollY() / rv.getRowHeight();

            int rows = rv.getNumRows();
            // The furthest vertical offset: the total row height minus the measured view height.
            int maxHeight = (rows * rv.getRowHeight()) - rv.getMeasuredHeight();
            this.mMax = maxHeight;

            if( this.mfPageView )
            {
                this.mMax = (rowsScrolled + 1) * rv.getRowHeight();
                if( this.mMax > maxHeight )
                {
                    this.mMax = maxHeight;
                    // Unlike the horizontal case, the vertical runnable also records bound hits
                    // here; onFling resets these flags on its next accepted fling.
                    mfScrolledVerticalPastEnd = true;
                }
            }

            this.mMin = 0;
            if( this.mfPageView )
            {
                this.mMin = rowsScrolled * rv.getRowHeight();
                if (this.mMin < 0)
                {
                    mfScrolledVerticalBeforeStart = true;
                    this.mMin = 0;
                }
            }

            // amount to scroll based on overall fling amount
            this.mScrollAmount = this.mMax - this.mMin;

            // The vertical fling passes the measured velocity to the Scroller, while the
            // horizontal fling uses a fixed ±2400.
            this.mScroller.fling( 0, iPositionY, 0, iVelocity, 0, 0, this.mMin, this.mMax );

            rv.post( this );
        }

        @Override
        public void run()
        {
            RFRepeaterWidget rfRepeater = mRepeater;
            // On stop, this pass ends the fling: it releases the refresh count, clears mfInFling
            // and the drag state, and neither scrolls nor reschedules.
            if( this.mStop )
            {
                // The stop pass only lowers the count and resets state; it neither scrolls nor
                // posts again, so the animation ends here.
                rfRepeater.getLoadView().decrementActionRefreshCount( rfRepeater.getId(), "fling"+rfRepeater.hashCode() );
                this.mStop = false;
                mfInFling = false;
                ((RFRepeaterView)rfRepeater.getView()).getTouchInterceptor().setDragged( false );
            }
            else
            {
                RFRepeaterView     rv = (RFRepeaterView)rfRepeater.getView();

                // we get our final position from the Scroller
                boolean fMore = this.mScroller.computeScrollOffset();
                int iFinalY = this.mScroller.getFinalY();
                int diff = iFinalY - mRepeater.getView().getScrollY();
                if (Math.abs(diff) > 0)
                {
                    int scrollHeight;
                    // Once the Scroller reports no more motion, the view jumps straight to the
                    // target.
                    if( this.mStop || !fMore )
                    {
                        scrollHeight = diff;
                    }
                    else
                    {
                        // continue the fling, by a reasonable amount
                        if( mScrollDirection > 0 )
                        {
                            scrollHeight = (int)(this.mScrollAmount * SCROLL_FRACTION);
                        }
                        else
                        {
                            scrollHeight = -(int)(this.mScrollAmount * SCROLL_FRACTION);
                        }
                    }

                    // never scroll beyond the remaining distance
                    if( mScrollDirection > 0 )
                    {
                        if( scrollHeight > diff )
                        {
                            scrollHeight = diff;
                        }
                    }
                    else
                    {
                        if( scrollHeight < diff )
                        {
                            scrollHeight = diff;
                        }
                    }

                    // The view is posted again until diff reaches zero, and the else branch below
                    // then ends the fling.
                    rv.scrollBy( 0, scrollHeight );
                    if( !this.mStop )
                    {
                        rv.post( this );
                    }
                    this.mStop = false;
                }
                else
                {
                    // snap the scroller to the current row if we are in page flick mode or reached the indicated end position
                    if( this.mfPageView )
                    {
                        if( mScrollDirection > 0 )
                        {
                            if( iFinalY < this.mMax )
                            {
                                if( ( this.mMax - iFinalY ) < ( (this.mMax - this.mMin)/2 ) )
                                {
                                    // Example: min 0, max 400 and final 300 leave 100 px, which is
                                    // under 200, so the view snaps down to 400.
                                    rv.scrollTo( 0, this.mMax );
                                }
                                else
                                {
                                    rv.scrollTo( 0, this.mMin );
                                }
                            }
                        }
                        else
                        {
                            if( iFinalY > this.mMin )
                            {
                                if( ( iFinalY - this.mMin ) < ( (this.mMax - this.mMin)/2 ) )
                                {
                                    rv.scrollTo( 0, this.mMin );
                                }
                                else
                                {
                                    rv.scrollTo( 0, this.mMax );
                                }
                            }
                        }
                    }
                    // Lowers the count raised in onFling and clears mfInFling so a new fling can
                    // start.
                    rfRepeater.getLoadView().decrementActionRefreshCount( rfRepeater.getId(), "fling"+rfRepeater.hashCode() );
                    mfInFling = false;
                }
                rv.getTouchInterceptor().setDragged( false );
            }
        }
    }

}
