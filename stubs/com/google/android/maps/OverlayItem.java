package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Google Maps v1 add-on's OverlayItem: a point with an optional marker (null
 * means the ItemizedOverlay's default marker). As on the real map, the title and snippet are not
 * drawn; nothing here reads them back.
 */
public class OverlayItem {
	protected final GeoPoint mPoint;
	protected Drawable mMarker = null;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		// The add-on keeps these for getTitle and getSnippet; here both are dropped.
		mPoint = point;
	}

	/**
	 * The marker for the given state; the stand-in draws every state with the same marker.
	 */
	public Drawable getMarker(int stateBitset) {
		return mMarker;
	}

	public void setMarker(Drawable marker) {
		mMarker = marker;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}
