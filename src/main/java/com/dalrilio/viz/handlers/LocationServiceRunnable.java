package com.dalrilio.viz.handlers;

import android.app.Activity;
import android.location.LocationListener;

import com.dalrilio.viz.Config;
import com.dalrilio.viz.services.LocationService;

/**
 * Starts the app's location service on the UI thread (whose looper delivers the locations) and
 * registers it with Config; does nothing when one has been started meanwhile.
 */
public class LocationServiceRunnable implements Runnable {
	protected Activity mActivity;
	protected LocationListener mListener;

	public LocationServiceRunnable(Activity activity, LocationListener listener) {
		mActivity = activity;
		mListener = listener;
	}

	public void run() {
		// A second run finds the service already set and keeps the first listener; this one is
		// dropped.
		if (Config.getLocationService() == null) {
			Config.setLocationService(new LocationService(mActivity, mListener));
		}
	}
}
