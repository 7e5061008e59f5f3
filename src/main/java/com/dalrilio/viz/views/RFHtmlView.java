/*
 * Wraps a WebView that keeps its widget in the view tag and draws that widget over the page after
 * the web content. It also answers whether a drag of a given delta would still move the page or is
 * already stopped at an edge.
 */
package com.dalrilio.viz.views;

import android.content.Context;
import android.graphics.Canvas;
import android.webkit.WebView;

import com.dalrilio.viz.RFConstants;
import com.dalrilio.viz.interfaces.RFWidgetHolder;
import com.dalrilio.viz.widgets.RFWidget;

//////////////////////////////////////////////////////////////////////////////////
// RFHtmlView is a web view that holds a widget.                                //
//////////////////////////////////////////////////////////////////////////////////
public class RFHtmlView extends WebView implements RFWidgetHolder
{
    protected final String TAG = "RFHtmlView";

	//********************************************************************************
    // RFHtmlView - Constructor
    //  Create the view and attach the widget
	 //********************************************************************************
    public RFHtmlView(RFWidget rfWidget, Context context)
    {
    	super(context);
    	
    	setTag(rfWidget);
    }
    
	@Override
	public RFWidget getWidget()
	{
		RFWidget rfWidget = (RFWidget)getTag();
		return (rfWidget);
	}
    
	/**
	 * The body is empty and does not call super, so WebView's own scroll-changed handling is not
	 * run.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		RFWidget rfWidget = getWidget();

		rfWidget.draw(canvas);
	}

	public int getContentsWidth()
	{
		int w = computeHorizontalScrollExtent();
		return (w);
	}
	
	public int getContentsHeight()
	{
		int h = computeVerticalScrollExtent();
		return (h);
	}
	
	public boolean willScroll(int dX, int dY)
	{
		int scrollX = computeHorizontalScrollOffset();
		int scrollY = computeVerticalScrollOffset();
		int windowWidth = computeHorizontalScrollExtent();
		int windowHeight = computeVerticalScrollExtent();
		int contentsWidth = computeHorizontalScrollRange();
		int contentsHeight = computeVerticalScrollRange();
		
		// An axis is blocked when it is at its start and the delta is negative, or when offset
		// plus visible extent reaches the range and the delta is positive. A zero delta never
		// counts as blocked.
		boolean fXWontScroll = (scrollX == 0 && dX < 0) || (scrollX + windowWidth >= contentsWidth && dX > 0);
		boolean fYWontScroll = (scrollY == 0 && dY < 0) || (scrollY + windowHeight >= contentsHeight && dY > 0);

		// Check to see if X or Y is dominant
		boolean fXDominant = Math.abs(dX) > RFConstants.SCROLL_ORIENTATION_FACTOR * Math.abs(dY);
		boolean fYDominant = Math.abs(dY) > RFConstants.SCROLL_ORIENTATION_FACTOR * Math.abs(dX);

	
		// Only the dominant axis decides; if neither axis dominates, both must be free. For
		// example, dX=10 and dY=0 at scrollX=0 with room to the right: X dominates and is not
		// blocked, so the result is true.
		boolean fWillScroll = (fXDominant) ? !fXWontScroll :
			((fYDominant) ? !fYWontScroll : !fXWontScroll && !fYWontScroll);
		
		return (fWillScroll);
	}
}
