package com.dalrilio.viz.listeners;

import static com.telranix.TaeKwonDo.LoadViewTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.RFMLView;
import com.dalrilio.viz.actions.RFSetAction;
import com.dalrilio.viz.views.RFLayout;
import com.dalrilio.viz.widgets.RFLayoutWidget;
import com.dalrilio.viz.widgets.RFWidget;
import com.telranix.TaeKwonDo.TaeKwanDoA;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * Touch and scrolling: swipes on a layout, a paging repeater, pinch zoom and the keyboard events,
 * each on a view of touch/touch.xml opened as the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchTest {
	TaeKwanDoA mActivity;

	LoadView open(int viewIndex) {
		mActivity = Robolectric.buildActivity(TaeKwanDoA.class).setup().get();
		mActivity.getLoadView().navigate(mActivity, new RFMLView("touch/touch.xml", "", null, null, viewIndex), "push");
		idle();
		return mActivity.getLoadView();
	}

	RFWidget widget(String id) {
		return mActivity.getLoadView().getSandbox().findWidgetById(id);
	}

	// A finger down at (x, y), moved by (dx, dy) in four steps over 100 ms, and lifted: a swipe
	static void swipe(View view, float x, float y, float dx, float dy) {
		// Four steps over 100 ms means one step every 25 ms.
		drag(view, x, y, dx, dy, 100);
	}

	// the same over the given time
	static void drag(View view, float x, float y, float dx, float dy, long ms) {
		move(view, x, y, dx, dy, ms);
		idle();
	}

	// the same without running what it posts
	static void move(View view, float x, float y, float dx, float dy, long ms) {
		long start = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			// At step i the finger has covered i quarters of the distance and the time. With dx of
			// -200 and 100 ms, step 2 is 100 pixels left at 50 ms.
			view.dispatchTouchEvent(MotionEvent.obtain(start, start + ms * i / 4, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(start, start + ms, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	@Test
	public void aSwipePastAnEdgeRunsItsAction() {
		LoadView loadView = open(0);
		View screen = loadView.getMainWidget().getView();
		RFLayoutWidget pane = (RFLayoutWidget) widget("pane");
		int height = pane.getView().getHeight();

		// up over the whole pane: the content scrolls to its end and a move goes on more than 40
		// pixels past it
		swipe(screen, 100, height - 5, 0, 10 - height);
		assertEquals("past-end", RFSetAction.getSessionValue("swiped"));
		assertTrue(pane.getScrollingLayout().getScrollY() > 0);
		// and down past the start
		swipe(screen, 100, 5, 0, height - 10);
		assertEquals("before-start", RFSetAction.getSessionValue("swiped"));
		assertEquals(0, pane.getScrollingLayout().getScrollY());
		// No action or scroll is still holding a refresh count.
		assertEquals(0, loadView.getActionRefreshCount());
	}

	@Test
	public void aSwipeOnAPagingRepeaterMovesOnePage() {
		LoadView loadView = open(1);
		View pager = widget("pager").getView();
		// One page is as wide as the pager.
		int page = pager.getWidth();

		// a fast swipe over two thirds of a page ends on the next page, not the one after
		swipe(pager, page - 10, 50, -page * 2 / 3, 0);
		// Each swipe moves exactly one page.
		assertEquals(page, pager.getScrollX());
		swipe(pager, page - 10, 50, -page * 2 / 3, 0);
		assertEquals(2 * page, pager.getScrollX());
		swipe(pager, 10, 50, page * 2 / 3, 0);
		assertEquals(page, pager.getScrollX());
		assertEquals(0, loadView.getActionRefreshCount());
	}

	// A fling, across a repeater or down a repeater or a layout, stopped before its next frame or
	// left by a Scroller done before its end: it is over and has released its count once
	@Test
	public void aFlingOnEitherAxisEndsOnceWhenStoppedOrItsScrollerIsDone() {
		LoadView loadView = open(1);
		View pager = widget("pager").getView();
		// The listener fields are private and read by name, so renaming them breaks this test.
		Object[] flingers = { ReflectionHelpers.getField(pager, "mRepeaterGestureListener"),
				ReflectionHelpers.getField(widget("list").getView(), "mRepeaterGestureListener"),
				ReflectionHelpers.getField(((RFLayoutWidget) widget("column")).getScrollingLayout(), "mLayoutGestureListener") };
		// The first round stops each fling directly. The second lets each Scroller run out.
		for (int stop = 1; stop >= 0; stop--) {
			// a quick 40 pixels, across the pager and up the others
			move(pager, 150, 50, -40, 0, 20);
			move(widget("list").getView(), 150, 50, 0, -40, 20);
			move(widget("column").getView(), 150, 50, 0, -40, 20);
			if (stop == 1) {
				for (Object flinger : flingers) {
					ReflectionHelpers.callInstanceMethod(flinger, "stopFling");
				}
			} else {
				// the Scrollers are done before the first frame
				ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
			}
			idle();
			for (Object flinger : flingers) {
				assertFalse(flinger.getClass().getSimpleName(), (Boolean) ReflectionHelpers.callInstanceMethod(flinger, "inFling"));
			}
		}
		// Each of the two rounds moved the pager one page.
		assertEquals(2 * pager.getWidth(), pager.getScrollX());
		assertEquals(0, loadView.getActionRefreshCount());
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LoadView")) {
			// No release of a count may log "has no key".
			assertFalse(item.msg, item.msg.contains("has no key"));
		}
	}

	@Test
	public void aDragAndASwipeOnAPagingLayoutEndOnTheNextPage() {
		LoadView loadView = open(4);
		RFLayoutWidget gallery = (RFLayoutWidget) widget("gallery");
		View contents = gallery.getScrollingLayout();
		int page = gallery.getView().getWidth();

		// a slow drag over 60% of a page, then a quick swipe over two thirds of one
		drag(gallery.getView(), page - 10, 50, -page * 3 / 5, 0, 1000);
		assertEquals(page, contents.getScrollX());
		// The slide action records the index of the page reached.
		assertEquals("1", RFSetAction.getSessionValue("d-slide"));
		swipe(gallery.getView(), page - 10, 50, -page * 2 / 3, 0);
		assertEquals(2 * page, contents.getScrollX());
		assertEquals("2", RFSetAction.getSessionValue("d-slide"));
		assertEquals(0, loadView.getActionRefreshCount());
	}

	// A screen wide enough for two fingers well apart (the detector ignores spans under ~200 px)
	@Test
	@Config(qualifiers = "w640dp-h960dp")
	public void aPinchZoomsWithinTheMinimumAndMaximum() {
		open(2);
		RFLayout layout = ((RFLayoutWidget) widget("zoomed")).getScrollingLayout();
		RFPinchAndPanListener zoom = ReflectionHelpers.getField(layout, "mScaleListener");

		// two fingers spread a little: the content zooms in
		pinch(layout, 250, 350);
		float scale = zoom.getCurrentZoomScale();
		assertTrue("zoom " + scale, scale > 1.2f && scale < 2f);
		// spread wide, the zoom stops at the maximum; pinched together, at the minimum
		pinch(layout, 250, 600);
		assertEquals(2f, zoom.getCurrentZoomScale(), 0f);
		pinch(layout, 600, 250);
		assertEquals(1f, zoom.getCurrentZoomScale(), 0f);
	}

	// Two fingers about the centre of the view, from one span apart to another
	static void pinch(View view, float fromSpan, float toSpan) {
		float cx = view.getWidth() / 2, cy = view.getHeight() / 2;
		long start = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(fingers(start, start, MotionEvent.ACTION_DOWN, 1, cx, cy, fromSpan));
		// Pointer index 1 in the action bits: the second finger goes down 10 ms after the first.
		view.dispatchTouchEvent(fingers(start, start + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, fromSpan));
		for (int i = 1; i <= 5; i++) {
			// The span moves in fifths, 20 ms apart. From 250 to 350 it steps 270, 290, 310, 330,
			// 350.
			view.dispatchTouchEvent(fingers(start, start + 10 + 20 * i, MotionEvent.ACTION_MOVE, 2, cx, cy, fromSpan + (toSpan - fromSpan) * i / 5));
		}
		// The second finger lifts before the first, mirroring the order they went down.
		view.dispatchTouchEvent(fingers(start, start + 120, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, toSpan));
		view.dispatchTouchEvent(fingers(start, start + 130, MotionEvent.ACTION_UP, 1, cx, cy, toSpan));
		idle();
	}

	// count fingers on a horizontal line through (cx, cy), span apart
	static MotionEvent fingers(long down, long time, int action, int count, float cx, float cy, float span) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// The ids stay the same in every event, so the detector tracks the same two fingers.
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			// Finger 0 is left of the centre and finger 1 right of it, span apart.
			coords[i].x = cx + (i == 0 ? -span / 2 : span / 2);
			coords[i].y = cy;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// No meta or button state, a precision of 1 on both axes, and device, edge flags, source
		// and flags all 0.
		return MotionEvent.obtain(down, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void theKeyboardShownAndHiddenRunTheirActions() {
		LoadView loadView = open(3);
		View top = ((RFLayoutWidget) loadView.getMainWidget()).getScrollingLayout();
		// the window's visible frame is the display's here
		ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
		int height = top.getRootView().getHeight();

		// the keyboard covers the lower half, and the view is laid out again
		display.setHeight(height / 2);
		// Without a new layout pass the smaller frame is not noticed.
		top.requestLayout();
		idle();
		assertEquals("shown", RFSetAction.getSessionValue("keyboard"));

		display.setHeight(height);
		top.requestLayout();
		idle();
		assertEquals("hidden", RFSetAction.getSessionValue("keyboard"));
	}
}
