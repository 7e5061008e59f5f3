/*
 * Abstract base for data providers that get text from an inline property, the text cache, a
 * bundled asset or an HTTP request, pass it to a subclass's handleData, then refresh dependent
 * objects and fire named action events. Asynchronous requests finish in the inner RFDataHandler,
 * which repeats the same post-processing and releases the LoadView refresh count that execute took
 * before starting the request. After parsing, subclasses expose their data through getXMLData, and
 * the xpath accessors read it, treating 0 as not loaded. Registered reference providers receive
 * every event this provider fires and are re-executed whenever it refreshes its dependents.
 */
package com.dalrilio.viz.dataproviders;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dalrilio.viz.BackgroundHandler;
import com.dalrilio.viz.Config;
import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.R;
import com.dalrilio.viz.RFConstants;
import com.dalrilio.viz.RFObject;
import com.dalrilio.viz.RFObjectFactory;
import com.dalrilio.viz.RFPropertiesImpl;
import com.dalrilio.viz.RFSandbox;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.exceptions.RFActionException;
import com.dalrilio.viz.exceptions.RFDataProviderException;
import com.dalrilio.viz.exceptions.RFShortcodeException;
import com.dalrilio.viz.network.NetworkOperation;
import com.dalrilio.viz.network.WebRequest;
import com.dalrilio.viz.network.WebService;
import com.dalrilio.viz.util.FileUtility;
import com.dalrilio.viz.util.Utility;
import com.dalrilio.viz.widgets.RFUserWidget;
import com.dalrilio.viz.widgets.RFWidget;
import com.dalrilio.viz.xpath.XPath;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;

/**
 * Subclasses must implement handleData and override getXMLData to return a non-zero handle once
 * parsed, or every xpath accessor below reports the provider as not ready.
 */
public abstract class RFDataProvider extends RFObject {
    
    /**
     * Receives the outcome of a background request: what == 0 carries a WebRequest whose entity
     * holds the response, and any other value carries the Exception that stopped it. Property
     * lookups, mActivity and the dialog calls go to the enclosing provider, which execute also
     * passes in as mProvider, so both refer to the same object there.
     */
    private class RFDataHandler extends Handler {
        protected RFDataProvider mProvider;
        protected RFObject mCallerObject;
        
        /**
         * Binding to the given looper makes handleMessage run on that looper's thread.
         */
        public RFDataHandler(Looper looper, RFObject callerObject, RFDataProvider provider) {
            super(looper);
            mProvider = provider;
            mCallerObject = callerObject;
        }
        
        /**
         * Without a looper argument, Android's Handler binds to the looper of the constructing
         * thread. execute builds this handler on its calling thread, so that thread must have a
         * looper.
         */
        public RFDataHandler(RFObject callerObject, RFDataProvider provider) {
            mProvider = provider;
            mCallerObject = callerObject;
        }
        
        @Override
        public void handleMessage(Message msg) {
            InputStream is = null;
            
            if (msg.what == 0) {
                WebRequest webRequest = (WebRequest)msg.obj;
                HttpEntity httpEntity = webRequest.getHttpEntity();
                
                // The progress dialog is removed under the same hide-activity-indicator condition
                // that execute used to show it.
                if (!getBooleanProperty("hide-activity-indicator", false)) {
                    LoadView.removeDialog(mActivity, RFConstants.DIALOG_PROGRESS);
                }
                
                try {
                    is = webRequest.getHttpEntity().getContent();
                    // getContentLength is a long and is negative when unknown. The cast and the >
                    // 0 test choose the pre-sized read only for a known length. For example, 2048
                    // reads into a 2048-character string, while -1 or 0 falls to readToString.
                    int contentLength = (int) httpEntity.getContentLength();
                    String buffer = null;
                    
                    // handle file data provider feature
                    if (mProvider instanceof RFFileDataProvider) {
                        // File providers consume the raw stream themselves and buffer stays null.
                        // So the cache entry and raw-data-response receive null, and
                        // save-to-location is given the stream instead of buffered text.
                        RFFileDataProvider data = (RFFileDataProvider) mProvider;
                        data.handleBinaryData(is);
                    } else {
                        // pre-allocate and read string
                        if (contentLength > 0) {
                            buffer = FileUtility.readToFixedSizeString(is, contentLength);
                        } else { // length isn't known
                            buffer = FileUtility.readToString(is);
                        }
                        
                        // pass in string to the data handler
                        handleData(buffer);
                    }

                    // allow-cache must be exactly "YES"; the text is keyed by the request's own
                    // URL.
                    if (getStringProperty("allow-cache", "NO").equals("YES")) {
                        Config.getTextCache().addText(webRequest.getURL(), buffer);
                    }
                    
                    // store the raw output
                    mProvider.setStringProperty("raw-data-response", buffer);

                    
                    
                    // save the contents to a file location
                    String saveToLocation = getStringProperty("save-to-location", null);
                    if (saveToLocation != null) {
                       // the response stream has already been read, so save the buffered text
                       saveToLocation(saveToLocation,
                               buffer != null ? new ByteArrayInputStream(buffer.getBytes()) : is);
                    }
                    
                    // trigger dependent targets to refresh
                    mProvider.updateDependentTargets();
                    
                    // trigger success actions
                    mProvider.executeMatchingActionsWithReferenceProviders("success");
                } catch (Exception ex) {
                    // trigger failed actions
                    mProvider.executeMatchingActionsWithReferenceProviders("failed");
                    
                    // Any exception from reading, handleData, caching, saving or refreshing
                    // dependents lands here, so failed fires instead of success. If the success
                    // actions themselves throw, both events fire.
                    Utility.LogException(TAG, ex);
                    Log.e(TAG, "handle message failed " + ex.getMessage());
                    Log.e(TAG, "while reading from " + webRequest.getURL());
                } finally {
                    // close off the stream
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ioex) {
                            Utility.LogException(TAG, ioex);
                        }
                    }
                }
            } else {
                // Every what other than 0 is a failed request. The dialog is dismissed the same
                // way, failed actions fire, and msg.obj is read as the Exception to log.
                if (!getBooleanProperty("hide-activity-indicator", false)) {
                    LoadView.removeDialog(mActivity, RFConstants.DIALOG_PROGRESS);
                }
                
                // trigger failed actions
                mProvider.executeMatchingActionsWithReferenceProviders("failed");
                
                Exception ex = (Exception)msg.obj;
                Utility.LogException(TAG, ex);
                String url = mActivity.getString(R.string.unknown);
                // The log shows the data-location tag as written, or the localized unknown string
                // when it is absent. This can differ from the address execute resolved through
                // getDownloadUrl.
                TagValue tagValueURL = TagValue.find("data-location", mProvider.getTagValues());
                if (tagValueURL != null)
                    url = tagValueURL.mValue;
                Log.e(TAG, "handle message failed " + ex.getMessage() + " url = " + url);
            }
            
            // execute any other load-finished actions that may be present
            mProvider.executeMatchingActionsWithReferenceProviders("load-finished");

            // release the pending request count taken in execute()
            mProvider.getLoadView().decrementActionRefreshCount(mProvider.getId(), "dataprovider execute" + mProvider.hashCode());
        }
    }


    protected static final String TAG           = "RFDataProvider";
   	protected static final int    MAX_ROWS      = 32;
   	
   	// The is the parent widget of this data provider, if there is one.
   	protected RFWidget mParentWidget; 
   	
   	// this is a list of other data providers that are interested in finding out
   	// "right now" if this data provider got refreshed (or failed, or whatever)
   	protected List<RFReferenceDataProvider> mReferenceProviderList = null; 

   	
   	
   	public RFDataProvider(Activity activity, String elementName) {
   		super(activity, elementName);
   	}
   	
   	
   	/**
   	 * Builds a fresh provider of the same name through the factory, with copied tag values and the
   	 * same id. mActionList is assigned by reference, so both providers share one action list.
   	 * mParentWidget and mReferenceProviderList are not set on the copy.
   	 */
   	public RFDataProvider copy() throws RFShortcodeException {
   			RFDataProvider newDataProvider = RFObjectFactory.createDataProvider(mActivity, getName());
   			List<TagValue> tagValues = TagValue.copy(getTagValues());
   			newDataProvider.setTagValues(tagValues);
   			newDataProvider.setId(getId());
   			newDataProvider.mActionList = mActionList;
   			return newDataProvider;
   	}


   	/**
   	 * Tag values the superclass leaves over are given to set. An empty list is returned, so
   	 * nothing is reported back as remaining.
   	 */
   	@Override
    public List<TagValue> setPropertiesInternal(List<TagValue> tagValueList, RFSandbox sandbox) throws RFShortcodeException {
   	    set(super.setPropertiesInternal(tagValueList, sandbox));
   	    return new ArrayList<TagValue>();
   	}

   	/**
   	 * Fills the given tag values through get and reports no leftovers.
   	 */
   	@Override
    public List<TagValue> getPropertiesInternal(List<TagValue> tagValueList) {
   	    get(tagValueList);
   	    return new ArrayList<TagValue>(0);
   	}
   	
   	/**
   	 * Called with the loaded text. It runs on execute's thread for inline, cached and asset data,
   	 * and on the RFDataHandler's thread for network responses. Any exception makes the load count
   	 * as failed.
   	 */
   	public abstract void handleData(String data) throws Exception;
   	/**
   	 * 0 means no parsed data. Every accessor below checks this before calling XPath.
   	 */
   	public long getXMLData() { return 0; }
   	
   	
   	@Override
    public void updateDependentTargets() {
        // The count is taken before posting, so LoadView sees pending work until the runnable
        // ends. The key matches the decrement at the end of run.
        getLoadView().incrementActionRefreshCount(getId(), "updateDependentTargets" + hashCode());
        // runOnUiThread runs the Runnable at once when already on the UI thread and posts it
        // otherwise. Either way, children are updated on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
   	        public void run () {
                try {
                    // Each child is updated and then executed with itself as caller if its
                    // autoExecute agrees. For data providers, that is their auto-load property.
                    Iterator<RFObject> iter = mNotifyChildList.iterator();
                    while (iter.hasNext()) {
                        RFObject target = iter.next();
                        target.update();
                        
                        if (target.autoExecute(target.getTagValues()))
                            target.execute(target);
                    }   
                    
                    if (mReferenceProviderList != null) {
                        Iterator<RFReferenceDataProvider> referenceIter = mReferenceProviderList.iterator();
                        while (referenceIter.hasNext()) {
                            RFReferenceDataProvider referenceProvider = referenceIter.next();
                            
                            // reference providers are re-executed with this provider as the caller
                            referenceProvider.execute(RFDataProvider.this);
                        }
                    }
                    
                } catch (Exception ex) {
                    // An exception from one target stops the loop over the remaining ones. Because
                    // it is caught, the decrement below still runs.
                    Utility.LogException("RFDataProvider", ex);
                }
                
                // The qualified RFDataProvider.this is required here. Inside the Runnable, a bare
                // hashCode() would be the Runnable's own and the key would never match the
                // increment.
                getLoadView().decrementActionRefreshCount(getId(), "updateDependentTargets" + RFDataProvider.this.hashCode());
                
            }
        });
    }
   	
   	/**
   	 * The tagValues argument is ignored; the auto-load property, default "YES", is read and
   	 * converted by Utility.getBoolean.
   	 */
   	@Override
    public boolean autoExecute(List<TagValue> tagValues) {
   	    return Utility.getBoolean(getStringProperty("auto-load", "YES"));
   	}
   	
   	/**
   	 * The same auto-load property controls both loading at startup and re-executing after a parent
   	 * refreshes through updateDependentTargets.
   	 */
   	@Override 
   	public boolean executeOnLoad() {
   	    return Utility.getBoolean(getStringProperty("auto-load", "YES"));
   	}
   	
   	/**
   	 * Superclass functions take precedence: if super handles the name, true is returned without
   	 * checking the names below. Unknown names return false.
   	 */
   	@Override 
    public boolean applyFunction(String functionName, RFPropertiesImpl properties) throws RFActionException, RFShortcodeException, Exception {
   	    boolean result = true;
   	    
   	    if (super.applyFunction(functionName, properties)) {
   	        
   	    } else if (functionName.equals("refresh")) {
   	        try {
   	            // result is execute's own return value. For a network request, true only means the
   	            // request was started.
   	            result = execute(this);
   	        } catch (Exception ex) {
   	            Utility.LogException(TAG, ex);
   	            throw new RFActionException(ex.getMessage());
   	        }
        
   	    } else if (functionName.equals("extract")) {
   	        executeMatchingActionsWithReferenceProviders("extraction-started");

   	        String file = properties.getStringProperty("archive-path", "");
   	        String location = properties.getStringProperty("extraction-path", "");

   	        // The archive path is rebuilt from FileUtility's directory and file-name parts. The
   	        // extraction path keeps only the directory part FileUtility returns.
   	        try {
    	        // turn to a normal path
    	        file = FileUtility.getFilePath(file, getActivity()) + FileUtility.getFileName(file);
    	        location = FileUtility.getFilePath(location, getActivity());
    	        
    		    // A false result from unzip and any exception are treated the same:
    		    // extraction-failed fires and false is returned.
    		    if (FileUtility.unzip(file, location))
    		        executeMatchingActionsWithReferenceProviders("extraction-finished");
    	        else {
    	            executeMatchingActionsWithReferenceProviders("extraction-failed");
    	            result = false;
    	        }
   	        } catch (Exception e) {
   	            executeMatchingActionsWithReferenceProviders("extraction-failed");
   	            result = false;
   	        }
   	    } else if (functionName.equals("delete-file")) {
   	        String filePath = properties.getStringProperty("file-path", "");
   	        File folder = getActivity().getFilesDir();
   	        
   	        if (filePath.startsWith("docs://"))
   	            filePath = filePath.substring("docs://".length());
   	        
   	        if (filePath.startsWith("cache://")) {
   	            filePath = filePath.substring("cache://".length());
   	            folder = getActivity().getCacheDir();
   	        }
   	        
   	        try {
   	            // File.delete reports a missing file by returning false rather than throwing. That
   	            // value is not read, so result becomes false only when an exception is raised.
   	            File file = new File(folder + "/" + filePath);
   	            file.delete();
   	        } catch (Exception e) {
   	            result = false;
   	        }
   	    } else {
   	        result = false;
   	    }
   	    return result;
   	}
   	
   	/**
   	 * Every property whose key begins with request_header becomes a header named by the text after
   	 * the first dot. For example, request_header.Accept with value application/json adds the
   	 * header Accept: application/json. A key with no dot gives indexOf -1, so the whole key
   	 * becomes the name.
   	 */
   	public void setRequestHeaders(NetworkOperation networkOperation) {
   	    String header;
   	    
   	    Set<Map.Entry<String, RFPropertiesImpl.Property>> entrySet = mPropertyTable.entrySet();
        Iterator<Map.Entry<String, RFPropertiesImpl.Property>> iter = entrySet.iterator(); 
        
        while (iter.hasNext()) {
            Map.Entry<String, RFPropertiesImpl.Property> entry = iter.next();
            String tag = entry.getKey();
            RFPropertiesImpl.Property value = entry.getValue();
            
            if (tag.startsWith("request_header")) {
                
                // find the dot index
                int ichDot =  tag.indexOf('.');
                
                // get everything past the dot
                header = tag.substring(ichDot + 1);
                networkOperation.addRequestHeader(header, value.toString());
            }
        }
   	}
   	
   	/**
   	 * Appends each submit_value.<name> property as a query parameter, in the property table's
   	 * iteration order.
   	 */
   	public String addSubmitValues(String httpAddr) throws UnsupportedEncodingException {
        String paramName;
        
        Set<Map.Entry<String, RFPropertiesImpl.Property>> entrySet = mPropertyTable.entrySet();
        Iterator<Map.Entry<String, RFPropertiesImpl.Property>> iter = entrySet.iterator(); 
        boolean fFirst = true;
        
        while (iter.hasNext()) {
            Map.Entry<String, RFPropertiesImpl.Property> entry = iter.next();
            String tag = entry.getKey();
            RFPropertiesImpl.Property value = entry.getValue();
            
            if (tag.startsWith("submit_value")) {
                
                // find the dot index
                int ichDot =  tag.indexOf('.');
                
                // get everything past the dot
                paramName = tag.substring(ichDot + 1);
                // check if this is the first value, if so, append a question mark (an
                // ampersand when the address has a query already) and set the flag to false
                if (fFirst) {
                    httpAddr += (httpAddr.indexOf('?') == -1) ? "?" : "&";
                    fFirst = false;
                } else {
                    // otherwise, append an ampersand character
                    httpAddr += "&";
                }

                // done, now, no matter what, append the result to the uri
                httpAddr += paramName + "=" + URLEncoder.encode(value.toString(), "utf-8");
            }
        }
        // The address comes back unchanged when no submit_value property exists.
        return httpAddr;
   	}
   	
   	 /**
   	  * submit_value.<name> properties become POST form fields, and file_attachments.<name>
   	  * properties become file attachments. The same after-the-first-dot rule names both. Returns
   	  * true when at least one of either was added.
   	  */
   	 public boolean getPostSubmitValues(NetworkOperation networkOperation) throws UnsupportedEncodingException {
         String paramName;
         boolean fParamsExist = false;
         String fileName;
         
         Set<Map.Entry<String, RFPropertiesImpl.Property>> entrySet = mPropertyTable.entrySet();
         Iterator<Map.Entry<String, RFPropertiesImpl.Property>> iter = entrySet.iterator(); 
         
         while (iter.hasNext()) {
             Map.Entry<String, RFPropertiesImpl.Property> entry = iter.next();
             String tag = entry.getKey();
             RFPropertiesImpl.Property value = entry.getValue();
             
             if (tag.startsWith("submit_value")) {
                 
                 // find the dot index
                 int ichDot =  tag.indexOf('.');
                 
                 // get everything past the dot
                 paramName = tag.substring(ichDot + 1);
                 // add it as a post value
                 networkOperation.addPostValue(paramName, value.toString());
                 fParamsExist = true;
             }
             
             if (tag.startsWith("file_attachments")) {
                 
                 // find the dot index
                 int ichDot =  tag.indexOf('.');
                 
                 // get everything past the dot
                 paramName = tag.substring(ichDot + 1);
                 
                 if (Utility.isFileResource(value.toString()))
                     fileName = value.toString().substring("file://".length());
                 else
                     fileName = FileUtility.getFilePath(value.toString(), getActivity()) + FileUtility.getFileName(value.toString());
                 
                 networkOperation.addFileAttachment(paramName, fileName);
                 fParamsExist = true;
             }
             
         }
         return fParamsExist;
    }
   	
   	/**
   	 * Fires this provider's own matching actions first, then each reference provider's actions for
   	 * the same event, in registration order.
   	 */
   	protected void executeMatchingActionsWithReferenceProviders(String eventName) {
   	    executeMatchingActions(eventName);
   	    if (mReferenceProviderList != null) {
		    Iterator<RFReferenceDataProvider> iter = mReferenceProviderList.iterator();
		    while (iter.hasNext()) {
		        RFReferenceDataProvider referenceProvider = iter.next();
		        referenceProvider.executeMatchingActions(eventName);
		    }
	    }
   	}
	
   	 /**
   	  * Keeps the text from the first '<' through the last '>' inclusive, so "xx<a>1</a>\r" becomes
   	  * "<a>1</a>". An empty buffer gives "". If no '<' comes before a '>', the start passes the
   	  * end and substring throws StringIndexOutOfBoundsException, which execute catches, leaving
   	  * data null.
   	  */
   	 public static String stripAndroidAssetGarbage(StringBuffer sb) {
         int ichStart = 0;
         int length = sb.length();
         for (ichStart = 0; ichStart < length; ichStart++) {
             if (sb.charAt(ichStart) == '<')
                 break;
         }
         int ichEnd = 0;
         for (ichEnd = length - 1; ichEnd >= 0; ichEnd--) {
             if (sb.charAt(ichEnd) == '>')
                 break;
         }
         return sb.substring(ichStart, ichEnd + 1); 
    }
    
	 @Override
	 public boolean execute(RFObject callerObject) throws Exception {
	    
	    // load-started fires before any check. A provider with neither data-location nor data
	    // therefore returns false after load-started, without success, failed or load-finished.
	    executeMatchingActionsWithReferenceProviders("load-started");
	    
        String httpAddr = getStringProperty("data-location", null);
        // Only the exact string "YES" enables the cache, for both lookup here and storing in
        // RFDataHandler.
        boolean fAllowCache = getStringProperty("allow-cache", "NO").equals("YES");
        String saveToLocation = getStringProperty("save-to-location", null);
        boolean fSuccess = true;
        String data = null;
            
        // don't need to store the call object since the background handler
        // already remembers it here.
        if (httpAddr == null) {
            // Without data-location, the inline data property is the only source.
            data = getStringProperty("data", null);
            if (data == null) {
                return false;
            } 
        } else if ((httpAddr.toLowerCase().startsWith("https") || httpAddr.toLowerCase().startsWith("http")) && fAllowCache) {
            // the answer is kept under the address asked, which holds a GET's submit values
            data = Config.getTextCache().getXmlText(getStringProperty("method", "get").equalsIgnoreCase("post") ? httpAddr : addSubmitValues(httpAddr));
        } else if (!httpAddr.toLowerCase().startsWith("https") && !httpAddr.toLowerCase().startsWith("http")) {   
            // Any address not starting with "http" (case-insensitive; "https" also matches) is
            // opened as an asset. readLine drops line breaks, so lines are joined without them
            // before stripping.
            InputStream is = null;
            try {
                is = openAsset(httpAddr);
            
                BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
                StringBuffer sb = new StringBuffer();
                String line;
                while ((line = br.readLine()) != null) {
                   sb.append(line);
                }
                data = stripAndroidAssetGarbage(sb);
            } catch (Exception ex) {
                // A failed asset read leaves data null. Control then reaches the download branch
                // below with the same address.
                data = null;
            } finally {
            
                // close off the stream
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ioex) {}
                }
            }
        } 
        
        // Synchronous path for inline, cached and asset text. No refresh count is taken for it,
        // because everything finishes before execute returns, and updateDependentTargets takes its
        // own.
        if (data != null) {
            
            // store the raw output
            setStringProperty("raw-data-response", data);
            // Saving, refreshing dependents and success run only if handleData returns normally.
            // raw-data-response is already set even when handleData then throws.
            try {
                // pass in string to the data handler
                long beforeTime = System.currentTimeMillis();
                handleData(data);
                
                // save the contents to a file location
                if (saveToLocation != null) {
                    // getBytes uses the platform default charset, while assets were read as UTF-8.
                    InputStream is = new ByteArrayInputStream(data.getBytes());
                    saveToLocation(saveToLocation, is);
                }

                // trigger dependent targets to refresh
                long afterTime = System.currentTimeMillis();
                Log.d(LoadView.TAG_TIME, "processing raw data for " + getId() + " " + (afterTime - beforeTime) + " msec");
                updateDependentTargets();
                
                // trigger success actions
                executeMatchingActionsWithReferenceProviders("success");
                fSuccess = true;
            } catch (Exception ex) {
                Utility.LogException(TAG, ex);
                // trigger error actions
                executeMatchingActionsWithReferenceProviders("failed");
                Log.e(TAG, "while reading from " + httpAddr);
                fSuccess = false;
             } 
             
             // execute any other load-finished actions that may be present
             executeMatchingActionsWithReferenceProviders("load-finished");
             
        } else if (httpAddr != null) {
            
            // calculate the full download url
            httpAddr = LoadView.getDownloadUrl(this, httpAddr);
            // Reached when no text was obtained, such as a cache miss or a failed asset read. Only
            // an address that getDownloadUrl resolves to http(s) goes to the network; anything
            // else fails at once.
            if (httpAddr.toLowerCase().startsWith("https") || (httpAddr.toLowerCase().startsWith("http"))) {
                 
                 // check for oauth authentication
                 String authMethod = getStringProperty("auth-method", null);
                 // method defaults to get and is compared case-insensitively. Any value other than
                 // post keeps submit values in the query string, delete included.
                 String method = getStringProperty("method", "get");
                 boolean fUsePost = method.equalsIgnoreCase("post");
                 boolean fUseDelete = method.equalsIgnoreCase("delete");
                 // auth-method must be exactly OAUTH or OAUTH2 for RFOAuth to make the request.
                 // That path gets the same RFDataHandler and the same refresh-count key.
                 if (authMethod != null && (authMethod.equals("OAUTH") || authMethod.equals("OAUTH2"))) {
                     // track the pending request
                     getLoadView().incrementActionRefreshCount(getId(), "dataprovider execute" + hashCode());
                     RFOAuth oAuth = new RFOAuth(getActivity());
                     oAuth.oAuthFromProperties(this, authMethod, httpAddr, method, new BackgroundHandler(new RFDataHandler(callerObject, this)));
                 }
                 
                 else {
                     // check for auth-username and auth-password
                     String authUsername = getStringProperty("auth-username", null);
                     String authPassword = getStringProperty("auth-password", null);
                     String contentType = getStringProperty("content-type", null);
                     String httpBody = getStringProperty("http-body", null);
                     
                     // track the pending request
                     getLoadView().incrementActionRefreshCount(getId(), "dataprovider execute" + hashCode());
                     // For POST, submit values go into the form body through getPostSubmitValues
                     // instead of the URL.
                     if (!fUsePost)
                         httpAddr = addSubmitValues(httpAddr);
                     // Credentials, content type and body are passed as read and may be null.
                     NetworkOperation networkOperation = new NetworkOperation(httpAddr, authUsername, authPassword, new BackgroundHandler(new RFDataHandler(callerObject, this)));
                     if (fUsePost) {
                         networkOperation.usePost();
                         getPostSubmitValues(networkOperation);
                     }
                     if (fUseDelete) {
                         networkOperation.useDelete();
                     }
                     networkOperation.setContentType(contentType);
                     networkOperation.setBody(httpBody);
                     setRequestHeaders(networkOperation);
                     // The request is issued before the dialog is shown. fSuccess being true here
                     // only means the request started; the outcome arrives later in RFDataHandler.
                     WebService.makeRequest(networkOperation);
                     if (!getBooleanProperty("hide-activity-indicator", false)) {
                         LoadView.showDialog(mActivity, RFConstants.DIALOG_PROGRESS);
                     }
                     fSuccess = true;
                     
                 }
            } else {
                // the asset could not be read and there is no server to ask
                executeMatchingActionsWithReferenceProviders("failed");
                executeMatchingActionsWithReferenceProviders("load-finished");
                fSuccess = false;
            }
        }
        return fSuccess;
   	}
   	
   	/**
   	 * Creates the directory chain, then copies the stream in 1024-byte blocks until read returns
   	 * -1. Failures are logged and not rethrown, so the caller gets no signal of a failed save.
   	 */
   	public void saveToLocation(String location, InputStream data) {
        FileOutputStream fos = null;
        try {
            String filePath = FileUtility.getFilePath(location, getActivity());
            String fileName = FileUtility.getFileName(location);
            File path = new File(filePath);
            // mkdirs returns false when the directories already exist. Its result is not needed,
            // because opening the file below fails if the directory is really missing.
            path.mkdirs();
            File file = new File(filePath, fileName);
            fos = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            DataOutputStream out = new DataOutputStream(bos);
            
            byte[] bytes = new byte[1024];
            
            for (int byteCount = data.read(bytes); 
            byteCount != -1; 
            byteCount = data.read(bytes))
                out.write(bytes, 0, byteCount);
            
            out.flush();
            // Closing out also closes the buffered stream and fos beneath it.
            out.close();
        } catch (Exception ex) {
            Utility.LogException("RFDataProvider", ex);
        } finally {
            // close off the file when a read or write failed (closing it again does nothing)
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ioex) {}
            }
        }
   	}
   	
   	/**
   	 * Delegates to getString, so the result is null when not loaded and "" when the expression
   	 * yields nothing.
   	 */
   	public String getStringValue(String reference) throws RFDataProviderException {
        return getString(reference);
    }
 
    /**
     * Return string value of requested expression in single row of a string list.           
     * @param listDataPath    the string list expression 
     * @param elementReference    the string element name or "." for straight list
     * @return    the string value directly from xpath expression
     * @exception    RFDataProviderException
     */
    public String getStringValue(String listDataPath, String elementReference, int rowIndex) throws RFDataProviderException {
        // Unlike the two-argument form and getString, this overload returns "" rather than null
        // when the provider is not loaded.
        String value;
        if (getXMLData() == 0) {
            Log.e(TAG, "source provider " + getId() + " is not ready to populate expression " + listDataPath + "/" + elementReference);           
            value = "";
        } else {
            try {
                long xmlData = getXMLData();
                // "." calls xpathStraightElement with the list path alone. Any other reference is
                // passed to xpathElement as the element within the row at rowIndex.
                if (elementReference.equals("."))
                    value = XPath.xpathStraightElement(xmlData, listDataPath, rowIndex);
                else
                    value = XPath.xpathElement(xmlData, listDataPath, rowIndex, elementReference);
                if (value == null) {
                    value = "";
                }
            } catch (Exception e) {       
                // The original exception is not attached; the message names the path, element,
                // provider id and row.
                throw new RFDataProviderException("failed to evaluate xpath expression " + listDataPath + "/" + elementReference + " in data provider " + this.getId() + " at rowIndex" + rowIndex);
            }
        }
        return value;
    }
   	
    /**
     * Return string value of requested expression in single row of a string list.           
     * @param elementReference    the string list expression
     * @return    the string value directly from xpath expression
     * @exception    RFDataProviderException
     */
    public String getStringValue(String elementReference, int rowIndex) throws RFDataProviderException {
        // Returns null when not loaded and "" when the expression yields null, so callers can tell
        // the two cases apart.
        String value;
        if (getXMLData() == 0) {
            Log.e(TAG, "source provider " + getId() + " is not ready to populate expression " + elementReference);
            value = null;
        } else {
            try {
                long xmlData = getXMLData();
                value = XPath.xpathStraightElement(xmlData, elementReference, rowIndex);
                if (value == null) {
                    value = "";
                }
            } catch (Exception e) {       
                throw new RFDataProviderException("failed to evaluate xpath expression " + elementReference + " in data provider " + this.getId() + " at rowIndex" + rowIndex);
            }

        }
        return value;
    }
    
    /**
     * Return the number of elements in a string list.           
     * @param elementReference    the string list name
     * @return    the length of the list
     * @exception    RFDataProviderException
     */
    public int getLengthValue(String elementReference) throws RFDataProviderException {
        // Returns -1 when the provider is not loaded, otherwise the xpath count.
        return getStringListLength(elementReference);
    }
    
    /**
     * getCount repeats the readiness check, so -1 can come from either place.
     */
    private int getStringListLength(String fullElementReference) throws RFDataProviderException {
        int count;
        if (getXMLData() == 0) {
            Log.e(TAG, "source provider " + getId() + " is not ready to populate expression");           
            count = -1;
        } else {
            try {
                count = getCount(fullElementReference);
            } catch (Exception e) {       
                throw new RFDataProviderException("failed to evaluate xpath expression " + fullElementReference);
            }
        }
        return count;
    }
    
    /**
     * Joins path and element, so "feed/entry" with "title" becomes "feed/entry/title", and "."
     * uses the path alone. The result is null when not loaded, when nothing matches, or on any
     * exception, including a non-String element failing its cast. It is never an empty array.
     */
    public String[] getStringList(String listDataPath, String elementReference) {
        String[] result;
        long xmlData = getXMLData();
        if (xmlData == 0) {
            Log.e(TAG, "source provider " + getId() + " is not ready to populate expression");           
            result = null;
        } else {
            
            // ok, there is some data now
            String fullElementReference = listDataPath;
            if (!elementReference.equals("."))
                fullElementReference += "/" + elementReference;

            try {
                Object [] listElement = XPath.xpathVector(xmlData, fullElementReference);
                if (listElement != null) {
                    int numElements = listElement.length;
                    if (numElements != 0) {
                        result = new String[numElements];
                        for (int i = 0; i < numElements; i++) {
                            result[i] = (String) listElement[i];
                        }
                        return result;
                    }
                }
            } catch (Exception e) {
                return null;
            }
            result = null;
        }
        return result;
    }
   	
    /*
     * Evaluates an xpath scalar expression against the loaded data.
     */
    public String getString(String reference) throws RFDataProviderException {
        String value;
        if (getXMLData() == 0) {
            Log.e(TAG, "source provider " + getId() + " is not ready to populate expression " + reference);           
            value = null;
        } else {
            try {
                long xmlData = getXMLData();
                value = XPath.xpathScalar(xmlData, reference);
                if (value == null) {
                    value = "";
                }
            } catch (Exception e) {       
                throw new RFDataProviderException("failed to evaluate xpath expression " + reference + " in data provider " + this.getId());
            }       
        }
        return value;
    }
 
    /**
     * A null expression throws before the readiness check. A provider that is not loaded gives -1.
     */
    public int getCount(String xpathRef) throws RFDataProviderException {
        if (xpathRef == null)
            throw new RFDataProviderException("getCount: xpath expression is NULL");
        
        int count;
        long xmlData = getXMLData();
        if (xmlData == 0) {
            Log.e(TAG, "xpath expression " + xpathRef + " from datasource " + this.getId()
                + " is not ready to get count for " + xpathRef);      
            count = -1;
        } else {
            try {
                count = XPath.xpathCount(xmlData, xpathRef);
            } catch (Exception e) {       
                throw new RFDataProviderException("failed to evaluate xpath expression " + xpathRef + " in data provider " + this.getId());
            }
        }
        return count;
    }
    
    public void setParentWidget(RFWidget rfWidget) {
        mParentWidget = rfWidget;
    }
    
    public RFWidget getParentWidget() {
        return mParentWidget;
    }
    
    /**
     * Returns the inherited mUpdateParent, not mParentWidget.
     */
    public RFObject getParent() {
        return mUpdateParent;
    }
    
    /**
     * fCallerScope is ignored. A null parent widget gives null, and a parent widget that is not an
     * RFUserWidget throws ClassCastException.
     */
    public RFUserWidget findParentUserWidget(boolean fCallerScope) { 
        return (RFUserWidget)mParentWidget;
    }
    
    /**
     * The list is created on first use, and contains, which uses equals, rejects duplicates. Each
     * reference provider is therefore notified once per event and re-executed once per refresh;
     * false reports a duplicate.
     */
    public boolean addReferenceProvider(RFReferenceDataProvider rfReferenceDataProvider) {
        boolean added;
        if (mReferenceProviderList == null)
            mReferenceProviderList = new ArrayList<RFReferenceDataProvider>();
        if (!mReferenceProviderList.contains(rfReferenceDataProvider)) {
            mReferenceProviderList.add(rfReferenceDataProvider);
            added = true;
        } else 
            added = false;
        return added;
    }
}
