/*
 * Receives the outcome of a web request on a handler's thread and turns a successful response into
 * a displayed RFML view. Message code 0 carries a WebRequest. Its body is read in full to a
 * string, handed to the LoadView to parse into the RFMLView, and then stored in the text cache
 * under the request URL. Any other code carries an Exception, and the view is reported as not
 * read. The response stream is closed on every path of the success case.
 */
package com.dalrilio.viz.handlers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dalrilio.viz.Config;
import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.R;
import com.dalrilio.viz.RFMLView;
import com.dalrilio.viz.network.WebRequest;
import com.dalrilio.viz.util.FileUtility;
import com.dalrilio.viz.util.Utility;

import java.io.InputStream;

import org.apache.http.HttpEntity;

public class DocumentHandler extends Handler {

	public final String TAG = "DocumentHandler";
	/**
	 * Messages are delivered on the given looper's thread.
	 */
	public DocumentHandler(Activity a, LoadView holder, Looper looper, RFMLView view) {
		super(looper);
		mRFMLView = view;
		mActivity = a;
		mLoadView = holder;
	}	
    /**
     * Without a looper the Handler binds to the calling thread's looper, so this must be
     * constructed on the thread that should parse and update views.
     */
    public DocumentHandler(Activity a, LoadView holder, RFMLView view) {
        mRFMLView = view;
        mActivity = a;
        mLoadView = holder;
    }   
	
    /* (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message msg) {
    	
    	// The old screen is dealt with before the body is read. A parse failure brings it back
    	// as the current view.
    	if (msg.what == 0){
	    	WebRequest data = (WebRequest) msg.obj;

			HttpEntity entity = data.getHttpEntity();
			
			InputStream is = null;
			String xmlStr = null;
			
			try {
				mLoadView.oldScreenStuff(mActivity);
				
	        	is = data.getInputStream();		        	
	        	
	        	// getContentLength is negative when the length is unknown. Such bodies, and ones
	        	// reporting 0, are read to end of stream instead of into a string of fixed size.
	        	int contentLength = (int) entity.getContentLength();
	        	
	        	if(contentLength > 0) {
		        	xmlStr = FileUtility.readToFixedSizeString(is, contentLength);
	        	}
	        	else {
	        		xmlStr = FileUtility.readToString(is);
	        	}
	        	
	        	mLoadView.parseRFMLFromString(mActivity, xmlStr, mRFMLView);
	        	
	        	// This runs only after parsing returns, so a body that fails to parse is never
	        	// cached.
	        	Config.getTextCache().addText(data.getURL(), xmlStr);
			} catch (Exception e) {
				Log.e(TAG, "while parsing " + data.getURL());
				Utility.LogException(TAG, e);
				Toast toast = Toast.makeText(mActivity, mActivity.getString(R.string.parse_failed) + " " + e.getMessage(), Toast.LENGTH_SHORT);
				toast.show();
				// The true flag marks a parse failure, as distinct from a failed request below,
				// which passes false.
				mLoadView.viewNotRead(mActivity, mRFMLView, true);
			} finally {
				if(is != null) {
					try { is.close(); } catch (Exception ignore) {}
				}
			}
    	}
    	else {
    		Exception e = (Exception) msg.obj;
    		Utility.LogException(TAG, e );
    		mLoadView.viewNotRead(mActivity, mRFMLView, false);
    	}
    }
    
	protected Activity mActivity;
	protected RFMLView mRFMLView;
	protected LoadView mLoadView;

}
