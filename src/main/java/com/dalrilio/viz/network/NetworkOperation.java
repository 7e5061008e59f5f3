package com.dalrilio.viz.network;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * One request for WebService: built like a WebServiceHelper (method, headers, form values, body, file
 * attachments), with the handler its answer goes to.
 */
public class NetworkOperation extends WebServiceHelper {

	protected Handler mHandler;
	protected List<NameValuePair> mFormValues = new ArrayList<NameValuePair>();

	public NetworkOperation(String url, String username, String password, Handler handler) {
		super(url, username, password);
		mHandler = handler;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public void setBody(String body) {
		setRequestBody(body);
	}

	@Override
	public void addPostValue(String param, String value) {
		super.addPostValue(param, value);
		// Each value is also kept here as a pair, since the base class holds it in a form RFOAuth
		// can't sign.
		mFormValues.add(new BasicNameValuePair(param, value));
	}

	/**
	 * The form values added so far (the OAuth signature covers them).
	 */
	public List<NameValuePair> getPostValues() {
		// This is the list itself, not a copy.
		return mFormValues;
	}
}
