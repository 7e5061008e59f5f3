/*
 * An AdView that keeps its widget in the view tag; the constructor needs an RFAdWidget, since the
 * listener's cast throws a ClassCastException for any other widget.
 */
package com.dalrilio.viz.views;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.dalrilio.viz.interfaces.RFWidgetHolder;
import com.dalrilio.viz.listeners.RFAdListener;
import com.dalrilio.viz.widgets.RFAdWidget;
import com.dalrilio.viz.widgets.RFWidget;

/**
 * Banner ad view of an RFAdWidget; the ad's events run the widget's actions (RFAdListener).
 */
public class RFAdView extends AdView implements RFWidgetHolder
{
	public RFAdView(RFWidget rfWidget, Activity activity, AdSize adSize, String adUnitId)
	{
		super(activity, adSize, adUnitId);
		setTag(rfWidget);
		setAdListener(new RFAdListener((RFAdWidget)rfWidget));
	}

	public RFWidget getWidget()
	{
		// Casts whatever the tag holds, so the tag must stay the widget.
		RFWidget rfWidget = (RFWidget)getTag();
		return (rfWidget);
	}
}
