/*
 * Decides when a scrolling widget takes a touch gesture from its children, then scrolls it with
 * the finger. onInterceptTouchEvent records the down point and scroll offset; on a move past touch
 * slop it claims the drag only if the widget would scroll, no child under the down point would
 * (willChildScroll), and doActualScrollingStuff finds room or an edge overshoot. onTouchEvent then
 * scrolls by each move's delta and, on up, snaps paging containers and reports overshoot via
 * handleBounds. Both handlers share the motion fields, the drag flag and the four edge flags.
 * Claiming a drag increments a load-view refresh count keyed "scroll" plus the widget's hash code;
 * the up handlers and setDragged(false) decrement that key.
 */
package com.dalrilio.viz.listeners;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dalrilio.viz.Config;
import com.dalrilio.viz.RFConstants;
import com.dalrilio.viz.interfaces.RFScrollingContainer;
import com.dalrilio.viz.interfaces.RFWidgetContainer;
import com.dalrilio.viz.views.RFFrameView;
import com.dalrilio.viz.views.RFLayout;
import com.dalrilio.viz.widgets.RFLayoutWidget;
import com.dalrilio.viz.widgets.RFWidget;

public class TouchInterceptor {

    private static final String TAG = "TouchInterceptor";
	/**
	 * When true, both handlers return false for move, up and cancel without touching the drag
	 * state; every down seen by either handler clears it.
	 */
	protected boolean mfDenyScroll = false;
    public static final int SCROLL_PAST_THRESHOLD = 40; // pixels dragged beyond an edge before it counts as scrolling past it

	/**
	 * mDownScrollX/mDownScrollY hold the widget's scroll offset at ACTION_DOWN; applyPageScrolling
	 * measures the page change from them.
	 */
	private float mDownScrollX, mDownScrollY, mLastMotionX, mLastMotionY, mStartMotionX, mStartMotionY;


	/**
	 * True while this widget owns the current drag: set when onInterceptTouchEvent claims a move
	 * or onTouchEvent scrolls on one, cleared by up or cancel and by onTouchEvent's down.
	 */
	private boolean mHasDragged;
	/**
	 * System touch slop in pixels, scaled for the display; onInterceptTouchEvent treats a move as
	 * a drag only when it exceeds this on one axis.
	 */
	private int mTouchSlop;

	// set when a drag goes more than SCROLL_PAST_THRESHOLD beyond the corresponding edge
	private boolean mfScrolledVerticalBeforeStart = false;
	private boolean mfScrolledVerticalPastEnd = false;
	private boolean mfScrolledHorizontalBeforeStart = false;
	private boolean mfScrolledHorizontalPastEnd = false;


    /**
     * The handlers cast this to RFScrollingContainer, and maxChildBottom/maxChildRight cast it to
     * RFWidgetContainer, without a check, so it must implement whichever the called methods need.
     */
    private RFWidget mRFWidget;
    /**
     * Page index at the last intercepted down, recorded only for page-scrolling containers;
     * applyPageScrolling adds the dragged page count to it.
     */
    private int mStartPageIndex;

    public TouchInterceptor(RFWidget rfWidget, Context context) {
        this.mRFWidget = rfWidget;
        final ViewConfiguration configuration= ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    /** Compute the maximum bottom (including bottom margin) of all visible, non-floating children.
     */
    protected int maxChildBottom() {
        int height = 0;
        View v;

        // Returns 0 when no child qualifies. Floating children, those with isIncludeParentAutoSize
        // false and views that are not VISIBLE are skipped; a child with bottom 300 and bottom
        // margin 12 contributes 312.
        for (RFWidget w : ((RFWidgetContainer)mRFWidget).getSubwidgets())
		{
            if (!w.isFloatPositioned())
			{
                v = w.getView();
                if (w.isIncludeParentAutoSize() == false)
                {
                    continue;
                }
                if (v.getVisibility() == View.VISIBLE && (v.getBottom() + w.layoutInfo.getBottomMargin()) > height)
                {
                    height = v.getBottom() + w.layoutInfo.getBottomMargin();
                }
            }
		}
        return height;
    }

    /** Compute the maximum right (including right margin) of all visible, non-floating children.
     */
    protected int maxChildRight() {
        int width = 0;
        View v;


        // Same rule as maxChildBottom on the right edge, except the exclusion is read from the
        // boolean property "include-in-parent-autosize", with true passed as its default.
        for(RFWidget w : ((RFWidgetContainer)mRFWidget).getSubwidgets())
        {
            if (!w.isFloatPositioned())
            {
                v = w.getView();
                if (!w.getBooleanProperty("include-in-parent-autosize", true))
                {
                    continue;
                }
                if (v.getVisibility() == View.VISIBLE && (v.getRight() + w.layoutInfo.getRightMargin()) > width)
                {
                    width = v.getRight() + w.layoutInfo.getRightMargin();
                }
            }
        }

        return width;
    }

	
    public boolean hasDragged()
    {
        return this.mHasDragged;
    }

	public void setDragged(boolean f)
	{
		// A fling that ends the drag releases the refresh count the drag took, as its up would.
		if (mHasDragged && !f) {
			this.mRFWidget.getLoadView().decrementActionRefreshCount(mRFWidget.getId(), "scroll" + this.mRFWidget.hashCode());
		}
		this.mHasDragged = f;
	}

    /**
     * Returns true to take the gesture from the children. A down only records state and returns
     * false; each move is re-tested until one is claimed, and after that every move returns true
     * at once. Containers that cannot scroll intercept nothing, so their down is not recorded
     * either.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Config.RecordMotionEvent(mRFWidget, ev);
        boolean fAllowScrolling = false;
        float x;
        float y;

        RFScrollingContainer rfScrollingContainer = (RFScrollingContainer)mRFWidget;
        final int action = ev.getAction();

        //if moving (already passed first case) and dragging return true
        if (action == MotionEvent.ACTION_MOVE && mHasDragged) { return true; }
        if (!rfScrollingContainer.canScroll())
        {
            return false;
        }


        // get the touch point and set our event variables
        x = ev.getX();
        y = ev.getY();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                mfDenyScroll = false;
                mLastMotionX = x;
                mLastMotionY = y;
                mStartMotionX = x;
                mStartMotionY = y;

                // Taken only here, not in onTouchEvent's down, so page snapping relies on this
                // handler having seen the down.
                mDownScrollX =  mRFWidget.getScrollX();
                mDownScrollY = mRFWidget.getScrollY();

                // The edge flags are reset only here, so overshoot recorded by any move of the
                // gesture stays set until up passes it to handleBounds.
                mfScrolledVerticalBeforeStart = false;
                mfScrolledVerticalPastEnd = false;
                mfScrolledHorizontalBeforeStart = false;
                mfScrolledHorizontalPastEnd = false;

                if (rfScrollingContainer.isPageScrolling()) {
                    mStartPageIndex = rfScrollingContainer.getCurrentPageIndex();
                }

                fAllowScrolling = false;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mfDenyScroll) {
                    return false;
                }
                // Releases the refresh count taken, with the same key, when the drag was claimed.
                if (mHasDragged) {
                    this.mRFWidget.getLoadView().decrementActionRefreshCount(mRFWidget.getId(), "scroll" + this.mRFWidget.hashCode());
                }

                fAllowScrolling = false;
                mHasDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mfDenyScroll) {
                    return false;
                }
                // Reached only while not yet dragging, since moves during a drag returned above,
                // so the claim is recomputed from scratch on each move.
                mHasDragged = false;

				// mLastMotionX/Y are not advanced on move in this handler, so slop is measured
				// from the down point: with slop 16, a down at x=100 and a move to x=120 give 20
				// and start the claim test.
				int xDiff = (int)Math.abs(x - mLastMotionX);
				if (xDiff > mTouchSlop) {
					mHasDragged = true;
				}

                int yDiff = (int)Math.abs(y - mLastMotionY);
                if (yDiff > mTouchSlop) {
                    mHasDragged = true;
                }
                if (mHasDragged) {
                    // Total deltas since down, positive when the finger moves left or up, toward
                    // larger scroll offsets; a finger going from y=500 to y=420 gives deltaY 80.
                    float deltaX = mStartMotionX - x;
                    float deltaY = mStartMotionY - y;

                    if (!mRFWidget.willScroll((int)deltaX, (int)deltaY)) {
                        mHasDragged = false;
                    }
                    else {
                        // A child under the down point that would scroll by this delta keeps the
                        // gesture, so nested scrollers take precedence over this one.
                        RFWidget childScrolling = willChildScroll(mRFWidget, (int)mStartMotionX, (int)mStartMotionY, (int)deltaX, (int)deltaY);
				        mHasDragged = (childScrolling == null);

                        if (mHasDragged) {
                            // Passing false only clamps and sets the edge flags without moving the
                            // view; the drag is claimed when something remains to scroll or an
                            // edge was overshot.
                            mHasDragged = doActualScrollingStuff(deltaX, deltaY, false);
                            if (mHasDragged) {
                                this.mRFWidget.getLoadView().initRefresh("scroll");
                                this.mRFWidget.getLoadView().incrementActionRefreshCount(mRFWidget.getId(), "scroll" + this.mRFWidget.hashCode());
                            }
                        }
                    }
                }
                fAllowScrolling = mHasDragged;
                break;

        }
        return fAllowScrolling;



    }



	/**
	 * Scrolls the widget while it has the gesture. Returns false for an invisible view, a
	 * container that cannot scroll, or a down with edge flags set; any other down is accepted and
	 * resets the motion fields, but leaves the edge flags and mDownScrollX/Y as they were.
	 */
	public boolean onTouchEvent(MotionEvent ev) {

        Config.RecordMotionEvent(mRFWidget, ev);
        boolean fAllowScrolling = false;
        View v = mRFWidget.getView();
        RFScrollingContainer rfScrollingContainer = (RFScrollingContainer)mRFWidget;
        // only care about widgets that are displayed
        int visibility = v.getVisibility();
        final int action = ev.getAction();
        if ((action != MotionEvent.ACTION_DOWN) || (ev.getEdgeFlags() == 0)) {
            if (visibility == View.VISIBLE) {
                if (!rfScrollingContainer.canScroll())
				{
					return false;
				}

                float x = ev.getX();
                float y = ev.getY();
                switch (action)
                {
                    case MotionEvent.ACTION_DOWN:
                        mfDenyScroll = false;
                        mLastMotionX = x;
                        mStartMotionX = x;
                        mLastMotionY = y;
                        mStartMotionY = y;
                        mHasDragged = false;
                        fAllowScrolling = true;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (mfDenyScroll) {
                            return false;
                        }
                        // Ending a drag: a paging container is first snapped to a page, then
                        // handleBounds receives the edge flags, then the refresh count is
                        // released, and true is returned.
                        if (mHasDragged) {
                            if (rfScrollingContainer.isPageScrolling()) {
                                //make sure the page ends on the right page

                                this.applyPageScrolling(rfScrollingContainer, v);
                            }
                            rfScrollingContainer.handleBounds(mfScrolledHorizontalBeforeStart, mfScrolledHorizontalPastEnd, mfScrolledVerticalBeforeStart, mfScrolledVerticalPastEnd);

                            mRFWidget.getLoadView().decrementActionRefreshCount(mRFWidget.getId(), "scroll" + this.mRFWidget.hashCode());

                            mHasDragged = false;
							return true;
                        }
                        fAllowScrolling = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mfDenyScroll) {
                            return false;
                        }

                        // Scroll to follow the motion event
                        int deltaX = (int) (mLastMotionX - x);
                        int deltaY = (int) (mLastMotionY - y);
                        mLastMotionX = x;
                        mLastMotionY = y;

                        boolean fWasDragging = mHasDragged;
                        // The OR keeps the drag once started, even if a later move has nothing
                        // left to scroll and no overshoot.
                        mHasDragged |= doActualScrollingStuff(deltaX, deltaY, true);

                        // Takes the refresh count only on the first move that starts dragging,
                        // with the key of the single decrement on up.
                        if (mHasDragged && !fWasDragging) {
                            this.mRFWidget.getLoadView().initRefresh("scroll");
                            this.mRFWidget.getLoadView().incrementActionRefreshCount(mRFWidget.getId(), "scroll" + this.mRFWidget.hashCode());
                        }

                        fAllowScrolling = mHasDragged;
                        break;
                }
                return fAllowScrolling;

            }
        }
        return false;
    }

    /** In a scroll when we use paging and we have not scrolled enough to go to the next page, make sure we go to the earlier page.
     *
     * @param rfScrollingContainer
     * @param v
     */
    public void applyPageScrolling(RFScrollingContainer rfScrollingContainer, View v)
    {
        int deltaPage = 0;
        int leftoverScroll;
        // a layout's contents scroll on its inner scrolling layout, as in doActualScrollingStuff
        if (v instanceof RFFrameView)
        {
            v = ((RFLayoutWidget)mRFWidget).getScrollingLayout();
        }
        if (rfScrollingContainer.getScrollOrientation() == RFConstants.ORIENTATION_HORIZONTAL)
        {
            float dx = (v.getScrollX() - mDownScrollX);
            // Java's remainder keeps the sign of dx. With page size 300 and start page 2: dx 460
            // gives 1 page with 160 left over, more than 150, so 2 pages and scrollTo 1200; dx 400
            // gives 1 page and 900; dx -200 gives 0 pages with -200 left, so one page back, to
            // 300. getPageSize must not be 0.
            leftoverScroll = ((int)dx) % rfScrollingContainer.getPageSize();
            // whole pages dragged, then one more when over half of the next is
            deltaPage = ((int)dx) / rfScrollingContainer.getPageSize();
            if (Math.abs(leftoverScroll) > rfScrollingContainer.getPageSize() / 2) {
                if (dx > 0) {
                    // The extra page is added only while the scroll offset is below the contents
                    // width, and taken away only while it is above 0.
                    if (v.getScrollX() < rfScrollingContainer.getContentsWidth()) {
                        deltaPage += 1;
                    }
                }
                else {
                    if (v.getScrollX() > 0) {
                        deltaPage -= 1;
                    }
                }
            }
            // The target is absolute, built from the start page, and the resulting page index is
            // not clamped here.
            v.scrollTo((this.mStartPageIndex + deltaPage) * rfScrollingContainer.getPageSize(), 0);
        }
        else if (rfScrollingContainer.getScrollOrientation() == RFConstants.ORIENTATION_VERTICAL)
        {
            // Same rounding on the Y axis, with the contents height as the limit.
            float dy = (v.getScrollY() - mDownScrollY);
            leftoverScroll = ((int)dy) % rfScrollingContainer.getPageSize();
            deltaPage = ((int)dy) / rfScrollingContainer.getPageSize();
            if (Math.abs(leftoverScroll) > rfScrollingContainer.getPageSize() / 2) {
                if (dy > 0) {
                    if (v.getScrollY() < rfScrollingContainer.getContentsHeight()) {
                        deltaPage += 1;
                    }
                }
                else {
                    if (v.getScrollY() > 0) {
                        deltaPage -= 1;
                    }
                }
            }
            v.scrollTo(0, (this.mStartPageIndex + deltaPage) * rfScrollingContainer.getPageSize());

        }

    }
    /**
     * Positive deltas move toward larger scroll offsets. Returns true when either clamped delta is
     * nonzero, otherwise only when an edge flag of the scrolling axis is set; this method only
     * sets the flags, which are cleared at the interceptor's down.
     */
    public boolean doActualScrollingStuff(float deltaX, float deltaY, boolean fApplyScroll)
    {
        // clamp the deltas to the scrollable area and record drags past its edges
        RFScrollingContainer rfScrollingContainer = (RFScrollingContainer)mRFWidget;
        View v = mRFWidget.getView();
        View vParent = v;
        int scrollingHeight = rfScrollingContainer.getContentsHeight();
        int scrollingWidth = rfScrollingContainer.getContentsWidth();
        // A frame view scrolls its inner scrolling layout, and the scroll range comes from the
        // child extents rather than the container's contents size.
        if (v instanceof RFFrameView)
        {
            v = ((RFLayoutWidget)mRFWidget).getScrollingLayout();
            scrollingWidth = ((RFLayoutWidget)mRFWidget).getChildExtents().width();
            scrollingHeight = ((RFLayoutWidget)mRFWidget).getChildExtents().height();
        }
        else if (v instanceof RFLayout)
        {
            vParent = (View) v.getParent();
            scrollingWidth = ((RFLayoutWidget)mRFWidget).getChildExtents().width();
            scrollingHeight = ((RFLayoutWidget)mRFWidget).getChildExtents().height();
        }

        float bottom;
        // Backward scrolling stops at offset 0: with scrollY 30 and deltaY -100 the excess is 70,
        // over the threshold, so the flag is set and deltaY becomes -30.
        if (deltaY < 0) {
            if (v.getScrollY() > 0) {
                if (-deltaY > v.getScrollY()) {
                    if (((-deltaY) - v.getScrollY()) > SCROLL_PAST_THRESHOLD) {
                        mfScrolledVerticalBeforeStart = true;
                    }
                    deltaY = -v.getScrollY();
                }
            }
            else {
                if (-deltaY > SCROLL_PAST_THRESHOLD) {
                    mfScrolledVerticalBeforeStart = true;
                }
                deltaY = 0;
            }
        } else if (deltaY > 0) {
            // lets try to scroll this delta
            int bottomPadding = v.getPaddingBottom();
            int topPadding = v.getPaddingTop();

            // extraHeight is the forward distance left: with contents height 1000, no padding,
            // scrollY 200 and parent height 600 it is 200, so deltaY 250 overshoots by 50, sets
            // the flag and is cut to 200.
            bottom = vParent.getMeasuredHeight() - bottomPadding;

            float extraHeight = scrollingHeight + topPadding - v.getScrollY() - bottom;
            if (extraHeight >= 0)
            {
                if (deltaY > extraHeight) {
                    if ((deltaY - extraHeight) > SCROLL_PAST_THRESHOLD) {
                        mfScrolledVerticalPastEnd = true;
                    }
                }
                deltaY = Math.min(extraHeight, deltaY);
            }
            else {
                // The content is already at or past its end: no forward scroll, though a large
                // enough delta still counts as overshoot.
                if (deltaY > SCROLL_PAST_THRESHOLD)
                {
                    mfScrolledVerticalPastEnd = true;
                }
                deltaY = 0;
            }

        }

        float right;
        if (deltaX < 0) {
            if (v.getScrollX() > 0) {
                if (-deltaX > v.getScrollX()) {
                    if (((-deltaX) - v.getScrollX()) > SCROLL_PAST_THRESHOLD) {
                        mfScrolledHorizontalBeforeStart = true;
                    }
                    deltaX = -v.getScrollX();
                }
            }
            else {
                if (-deltaX > SCROLL_PAST_THRESHOLD) {
                    mfScrolledHorizontalBeforeStart = true;
                }
                deltaX = 0;
            }
        } else if (deltaX > 0) {
            // lets try to scroll this delta
            int leftPadding = v.getPaddingLeft();
            int rightPadding = v.getPaddingRight();

            right = vParent.getMeasuredWidth() - rightPadding;
            float extraWidth = scrollingWidth + leftPadding - v.getScrollX() - right;
            if (extraWidth >= 0)
            {
                if (deltaX > extraWidth) {
                    if ((deltaX - extraWidth) > SCROLL_PAST_THRESHOLD) {
                        mfScrolledHorizontalPastEnd = true;
                    }
                }
                deltaX = Math.min(extraWidth, deltaX);
            }

            else {
                if (deltaX > SCROLL_PAST_THRESHOLD)
                {
                    mfScrolledHorizontalPastEnd = true;
                }
                deltaX = 0;
            }

        }
        boolean fAllowScrolling = false;
        // orientation 1 = horizontal, 2 = vertical, 3 = both
        if (deltaX == 0 && deltaY == 0) {
            // With ORIENTATION_BOTH the final else is taken, so overshoot on either axis counts.
            if (rfScrollingContainer.getScrollOrientation() == RFConstants.ORIENTATION_VERTICAL) {
                fAllowScrolling = mfScrolledVerticalPastEnd  || mfScrolledVerticalBeforeStart;
            }
            else if (rfScrollingContainer.getScrollOrientation() == RFConstants.ORIENTATION_HORIZONTAL) {
                fAllowScrolling = mfScrolledHorizontalPastEnd || mfScrolledHorizontalBeforeStart;
            }
            else {
                fAllowScrolling = mfScrolledVerticalPastEnd  || mfScrolledVerticalBeforeStart ||mfScrolledHorizontalPastEnd || mfScrolledHorizontalBeforeStart;
            }

        }
        else {
            // For single-axis containers, the cross-axis delta is dropped before scrolling.
            if (rfScrollingContainer.getScrollOrientation() == RFConstants.ORIENTATION_VERTICAL) {
                deltaX = 0;
            } else if (rfScrollingContainer.getScrollOrientation() == RFConstants.ORIENTATION_HORIZONTAL) {
                deltaY = 0;
            }
            if (fApplyScroll) {
                v.scrollBy((int)deltaX, (int)deltaY);
            }
            fAllowScrolling = true;
        }

        return  fAllowScrolling;
    }

    /**
     * Depth-first search, in array order, for the first subwidget under the point that would
     * scroll by the delta; a subwidget that would not is searched in turn. Skips views that are
     * null, hidden, disabled or fully transparent, and returns null when none matches or rfWidget
     * is not a container.
     */
    public RFWidget willChildScroll(RFWidget rfWidget, int startX, int startY, int deltaX, int deltaY)
    {
        if (rfWidget instanceof RFWidgetContainer) {
            Rect frame = new Rect();

            // The point arrives in this widget's view coordinates; adding its scroll moves it into
            // content coordinates, where the subwidget hit rects lie.
            startX += rfWidget.getScrollX();
            startY += rfWidget.getScrollY();

            RFWidget scrollingChild;
            RFWidget[] subwidgets = ((RFWidgetContainer) rfWidget).getSubwidgets();
            for (RFWidget subwidget : subwidgets) {
                if (subwidget.getView() == null || subwidget.isHidden() || !subwidget.isEnabled()) {
                    continue;
                }

                if (subwidget.getAlpha() == 0) {
                    continue;
                }
                subwidget.getView().getHitRect(frame);

                if (frame.contains(startX, startY)) {
                    if (subwidget.willScroll(deltaX, deltaY)) {
                        return subwidget;
                    } else {
                        // Converts the point to the subwidget's own coordinates before recursing,
                        // and that call then adds the subwidget's scroll: point (50,120) in a
                        // child at left 20, top 100 becomes (30,20).
                        int newStartX = startX - subwidget.getView().getLeft();
                        int newStartY = startY - subwidget.getView().getTop();
                        scrollingChild = willChildScroll(subwidget, newStartX, newStartY, deltaX, deltaY);
                        if (scrollingChild != null) {
                            return scrollingChild;
                        }
                    }
                }
            }

        }
        return null;
    }

}
