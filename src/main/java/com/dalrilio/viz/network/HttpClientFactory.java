package com.dalrilio.viz.network;

import android.net.http.AndroidHttpClient;

/**
 * Holds the one HTTP client every request shares; it is thread-safe, so requests on several threads
 * use it at once.
 */
public class HttpClientFactory {

	private static final String USER_AGENT = "ANDROID";

	private static AndroidHttpClient sClient = null;

	public static synchronized AndroidHttpClient getThreadSafeClient() {
		// Creation is lazy, and synchronized so two threads can't each create a client.
		if (sClient == null) {
			sClient = AndroidHttpClient.newInstance(USER_AGENT);
		}
		return sClient;
	}

	public static synchronized void shutdown() {
		if (sClient != null) {
			sClient.close();
			// After shutdown, the next getThreadSafeClient creates a fresh client.
			sClient = null;
		}
	}
}
