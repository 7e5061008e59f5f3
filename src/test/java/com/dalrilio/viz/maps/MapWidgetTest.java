package com.dalrilio.viz.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dalrilio.viz.RFMLView;
import com.dalrilio.viz.actions.RFSetAction;
import com.dalrilio.viz.views.RFMapView;
import com.google.android.maps.GeoPoint;
import com.telranix.TaeKwonDo.MapTaeKwanDoA;
import com.telranix.TaeKwonDo.TaeKwanDoA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The map job: a view with a map widget opens in the map activity, centred and zoomed as its
 * properties say, with a pin for each row of its data source; a touch on a pin runs the map's touch
 * actions for that pin, and the user's location moves the map when it is near the center.
 */
@RunWith(RobolectricTestRunner.class)
public class MapWidgetTest {
	/**
	 * The view is pushed from the plain activity, so the intent it starts is what opens the map
	 * activity. The map activity is then built from that intent.
	 */
	@Test
	public void aMapViewOpensInTheMapActivityWithItsPins() {
		TaeKwanDoA start = Robolectric.buildActivity(TaeKwanDoA.class).setup().get();
		start.getLoadView().navigate(start, new RFMLView("map/map.xml", "", null, null, 0), "push");
		// Idling runs the posted navigation, so the started intent is recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("the map view starts the map activity", intent);
		assertEquals(MapTaeKwanDoA.class.getName(), intent.getComponent().getClassName());

		MapTaeKwanDoA activity = Robolectric.buildActivity(MapTaeKwanDoA.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		RFMapView mapView = (RFMapView)activity.getLoadView().getSandbox().findWidgetById("map").getView();
		// GeoPoint holds microdegrees, so 37410000 is a latitude of 37.41.
		assertEquals(37410000, mapView.getMapCenter().getLatitudeE6());
		assertEquals(-122090000, mapView.getMapCenter().getLongitudeE6());
		// zoom level 12: 360 degrees in 256 * 2^12 pixels
		assertEquals(mapView.getWidth() * 360E6 / (256 << 12), mapView.getLongitudeSpan(), 1.0);

		// The pin overlay is the first overlay. Its two items follow the data source's rows, and
		// index 1 is the one whose touch sets "Park".
		RFMapOverlay<?> overlay = (RFMapOverlay<?>)mapView.getOverlays().get(0);
		assertEquals(2, overlay.size());
		GeoPoint park = overlay.getItems().get(1).getPoint();
		assertEquals(37420000, park.getLatitudeE6());
		assertEquals(-122080000, park.getLongitudeE6());

		// the pin's marker stands on its point: touch just above it
		Point pin = mapView.getProjection().toPixels(park, null);
		int[] origin = new int[2];
		// The projected point is relative to the map view. Adding the view's window offset gives
		// the coordinates that the activity's dispatchTouchEvent expects.
		mapView.getLocationInWindow(origin);
		float x = origin[0] + pin.x, y = origin[1] + pin.y - 4;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart make a tap.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Park", RFSetAction.getSessionValue("picked"));

		// show-user-location: a fix near the center is followed
		Location here = new Location(LocationManager.GPS_PROVIDER);
		// This fix is 0.001 degrees from the center on each axis, which is 1000 in E6 units.
		here.setLatitude(37.411);
		here.setLongitude(-122.091);
		here.setTime(System.currentTimeMillis());
		LocationManager locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();
		// The map center moves onto the fix exactly.
		assertEquals(37411000, mapView.getMapCenter().getLatitudeE6());
		assertEquals(-122091000, mapView.getMapCenter().getLongitudeE6());
	}
}
