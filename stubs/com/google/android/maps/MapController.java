package com.google.android.maps;

/**
 * Stand-in for the Google Maps v1 add-on's MapController: moves and zooms its MapView at once (the
 * stand-in does not animate).
 */
public class MapController {
	protected final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mMapView.setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		mMapView.setCenter(point);
	}

	/**
	 * The add-on's setZoom returns the new zoom level; this one returns nothing.
	 */
	public void setZoom(int zoomLevel) {
		mMapView.setZoom(zoomLevel);
	}

	/**
	 * Zooms so that the given latitude and longitude spans (microdegrees) fit in the view.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		mMapView.zoomToSpan(latSpanE6, lonSpanE6);
	}
}
