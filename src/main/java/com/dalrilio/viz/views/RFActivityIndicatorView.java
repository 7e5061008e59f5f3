/*
 * A ProgressBar that keeps its RFWidget in the view tag, read back by getWidget, and on each draw
 * lets that widget paint after the bar.
 */
package com.dalrilio.viz.views;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ProgressBar;

import com.dalrilio.viz.interfaces.RFWidgetHolder;
import com.dalrilio.viz.widgets.RFWidget;

//////////////////////////////////////////////////////////////////////////////////
// RFActivityIndicatorView is a spinning progress bar holding its widget        //
//////////////////////////////////////////////////////////////////////////////////
public class RFActivityIndicatorView extends ProgressBar implements RFWidgetHolder
{
	protected final String TAG = "RFActivityIndicatorView";

	public RFActivityIndicatorView(RFWidget rfWidget, Context context)
	{
		super(context);

		// Set the widget
		setTag(rfWidget);

		// Indeterminate, so the bar animates without any progress value being set.
		setIndeterminate(true);
	}

	public RFWidget getWidget()
	{
		// The tag must stay the widget; anything else put there makes this cast fail.
		RFWidget rfWidget = (RFWidget)getTag();
		return (rfWidget);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		getWidget().draw(canvas);
	}
}
