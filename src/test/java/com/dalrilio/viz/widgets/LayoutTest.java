package com.dalrilio.viz.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.RFMLView;
import com.dalrilio.viz.views.RFFrameView;
import com.telranix.TaeKwonDo.TaeKwanDoA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Widgets shown at their frames in the virtual 320 x 480 display scaled to the screen, and the
 * layout rules: margins, padding, alignment, stacking, auto-size, scale types, scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutTest {
	/**
	 * Set by open. The widget, content and shown helpers read from the last activity opened.
	 */
	TaeKwanDoA mActivity;

	/**
	 * viewIndex picks which view of the document is pushed, so one document holds the setup of
	 * several tests.
	 */
	LoadView open(String document, int viewIndex) {
		mActivity = Robolectric.buildActivity(TaeKwanDoA.class).setup().get();
		mActivity.getLoadView().navigate(mActivity, new RFMLView(document, "", null, null, viewIndex), "push");
		shadowOf(Looper.getMainLooper()).idle();
		return mActivity.getLoadView();
	}

	RFWidget widget(String id) {
		return mActivity.getLoadView().getSandbox().findWidgetById(id);
	}

	// The content area's size in pixels
	float[] content() {
		View content = mActivity.findViewById(android.R.id.content);
		return new float[] { content.getWidth(), content.getHeight() };
	}

	// The view's place in the window from the main widget's view: {left, top, width, height}
	int[] shown(String id) {
		// Both views are measured in window coordinates, so the difference is the place relative
		// to the main widget. Any offset of the main widget cancels out.
		int[] at = new int[2];
		int[] origin = new int[2];
		View view = widget(id).getView();
		view.getLocationInWindow(at);
		mActivity.getLoadView().getMainWidget().getView().getLocationInWindow(origin);
		return new int[] { at[0] - origin[0], at[1] - origin[1], view.getWidth(), view.getHeight() };
	}

	/**
	 * Expected values are virtual-display points times the scales sx and sy, within 1.5 pixels for
	 * rounding. Width is checked first, so a view that was never laid out fails with its own
	 * message.
	 */
	static void assertShown(String what, float sx, float sy, float x, float y, float w, float h, int[] shown) {
		assertTrue(what + " is shown", shown[2] > 0);
		assertEquals(what + " left", x * sx, shown[0], 1.5);
		assertEquals(what + " top", y * sy, shown[1], 1.5);
		assertEquals(what + " width", w * sx, shown[2], 1.5);
		assertEquals(what + " height", h * sy, shown[3], 1.5);
	}

	/**
	 * An exact comparison in virtual points through CGRect's equals, with no tolerance.
	 */
	static void assertFrame(String what, float x, float y, float w, float h, CGRect frame) {
		assertEquals(what, new CGRect(x, y, w, h), frame);
	}

	@Test
	public void aViewShowsEachWidgetAtItsFrame() {
		open("layout/screen.xml", 0);
		// The aspect ratio is kept by taking the smaller ratio. For example, a 640 x 1280 content
		// gives min(2, 2.67) = 2.
		float scale = Math.min(content()[0] / 320, content()[1] / 480);

		assertShown("text", scale, scale, 10, 20, 300, 30, shown("title"));
		assertShown("widget", scale, scale, 10, 60, 100, 100, shown("box"));
		assertShown("button", scale, scale, 160, 60, 120, 40, shown("ok"));
		assertShown("layout", scale, scale, 20, 200, 280, 200, shown("panel"));
		// a child is placed in its layout
		assertShown("nested text", scale, scale, 20 + 30, 200 + 10, 100, 20, shown("inner"));
		assertTrue(widget("inner").getView().isShown());
	}

	@Test
	public void marginsPaddingAndAlignmentPlaceAWidgetInItsLayout() {
		open("layout/rules.xml", 0);
		// the layout's padding 10 leaves 180 x 180 inside it
		assertFrame("position plus margin", 18, 18, 20, 20, widget("placed").getFrame());
		// The layout is 200 wide (10 + 180 + 10), so the centred x is 10 + (180 - 40) / 2 = 80.
		assertFrame("centred, at the bottom above its margin", 80, 166, 40, 20, widget("centered").getFrame());
		// In the middle means y = 10 + (180 - 10) / 2 = 95.
		assertFrame("right, before its margin, in the middle", 155, 95, 30, 10, widget("right").getFrame());
		assertFrame("text", 10, 110, 100, 40, widget("padded").getFrame());
		// a layout's bounds are in its own coordinates, wherever it is placed
		assertEquals(new CGPoint(0, 0), ((RFFrameView) widget("frame").getView()).getBounds().origin);
		// a widget's padding becomes its view's, in pixels
		float scale = Math.min(content()[0] / 320, content()[1] / 480);
		// Padding in points times the scale, rounded to whole pixels.
		assertEquals(Math.round(6 * scale), widget("padded").getView().getPaddingLeft());
	}

	@Test
	public void verticalAndHorizontalLayoutsStackTheirChildren() {
		open("layout/rules.xml", 1);
		// a widget with no width takes the column's width; the hidden one takes no room
		assertFrame("first", 5, 7, 90, 20, widget("a").getFrame());
		assertFrame("after the first and its margin", 55, 30, 40, 30, widget("b").getFrame());
		// c, d and e sit in the horizontal layout, so their frames are in that layout's
		// coordinates and c starts at 0, 0.
		assertFrame("c", 0, 0, 50, 20, widget("c").getFrame());
		assertFrame("d", 60, 0, 60, 50, widget("d").getFrame());
		assertFrame("e", 120, 40, 30, 10, widget("e").getFrame());
	}

	@Test
	public void aLayoutWithoutASizeFitsItsChildren() {
		open("layout/rules.xml", 2);
		// the children's extent with margins (120 x 62) and the padding; "big" doesn't count
		assertFrame("auto-sized", 10, 10, 128, 70, widget("auto").getFrame());

		// auto-height grows the text to its wrapped lines; max-lines caps them
		float wrapped = widget("wrapped").getFrame().size.height;
		float capped = widget("capped").getFrame().size.height;
		// 16 points is taken as one line. Wrapped text needs more than three lines, and the capped
		// text keeps at least two but fewer than wrapped.
		assertTrue("wrapped " + wrapped + " capped " + capped, wrapped > 3 * 16 && capped >= 2 * 16 && capped < wrapped);
		// The frame height in points times the scale gives the view's height in pixels.
		assertEquals(wrapped * Math.min(content()[0] / 320, content()[1] / 480), widget("wrapped").getView().getHeight(), 1.5);
	}

	/**
	 * A 640 x 400 dp screen is wider than the 2:3 virtual display, so sx > sy.
	 */
	@Test
	@Config(qualifiers = "w640dp-h400dp")
	public void theScaleTypeFitsTheVirtualDisplayToAScreenOfAnotherAspect() {
		open("layout/rules.xml", 3);
		float sx = content()[0] / 320;
		float sy = content()[1] / 480;
		assertTrue(sx > sy);
		// Stretched: each axis uses its own scale. The widget at (160, 240), 160 x 240, is the
		// bottom-right quarter.
		assertShown("stretched", sx, sy, 160, 240, 160, 240, shown("quarter"));

		open("layout/rules.xml", 4);
		// Unscaled: one point is one pixel.
		assertShown("not scaled", 1, 1, 160, 240, 160, 240, shown("quarter"));

		open("layout/rules.xml", 5);
		// Aspect kept: the smaller scale, sy, is used on both axes. Any centring offset cancels
		// out in shown.
		assertShown("aspect preserved", sy, sy, 160, 240, 160, 240, shown("quarter"));
	}

	@Test
	public void aDragScrollsTheContentUnderTheFloatingWidgets() {
		LoadView loadView = open("layout/rules.xml", 6);
		RFLayoutWidget main = (RFLayoutWidget) loadView.getMainWidget();
		View badge = widget("badge").getView();
		// Floating widgets sit in the float layout, not the scrolling one, so a scroll leaves them
		// where they are.
		assertSame(main.getFloatLayout(), badge.getParent());

		// a fast drag (a fling) from a widget, then a slow one back on the empty area: each
		// scrolls, and leaves no refresh pending
		drag(main.getView(), 250, 50, 50);
		int scrolled = main.getScrollingLayout().getScrollY();
		assertTrue(scrolled > 0);
		assertEquals(0, loadView.getActionRefreshCount());
		// 100 points in 1000 ms is slow enough to be a drag, and it scrolls back up.
		drag(main.getView(), 100, 200, 1000);
		assertTrue(main.getScrollingLayout().getScrollY() < scrolled);
		assertEquals(0, loadView.getActionRefreshCount());
		// The float layout never scrolls with the content.
		assertEquals(0, main.getFloatLayout().getScrollY());
	}

	/**
	 * One down, four evenly spaced moves and an up at the full duration, all at x = 150. For
	 * example, 250 to 50 moves through 200, 150, 100 and 50. The duration sets the speed, which
	 * decides fling or drag.
	 */
	static void drag(View view, float fromY, float toY, long duration) {
		long start = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 150, fromY, 0));
		for (int i = 1; i <= 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(start, start + duration * i / 4, MotionEvent.ACTION_MOVE, 150, fromY + (toY - fromY) * i / 4, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(start, start + duration, MotionEvent.ACTION_UP, 150, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
