/*
 * Handles the reply to an app download request. The reply is an XML document whose
 * /api_result/value/result value is parsed as a second document. From that document it reads the
 * app URL, id and key attributes and the /rfapp value. With a URL, it records path, code and key,
 * then shows the app from the text cache or requests it, with a DocumentHandler taking the
 * response. With only /rfapp content, that content is cached and parsed in place, and with
 * neither, a toast reports an error. Failure messages carry an Exception that is toasted and
 * logged.
 */
package com.dalrilio.viz.handlers;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dalrilio.viz.Config;
import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.RFMLView;
import com.dalrilio.viz.network.WebRequest;
import com.dalrilio.viz.network.WebService;
import com.dalrilio.viz.util.FileUtility;
import com.dalrilio.viz.util.StringUtil;
import com.dalrilio.viz.util.Utility;
import com.dalrilio.viz.xpath.XPath;

import java.io.InputStream;

/**
 * handler for the app download request response.
 * gets app url.
 *
 */
public class DownloadAppHandler extends Handler {

	public final String TAG = "DownloadAppHandler";	

	public DownloadAppHandler(Activity a, LoadView holder, RFMLView view) {
		mActivity = a;
		mLoadView = holder;
		mRFMLView = view;
	}
	
	
    /* (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message msg) {
    	
    	if (msg.what == 0){
	    	final WebRequest data = (WebRequest) msg.obj;
	    	
			try {
				InputStream is = data.getInputStream();
		        String result = FileUtility.readToString(is);
		        is.close();
		        
		        long lDoc = XPath.parseDocument(result);
		        
		        String appXML = null;
		        String appURL = null;
		        String appCode = null;
		        String appKey = null;

		        String rRoot = XPath.xpathScalar(lDoc, DownloadAppHandler.APP_RESULT_XPATH_REF);			        
		        // A 0 handle means the result did not parse. All four values then stay null, which
		        // leads to the error toast below.
		        long lAppDoc = XPath.parseDocument(rRoot);

		        if (lAppDoc != 0) {
		        	appURL = XPath.xpathScalar(lAppDoc, DownloadAppHandler.APP_URL_XPATH_REF);
		        	appCode = XPath.xpathScalar(lAppDoc, DownloadAppHandler.APP_ID_XPATH_REF);
		        	appKey = XPath.xpathScalar(lAppDoc, DownloadAppHandler.APP_APPKEY_XPATH_REF);
		        	
		        	// if result did not contain full url, full results may be returned as xml
			        appXML = XPath.xpathScalar(lAppDoc, DownloadAppHandler.APP_XML_XPATH_REF);
		        	
			        XPath.disposeDocument(lAppDoc);
		        }
		        
		        // Both document handles are released before branching, so the code below works
		        // only on the extracted strings.
		        XPath.disposeDocument(lDoc);
		        
		        // handle cases based on xpath results
		        if ((appURL != null && !appURL.equals("")) || appXML == null) {
		        	// By the condition above, appXML is non-null here only together with a
		        	// non-empty appURL.
		        	if (appXML != null) {
		        		mRFMLView.setPathAndRoot(appURL, StringUtil.getRootPath(appURL));
		        		LoadView.setAppCode(appCode);
		        		LoadView.setAppKey(appKey);
		        		
			        	boolean ok = true;
			        	if(appURL != null && appURL.length() == 0) {
							Log.e(TAG, "failed to parse appcode request from " + appXML);
							ok = false;
				        }
			        	if(ok) {
							// A cached copy of the app document is shown without a network
							// request, unless its content calls for the map activity to be
							// restarted.
							String cacheReadData = Config.getTextCache().getXmlText(appURL);
			        		if(cacheReadData != null) {
			    				if(LoadView.shouldRestartMapActivity(mActivity, cacheReadData)) {
			    					LoadView.startMapActivity(mActivity);
			    				}
			    				else {
									mLoadView.parseRFMLFromString(mActivity, cacheReadData, mRFMLView);        				
								}
			        		}
		        			else {
								// Otherwise the app document is fetched with the stored
								// credentials, and the DocumentHandler parses it and caches it
								// under its request URL.
								DocumentHandler handler = new DocumentHandler(mActivity, mLoadView, mRFMLView);
								WebService.makeRequest(appURL, LoadView.getUsername(), LoadView.getPassword(), false, null, null, handler);

			        		}
			        	}
		        	}
		        	else {
						// Reached when the /rfapp value is null, which includes an inner result
						// that did not parse.
						Toast toast = Toast.makeText(mActivity, "there was an error processing the request " + data.getURL(), Toast.LENGTH_SHORT);
						toast.show();					
		        	}
	        	}
		        else {
		        	// With no usable URL but with /rfapp content, that content is cached under the
		        	// view's current path and parsed directly.
		        	Config.getTextCache().addText(mRFMLView.mRFMLPath, appXML);
		        	mLoadView.parseRFMLFromString(mActivity, appXML, mRFMLView);        				
		        }
			}
			catch (Exception e) {
				// Read and parse errors are only logged; no toast or view change follows.
				Utility.LogException(TAG, e);
			}
    	}
    	else {
    		Exception e = (Exception) msg.obj;
			Toast toast = Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT);
			toast.show();
			Utility.LogException(TAG, e );
    	}
    }
	
	protected LoadView mLoadView;
	protected Activity mActivity;
	protected RFMLView mRFMLView;
	protected int mViewIndex;
	
	/**
	 * Read against the outer reply; the /rfapp paths below are read against the document parsed
	 * from this value.
	 */
	public static final String APP_RESULT_XPATH_REF = "/api_result/value/result";
	public static final String APP_XML_XPATH_REF = "/rfapp";
	public static final String APP_URL_XPATH_REF = "/rfapp/@appurl";
	public static final String APP_ID_XPATH_REF = "/rfapp/@id";
	public static final String APP_APPKEY_XPATH_REF = "/rfapp/@appkey";
	

}
