package com.dalrilio.viz.views;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.dalrilio.viz.interfaces.RFWidgetHolder;
import com.dalrilio.viz.listeners.RepeaterGestureListener;
import com.dalrilio.viz.listeners.TouchInterceptor;
import com.dalrilio.viz.widgets.RFRepeaterWidget;
import com.dalrilio.viz.widgets.RFWidget;

//////////////////////////////////////////////////////////////////////////////////
// RFRepeaterView lays the rows of a repeater out in rows and columns            //
//////////////////////////////////////////////////////////////////////////////////
public class RFRepeaterView extends FrameLayout implements RFWidgetHolder
{
	protected final String TAG = "RFRepeaterView";

	// The grid, in device pixels
	protected int mNumRows = 0;
	protected int mNumColumns = 0;
	protected int mRowHeight = 0;
	protected int mColumnWidth = 0;

	// The interceptors
	protected TouchInterceptor mTouchInterceptor;
	protected RepeaterGestureListener mRepeaterGestureListener;

	public RFRepeaterView(RFWidget rfWidget, Context context)
	{
		super(context);

		// Set the widget
		setTag(rfWidget);

		// Both helpers exist before any touch can arrive; the cast requires an RFRepeaterWidget.
		mTouchInterceptor = new TouchInterceptor(rfWidget, context);
		mRepeaterGestureListener = new RepeaterGestureListener(rfWidget.getActivity(), (RFRepeaterWidget)rfWidget);

		// A FrameLayout skips onDraw unless told otherwise; this lets the widget draw the
		// repeater.
		setWillNotDraw(false);
	}

	public RFWidget getWidget()
	{
		RFWidget rfWidget = (RFWidget)getTag();
		return (rfWidget);
	}

	public TouchInterceptor getTouchInterceptor()
	{
		return (mTouchInterceptor);
	}

	/**
	 * Zero until setGrid is called.
	 */
	public int getNumRows() { return mNumRows; }
	public int getNumColumns() { return mNumColumns; }
	public int getRowHeight() { return mRowHeight; }
	public int getColumnWidth() { return mColumnWidth; }

	public void setGrid(int numRows, int numColumns, int rowHeight, int columnWidth)
	{
		mNumRows = numRows;
		mNumColumns = numColumns;
		mRowHeight = rowHeight;
		mColumnWidth = columnWidth;
	}

	//********************************************************************************
	// onMeasure
	//  Take the size given; the rows are measured by their widgets' layout
	//********************************************************************************
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The given size is taken whatever the spec mode, so an UNSPECIFIED spec can give 0;
		// children are not measured here.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	//********************************************************************************
	// onLayout
	//  Place each row at the frame its widget has in the grid
	//********************************************************************************
	@Override
	protected void onLayout(boolean flChanged, int left, int top, int right, int bottom)
	{
		// Every child must be an RFWidgetHolder; its frame comes from its widget's applyLayout,
		// not from these bounds.
		for (int i = 0; i < getChildCount(); i++)
		{
			((RFWidgetHolder)getChildAt(i)).getWidget().applyLayout();
		}
	}

	//********************************************************************************
	// onTouchEvent
	//  A fling goes to the gesture listener, a drag to the touch interceptor
	//********************************************************************************
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// A disabled repeater leaves every touch unhandled.
		if (!isEnabled())
			return false;

		// The gesture listener goes first; the interceptor sees the event only when the listener
		// didn't take it.
		return (mRepeaterGestureListener.onTouchEvent(event, this) || mTouchInterceptor.onTouchEvent(event));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (!isEnabled())
			return false;

		// The gesture listener must see the down event even when a row takes the gesture
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			mRepeaterGestureListener.onTouchEvent(event, this);

		// Whether the gesture is taken from the rows is left to the interceptor.
		return (mTouchInterceptor.onInterceptTouchEvent(event));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		getWidget().draw(canvas);
	}
}
