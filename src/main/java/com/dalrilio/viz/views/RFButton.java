/*
 * An Android Button that keeps its RFWidget in the view tag and lets that widget draw after the
 * button itself on each redraw.
 */
package com.dalrilio.viz.views;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.Button;

import com.dalrilio.viz.interfaces.RFWidgetHolder;
import com.dalrilio.viz.widgets.RFWidget;

//////////////////////////////////////////////////////////////////////////////////
// RFButton is a wrapped Android Button holding its widget                      //
//////////////////////////////////////////////////////////////////////////////////
public class RFButton extends Button implements RFWidgetHolder
{
	protected final String TAG = "RFButton";

	public RFButton(RFWidget rfWidget, Context context)
	{
		super(context);

		// Set the widget
		setTag(rfWidget);
	}

	public RFWidget getWidget()
	{
		// Reads the widget back from the tag; replacing the tag with anything else makes this
		// cast, and so onDraw, fail.
		RFWidget rfWidget = (RFWidget)getTag();
		return (rfWidget);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		getWidget().draw(canvas);
	}
}
