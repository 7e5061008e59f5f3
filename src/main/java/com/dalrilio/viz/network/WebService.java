package com.dalrilio.viz.network;

import android.os.Handler;
import android.os.Message;

import com.dalrilio.viz.handlers.ReadResponseHandler;
import com.dalrilio.viz.util.Utility;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Runs requests off the UI thread. The handler gets a Message whose what is 0 and obj the WebRequest
 * when the request completed, or what 1 and obj the Exception when it failed; the message runs on the
 * handler's own looper.
 */
public class WebService {

	protected static final String TAG = "WebService";

	// base URL of the app server, ending in '/'
	protected static String sAppServerUrl = null;

	public static void setAppServerUrl(String url) {
		sAppServerUrl = url;
	}

	public static void makeRequest(NetworkOperation operation) {
		start(operation, operation.getHandler());
	}

	public static void makeRequest(String url, Handler handler) {
		// This is a GET with no credentials, form values or extra headers.
		makeRequest(url, null, null, false, null, null, handler);
	}

	public static void makeRequest(String url, boolean fUsePost, Handler handler) {
		makeRequest(url, null, null, fUsePost, null, null, handler);
	}

	public static void makeRequest(String url, String username, String password, boolean fUsePost,
			List<NameValuePair> postValues, List<Header> requestHeaders, Handler handler) {
		WebServiceHelper helper = new WebServiceHelper(url, username, password);
		if (fUsePost) {
			helper.usePost();
		}
		if (postValues != null) {
			for (NameValuePair pair : postValues) {
				helper.addPostValue(pair.getName(), pair.getValue());
			}
		}
		helper.setRequestHeaders(requestHeaders);
		start(helper, handler);
	}

	/**
	 * Posts a log document to the app server's log address for the app code; the reply is read and
	 * dropped.
	 */
	public static void logXML(String appCode, String username, String password, String xml) {
		// setAppServerUrl must be called first, and its trailing '/' is what makes "log/" a path
		// segment of the base URL.
		WebServiceHelper helper = new WebServiceHelper(sAppServerUrl + "log/" + appCode, username, password);
		helper.usePost();
		helper.setContentType("text/xml");
		helper.setRequestBody(xml);
		start(helper, new ReadResponseHandler());
	}

	/**
	 * The URL is read here, before the thread starts. After that, only the new thread touches the
	 * helper.
	 */
	protected static void start(final WebServiceHelper helper, final Handler handler) {
		final String url = helper.getURL();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				Message msg;
				try {
					HttpEntity entity = helper.getResponseEntity();
					if (entity == null) {
						// a reply with no body reads as an empty one
						entity = new ByteArrayEntity(new byte[0]);
					}
					// Message.obtain with a handler sets the message target, so sendToTarget
					// delivers it on that handler's looper.
					msg = Message.obtain(handler, 0, new WebRequest(url, entity));
				} catch (Exception ex) {
					Utility.LogException(TAG, ex);
					// Every failure reaches the handler as a what-1 message instead of ending the
					// thread with nothing sent.
					msg = Message.obtain(handler, 1, ex);
				}
				msg.sendToTarget();
			}
		}, TAG);
		thread.start();
	}
}
