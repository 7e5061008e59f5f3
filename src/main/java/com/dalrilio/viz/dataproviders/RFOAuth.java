package com.dalrilio.viz.dataproviders;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.RFConstants;
import com.dalrilio.viz.network.NetworkOperation;
import com.dalrilio.viz.network.WebRequest;
import com.dalrilio.viz.network.WebService;
import com.dalrilio.viz.util.FileUtility;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Authenticates a data source's request from its oauth-* properties and sends it through WebService
 * to the given handler. OAUTH: OAuth 1.0a, signed with HMAC-SHA1 by the consumer key and secret (no
 * user token). OAUTH2: a bearer token got from the access-token URL with the consumer key and secret
 * as client credentials.
 */
public class RFOAuth {

	protected Activity mActivity;

	public RFOAuth(Activity activity) {
		mActivity = activity;
	}

	public void oAuthFromProperties(RFDataProvider provider, String authMethod, String url, String httpMethod, Handler handler) throws Exception {
		boolean fUsePost = httpMethod.equalsIgnoreCase("post");
		String consumerKey = provider.getStringProperty(RFConstants.OAUTH_CONSUMER_KEY, "");
		String consumerSecret = provider.getStringProperty(RFConstants.OAUTH_CONSUMER_SECRET, "");

		if (!fUsePost) {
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

		if (authMethod.equals(RFConstants.OAUTH2_METHOD)) {
			String tokenUrl = LoadView.getDownloadUrl(provider, provider.getStringProperty(RFConstants.OAUTH_ACCESS_TOKEN_URL, null));
			NetworkOperation tokenRequest = new NetworkOperation(tokenUrl, consumerKey, consumerSecret, new TokenHandler(mActivity.getMainLooper(), operation));
			tokenRequest.usePost();
			tokenRequest.addPostValue("grant_type", "client_credentials");
			WebService.makeRequest(tokenRequest);
		} else {
			// form values are signed when they are the body
			List<NameValuePair> formValues = (operation.getRequestBody() == null) ? operation.getPostValues() : new ArrayList<NameValuePair>();
			operation.addRequestHeader("Authorization", signature(httpMethod.toUpperCase(), url, formValues, consumerKey, consumerSecret));
			WebService.makeRequest(operation);
		}
	}

	/**
	 * The OAuth 1.0a Authorization header: the oauth parameters with their HMAC-SHA1 signature over the
	 * method, the URL and all query, form and oauth parameters.
	 */
	protected static String signature(String method, String url, List<NameValuePair> formValues,
			String consumerKey, String consumerSecret) throws Exception {
		byte[] nonceBytes = new byte[16];
		new SecureRandom().nextBytes(nonceBytes);
		List<NameValuePair> oauth = new ArrayList<NameValuePair>();
		oauth.add(new BasicNameValuePair("oauth_consumer_key", consumerKey));
		oauth.add(new BasicNameValuePair("oauth_nonce", Base64.encodeToString(nonceBytes, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING)));
		oauth.add(new BasicNameValuePair("oauth_signature_method", "HMAC-SHA1"));
		oauth.add(new BasicNameValuePair("oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000)));
		oauth.add(new BasicNameValuePair("oauth_version", "1.0"));

		// the parameters signed: oauth, query and form ones, encoded, sorted by name and then value
		Uri uri = Uri.parse(url);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>(oauth);
		if (uri.getEncodedQuery() != null) {
			for (String param : uri.getEncodedQuery().split("&")) {
				int ichEquals = param.indexOf('=');
				String name = (ichEquals == -1) ? param : param.substring(0, ichEquals);
				String value = (ichEquals == -1) ? "" : param.substring(ichEquals + 1);
				pairs.add(new BasicNameValuePair(URLDecoder.decode(name, "utf-8"), URLDecoder.decode(value, "utf-8")));
			}
		}
		pairs.addAll(formValues);
		List<String[]> params = new ArrayList<String[]>();
		for (NameValuePair pair : pairs) {
			params.add(new String[] {encode(pair.getName()), encode(pair.getValue())});
		}
		Collections.sort(params, new Comparator<String[]>() {
			public int compare(String[] left, String[] right) {
				int result = left[0].compareTo(right[0]);
				return (result != 0) ? result : left[1].compareTo(right[1]);
			}
		});
		StringBuilder normalized = new StringBuilder();
		for (String[] param : params) {
			normalized.append(normalized.length() == 0 ? "" : "&").append(param[0]).append('=').append(param[1]);
		}

		String scheme = uri.getScheme().toLowerCase();
		int port = uri.getPort();
		boolean fDefaultPort = port == -1 || (port == 80 && scheme.equals("http")) || (port == 443 && scheme.equals("https"));
		String path = TextUtils.isEmpty(uri.getEncodedPath()) ? "/" : uri.getEncodedPath();
		String baseUrl = scheme + "://" + uri.getHost().toLowerCase() + (fDefaultPort ? "" : ":" + port) + path;
		String baseString = method + "&" + encode(baseUrl) + "&" + encode(normalized.toString());

		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec((encode(consumerSecret) + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		oauth.add(new BasicNameValuePair("oauth_signature",
				Base64.encodeToString(mac.doFinal(baseString.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP)));

		StringBuilder header = new StringBuilder("OAuth ");
		for (NameValuePair pair : oauth) {
			if (header.length() > 6) {
				header.append(", ");
			}
			header.append(encode(pair.getName())).append("=\"").append(encode(pair.getValue())).append('"');
		}
		return header.toString();
	}

	// RFC 3986 percent-encoding, as OAuth signs with
	protected static String encode(String value) throws Exception {
		return URLEncoder.encode(value, "utf-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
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
				if (msg.what != 0) {
					throw (Exception) msg.obj;
				}
				String reply = FileUtility.readToString(((WebRequest) msg.obj).getInputStream());
				String token = new JSONObject(reply).getString("access_token");
				mOperation.addRequestHeader("Authorization", "Bearer " + token);
				WebService.makeRequest(mOperation);
			} catch (Exception ex) {
				handler.sendMessage(Message.obtain(handler, 1, ex));
			}
		}
	}
}
