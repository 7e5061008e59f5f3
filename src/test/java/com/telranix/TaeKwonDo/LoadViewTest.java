/*
 * Exercises the LoadView view stack, the options menu, kept form values, the loading dialog and
 * lifecycle events through the launcher activity. open returns the ActivityController instead of
 * the activity, so a test can recreate, pause or resume it. tap looks a widget up by id in the
 * current sandbox. waitFor polls a condition while draining the main looper, which lets work done
 * on background threads post its results. The remote tests each start an HttpServer on a free
 * local port and stop it in finally. The counts read from LoadView.viewStackDepth include the
 * launcher's own first view, so one navigation gives a depth of 2.
 */
package com.telranix.TaeKwonDo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.RFConstants;
import com.dalrilio.viz.RFMLView;
import com.dalrilio.viz.views.RFCheckbox;
import com.dalrilio.viz.widgets.RFTextWidget;
import com.dalrilio.viz.widgets.RFWidget;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The view stack, the menu, kept form values, the loading dialog and the activity's events.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadViewTest {
	/**
	 * The document is pushed on top of the launcher's first view.
	 */
	static ActivityController<TaeKwanDoA> open(String document) {
		ActivityController<TaeKwanDoA> c = Robolectric.buildActivity(TaeKwanDoA.class).setup();
		c.get().getLoadView().navigate(c.get(), new RFMLView(document, "", null, null, 0), RFConstants.PUSH);
		idle();
		return c;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static RFWidget widget(TaeKwanDoA a, String id) {
		return a.getLoadView().getSandbox().findWidgetById(id);
	}

	/**
	 * This is the same down-and-up pair as FormWidgetsTest.tap, but aimed at a widget found by id.
	 */
	public static void tap(TaeKwanDoA a, String id) {
		View view = widget(a, id).getView();
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
	}

	/**
	 * That is 500 rounds of 20 ms, about 10 seconds. If the condition never holds, the closing
	 * assertTrue fails the test.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void navigateForwardBackAndLeaveFromTheFirstView() {
		TaeKwanDoA a = open("loadview/nav.xml").get();
		tap(a, "agree");
		tap(a, "go");
		// The depth of 3 is the launcher's view, nav.xml's view and the view that "go" opened.
		assertEquals(3, LoadView.viewStackDepth());
		assertEquals("Two", a.getTitle().toString());
		assertTrue(widget(a, "second").getView().isShown());

		a.onBackPressed();
		idle();
		assertEquals("One", a.getTitle().toString());
		// the previous view is rebuilt with its form values
		assertTrue(((RFCheckbox) widget(a, "agree").getView()).isChecked());

		a.onBackPressed();
		idle();
		assertTrue(LoadView.isRootView());
		assertEquals("TaeKwonDo", a.getTitle().toString());
		// At the root, back stays on the first view; only one more back finishes the activity.
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void menuItemOpensItsView() {
		TaeKwanDoA a = open("loadview/nav.xml").get();
		RoboMenu menu = new RoboMenu(a);
		assertTrue(a.onCreateOptionsMenu(menu));
		// The document defines two menu items, and item 1 opens the view titled "Two".
		assertEquals(2, menu.size());
		assertEquals("Two", menu.getItem(1).getTitle().toString());

		assertTrue(a.onOptionsItemSelected(menu.getItem(1)));
		idle();
		assertNotNull(widget(a, "second"));
	}

	@Test
	public void formValuesSurviveRecreation() {
		ActivityController<TaeKwanDoA> c = open("loadview/nav.xml");
		tap(c.get(), "agree");
		// recreate destroys and rebuilds the activity. The stack of 2 and the checked box both
		// survive it.
		c.recreate();
		idle();
		assertEquals(2, LoadView.viewStackDepth());
		assertTrue(((RFCheckbox) widget(c.get(), "agree").getView()).isChecked());
	}

	@Test
	public void pauseAndResumeReachTheViewsActions() {
		ActivityController<TaeKwanDoA> c = open("loadview/nav.xml");
		// The pause reaches the view's action, which writes "paused" into the "state" widget; the
		// resume writes "resumed".
		c.pause();
		idle();
		assertEquals("paused", ((RFTextWidget) widget(c.get(), "state")).getText());
		c.resume();
		idle();
		assertEquals("resumed", ((RFTextWidget) widget(c.get(), "state")).getText());
	}

	@Test
	public void remoteViewLoadsItsDataUnderTheLoadingDialogAndComesBackFromTheCache() throws Exception {
		// The latch holds the /slow reply so the loading dialog can be seen while data is pending.
		// documentRequests counts fetches of the document to show that the cache is used later.
		CountDownLatch release = new CountDownLatch(1);
		AtomicInteger documentRequests = new AtomicInteger();
		// Port 0 takes a free port, and the base URL is read from the bound address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		TaeKwanDoA a = Robolectric.buildActivity(TaeKwanDoA.class).setup().get();
		// Each BASE in the asset becomes this server's address, so the document's data URLs reach
		// the handlers below.
		String document = new String(a.getAssets().open("loadview/loading.xml").readAllBytes(), StandardCharsets.UTF_8).replace("BASE", base);
		server.createContext("/loading.xml", (HttpExchange exchange) -> {
			documentRequests.incrementAndGet();
			reply(exchange, document);
		});
		server.createContext("/slow", (HttpExchange exchange) -> {
			try {
				// The wait lasts at most 10 seconds, and an interrupt still ends in a reply.
				release.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException ex) {
			}
			reply(exchange, "<w>ready</w>");
		});
		server.start();
		try {
			a.getLoadView().navigate(a, new RFMLView(base + "/loading.xml", base + "/", null, null, 0), RFConstants.PUSH);
			// The widget exists while /slow is still held, which is when the progress dialog must
			// be showing.
			waitFor(() -> widget(a, "word") != null);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
			assertNull(LoadView.getCurrentView().findDialogID(RFConstants.DIALOG_LOW_MEMORY_WARNING));

			// Releasing the latch lets the data arrive, which closes the dialog and fills in
			// "ready".
			release.countDown();
			waitFor(() -> !dialog.isShowing());
			waitFor(() -> "ready".equals(((RFTextWidget) widget(a, "word")).getText()));

			a.onBackPressed();
			idle();
			a.getLoadView().navigate(a, new RFMLView(base + "/loading.xml", base + "/", null, null, 0), RFConstants.PUSH);
			idle();
			assertNotNull(widget(a, "word"));
			// The second push is built without fetching the document again, so the count stays at
			// 1.
			assertEquals(1, documentRequests.get());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aRemoteViewThatCannotBeHadLeavesTheShownViewAndStackAsTheyWere() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", (HttpExchange exchange) -> {
			// The declared length of 9 matches the bytes of "Not Found".
			exchange.sendResponseHeaders(404, 9);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write("Not Found".getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		try {
			TaeKwanDoA a = open("loadview/nav.xml").get();
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			a.getLoadView().navigate(a, new RFMLView(base + "gone.xml", base, null, null, 0), RFConstants.PUSH);
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			// The failed push leaves the stack at 2: the launcher's view and nav.xml's view.
			assertEquals(2, LoadView.viewStackDepth());
			// Clearing the last toast makes the next waitFor wait for a new one.
			ShadowToast.reset();
			a.getLoadView().navigate(a, new RFMLView(base + "gone.xml", base, null, null, 0), RFConstants.REPLACE);
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			// A failed REPLACE keeps the shown view, whose title is still "One".
			assertEquals("One", a.getTitle().toString());
			int closed;
			// Binding and then closing a socket yields a port that nothing listens on, so the next
			// request fails to connect.
			try (ServerSocket socket = new ServerSocket(0)) {
				closed = socket.getLocalPort();
			}
			a.getLoadView().navigate(a, new RFMLView("http://127.0.0.1:" + closed + "/x.xml", base, null, null, 0), RFConstants.PUSH);
			waitFor(() -> LoadView.viewStackDepth() == 2);
			tap(a, "go");
			// The shown view still works after the failures: "go" still opens view "Two".
			assertEquals("Two", a.getTitle().toString());
		} finally {
			server.stop(0);
		}
	}

	static void reply(HttpExchange exchange, String body) throws java.io.IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// The content length is the UTF-8 byte count, which can differ from the string's length.
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
