/*
 * A map marker: a geographic point with a title and subtitle, handed unchanged to OverlayItem.
 */
package com.dalrilio.viz.maps;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class RFMapItem
extends OverlayItem
{
	public RFMapItem(GeoPoint pt, String title, String subtitle)
	{
		super(pt,title,subtitle);
	}
}
