package com.dalrilio.viz.dataproviders;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.RFConstants;
import com.dalrilio.viz.network.NetworkOperation;
import com.dalrilio.viz.network.WebRequest;
import com.dalrilio.viz.network.WebService;
import com.dalrilio.viz.util.FileUtility;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oauth.signpost.OAuth;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.http.HttpRequest;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

/**
 * Authenticates a data source's request from its oauth-* properties and sends it through WebService
 * to the given handler. OAUTH: OAuth 1.0a, signed with HMAC-SHA1 by the consumer key and secret (no
 * user token) through signpost. OAUTH2: a bearer token got from the access-token URL with the consumer key and secret
 * as client credentials.
 */
public class RFOAuth {

	protected Activity mActivity;

	public RFOAuth(Activity activity) {
		mActivity = activity;
	}

	public void oAuthFromProperties(RFDataProvider provider, String authMethod, String url, String httpMethod, Handler handler) throws Exception {
		// Only "post" (any case) sends values as a form. Every other method puts the submit values
		// in the URL.
		boolean fUsePost = httpMethod.equalsIgnoreCase("post");
		// A missing key or secret is signed with as an empty string, not rejected.
		String consumerKey = provider.getStringProperty(RFConstants.OAUTH_CONSUMER_KEY, "");
		String consumerSecret = provider.getStringProperty(RFConstants.OAUTH_CONSUMER_SECRET, "");

		if (!fUsePost) {
			// The values go into the URL before signing, so the OAuth 1.0a signature over the URL
			// covers them.
			url = provider.addSubmitValues(url);
		}
		NetworkOperation operation = new NetworkOperation(url, null, null, handler);
		if (fUsePost) {
			operation.usePost();
			provider.getPostSubmitValues(operation);
		}
		if (httpMethod.equalsIgnoreCase("delete")) {
			operation.useDelete();
		}
		operation.setContentType(provider.getStringProperty("content-type", null));
		operation.setBody(provider.getStringProperty("http-body", null));
		provider.setRequestHeaders(operation);

		// For OAUTH2 the request itself is sent only after the token reply arrives; TokenHandler
		// runs on the main looper.
		if (authMethod.equals(RFConstants.OAUTH2_METHOD)) {
			String tokenUrl = LoadView.getDownloadUrl(provider, provider.getStringProperty(RFConstants.OAUTH_ACCESS_TOKEN_URL, null));
			// The consumer key and secret become the token request's username and password.
			NetworkOperation tokenRequest = new NetworkOperation(tokenUrl, consumerKey, consumerSecret, new TokenHandler(mActivity.getMainLooper(), operation));
			tokenRequest.usePost();
			tokenRequest.addPostValue("grant_type", "client_credentials");
			WebService.makeRequest(tokenRequest);
		} else {
			// form values are signed when they are the body
			List<NameValuePair> formValues = (operation.getRequestBody() == null) ? operation.getPostValues() : new ArrayList<NameValuePair>();
			// The method is upper-cased, as the OAuth 1.0a signature base string requires. url is
			// the one that already carries any submit values.
			operation.addRequestHeader("Authorization", signature(httpMethod.toUpperCase(), url, formValues, consumerKey, consumerSecret));
			WebService.makeRequest(operation);
		}
	}

	/**
	 * The OAuth 1.0a Authorization header, signed by signpost with HMAC-SHA1 over the method, the URL
	 * and all query, form and oauth parameters.
	 */
	protected static String signature(final String method, final String url, final List<NameValuePair> formValues,
			String consumerKey, String consumerSecret) throws Exception {
		final Map<String, String> headers = new HashMap<String, String>();
		// This adapter lets signpost sign a request that isn't an HTTP client object: the headers
		// it sets are collected in the map. The URL is never changed, since the signature goes in
		// a header.
		HttpRequest request = new HttpRequest() {
			public String getMethod() { return method; }
			public String getRequestUrl() { return url; }
			public void setRequestUrl(String requestUrl) { }
			public void setHeader(String name, String value) { headers.put(name, value); }
			public String getHeader(String name) { return headers.get(name); }
			public Map<String, String> getAllHeaders() { return headers; }
			public InputStream getMessagePayload() {
				return new ByteArrayInputStream(URLEncodedUtils.format(formValues, "utf-8").getBytes(StandardCharsets.UTF_8));
			}
			// With no form values there is no form content type, so no payload parameters enter
			// the signature.
			public String getContentType() { return formValues.isEmpty() ? null : OAuth.FORM_ENCODED; }
			public Object unwrap() { return null; }
		};
		new DefaultOAuthConsumer(consumerKey, consumerSecret).sign(request);
		// This is null if signpost set no Authorization header.
		return headers.get(OAuth.HTTP_AUTHORIZATION_HEADER);
	}

	/**
	 * Takes the access token from the token reply (JSON access_token) and sends the request with it;
	 * a failure goes to the request's handler as a failed request.
	 */
	protected static class TokenHandler extends Handler {
		protected NetworkOperation mOperation;

		public TokenHandler(Looper looper, NetworkOperation operation) {
			super(looper);
			mOperation = operation;
		}

		@Override
		public void handleMessage(Message msg) {
			Handler handler = mOperation.getHandler();
			try {
				// A non-zero what carries the exception in obj; 0 carries the WebRequest. An obj
				// of another type fails the cast and is reported the same way.
				if (msg.what != 0) {
					throw (Exception) msg.obj;
				}
				String reply = FileUtility.readToString(((WebRequest) msg.obj).getInputStream());
				// A reply without access_token throws and is reported as a failure.
				String token = new JSONObject(reply).getString("access_token");
				mOperation.addRequestHeader("Authorization", "Bearer " + token);
				WebService.makeRequest(mOperation);
			} catch (Exception ex) {
				// A failure reaches the original request's handler as what 1 with the exception,
				// the same shape as a failed request.
				handler.sendMessage(Message.obtain(handler, 1, ex));
			}
		}
	}
}
