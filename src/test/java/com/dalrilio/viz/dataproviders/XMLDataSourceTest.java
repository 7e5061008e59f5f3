/*
 * Opens RFML views whose XML data sources load from app assets or from a local HttpServer, then
 * waits for widget texts, session values and recorded requests. The server tests build the
 * activity first, start a server on a free loopback port and put its base address in the view URL.
 * Server threads append each request to mRequests, which the test reads as a log of what the app
 * sent. open() creates the activity only when a server test has not already done so, and any
 * server is stopped after each test.
 */
package com.dalrilio.viz.dataproviders;

import static com.telranix.TaeKwonDo.LoadViewTest.idle;
import static com.telranix.TaeKwonDo.LoadViewTest.tap;
import static com.telranix.TaeKwonDo.LoadViewTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalrilio.viz.RFMLView;
import com.dalrilio.viz.actions.RFSetAction;
import com.dalrilio.viz.widgets.RFTextWidget;
import com.sun.net.httpserver.HttpServer;
import com.telranix.TaeKwonDo.TaeKwanDoA;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The data source job: XML data sources in an RFML view fill widgets through [data:...] shortcodes.
 */
@RunWith(RobolectricTestRunner.class)
public class XMLDataSourceTest {

	private TaeKwanDoA mActivity;
	private HttpServer mServer;
	/**
	 * Requests are stored as "METHOD path-or-URI detail" strings. They are written on server
	 * threads and read by waitFor lambdas on the test thread, so writes hold the list's lock.
	 */
	private final List<String> mRequests = new ArrayList<String>();

	@After
	public void stopServer() {
		if (mServer != null) {
			// A zero delay stops the server at once instead of waiting for exchanges to finish.
			mServer.stop(0);
		}
	}

	@Test
	public void anAssetDataSourceFillsTextsDirectlyAndThroughAReference() throws Exception {
		open(new RFMLView("data/asset.xml", "", null, null, 0));
		awaitText("title", "Forms: 2");
		awaitText("form", "Chon-Ji");
	}

	@Test
	public void aReferenceRunsItsActionsOnTheEventsOfASourceDeclaredBeforeIt() throws Exception {
		open(new RFMLView("data/asset.xml", "", null, null, 0));
		// The data source's own actions set the session value during loading, so no tap is needed;
		// idling in open is enough for an asset source.
		assertEquals("YES", RFSetAction.getSessionValue("first-loaded"));
	}

	@Test
	public void aSourceWhoseAssetIsMissingRunsItsFailedActions() throws Exception {
		open(new RFMLView("data/asset.xml", "", null, null, 0));
		assertEquals("failed", RFSetAction.getSessionValue("missing"));
	}

	@Test
	public void aCachedGetSourceWithSubmitValuesRefreshesFromTheCache() throws Exception {
		open(new RFMLView(serveCacheView() + "cache.xml", "", null, null, 0));
		// The first page request must have arrived and every action finished before the tap, so
		// the refresh cannot overlap the first load.
		waitFor(() -> mRequests.contains("GET /page?page=1") && mActivity.getLoadView().getActionRefreshCount() == 0);
		tap(mActivity, "refresh");
		waitFor(() -> mActivity.getLoadView().getActionRefreshCount() == 0);
		// After the refresh there is still only one GET /page in the log, so the second load was
		// answered without the network; the whole list serves as the failure message.
		assertEquals(mRequests.toString(), 1, mRequests.stream().filter(r -> r.startsWith("GET /page")).count());
	}

	@Test
	public void aSourceWhoseActionReadsItsOwnDataLoadsOnce() throws Exception {
		open(new RFMLView(serveCacheView() + "cache.xml", "", null, null, 0));
		waitFor(() -> mRequests.contains("GET /ranks") && mActivity.getLoadView().getActionRefreshCount() == 0);
		// "white" is the first rank element of the /ranks reply, and the count of one shows that
		// reading it did not start another load.
		assertEquals("white", RFSetAction.getSessionValue("first-rank"));
		assertEquals(mRequests.toString(), 1, mRequests.stream().filter(r -> r.startsWith("GET /ranks")).count());
	}

	@Test
	public void anOAuthSourceIsPendingUntilItsAnswerIsHandled() throws Exception {
		open(new RFMLView(serveCacheView() + "cache.xml", "", null, null, 1));
		waitFor(() -> mRequests.contains("GET /signed") && mActivity.getLoadView().getActionRefreshCount() == 0);
		// The /signed handler records the refresh count while that request is in flight; "pending
		// 1" means the source was still counted as pending at that moment.
		assertTrue(mRequests.toString(), mRequests.contains("pending 1"));
	}

	// serves data/cache.xml, its address in place of BASE, and its two sources; the base address
	private String serveCacheView() throws Exception {
		mActivity = Robolectric.buildActivity(TaeKwanDoA.class).setup().get();
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the default.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String base = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
		// The view asset is served with every BASE/ replaced by this server's address, so data
		// source addresses written that way reach this server.
		String view = new String(mActivity.getAssets().open("data/cache.xml").readAllBytes(), StandardCharsets.UTF_8).replace("BASE/", base);
		mServer.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			synchronized (mRequests) {
				// The request URI keeps its query string, which is why the log can hold "GET
				// /page?page=1".
				mRequests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
				if (path.equals("/signed")) {
					mRequests.add("pending " + mActivity.getLoadView().getActionRefreshCount());
				}
			}
			// /cache.xml gets the view and /ranks a two-rank list; every other path, /page and
			// /signed included, gets a one-element page.
			byte[] reply = (path.equals("/cache.xml") ? view : path.equals("/ranks") ? "<ranks><rank>white</rank><rank>yellow</rank></ranks>" : "<page>1</page>").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		mServer.start();
		return base;
	}

	@Test
	public void aUrlDataSourceSendsItsValuesHeadersAuthAndFilesRunsFailedActionsAndRefreshes() throws Exception {
		mActivity = Robolectric.buildActivity(TaeKwanDoA.class).setup().get();
		InputStream view = mActivity.getAssets().open("data/remote.xml");
		final byte[] viewBytes = view.readAllBytes();
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// The body is read before the reply is sent; for a POST it holds the submitted form
			// values or the multipart upload.
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			synchronized (mRequests) {
				// A request with an Authorization header is logged with that header instead of its
				// body, so the DELETE entry shows its credentials.
				mRequests.add(exchange.getRequestMethod() + " " + path + " " + (auth != null ? auth : body));
			}
			byte[] reply = viewBytes;
			int status = 200;
			if (path.equals("/belts")) {
				// Takes everything after "rank=" as the rank, so rank must be the last form field;
				// "rank=black" gives "black".
				String rank = URLDecoder.decode(body.substring(body.indexOf("rank=") + 5), "utf-8");
				// Echoes the rank and the X-Dojang request header, so the belt text shows both the
				// submitted value and the custom header.
				reply = ("<belt><rank>" + rank + "</rank><dojang>" + exchange.getRequestHeaders().getFirst("X-Dojang")
						+ "</dojang></belt>").getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/broken")) {
				// This 500 reply is the failure the status text "failed" is expected from.
				reply = "internal error".getBytes(StandardCharsets.UTF_8);
				status = 500;
			}
			exchange.sendResponseHeaders(status, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		mServer.start();
		String base = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";

		// This is the file the upload source attaches, and its content must appear in the POST
		// /upload body.
		Files.write(new File(mActivity.getFilesDir(), "form.txt").toPath(), "Chon-Ji".getBytes(StandardCharsets.UTF_8));
		// The view itself is fetched from the server, whose default reply serves remote.xml for
		// any path not handled above.
		open(new RFMLView(base + "remote.xml", base, null, null, 0));
		awaitText("belt", "black in Seoul");
		awaitText("status", "failed");
		// every request answered: a touch is ignored while one is pending
		waitFor(() -> mActivity.getLoadView().getActionRefreshCount() == 0);
		assertTrue(mRequests.toString(), mRequests.contains("POST /belts rank=black"));
		// a DELETE with basic auth, a POST with the file attached
		assertTrue(mRequests.toString(), mRequests.contains("DELETE /trash Basic bWFzdGVyOmtpaGFw"));
		// (?s) lets .* cross the line breaks of the multipart body.
		assertTrue(mRequests.toString(), mRequests.toString().matches("(?s).*POST /upload .*name=\"form\".*Chon-Ji.*"));

		// a touch on the button re-executes the source with its new submit value
		tap(mActivity, "again");
		// The tap runs the belts request again with "red", and the belt text follows the new
		// reply.
		awaitText("belt", "red in Seoul");
		assertTrue(mRequests.toString(), mRequests.contains("POST /belts rank=red"));
	}

	@Test
	public void functionActionsExtractAndDeleteFiles() throws Exception {
		mActivity = Robolectric.buildActivity(TaeKwanDoA.class).setup().get();
		File zip = new File(mActivity.getFilesDir(), "forms.zip");
		// Writes a one-entry zip to the files directory for the unzip action to extract into
		// forms/.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("chon-ji.txt"));
			out.write("19 movements".getBytes(StandardCharsets.UTF_8));
		}
		open(new RFMLView("data/files.xml", "", null, null, 0));

		tap(mActivity, "unzip");
		assertEquals("YES", RFSetAction.getSessionValue("extracted"));
		assertTrue(new File(mActivity.getFilesDir(), "forms/chon-ji.txt").exists());
		tap(mActivity, "remove");
		// The remove action deletes the zip archive itself.
		assertFalse(zip.exists());
	}

	private void open(RFMLView view) {
		// Server tests build the activity themselves, since they need its assets and files
		// directory before opening, so an existing one is reused here.
		if (mActivity == null) {
			mActivity = Robolectric.buildActivity(TaeKwanDoA.class).setup().get();
		}
		mActivity.getLoadView().navigate(mActivity, view, "push");
		idle();
	}

	// polls while the main looper runs what the network and background threads post to it
	private void awaitText(String id, String expected) throws InterruptedException {
		// Allows 30 s of wall time, because server replies arrive on other threads and need real
		// waiting.
		long deadline = System.currentTimeMillis() + 30000;
		String text = null;
		while (System.currentTimeMillis() < deadline) {
			idle();
			// Looks the widget up again each round through the current sandbox, since it may be
			// absent until the data arrives.
			RFTextWidget widget = (RFTextWidget) mActivity.getLoadView().getSandbox().findWidgetById(id);
			text = (widget == null) ? null : widget.getText();
			if (expected.equals(text)) {
				return;
			}
			Thread.sleep(10);
		}
		// On timeout the assertion fails showing the last text seen, or null if the widget never
		// appeared.
		assertEquals(expected, text);
	}
}
