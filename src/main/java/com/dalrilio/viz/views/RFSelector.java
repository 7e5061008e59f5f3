/*
 * Wraps a Spinner that carries its selector widget in the view tag. It paints that widget after
 * the spinner's own drawing, and runs the widget's item-selected actions each time a selection is
 * set through either setSelection form shown here.
 */
package com.dalrilio.viz.views;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.Spinner;

import com.dalrilio.viz.interfaces.RFWidgetHolder;
import com.dalrilio.viz.widgets.RFSelectorWidget;
import com.dalrilio.viz.widgets.RFWidget;

//////////////////////////////////////////////////////////////////////////////////
// RFSelector is a wrapped Android Spinner                                      //
//////////////////////////////////////////////////////////////////////////////////
public class RFSelector extends Spinner implements RFWidgetHolder
{
	protected final String TAG = "RFSelector";

	public RFSelector(RFWidget rfWidget, Context context)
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
		super.onDraw(canvas);
		
		// Get our selector holder widget
		RFSelectorWidget rfSelectorWidget = (RFSelectorWidget)getWidget();

		// Paint our widget
		rfSelectorWidget.draw(canvas);
	}
	
	@Override
	public void setSelection(int position, boolean animate)
	{
		super.setSelection(position, animate);
		
		// Run the item-selected actions
		RFSelectorWidget rfSelectorWidget = (RFSelectorWidget)getWidget();

		// The load view's action refresh count is raised before the actions run and lowered after,
		// with the same id and label both times, so each call stays balanced. This widget is made
		// the top-level refresh widget before the actions run.
		rfSelectorWidget.getLoadView().incrementActionRefreshCount(rfSelectorWidget.getId(),"Selector Set Selection "+ rfSelectorWidget.hashCode());
		rfSelectorWidget.getLoadView().setTopLevelRefreshWidget(rfSelectorWidget,null);
		rfSelectorWidget.executeMatchingActions("item-selected");
		rfSelectorWidget.getLoadView().decrementActionRefreshCount(rfSelectorWidget.getId(),"Selector Set Selection "+ rfSelectorWidget.hashCode());
	}

	public void setSelection(int position)
	{
		// This calls the superclass's two-argument form, not the override above, so the
		// item-selected actions run once per call. The selection is always animated.
		super.setSelection(position, true);

		// Run the item-selected actions
		RFSelectorWidget rfSelectorWidget = (RFSelectorWidget)getWidget();

		rfSelectorWidget.getLoadView().incrementActionRefreshCount(rfSelectorWidget.getId(),"Selector Set Selection "+ rfSelectorWidget.hashCode());
		rfSelectorWidget.getLoadView().setTopLevelRefreshWidget(rfSelectorWidget,null);
		rfSelectorWidget.executeMatchingActions("item-selected");
		rfSelectorWidget.getLoadView().decrementActionRefreshCount(rfSelectorWidget.getId(),"Selector Set Selection "+ rfSelectorWidget.hashCode());
	}
}
