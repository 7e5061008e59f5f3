package com.google.android.maps;

import android.app.Activity;

/**
 * Stand-in for the Google Maps v1 add-on's MapActivity: the Activity a MapView runs in. It asks
 * its subclass whether a route is shown, as the add-on requires.
 */
public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
