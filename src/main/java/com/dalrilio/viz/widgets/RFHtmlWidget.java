package com.dalrilio.viz.widgets;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View.MeasureSpec;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalrilio.viz.RFPropertiesImpl;
import com.dalrilio.viz.RFSandbox;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.exceptions.RFActionException;
import com.dalrilio.viz.exceptions.RFShortcodeException;
import com.dalrilio.viz.util.StringUtil;
import com.dalrilio.viz.util.Utility;
import com.dalrilio.viz.views.RFHtmlView;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/*
 * Extends RFWidget to encapsulate a rendering container for HTML/CSS content,
 * backed by a webkit browser.
 */
public class RFHtmlWidget extends RFWidget {
	/**
	 * Log tag for this widget's debug output.
	 */
	protected final String TAG = "RFHtmlWidget";
	
	protected static final float DEFAULT_FONT_SIZE = 16.0f;
	
	protected final String PDF_EXTENSION = ".pdf";
	/**
	 * Prefix placed in front of any URL ending in ".pdf", so the document is shown through an
	 * online viewer page instead of being loaded directly.
	 */
	protected final String PDF_VIEWER = "http://docs.google.com/gview?embedded=true&url=";
	
	protected String mBasePath = null;
	/**
	 * When true, every link the user follows is handed to an external app through ACTION_VIEW, and
	 * the web view does not load it.
	 */
	protected boolean mfNavigateExternal = false; // load URL links with the os web browser?
	/**
	 * Consulted only when mfNavigateExternal is false. If both flags are false, followed links are
	 * swallowed and nothing loads.
	 */
	protected boolean mfAutoFollowUserLinks = true; // whether to automatically follow links followed by the user
	/**
	 * Exposed as the "last-user-followed-link" property by getPropertiesInternal.
	 */
	protected String mLastUserFollowedLink = null;
	protected String mHTMLContent = null;
	protected boolean mfAutoFormat = false;
	
	// Web view control attributes...
 	protected boolean mfCanGoForward = true;
	protected boolean mfCanGoBackward = true;

	// Padding in device pixels, taken from the layout info
	protected int mPaddingLeft = 0;
	protected int mPaddingTop = 0;
	protected int mPaddingRight = 0;
	protected int mPaddingBottom = 0;

	/**
	 * Constructor
	 * @param originActivity
	 * @param fAssignTagValues
	 * @param widgetName
	 */
	public RFHtmlWidget ( Activity originActivity, boolean fAssignTagValues, String widgetName ) {
		// The view is built here only when fAssignTagValues is set. Otherwise mView stays unset
		// until createView is called.
		super(originActivity, widgetName);
		
		if ( fAssignTagValues ) createView(originActivity);
	}

	@Override
	public void createView(Context originContext) {
		// Every other method casts mView to RFHtmlView or WebView, so this must run before
		// properties, layout or functions are applied.
		mView = new RFHtmlView(this, originContext);
		
		RFHtmlView htmlView = ((RFHtmlView)mView);
		htmlView.setBackgroundColor(Color.WHITE);
		htmlView.getSettings().setJavaScriptEnabled(true);
		htmlView.getSettings().setUseWideViewPort(mfAutoFormat);
		htmlView.getSettings().setLoadWithOverviewMode(mfAutoFormat);
		
		((RFHtmlView)mView).setWebViewClient(new WebViewClient() {
		    @Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		    	Log.e("RFHtmlWidget", "WebView Error: " + description);
		    	executeMatchingActions("error");
		    }
		    
		    @Override
		    public void onPageFinished(WebView view, String url) {
		    	// Set before the actions run, so "load-finished" handlers can read the
		    	// "current-url" property.
		    	setProperty("current-url", url);
		    	executeMatchingActions("load-finished");
		    }
		    
		    @Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    	executeMatchingActions("load-started");
		    }
		    
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	// Returning true tells the WebView not to load the URL itself; returning false
		    	// lets it load normally.
		    	boolean fHandledInternal = true;
		    	// Recorded before the actions run, so "user-followed-link" handlers see this URL.
		    	mLastUserFollowedLink = url;
		    	executeMatchingActions("user-followed-link");
		    	
		    	if (mfNavigateExternal) {
		    		try {
		    			view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		    		} catch (ActivityNotFoundException ex) {
		    			Utility.LogException(TAG, ex);
		    		}
		    	} else if ( mfAutoFollowUserLinks ) {
		    		fHandledInternal = false;  // let the web view load the link itself
		    	}
		    	return fHandledInternal;
		    }
		});		
	}
	
	@Override
	public List<TagValue> setPropertiesInternal ( List<TagValue> assignments, RFSandbox sandbox ) throws RFShortcodeException {
		// The base class consumes the tags it knows. Only its leftovers are examined here.
		List<TagValue> unprocessed = super.setPropertiesInternal( assignments, sandbox );

		boolean fContentLoad = false;
		boolean fAutoFormatChanged = false;
		boolean fAutoFormat = true;
		// Assumes createView has already run.
		WebView webView = (WebView)mView;
		
		String newHtmlContent = null;
		ArrayList<TagValue> unprocessedTagValues = new ArrayList<TagValue>();
		for ( int iProp=0;iProp<unprocessed.size();iProp++ ) {
			TagValue tagValue = unprocessed.get(iProp);
			
			if ( tagValue.mTag.equals("allow-scroll") ) {
				// parsed but not applied to the web view
				Utility.getBoolean(tagValue.mValue);
			} else if ( tagValue.mTag.equals("font") ) {
				// For example, "Helvetica:14.7" gives a minimum font size of 14.
				int fontSize = parseFontSize(tagValue.mValue);
				webView.getSettings().setMinimumFontSize(fontSize);
			} else if ( tagValue.mTag.equals("auto-format") ) {
				mfAutoFormat = Utility.getBoolean(tagValue.mValue);
				webView.getSettings().setUseWideViewPort(mfAutoFormat);
				webView.getSettings().setLoadWithOverviewMode(mfAutoFormat);
			} else if ( tagValue.mTag.equals("stylesheet") ) {
				// stylesheets are not applied
			} else if ( tagValue.mTag.equals("html-content") ) {
				// Escape percent signs as HTML character references
				newHtmlContent = tagValue.mValue.replace("%", "&#37;");
				// If several html-content tags arrive in one batch, the last one wins. Loading
				// happens once, after the loop.
				fContentLoad = true;
			} else if ( tagValue.mTag.equals("base-path") ) {
				mBasePath = tagValue.mValue;
			} else if (tagValue.mTag.equals("allow-user-zoom")) {
				boolean fEnabled = Utility.getBoolean(tagValue.mValue);
				webView.getSettings().setBuiltInZoomControls(fEnabled);
			} else if (tagValue.mTag.equals("auto-format")) {
				fAutoFormat = Utility.getBoolean(tagValue.mValue);
				fAutoFormatChanged = (fAutoFormat != mfAutoFormat);
			} else if (tagValue.mTag.equals("url")) {
				String url = tagValue.mValue;
				// A URL equal to the page already shown is not reloaded.
				String currentURL = webView.getUrl();
				if (currentURL == null || !currentURL.equals(url)) {
					// PDFs are shown through an online viewer
		    		if (url.endsWith(PDF_EXTENSION)) {
		    			url = PDF_VIEWER + url;
		    		}
					// Image URLs get a wide viewport. All other URLs turn it off, overriding any
					// earlier auto-format setting.
					if (url.endsWith("gif") || url.endsWith("jpeg") || url.endsWith("png")) {
						webView.getSettings().setUseWideViewPort(true);
					} else {
						webView.getSettings().setUseWideViewPort(false);
					}
					// Non-http URLs are treated as paths into the app's assets
					if (!url.startsWith("http")) {
						if (url.startsWith("/")) { // remove leading slash
							url = url.substring(1);
						}
						url = "file:///android_asset/" + url;
					}
					
					webView.loadUrl(url); 
				}
			} else if (tagValue.mTag.equals("open-links-externally")) {
				mfNavigateExternal = Utility.getBoolean(tagValue.mValue);
			} else if (tagValue.mTag.equals("auto-follow-user-links")) {
				mfAutoFollowUserLinks = Utility.getBoolean(tagValue.mValue);
			} else {
				unprocessedTagValues.add(tagValue);
			}
		}
		
		if (fAutoFormatChanged) {
			webView.getSettings().setLoadWithOverviewMode(fAutoFormat);
		}

	    // Null or empty content leaves mHTMLContent and the page as they were.
	    if ( fContentLoad && newHtmlContent != null && !newHtmlContent.equalsIgnoreCase("")) {
	    	mHTMLContent = newHtmlContent;
	    	// Load html content into widget...
		    String htmlData = mHTMLContent;
		    
		    // Wrap the content with an html/body tag pair unless it already has one
	    	if (!StringUtil.hasSoftHeaderAndTrailer("<html><body>", "</body></html>", mHTMLContent)) {
	    		htmlData = "<html><body>" + mHTMLContent + "</body></html>";
	    	}
	    	
		    if (mBasePath != null) {
		    	// The base path is used to resolve relative links and resources in the HTML
		    	// string.
		    	webView.loadDataWithBaseURL(mBasePath, htmlData, "text/html", "utf-8", null);
		    } else {
		    	webView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
		    }
	    }
		
		return unprocessedTagValues;
	}	

	@Override
	public List<TagValue> getPropertiesInternal ( List<TagValue> tagValues ) {
		WebView webView = (WebView)mView;
		List<TagValue> unprocessedTagValues = super.getPropertiesInternal(tagValues);
		ArrayList<TagValue> newUnprocessedTagValues = new ArrayList<TagValue>();
		
		// Recognised tags are filled in place on the caller's TagValue objects. Only unrecognised
		// tags are passed back.
		for (int iTag = 0; iTag<unprocessedTagValues.size(); iTag++) {
			TagValue tv = unprocessedTagValues.get(iTag);
			if (tv.mTag.equals("last-user-followed-link")) {
				tv.mValue = mLastUserFollowedLink;
			} else if (tv.mTag.equals("can-go-forward")) {
				// The value comes from the WebView's live history, not from mfCanGoForward.
				tv.mValue = Utility.toYesNo(webView.canGoForward());
			} else if (tv.mTag.equals("can-go-backward")) {
				tv.mValue = Utility.toYesNo(webView.canGoBack());
			} else {
				newUnprocessedTagValues.add(tv);
			}
		}
		
		return newUnprocessedTagValues;
	}		
	
	/**
	 * Return the font size given in a font specification.
	 * @param value	name:N where N is the (float) font size; the default size is
	 * 				returned if it is missing or cannot be parsed.
	 */
	public static int parseFontSize ( String value ) {
		// The result is used when the value is null, has no ":" part, or fails to parse; any
		// exception is swallowed. For example, "Arial" gives 16.
		float fontSize = DEFAULT_FONT_SIZE;
		try {
			StringTokenizer tok = new StringTokenizer(value, ":");
			if (tok.hasMoreTokens()) { tok.nextToken(); if (tok.hasMoreTokens()) {
				String fontSizeString = tok.nextToken();
				fontSize = Utility.parseFloat(fontSizeString);	
			}}
		} catch (Exception ex) { /* ignore */ }

		// Truncates rather than rounds, so 15.9 becomes 15.
		return (int)(fontSize);
	}

	@Override
	public boolean willScroll ( int delX, int delY ) {
		RFHtmlView htmlView = (RFHtmlView)mView;
		return htmlView.willScroll(delX, delY);
	}
		
	@Override
    protected void setPaddingFromFrame ( CGRect frame, CGRect contentBounds ) {
        // Device pixel equivalents for padding (to compensate for actual resolution and density of current device)...
        CGSize ulPadding = new CGSize(layoutInfo.leftPadding, layoutInfo.topPadding);
        // Layout units are converted to device pixels, so padding scales with screen density. The
        // results are cached for measuring and layout.
        CGSize ulPaddingDevice = ulPadding.sizeToDevice();
        CGSize lrPadding = new CGSize(layoutInfo.rightPadding, layoutInfo.bottomPadding);
        CGSize lrPaddingDevice = lrPadding.sizeToDevice();
        
        mPaddingLeft = (int)ulPaddingDevice.width;
        mPaddingTop = (int)ulPaddingDevice.height;
        mPaddingRight = (int)lrPaddingDevice.width;
        mPaddingBottom = (int)lrPaddingDevice.height;
    }
	
	@Override
    public CGSize getPreferredSizeForLayoutSize( CGSize requestedSize ) {
		// Padding cached by setPaddingFromFrame is taken into account when measuring the html container.
    	RFHtmlView webView = ((RFHtmlView)mView);
		
        CGSize requestedScreenSize = requestedSize.sizeToDevice();
        /// adjust size for padding
        CGSize requestedScreenSizePadded = new CGSize(requestedScreenSize.width-(mPaddingLeft+mPaddingRight), requestedScreenSize.height-(mPaddingTop+mPaddingBottom));
        // The size is OR-ed into the mode bits, so it must be non-negative and fit within
        // MeasureSpec's size bits.
        int preferredWidthSpec = MeasureSpec.EXACTLY | (int)requestedScreenSizePadded.width;
        int preferredHeightSpec = MeasureSpec.EXACTLY | (int)requestedScreenSizePadded.height;
        
        // Determine minimal height required (per current content) for single-axis scrolling...
        int contentHeight = webView.getContentHeight();
        // Content height is 0 until a page has laid out; the padded requested height is used until
        // then.
        if (contentHeight != 0) {
            // The height grows to fit the content. For example, 4 + 4 padding plus 600 content
            // gives 608, so only one axis needs scrolling.
            preferredHeightSpec = MeasureSpec.EXACTLY | (mPaddingTop + mPaddingBottom + contentHeight);
        }
        
        mView.measure(preferredWidthSpec, preferredHeightSpec);  // triggers view child placement calls within the webview
        Log.d(TAG, "getPreferredSizeForLayoutSize id " + getId() + "(" + mView.getMeasuredWidth() + ", " + mView.getMeasuredHeight() + ")");
        CGSize deviceSize = new CGSize(mView.getMeasuredWidth(), mView.getMeasuredHeight());
        // Converted back to layout units for the enclosing layout manager.
    	// Report minimal layout size requirement to enclosing layout manager
        return deviceSize.sizeFromDevice();
    }	
	
	@Override
	public void setFrame(CGRect rect) {
		super.setFrame(rect);
	}
	
	@Override
	public void applyLayout() {
		// Skipped when there is no view, no pending layout, or the widget is hidden.
		if ( getView() != null && fNeedsLayout && mVisible) {
			CGRect deviceFrame = mFrame.sizeToDevice();

			// Only the origin moves by the top-left padding. Width and height stay those of the
			// frame.
			deviceFrame.offset(mPaddingLeft, mPaddingTop); // device pixels
			
			int right = (int)(deviceFrame.origin.x + deviceFrame.size.width);
			int bottom = (int)(deviceFrame.origin.y + deviceFrame.size.height);
			getView().layout((int)deviceFrame.origin.x,(int)deviceFrame.origin.y,right,bottom); // triggers view child placement calls within the webview
		}
	}
	
	@Override
	public boolean handlesEvents() {
		return true;
	}

	/**
	 * Execute widget specific behavior (typically from event bindings). 
	 * @param function
	 * @param argProps
	 * @return	true iff function was handled
	 */
	@Override
	public boolean applyFunction (String function, RFPropertiesImpl argProps ) throws RFActionException, RFShortcodeException, Exception {
		boolean fHandled = true;
		
		// Base-class functions take precedence. "go-forward" and "go-back" are tried only when the
		// base class declines.
		if ( !super.applyFunction(function, argProps) ) {
			WebView webView = (WebView)mView;
			
			boolean fHandledInternal = true;
			if (function.equals("go-forward")) {
				webView.goForward();
			} else if (function.equals("go-back")) {
				webView.goBack();
			} else fHandledInternal = false;
			// Any other function name reports false.
			fHandled = fHandledInternal;
		}
		
		return fHandled;
	}

}
