/*
 * Wraps a Google Maps MapView, built with the API key read from the app's string resources, and
 * keeps its widget in the view tag for getWidget.
 */
package com.dalrilio.viz.views;

import android.content.Context;

import com.google.android.maps.MapView;
import com.dalrilio.viz.R;
import com.dalrilio.viz.interfaces.RFWidgetHolder;
import com.dalrilio.viz.widgets.RFWidget;

public class RFMapView extends MapView implements RFWidgetHolder
{
	public RFMapView(RFWidget rfWidget, Context context)
	{
		// The map key has to go to the MapView constructor.
		super(context, context.getResources().getString(R.string.map_api_key));
		setTag(rfWidget);
	}
	@Override
	public RFWidget getWidget()
	{
		RFWidget rfWidget = (RFWidget)getTag();
		return (rfWidget);
	}
}
