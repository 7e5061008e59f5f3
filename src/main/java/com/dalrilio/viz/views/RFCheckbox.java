/*
 * A CheckBox that keeps its RFWidget in the view tag, swaps the platform check mark for the app's
 * on and off images, and lets the widget draw over the box on each redraw.
 */
package com.dalrilio.viz.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.StateListDrawable;
import android.widget.CheckBox;

import com.dalrilio.viz.R;
import com.dalrilio.viz.interfaces.RFWidgetHolder;
import com.dalrilio.viz.widgets.RFWidget;

//////////////////////////////////////////////////////////////////////////////////
// RFCheckbox is a wrapped Android CheckBox drawn with the app's check images   //
//////////////////////////////////////////////////////////////////////////////////
public class RFCheckbox extends CheckBox implements RFWidgetHolder
{
	protected final String TAG = "RFCheckbox";

	public RFCheckbox(RFWidget rfWidget, Context context)
	{
		super(context);

		// Set the widget
		setTag(rfWidget);

		// The check mark follows the checked state
		StateListDrawable check = new StateListDrawable();
		// Order matters: a state list uses its first matching entry, and the empty state set
		// matches every state, so the checked image must be added before it.
		check.addState(new int[] { android.R.attr.state_checked }, context.getResources().getDrawable(R.drawable.btn_check_on));
		check.addState(new int[0], context.getResources().getDrawable(R.drawable.btn_check_off));
		setButtonDrawable(check);
	}

	public RFWidget getWidget()
	{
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
