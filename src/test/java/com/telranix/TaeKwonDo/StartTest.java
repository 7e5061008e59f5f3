/*
 * Checks that the launcher activity opens the app in its assets and shows the first view's title,
 * placed from the 320 by 480 virtual screen. The scale is the smaller of the content area's two
 * ratios. findText walks the decor view's tree depth-first and returns the first RFTextView whose
 * widget's text matches exactly, or null when none does.
 */
package com.telranix.TaeKwonDo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dalrilio.viz.views.RFTextView;
import com.dalrilio.viz.widgets.RFTextWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start job: the launcher activity opens the app in its assets and shows the first view.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void theFirstViewIsShownScaledToTheScreen() {
		TaeKwanDoA activity = Robolectric.buildActivity(TaeKwanDoA.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		RFTextView title = findText(activity.getWindow().getDecorView(), "TaeKwonDo");
		assertNotNull("the first view's title text is on screen", title);
		assertTrue(title.isShown());
		// RFAppConfig.xml places it at (20, 40), 280 x 40 points of the 320 x 480 virtual screen
		View content = activity.findViewById(android.R.id.content);
		// For example, content of 640 by 1280 gives min(2, 2.67) = 2, so the expected width is 560
		// and the expected left is 40.
		float scale = Math.min(content.getWidth() / 320f, content.getHeight() / 480f);
		// The tolerance of 1.5 pixels allows for rounding to whole pixels.
		assertEquals(280 * scale, title.getWidth(), 1.5);
		assertEquals(20 * scale, title.getLeft(), 1.5);
	}

	/**
	 * Children are searched in index order, and the first match found anywhere ends the search.
	 */
	static RFTextView findText(View view, String text) {
		if (view instanceof RFTextView && text.equals(((RFTextWidget) ((RFTextView) view).getWidget()).getText())) {
			return (RFTextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				RFTextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
