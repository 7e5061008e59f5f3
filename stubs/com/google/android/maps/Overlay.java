package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Stand-in for the Google Maps v1 add-on's Overlay: something a MapView draws over the map and
 * offers touches to. The base draws nothing and takes no touch.
 */
public abstract class Overlay {
	/**
	 * Draw on the map view's canvas; returns true when the overlay wants to be drawn again.
	 */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		// Unlike the add-on, this never calls a three-argument draw.
		return false;
	}

	/**
	 * Offered each touch on the map, top overlay first; returns true when it handled the touch.
	 */
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}
}
