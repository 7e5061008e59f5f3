/*
 * Drives button actions on the loadview/actions.xml view: each test opens it through the
 * activity's load view, fires a button by id and checks widget text, layout, animation, session
 * values or log output. Sizes and positions are compared in design pixels multiplied by scale(),
 * within 1.5 pixels, because the view is scaled to the screen. The load view's action refresh
 * count shows whether an action is still pending, and it must be back to zero once a delayed or
 * animated change ends.
 */
package com.dalrilio.viz.actions;

import static com.telranix.TaeKwonDo.LoadViewTest.idle;
import static com.telranix.TaeKwonDo.LoadViewTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.dalrilio.viz.RFConstants;
import com.dalrilio.viz.RFMLView;
import com.dalrilio.viz.RFSandbox;
import com.dalrilio.viz.widgets.RFTextWidget;
import com.dalrilio.viz.widgets.RFWidget;
import com.telranix.TaeKwonDo.TaeKwanDoA;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The actions job: buttons whose touch runs modify (now, after a delay, animated), log and
 * create_widget on a view.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionsTest {
	TaeKwanDoA mActivity;
	RFSandbox mSandbox;

	/**
	 * Runs before each test, so each one starts on a fresh activity and view; idling the main
	 * looper lets the view finish loading before the sandbox is read.
	 */
	@Before
	public void openView() {
		mActivity = Robolectric.buildActivity(TaeKwanDoA.class).setup().get();
		mActivity.getLoadView().navigate(mActivity, new RFMLView("loadview/actions.xml", "", null, null, 0), RFConstants.PUSH);
		idle();
		mSandbox = mActivity.getLoadView().getSandbox();
	}

	/**
	 * Sends a down and an up 50 ms apart at (5, 5) straight to the widget's view without idling
	 * the looper, so anything the action posts stays queued until the test releases it step by
	 * step.
	 */
	void press(String id) {
		View view = mSandbox.findWidgetById(id).getView();
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	String text(String id) {
		return ((RFTextWidget) mSandbox.findWidgetById(id)).getText();
	}

	/**
	 * Ratio of the root view to a 320 by 480 design, taking the smaller axis so both fit; a 640 by
	 * 960 root gives 2, so 200 design pixels are expected as 400.
	 */
	float scale() {
		View root = mActivity.getLoadView().getMainWidget().getView();
		return Math.min(root.getWidth() / 320f, root.getHeight() / 480f);
	}

	@Test
	public void modifyNowChangesTheTargetAndLaysItOut() {
		tap(mActivity, "now");
		assertEquals("Changed", text("label"));
		assertEquals(200 * scale(), mSandbox.findWidgetById("label").getView().getWidth(), 1.5);
	}

	@Test
	public void modifyAfterADelay() throws Exception {
		tap(mActivity, "later");
		assertEquals("Label", text("label"));
		// Polls up to 100 times, 20 ms apart, giving the delayed change about two seconds of real
		// time, and idles each round to run what its timer posted.
		for (int i = 0; i < 100 && !"Later".equals(text("label")); i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals("Later", text("label"));
	}

	@Test
	public void modifyAnimatedAfterADelayOverADuration() {
		RFWidget box = mSandbox.findWidgetById("box");
		press("slide");
		// the box slides to where the values say, the layout waiting until it arrives
		assertTrue(box.getView().getAnimation() instanceof TranslateAnimation);
		// While the move waits out its delay, the action is still counted as pending.
		assertEquals(1, mActivity.getLoadView().getActionRefreshCount());
		// it starts only after its delay
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(1, mActivity.getLoadView().getActionRefreshCount());
		// At 800 ms after the press, the delay and the animation are over, the count drops to zero
		// and the box is laid out at its final left edge.
		ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
		assertEquals(0, mActivity.getLoadView().getActionRefreshCount());
		assertEquals(150 * scale(), box.getView().getLeft(), 1.5);
	}

	@Test
	public void logWritesTheEventToTheConsole() {
		tap(mActivity, "log");
		boolean found = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RFAction")) {
			found |= item.type == Log.INFO && item.msg.equals("button.log");
		}
		assertTrue(found);
	}

	@Test
	public void logRunsOnlyWhileItsConditionHolds() {
		// Only the first armed-log tap falls between arm and disarm, so exactly one armed.log line
		// is expected.
		tap(mActivity, "arm");
		tap(mActivity, "armed-log");
		tap(mActivity, "disarm");
		tap(mActivity, "armed-log");
		int logged = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RFAction")) {
			logged += item.msg.equals("armed.log") ? 1 : 0;
		}
		assertEquals(1, logged);
	}

	@Test
	public void setToNullClearsTheSessionValue() {
		tap(mActivity, "arm");
		assertEquals("Armed: yes", text("armed"));
		tap(mActivity, "disarm");
		// A cleared session value renders as nothing after the label's prefix.
		assertEquals("Armed: ", text("armed"));
	}

	@Test
	public void createWidgetAddsItToTheView() {
		tap(mActivity, "create");
		RFWidget made = mSandbox.findWidgetById("made");
		assertNotNull(made);
		assertEquals("Made", text("made"));
		assertTrue(made.getView().isShown());
		assertEquals(400 * scale(), made.getView().getTop(), 1.5);
	}

	@Test
	public void createWidgetUnderAMissingParentFails() throws Exception {
		RFWidget button = mSandbox.findWidgetById("create-lost");
		// Executes the button's first touch action directly against the sandbox, and expects false
		// back because the parent is missing.
		assertFalse(button.getActionsInHierarchy("touch").get(0).execute(button, mSandbox));
	}
}
