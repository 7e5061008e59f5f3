package com.dalrilio.viz.views;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.dalrilio.viz.interfaces.RFFrameAndBounds;
import com.dalrilio.viz.interfaces.RFWidgetHolder;
import com.dalrilio.viz.widgets.CGPoint;
import com.dalrilio.viz.widgets.CGRect;
import com.dalrilio.viz.widgets.CGSize;
import com.dalrilio.viz.widgets.RFLayoutWidget;
import com.dalrilio.viz.widgets.RFWidget;

//////////////////////////////////////////////////////////////////////////////////
// RFFrameView contains the RFLayout and the RFFloatLayer                       //
//////////////////////////////////////////////////////////////////////////////////
public class RFFrameView extends FrameLayout implements RFWidgetHolder, RFFrameAndBounds
{
	protected final String TAG = "RFFrameView";

	public RFLayoutWidget mRFLayoutWidget;

	public CGPoint contentOffset = new CGPoint(0, 0);
	public CGSize contentSize = new CGSize(0, 0);
	public boolean scrollEnabled;

	//********************************************************************************
	// RFFrameView - Constructor
	//  Creates the frame view holding the layout widget
	//********************************************************************************
	public RFFrameView(RFLayoutWidget rfLayoutWidget, Context context)
	{
		super(context);

		mRFLayoutWidget = rfLayoutWidget;
		
		setTag(rfLayoutWidget);
	
		setStaticTransformationsEnabled(false);
	}

	/**
	 * Frame is built from the left and top position plus the measured size, then converted from
	 * device pixels to points by sizeFromDevice.
	 */
	public CGRect getFrame()
	{
		CGRect frame = new CGRect(getLeft(), getTop(), getMeasuredWidth(), getMeasuredHeight());
		return frame.sizeFromDevice();
	}

	/**
	 * Bounds are in the view's own coordinates: origin zero, with the measured size.
	 */
	@Override
	public CGRect getBounds()
	{
		CGRect bounds = new CGRect(0, 0, getMeasuredWidth(), getMeasuredHeight());
		return bounds.sizeFromDevice();
	}

	/**
	 * Sizes the view by measuring it. It does not position it, so frame.origin is ignored and only
	 * frame.size is used.
	 */
	public void setFrame(CGRect frame)
	{
		// The size is in points and is converted to device pixels before it is packed into measure
		// specs.
		CGSize measureSize = frame.size.sizeToDevice();
		int deviceWidth = (int)measureSize.width;
		int deviceHeight = (int)measureSize.height;
		
		// OR-ing EXACTLY into the raw pixel count forms an exact MeasureSpec. This assumes the
		// size fits in the spec's size bits and is not negative.
		deviceWidth |= MeasureSpec.EXACTLY;
		deviceHeight |= MeasureSpec.EXACTLY;
		
		measure(deviceWidth, deviceHeight);
	}

	@Override
	public RFWidget getWidget()
	{
		return mRFLayoutWidget;
	}

	//********************************************************************************
	// onLayout
	//  Lays out the scrolling layout and float layer at the content offset and size
	//********************************************************************************
	@Override
	protected void onLayout(boolean flChanged, int left, int top, int right, int bottom)
	{
		// The scrolling layout is placed at its own contentOffset with its own contentSize. The
		// frame view's left, top, right and bottom arguments are ignored.
		RFLayout rfLayout = mRFLayoutWidget.getScrollingLayout();
		
		// Offset and size are converted to device pixels, and each edge is truncated to an int.
		// For example, an origin of 10.7 and a width of 100.6 give left 10 and right 111.
		CGRect rcLayout = new CGRect(rfLayout.contentOffset.sizeToDevice(), rfLayout.contentSize.sizeToDevice());

		// Layout out the embedded layout
		rfLayout.layout((int)rcLayout.origin.x, (int)rcLayout.origin.y, (int)(rcLayout.origin.x+rcLayout.size.width),
				(int)(rcLayout.origin.y+rcLayout.size.height));

		// Layout out the embedded float layer
		if (mRFLayoutWidget.hasFloatLayout())
		{
			// The float layer gets exactly the same rectangle as the scrolling layout, so the two
			// stay aligned.
			RFFloatLayout rfFloatLayout = mRFLayoutWidget.getFloatLayout();

			// Layout out the embedded float layout
			rfFloatLayout.layout((int)rcLayout.origin.x, (int)rcLayout.origin.y,
					(int)(rcLayout.origin.x+rcLayout.size.width), (int)(rcLayout.origin.y+rcLayout.size.height));
		}
	}

	//********************************************************************************
	// onDraw
	//  Draws the backgrounds and foreground
	//********************************************************************************
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// The widget draws after the framework, so its drawing appears on top of the default view
		// drawing.
		RFWidget rfWidget = getWidget();

		rfWidget.draw(canvas);
	}
	
	//********************************************************************************
	// onInterceptTouchEvent
	//  Intercept all touch events while the widget is disabled
	//********************************************************************************
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// Returning true while the widget is disabled takes every touch away from the children.
		// The cast assumes that getWidget always holds an RFLayoutWidget, which the constructor
		// guarantees.
		RFLayoutWidget rfWidget = (RFLayoutWidget)getWidget();
		
		return (!rfWidget.isEnabled());
	}
}
