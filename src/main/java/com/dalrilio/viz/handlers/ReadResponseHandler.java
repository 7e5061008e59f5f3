/*
 * Drains a successful response body into a string and drops it. Read failures are caught with no
 * further action. Code 1 carries an Exception that is not acted on, and other codes are ignored.
 */
package com.dalrilio.viz.handlers;

import android.os.Handler;
import android.os.Message;

import com.dalrilio.viz.network.WebRequest;
import com.dalrilio.viz.util.FileUtility;

import java.io.InputStream;

public class ReadResponseHandler extends Handler {

	protected final String TAG = "ReadResponseHandler";
	public ReadResponseHandler() {
	}

    /* (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message msg) {
    	
    	if (msg.what == 0){
	    	WebRequest data = (WebRequest) msg.obj;
	    	
			try {
	        	InputStream is = data.getInputStream();
				FileUtility.readToString(is);
			} catch (Exception e) {
			}
    	}
    	else if(msg.what == 1) {
    		Exception e = (Exception) msg.obj;
		}
    }
	
}
