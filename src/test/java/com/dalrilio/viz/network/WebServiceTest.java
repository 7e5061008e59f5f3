/*
 * Runs WebService requests against a local HTTP server started before each test, which records
 * every request it gets and either redirects or replies with the request path wrapped in an r
 * element. Answer is the handler that receives the result on the main looper: await pumps that
 * looper until handleMessage has stored the message code, the request or exception, and the body.
 * The tests then compare the answer with the server's record of what arrived.
 */
package com.dalrilio.viz.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * WebService runs WebServiceHelper's requests off the UI thread and answers the handler on its looper:
 * redirects, URL conditioning and failures (the log post is in RemoteTest).
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

	/**
	 * A new server for each test, on a port the system picks.
	 */
	private HttpServer mServer;
	private String mBase;
	/**
	 * One line per request: method, path, raw query, Authorization header and body, joined by
	 * spaces. A missing query or header shows as "null". It is locked because the server handles
	 * exchanges on its own threads.
	 */
	private final List<String> mSeen = new ArrayList<String>();

	@Before
	public void startServer() throws Exception {
		// Port 0 asks for any free port, so mBase must be built from the address after binding.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", (HttpExchange exchange) -> {
			String path = exchange.getRequestURI().getPath();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			synchronized (mSeen) {
				mSeen.add(exchange.getRequestMethod() + " " + path + " " + exchange.getRequestURI().getRawQuery() + " "
						+ exchange.getRequestHeaders().getFirst("Authorization") + " " + body);
			}
			if (path.equals("/old") || path.equals("/away")) {
				// /away sends the client to the same server under another host name
				exchange.getResponseHeaders().add("Location", path.equals("/old") ? "/new" : mBase.replace("127.0.0.1", "localhost") + "new");
				// A length of -1 sends the 302 with no body.
				exchange.sendResponseHeaders(302, -1);
			} else {
				byte[] reply = ("<r>" + path + "</r>").getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, reply.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(reply);
				}
			}
			exchange.close();
		});
		mServer.start();
		mBase = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		mServer.stop(0);
	}

	/** Keeps the answer, which arrives on the main looper. */
	static class Answer extends Handler {
		/**
		 * -1 means no message has arrived yet; await loops until it changes.
		 */
		int mWhat = -1;
		Object mObj;
		String mBody;

		Answer() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			assertTrue(Looper.myLooper() == Looper.getMainLooper());
			mObj = msg.obj;
			try {
				// Code 0 means success, and the body is read from the request's entity. A failure
				// to read is kept as its text, so the assertion shows it.
				mBody = (msg.what == 0) ? EntityUtils.toString(((WebRequest) msg.obj).getHttpEntity()) : null;
			} catch (Exception ex) {
				mBody = ex.toString();
			}
			// Set last because await stops polling as soon as it changes.
			mWhat = msg.what;
		}

		Answer await() throws InterruptedException {
			// Idling the main looper delivers any queued answer; the sleep gives the request
			// thread time to run. After 30 seconds the assertion fails the test instead of
			// hanging.
			long deadline = System.currentTimeMillis() + 30000;
			while (mWhat == -1) {
				assertTrue("no answer in time", System.currentTimeMillis() < deadline);
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			return this;
		}
	}

	@Test
	public void aRelativeRedirectIsFollowedOnTheSameServer() throws Exception {
		Answer answer = new Answer();
		WebService.makeRequest(mBase + "old", "master", "kihap", false, null, null, answer);
		answer.await();

		assertEquals(0, answer.mWhat);
		assertEquals("<r>/new</r>", answer.mBody);
		assertEquals(mBase + "old", ((WebRequest) answer.mObj).getURL());
		// Entry 1 is the request for the redirect target; it still carries the Authorization
		// header, while the URL reported above stays the one first asked for.
		assertEquals("GET /new null Basic bWFzdGVyOmtpaGFw ", mSeen.get(1));
	}

	@Test
	public void credentialsAreNotSentOnToAnotherHost() throws Exception {
		Answer answer = new Answer();
		WebService.makeRequest(mBase + "away", "master", "kihap", false, null, null, answer);
		answer.await();

		assertEquals("<r>/new</r>", answer.mBody);
		// After a redirect to another host name the followed request has no Authorization header.
		assertEquals("GET /new null null ", mSeen.get(1));
	}

	@Test
	public void queryValuesAreEncodedWhole() throws Exception {
		Answer answer = new Answer();
		WebService.makeRequest(mBase + "q?name=a b&token=x%3Dy=&empty=&last=1", answer);
		answer.await();

		assertEquals(0, answer.mWhat);
		// The third space-separated field is the raw query as the server received it.
		String query = mSeen.get(0).split(" ")[2];
		assertEquals("name=a b&token=x=y=&empty=&last=1", URLDecoder.decode(query, "utf-8"));
		// Four pairs show that the = and %3D inside token's value were encoded along with the
		// value, not taken as separators.
		assertEquals(4, query.split("&").length);
	}

	@Test
	public void aFailedRequestAnswersWithItsException() throws Exception {
		// With the server stopped, the connection fails and the answer comes with code 1.
		mServer.stop(0);
		Answer answer = new Answer();
		WebService.makeRequest(mBase + "gone", answer);
		answer.await();

		assertEquals(1, answer.mWhat);
		assertTrue(answer.mObj instanceof Exception);
	}
}
