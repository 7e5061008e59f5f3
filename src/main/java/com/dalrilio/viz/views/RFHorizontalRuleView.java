/*
 * A plain View that keeps its RFWidget in the view tag and hands each onDraw canvas to it; the
 * background is drawn before onDraw, so the widget's drawing lies on top.
 */
package com.dalrilio.viz.views;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.dalrilio.viz.interfaces.RFWidgetHolder;
import com.dalrilio.viz.widgets.RFWidget;

//////////////////////////////////////////////////////////////////////////////////
// RFHorizontalRuleView is a line drawn with its background color              //
//////////////////////////////////////////////////////////////////////////////////
public class RFHorizontalRuleView extends View implements RFWidgetHolder
{
	protected final String TAG = "RFHorizontalRuleView";

	public RFHorizontalRuleView(RFWidget rfWidget, Context context)
	{
		super(context);

		// Set the widget
		setTag(rfWidget);
	}

	public RFWidget getWidget()
	{
		RFWidget rfWidget = (RFWidget)getTag();
		return (rfWidget);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// The base View's onDraw draws nothing, so everything beyond the background comes from the
		// widget.
		super.onDraw(canvas);

		getWidget().draw(canvas);
	}
}
