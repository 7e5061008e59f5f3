package com.dalrilio.viz.network;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

/**
 * A completed request: the URL it was made for and the response entity. WebService hands it to the
 * request's handler as the obj of a message whose what is 0.
 */
public class WebRequest {

	protected String mUrl;
	protected HttpEntity mHttpEntity;

	public WebRequest(String url, HttpEntity httpEntity) {
		mUrl = url;
		mHttpEntity = httpEntity;
	}

	public HttpEntity getHttpEntity() {
		return mHttpEntity;
	}

	public InputStream getInputStream() throws IOException {
		// Never null for a reply without a body, because WebService hands over an empty byte-array
		// entity in its place.
		return mHttpEntity.getContent();
	}

	public String getURL() {
		return mUrl;
	}
}
