package com.dalrilio.viz.services;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.dalrilio.viz.util.Utility;

/**
 * The app's location service: asks Android's LocationManager for updates from the GPS and network
 * providers the device has, for one listener, and first gives it the newest location the device
 * already knows.
 */
public class LocationService {
	protected static final String TAG = "LocationService";
	protected static final long MIN_TIME_MSEC = 30000;
	protected static final float MIN_DISTANCE_METERS = 50;
	protected static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	/**
	 * Must be created on a thread with a looper (the UI thread): the updates are delivered there.
	 */
	public LocationService(Context context, LocationListener listener) {
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : PROVIDERS) {
			// Updates are asked only from providers the device lists. For each one, 30 s and 50 m
			// are the time and distance hints.
			if (locationManager.getAllProviders().contains(provider)) {
				try {
					locationManager.requestLocationUpdates(provider, MIN_TIME_MSEC, MIN_DISTANCE_METERS, listener);
					Location last = locationManager.getLastKnownLocation(provider);
					// The newest fix across providers wins, judged by its timestamp.
					if (last != null && (newest == null || last.getTime() > newest.getTime())) {
						newest = last;
					}
				} catch (SecurityException ex) {
					// A provider the app may not use is logged and left out, and the other
					// provider is still asked.
					Utility.LogException(TAG, ex);
				}
			}
		}
		if (newest != null) {
			// This is called directly on the constructing thread, before any update can arrive.
			listener.onLocationChanged(newest);
		}
	}
}
