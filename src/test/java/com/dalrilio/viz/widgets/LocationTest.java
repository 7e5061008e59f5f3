package com.dalrilio.viz.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dalrilio.viz.Config;
import com.dalrilio.viz.RFMLView;
import com.telranix.TaeKwonDo.TaeKwanDoA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The location job: a view reading [app:latitude] starts the location service; the location the
 * device then reports shows when the view is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
	@Test
	public void theDevicesLocationShowsInAppShortcodes() {
		// a service an earlier test started listens to that test's LocationManager
		Config.setLocationService(null);
		TaeKwanDoA activity = Robolectric.buildActivity(TaeKwanDoA.class).setup().get();
		RFMLView view = new RFMLView("location/location.xml", "", null, null, 0);
		activity.getLoadView().navigate(activity, view, "push");
		shadowOf(Looper.getMainLooper()).idle();

		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(37.5);
		here.setLongitude(-122.25);
		here.setTime(System.currentTimeMillis());
		// The shadow manager hands the fix to the listeners registered by the service the first
		// view started.
		shadowOf((LocationManager)activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();

		// The view is opened again because the shortcodes are resolved when a view is built, and
		// the first build ran before any fix.
		activity.getLoadView().navigate(activity, new RFMLView("location/location.xml", "", null, null, 0), "push");
		shadowOf(Looper.getMainLooper()).idle();
		RFTextWidget where = (RFTextWidget)activity.getLoadView().getSandbox().findWidgetById("where");
		// 37.5 and -122.25 are exact in binary, so they print with no rounding digits.
		assertEquals("37.5 -122.25", where.getText());
	}
}
