/*
 * Checks that app properties reach device-level services. The first test fills the record-file
 * path and a debugger port into a bundled app and serves it from a local HTTP server. It then taps
 * a widget, checks the two recorded lines, and writes them back over the debugger socket,
 * expecting the replay to change a session value. The same test then points recording at a path
 * that cannot be opened. The second test navigates to a portrait-limited view and back, reading
 * the activity's requested orientation each time.
 */
package com.dalrilio.viz;

import static com.telranix.TaeKwonDo.LoadViewTest.idle;
import static com.telranix.TaeKwonDo.LoadViewTest.tap;
import static com.telranix.TaeKwonDo.LoadViewTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalrilio.viz.actions.RFSetAction;
import com.sun.net.httpserver.HttpServer;
import com.telranix.TaeKwonDo.TaeKwanDoA;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app properties that reach the device: the record file, the debugger connection and the
 * orientation limits.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest {
	@Test
	public void recordedTouchesComeBackFromTheDebugger() throws Exception {
		TaeKwanDoA activity = Robolectric.buildActivity(TaeKwanDoA.class).setup().get();
		File record = new File(activity.getFilesDir(), "touches.txt");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Port 0 lets the system pick a free loopback port, and the backlog of 1 allows a single
		// pending connection; getLocalPort then supplies the number for ADDRESS.
		try (ServerSocket debugger = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			// the ports are known only now, so the app comes from a server that fills them in
			byte[] app = new String(activity.getAssets().open("device/debug.xml").readAllBytes(), StandardCharsets.UTF_8)
					.replace("RECORD", record.getPath()).replace("ADDRESS", "127.0.0.1:" + debugger.getLocalPort()).getBytes(StandardCharsets.UTF_8);
			server.createContext("/debug.xml", exchange -> {
				// The length sent is the byte count of the UTF-8 encoding, which matches what
				// write sends even when the text holds non-ASCII characters.
				exchange.sendResponseHeaders(200, app.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(app);
				}
			});
			server.start();
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			activity.getLoadView().navigate(activity, new RFMLView(base + "debug.xml", base, null, null, 0), "push");
			// The debugger socket is only accepted once the tap widget exists, so the loaded app
			// is in place before the test blocks on accept.
			waitFor(() -> activity.getLoadView().getSandbox().findWidgetById("tap") != null);
			// accept gives up after ten seconds with a SocketTimeoutException instead of hanging
			// the test if the app never connects.
			debugger.setSoTimeout(10000);
			try (Socket connection = debugger.accept()) {
				// a plain widget's touch listener records its events (a button's does not)
				View tap = activity.getLoadView().getSandbox().findWidgetById("tap").getView();
				long now = SystemClock.uptimeMillis();
				// A down at (5,5) and an up 50 ms later make the two events that account for the
				// two lines asserted below.
				tap.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
				tap.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
				idle();
				// The value is read before the replay; the wait below passes once exactly one "x"
				// has been appended, so the two replayed lines (down and up) count as one tap.
				String taps = RFSetAction.getSessionValue("device-taps");
				List<String> lines = Files.readAllLines(record.toPath());
				assertEquals(2, lines.size());
				// The 0 after the view path is the value of ACTION_DOWN, the first event
				// dispatched.
				assertTrue(lines.get(0).startsWith("SendMotionEventview/tap,0,"));

				// The trailing newline terminates the last line as well as the others.
				connection.getOutputStream().write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
				connection.getOutputStream().flush();
				waitFor(() -> (taps + "x").equals(RFSetAction.getSessionValue("device-taps")));

				// a record file that can't be opened records nothing
				Config.setRecordFile(new File(record, "x").getPath());
				// The new path lies under record, which is a regular file, so it cannot be opened;
				// the file's length before and after a tap must be equal.
				long recorded = record.length();
				tap(activity, "tap");
				assertEquals(recorded, record.length());
			}
		} finally {
			server.stop(0);
			// Resetting in finally keeps a failed assertion from leaving the record path set for
			// later tests.
			Config.setRecordFile(null);
		}
	}

	@Test
	public void orientationLimitsReachTheActivity() {
		TaeKwanDoA activity = Robolectric.buildActivity(TaeKwanDoA.class).setup().get();
		// An empty second argument loads the view by asset name from the app's own assets.
		activity.getLoadView().navigate(activity, new RFMLView("device/portrait.xml", "", null, null, 0), "push");
		idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

		// the first view's app allows both
		activity.onBackPressed();
		idle();
		// Going back returns to a view with no limit, so the requested orientation is cleared
		// rather than left at portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
	}
}
