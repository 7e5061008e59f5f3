package com.dalrilio.viz.views;

import android.content.Context;
import android.view.MotionEvent;

import com.dalrilio.viz.widgets.RFWidget;

//////////////////////////////////////////////////////////////////////////////////
// RFFloatLayout is the layer of a layout widget for its float-positioned        //
// children: it lies over the scrolling layout and doesn't scroll with it.       //
//////////////////////////////////////////////////////////////////////////////////
public class RFFloatLayout extends RFLayout
{
	protected final String TAG = "RFFloatLayout";

	public RFFloatLayout(RFWidget rfWidget, Context context)
	{
		super(rfWidget, context, true);

		// The layout widget is drawn by its frame view and scrolling layout
		setWillNotDraw(true);
	}

	//********************************************************************************
	// onTouchEvent
	//  A touch that misses the floating widgets goes on to the scrolling layout
	//********************************************************************************
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// False leaves the touch unhandled, so the views below receive it.
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// Never intercepting lets the floating children still receive the touches that land on
		// them.
		return false;
	}
}
