/*
 * Builds and sends one HTTP request per instance. Callers set the URL, optional credentials, the
 * method (GET unless usePost or useDelete is called), headers, form values, a raw body or file
 * parts, and then call getResponseEntity. That method re-encodes the query through
 * getConditionedURL and picks POST, then DELETE, then GET. It adds user-agent, device and Basic
 * authorization headers and runs the request on a client that all instances share through static
 * fields. A 301 or 302 reply rewrites mUrl and repeats the call recursively, and shutdown drops
 * the shared client so the next request obtains a new one from HttpClientFactory.
 */
package com.dalrilio.viz.network;

import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.util.Base64;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.RedirectException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class WebServiceHelper {

	private static final String TAG = "WebServiceHelper";
	
	public static final String HTTP_MOVED = "HTTP/1.1 301 Moved";
	public static final int HTTP_MOVED_CODE = 301;
	public static final int HTTP_TEMPORARY_REDIRECT_CODE = 302;
	public static final String HTTP_LOCATION = "Location";
	public static final int MAX_REDIRECTS = 20;
	
	/**
	 * Shared by every instance; getResponseEntity creates the client lazily from
	 * HttpClientFactory, and shutdown clears both fields.
	 */
	static HttpContext httpContext = null;
	
	private static String USER_AGENT_ANDROID = "ANDROID";

	static AndroidHttpClient httpClient = null;

	private String mUrl;
	private String mUsername = null;
	private String mPassword = null;
	private boolean mUsePost = false;
	private boolean mUseDelete = false;
	private List<NameValuePair> mPostValues = null;
	private List<Header> mRequestHeaders = null;
	/**
	 * Each pair holds a multipart part name and a file path; the path is opened as a FileBody only
	 * when a POST is sent.
	 */
	private List<NameValuePair> mFileAttachements = null;
	private String mRequestBody = null;
	private String mContentType = null;
	/**
	 * Counts redirect hops followed by this instance; only getResponseEntity increments it, so the
	 * count adds up across repeated calls on the same object.
	 */
	private int mRedirects = 0;
	
	public WebServiceHelper(String url)
	{
		mUrl = url;
	}
	
	public WebServiceHelper(String url, String name, String password)
	{
		mUrl = url;
		mUsername = name;
		mPassword = password;
	}
	
	/**
	 * Clearing the static fields makes the next getResponseEntity call, on any instance, fetch a
	 * fresh client from the factory.
	 */
	public static void shutdown(){
		HttpClientFactory.shutdown();
		httpClient = null;
		httpContext= null;
	}
	
	/**
	 * Names must match and both values must be non-null and equal, so two pairs with null values
	 * never count as the same.
	 */
	public boolean sameNameValuePair(NameValuePair left, NameValuePair right)
	{
		return (left.getName().equals(right.getName()) && 
				left.getValue() != null && 
				right.getValue() != null &&
				left.getValue().equals(right.getValue()));
	}
	
	/**
	 * Walks both lists in step and returns false at the first differing pair; pairs beyond the end
	 * of the shorter list are not compared, so ("a","1") against ("a","1"),("b","2") passes that
	 * loop.
	 */
	public boolean samePostValues(WebServiceHelper webService)
	{
		boolean sameValue = false;
		if (mPostValues != null && webService.mPostValues != null)
		{
			Iterator<NameValuePair> pairLeftIterator = mPostValues.iterator();
			Iterator<NameValuePair> pairRightIterator = webService.mPostValues.iterator();
			
			while (pairLeftIterator.hasNext() && pairRightIterator.hasNext())
			{
				NameValuePair leftPair = pairLeftIterator.next();
				NameValuePair rightPair = pairRightIterator.next();
				
				if (!sameNameValuePair(leftPair, rightPair))
				{
					return sameValue;
				}
			}
		}
		// Once the compared pairs agree, or either list is null, the result depends only on
		// whether both instances use POST.
		sameValue = (mUsePost == webService.mUsePost);
		return sameValue;
	}
	
	/**
	 * A null body on this side matches any body on the other side, while a non-null body needs an
	 * equal non-null body there; the URL is not compared.
	 */
	public boolean equals(WebServiceHelper webService)
	{
		boolean sameBody = (mRequestBody == null || 
							(webService.mRequestBody != null && 
							mRequestBody.equals(webService.mRequestBody)));
		
		return (sameBody && samePostValues(webService));
	}
	
	public void usePost()
	{
		mUsePost = true;
		// This replaces any list built earlier, so values added by addPostValue before usePost are
		// dropped; call usePost first.
		mPostValues = new ArrayList<NameValuePair>();
	}

	public void useDelete()
	{
		mUseDelete = true;
	}
	/**
	 * Only the POST branch reads this, where it replaces the form-encoded entity; GET and DELETE
	 * ignore it.
	 */
	public void setRequestBody(String requestBody)
	{
		mRequestBody = requestBody;
	}
	
	public String getRequestBody () {
		return mRequestBody;
	}
	
	/**
	 * Applied only to POST requests, as an extra Content-Type header.
	 */
	public void setContentType(String contentType)
	{
		mContentType = contentType;
	}
	
	public String getURL() {
		return mUrl;
	}
	
	/**
	 * Decodes the whole URL, then re-encodes each query value between "name=" matches (a name starts
	 * the query or follows '&').
	 */
	public String getConditionedURL() throws UnsupportedEncodingException {
		
		// Decoding first keeps already-encoded values from being encoded twice: "a=x%20y" becomes
		// "x y" here and "x+y" after re-encoding.
		String url = URLDecoder.decode(mUrl);
		
		StringBuffer builtUrl = new StringBuffer();
		
		int ichQueryStart = url.indexOf('?');
		if (ichQueryStart != -1)
		{				
			builtUrl.append(url.substring(0, ichQueryStart+1));
			// Matches a run of letters, digits, '-' and '_' followed by '=' that starts the query
			// or directly follows '&'; an '=' inside a value only matches when preceded by such a
			// run that follows an '&'.
			Pattern queryArgPattern = Pattern.compile("(?<![^&])[A-Za-z0-9-_]*=");
			String queryString = url.substring(ichQueryStart+1);
			
			Matcher m = queryArgPattern.matcher(queryString);
			boolean foundQuery = m.find();
			boolean firstQuery = true;
			
			while (foundQuery)
			{
				int endName = m.end();
				
				if (firstQuery)
				{
					firstQuery = false;
				}
				else
				{
					builtUrl.append('&');
				}
				String paramName = m.group();
				builtUrl.append(paramName);
				// Advancing the matcher here locates the next name, whose start marks where the
				// current value ends; with no further name, the rest of the string is the value.
				if (!m.find())
				{
					// end of the string - encode it.
					String queryArg = URLEncoder.encode(queryString.substring(endName), "utf-8");
					builtUrl.append(queryArg);
					break;
				}
				// The minus one drops the '&' before the next name. For "a=x y&b=1", "b=" starts
				// at 6, so the value is substring(2, 5), "x y".
				int paramValueEnd = m.start() - 1;
								
				// Equal positions mean an empty value, as in "a=&b=1", so nothing is appended
				// after "a=".
				if (paramValueEnd > endName)
				{
					String queryArg = URLEncoder.encode(queryString.substring(endName, paramValueEnd),"utf-8");
					builtUrl.append(queryArg);
				}
			}
			
			// If the query holds no "name=" match at all, only the part up to and including '?' is
			// returned.
			return builtUrl.toString();
		}
		else
		{
			// Without a query the original, undecoded URL is returned.
			return mUrl;
		}
	}
	
	/**
	 * The given list is kept as is, so later addRequestHeader calls and the redirect code's
	 * Authorization removal change the caller's list.
	 */
	public void setRequestHeaders(List<Header> headerList) {
		mRequestHeaders = headerList;
	}
	
	public void addRequestHeader(String param, String value) {
		if (mRequestHeaders == null)
		{
			mRequestHeaders = new ArrayList<Header>();
		}
		
		mRequestHeaders.add(new BasicHeader(param, value));
	}
	
	public void addFileAttachment(String fileParamName, String fileLocation) {
		if (mFileAttachements == null)
		{
			mFileAttachements = new ArrayList<NameValuePair>();
		}		
		
		mFileAttachements.add(new BasicNameValuePair(fileParamName, fileLocation));
	}
	
	public void addPostValue(String param, String value) {
		if (mPostValues == null)
		{
			mPostValues = new ArrayList<NameValuePair>();
		}
		
		mPostValues.add(new BasicNameValuePair(param, value));		
	}
	
	/**
	 * Adds only the caller-supplied headers; the fixed user-agent, device and Authorization
	 * headers are added by getResponseEntity afterwards.
	 */
	public void addRequestHeaders(HttpRequestBase request)
	{
		if (mRequestHeaders != null)
		{
			Iterator<Header> iter = mRequestHeaders.iterator();
			
			while (iter.hasNext())
			{
				Header header = iter.next();
				request.addHeader(header);
			}
		}
	}
	
	/**
	 * Synchronized on the instance, because a redirect changes mUrl, the credentials and
	 * mRedirects before the recursive call.
	 */
	synchronized public HttpEntity getResponseEntity() throws Exception
	{
		HttpResponse response;
		
		if (httpClient == null)
		{
			httpClient = HttpClientFactory.getThreadSafeClient();
		}
		
		final String url = getConditionedURL();
		HttpRequestBase requestPass = null;
		if (mUsePost)
		{
			HttpPost request = new HttpPost(url);
			requestPass = request;
			
			addRequestHeaders(request);
			
			// Entity precedence is form values, then a raw body if set, then a multipart entity if
			// files are attached; each later setEntity replaces the earlier one.
			request.setEntity(new UrlEncodedFormEntity(mPostValues));
			
			request.addHeader("user-agent", USER_AGENT_ANDROID);
			request.addHeader("device", Build.DEVICE);
			if (mUsername != null && mPassword != null)
			{
				final String authString = mUsername + ":" + mPassword;
				// Basic credentials are "user:password" in Base64 with NO_WRAP, so no line break
				// ends up inside the header value.
				request.addHeader("Authorization", "Basic " + Base64.encodeToString(authString.getBytes(), Base64.NO_WRAP));
			}	
			if (Build.VERSION.SDK != null &&
		    	    Build.VERSION.SDK != "") { 
		    	request.addHeader("firmwareVersion", Build.VERSION.SDK);
			}
			if (mRequestBody != null)
			{
				StringEntity stringEntity = new StringEntity(mRequestBody);
				request.setEntity(stringEntity);
			}
			if (mContentType != null)
			{
				request.addHeader("Content-Type", mContentType);
			}
			
			// The multipart entity repeats each form value as a text part, so those values survive
			// the replacement of the form entity.
			if (mFileAttachements != null)
			{
				MultipartEntity entity = new MultipartEntity();
	
				if (mPostValues != null)
				{
					Iterator<NameValuePair> iter = mPostValues.iterator();
					while(iter.hasNext()) {
						NameValuePair postPair = iter.next();
						StringBody body = new StringBody(postPair.getValue());
						entity.addPart(postPair.getName(), body);
					}
				}
				
				for(NameValuePair pair : mFileAttachements ) {
					FileBody body = new FileBody(new File(pair.getValue()));
					entity.addPart(pair.getName(), body);
				}
				
				request.setEntity(entity);
				
			}
			
			// Form values are also sent as request headers under their own names, whichever entity
			// was chosen above.
			if (mPostValues != null)
			{
				Iterator<NameValuePair> iter = mPostValues.iterator();
				while(iter.hasNext()) {
					NameValuePair pair = iter.next();					
					request.addHeader(pair.getName(), pair.getValue());
				}
			}
			
			response = httpClient.execute(request);
		}
		else if (mUseDelete)
		{
			HttpDelete request = new HttpDelete(url);
			requestPass = request;
			
			addRequestHeaders(request);
			
			request.addHeader("user-agent", USER_AGENT_ANDROID);
			request.addHeader("device", Build.DEVICE);
			if (mUsername != null && mPassword != null)
			{
				final String authString = mUsername + ":" + mPassword;
				final String authEncodedString = "Basic " + Base64.encodeToString(authString.getBytes(), Base64.NO_WRAP);
				request.addHeader("Authorization", authEncodedString);
			}
			response = httpClient.execute(request);
			
		}
		else
		{			
			HttpGet request = new HttpGet(url);
			requestPass = request;
			
			addRequestHeaders(request);
			
			request.addHeader("user-agent", USER_AGENT_ANDROID);
			request.addHeader("device", Build.DEVICE);
			if (mUsername != null && mPassword != null)
			{
				final String authString = mUsername + ":" + mPassword;
				final String authEncodedString = "Basic " + Base64.encodeToString(authString.getBytes(), Base64.NO_WRAP);
				request.addHeader("Authorization", authEncodedString);
			}
			response = httpClient.execute(request);
			
		}
		
		final StatusLine statusLine = response.getStatusLine();
		
		// The same method and entity are re-sent to the new location through recursion, up to
		// MAX_REDIRECTS hops.
		if ((statusLine.getStatusCode() == HTTP_MOVED_CODE) || (statusLine.getStatusCode() == HTTP_TEMPORARY_REDIRECT_CODE))
		{
			// The redirect's own body is read off so its connection goes back to the pool.
			EntityUtils.consume(response.getEntity());
			// The check runs before the Location header is read, so the 21st consecutive redirect
			// throws RedirectException instead of being followed.
			if (++mRedirects > MAX_REDIRECTS)
			{
				throw new RedirectException("more than " + MAX_REDIRECTS + " redirects from " + url);
			}
			final Header locationHeader = response.getFirstHeader(HTTP_LOCATION);
			String newLocation = locationHeader.getValue();
			
			Uri locationUri = Uri.parse(newLocation);
			
			if (!locationUri.isAbsolute())
			{
				// A relative Location keeps the scheme, host and port of the previous request.
				int port = requestPass.getURI().getPort();
				newLocation = requestPass.getURI().getScheme() + "://" + requestPass.getURI().getHost() + (port == -1 ? "" : ":" + port) + newLocation;
			}
			else if (!requestPass.getURI().getHost().equalsIgnoreCase(locationUri.getHost()))
			{
				// Credentials go only to the host they were given for: the user and password, and
				// the Authorization headers set for this request.
				mUsername = null;
				mPassword = null;
				if (mRequestHeaders != null)
				{
					mRequestHeaders.removeAll(Arrays.asList(requestPass.getHeaders("Authorization")));
				}
			}
			
			// The recursive call re-runs getConditionedURL on this new location with the same
			// method, body and remaining headers.
			mUrl = newLocation;
			
			return getResponseEntity();
		}
		else
		{
			return response.getEntity();
		}
	}

}
