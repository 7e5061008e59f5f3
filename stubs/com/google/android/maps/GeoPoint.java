package com.google.android.maps;

/**
 * Stand-in for the Google Maps v1 add-on's GeoPoint: a latitude and longitude in microdegrees
 * (degrees * 1E6).
 */
public class GeoPoint {
	protected final int mLatitudeE6;
	protected final int mLongitudeE6;

	/**
	 * Unlike the add-on's GeoPoint, there is no equals or hashCode, so points compare by identity.
	 */
	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return mLatitudeE6;
	}

	public int getLongitudeE6() {
		return mLongitudeE6;
	}
}
