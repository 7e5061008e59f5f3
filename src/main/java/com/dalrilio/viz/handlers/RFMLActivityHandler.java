/*
 * Receives a successful web request on a handler's thread and builds the RFML view straight from
 * the response stream. It then stores the bytes read in the text cache under the request URL. Only
 * message code 0 is handled, and other messages are dropped. A failed build is logged and shown in
 * a toast, and the stream is closed whenever it was opened.
 */
package com.dalrilio.viz.handlers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.dalrilio.viz.Config;
import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.R;
import com.dalrilio.viz.RFMLView;
import com.dalrilio.viz.cache.CacheInputStream;
import com.dalrilio.viz.network.WebRequest;
import com.dalrilio.viz.util.Utility;

import java.io.InputStream;

import org.apache.http.HttpEntity;

public class RFMLActivityHandler extends Handler {

	public final String TAG = "DocumentHandler";
	public RFMLActivityHandler(Activity a, LoadView holder, Looper looper, RFMLView view) {
		super(looper);
		mRFMLView = view;
		mActivity = a;
		mLoadView = holder;
	}	    
    /**
     * Without a looper the Handler binds to the calling thread's looper.
     */
    public RFMLActivityHandler(Activity a, LoadView holder, RFMLView view) {
        mRFMLView = view;
        mActivity = a;
        mLoadView = holder;
    }    
	
    /* (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message msg) {
    	
    	if (msg.what == 0){
	    	WebRequest data = (WebRequest) msg.obj;

			HttpEntity entity = data.getHttpEntity();
			
			InputStream is = null;

			try {
				mLoadView.oldScreenStuff(mActivity);
				
	        	is = entity.getContent();
	        	// The wrapper's cache buffer is stored after the build. The content length,
	        	// negative when unknown, is passed as its size.
	        	CacheInputStream cis = new CacheInputStream(is, (int)entity.getContentLength());
						
				mLoadView.buildRFML(mActivity, cis, mRFMLView);
				// Caching follows the build, so a build that throws stores nothing.
				Config.getTextCache().addBytes(data.getURL(), cis.getCacheBuffer(), cis.getCacheBuffer().length);
			} catch (Exception e) {
				Utility.LogException(TAG, e );
				Toast toast = Toast.makeText(mActivity, mActivity.getString(R.string.parse_failed) + " " + e.getMessage(), Toast.LENGTH_SHORT);
				toast.show();
			} finally {
				if(is != null) {
					try { is.close(); } catch (Exception ignore) {}
				}
			}
    	}
    }
    
	protected Activity mActivity;
	protected RFMLView mRFMLView;
	protected LoadView mLoadView;

}
