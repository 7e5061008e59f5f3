package com.google.android.maps;

import android.graphics.Point;

/**
 * Stand-in for the Google Maps v1 add-on's Projection: turns a GeoPoint into pixels of its
 * MapView (MapView's stand-in maps the visible span linearly around the center).
 */
public interface Projection {
	/**
	 * Fills out (or a new Point when out is null) with the pixel position of in, and returns it.
	 */
	Point toPixels(GeoPoint in, Point out);
}
