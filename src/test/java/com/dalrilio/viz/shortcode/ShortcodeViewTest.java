/*
 * Opens shortcode/codes.xml in a TaeKwanDoA and checks the text each widget shows. It then taps
 * the name button, whose set action changes a session value, and checks that the greeting and
 * status texts follow it. The location is set statically before the activity starts, so the app
 * code can show it.
 */
package com.dalrilio.viz.shortcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalrilio.viz.RFMLView;
import com.dalrilio.viz.RFSandbox;
import com.dalrilio.viz.widgets.RFTextWidget;
import com.telranix.TaeKwonDo.TaeKwanDoA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The shortcode job: a view whose texts use each code and a condition, and a button whose set action
 * changes the session value two of them show.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcodeViewTest {
	@Test
	public void textsShowEachCodeAndFollowTheSessionValue() {
		// Set before the activity opens; the first value is the 1.5 shown in the app text below.
		RFAppShortcode.setLocation(1.5f, 2.5f);
		TaeKwanDoA a = Robolectric.buildActivity(TaeKwanDoA.class).setup().get();
		a.getLoadView().navigate(a, new RFMLView("shortcode/codes.xml", "", null, null, 0), "push");
		shadowOf(Looper.getMainLooper()).idle();
		RFSandbox sandbox = a.getLoadView().getSandbox();

		assertEquals("Alice", text(sandbox, "form"));
		assertEquals("Alice", text(sandbox, "get"));
		assertEquals("FORMS", text(sandbox, "data"));
		assertEquals("TaeKwonDo at 1.5", text(sandbox, "app"));
		assertEquals("18", text(sandbox, "eval"));
		// Before the tap the session value is empty, so only the greeting's fixed part shows.
		assertEquals("Hello ", text(sandbox, "greeting"));
		assertEquals("signed out", text(sandbox, "status"));

		View button = sandbox.findWidgetById("name").getView();
		long now = SystemClock.uptimeMillis();
		// Down then up at (5, 5), in the button's own coordinates, 50 ms apart, is a tap; idling
		// the looper runs the set action and the text updates.
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Hello Alice", text(sandbox, "greeting"));
		assertEquals("signed in", text(sandbox, "status"));
	}

	/**
	 * Casts the widget found by id; an id that is missing or not a text widget makes the test fail
	 * with an exception.
	 */
	private static String text(RFSandbox sandbox, String id) {
		return ((RFTextWidget) sandbox.findWidgetById(id)).getText();
	}
}
