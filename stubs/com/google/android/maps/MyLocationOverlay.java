package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

/**
 * Stand-in for the Google Maps v1 add-on's MyLocationOverlay: once enabled, it listens to Android's
 * LocationManager (the GPS and network providers the device has), keeps the last location and
 * draws it as a dot on its MapView.
 */
public class MyLocationOverlay extends Overlay implements LocationListener {
	protected static final String TAG = "MyLocationOverlay";
	protected final LocationManager mLocationManager;
	protected final MapView mMapView;
	protected Location mLastFix = null;

	public MyLocationOverlay(Context context, MapView mapView) {
		mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		mMapView = mapView;
	}

	/**
	 * Starts listening; returns false when no provider could be asked for updates.
	 */
	public boolean enableMyLocation() {
		boolean fEnabled = false;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (mLocationManager.getAllProviders().contains(provider)) {
				try {
					mLocationManager.requestLocationUpdates(provider, 0, 0, this);
					fEnabled = true;
				} catch (SecurityException ex) {
					Log.e(TAG, "no permission for " + provider);
				}
			}
		}
		return fEnabled;
	}

	public void disableMyLocation() {
		mLocationManager.removeUpdates(this);
	}

	public void onLocationChanged(Location location) {
		mLastFix = location;
		mMapView.postInvalidate();
	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		if (!shadow && mLastFix != null) {
			Point point = mapView.getProjection().toPixels(new GeoPoint((int)(mLastFix.getLatitude() * 1E6), (int)(mLastFix.getLongitude() * 1E6)), null);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xFF2060E0);
			// The add-on also draws the fix's accuracy circle; this stub draws only the dot.
			canvas.drawCircle(point.x, point.y, 8 * mapView.getResources().getDisplayMetrics().density, paint);
		}
		return false;
	}
}
