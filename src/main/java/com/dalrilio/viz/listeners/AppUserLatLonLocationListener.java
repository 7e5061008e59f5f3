package com.dalrilio.viz.listeners;

import android.location.Location;
import android.location.LocationListener;

import com.dalrilio.viz.shortcode.RFAppShortcode;

/**
 * Hands each location the device reports to the app shortcode, where [app:latitude] and
 * [app:longitude] (and the log's events) read it.
 */
public class AppUserLatLonLocationListener implements LocationListener {

	public AppUserLatLonLocationListener() {
	}

	public void onLocationChanged(Location location) {
		// Doubles narrowed to float keep about seven significant digits, e.g. 47.123456789 becomes
		// roughly 47.12346.
		RFAppShortcode.setLocation((float)location.getLatitude(), (float)location.getLongitude());
	}
}
