/*
 * Reads an app description as a SAX content handler. It records the app id and key and hands each
 * top-level child element to a nested handler through pushHandler, which swaps the reader's
 * content handler until that handler calls popHandler. Properties, data sources and the view whose
 * position matches the requested index are gathered into lists and fields that the
 * RFParserInterface getters expose. Recoverable XML problems are stored as strings in mErrorList,
 * and I/O failures are wrapped in RFMLParseException. doParseWidgetList reuses the same machinery
 * with an RFMLWidgetListParser as the root handler.
 */
package com.dalrilio.viz.parser;

import android.app.Activity;

import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.RFMLMenu;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.dataproviders.RFDataProvider;
import com.dalrilio.viz.exceptions.RFMLParseException;
import com.dalrilio.viz.interfaces.RFParserInterface;
import com.dalrilio.viz.util.Utility;
import com.dalrilio.viz.widgets.RFWidget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class RFAppParserSAX extends DefaultHandler implements RFParserInterface {
	protected final String TAG = "RFAppParserSAX";
	/**
	 * Rebuilt by each doParse or doParseWidgetList call; pushHandler and popHandler call
	 * setContentHandler on it, so it must exist before any nested handler is pushed.
	 */
	protected XMLReader mParser;
	
	// the root view of the view list to load
	protected RFWidget mRootWidget;
	
	// the activity hosting the parse
	protected Activity mActivity;
	
	// the stack of nested handlers.  Whenever a child element is encountered a handler is pushed
	// until the element ends; when the stack is empty this parser handles elements again.
	protected Stack<DefaultHandler> mPath = new Stack<DefaultHandler>();
	
	// The input source of XML to parse
	protected InputSource mInputSource;
	
	// the name of the source (for logging/errors)
	protected String mSourceName;
	
	// the index of the view to load, and the current view index encountered while parsing
	protected int mViewIndex;
	/**
	 * Incremented for each "view" element in document order, starting at 0, and compared with
	 * mViewIndex to choose the view to build.
	 */
	protected int mCurrentViewIndex;
	
	// any errors encountered during loading.
	protected List<String> mErrorList = new ArrayList<String>();
	
	/**
	 * Filled by nested handlers during the parse; the getters below return these same list
	 * objects, not copies.
	 */
	protected List<TagValue> mProperties = new ArrayList<TagValue>();
	protected List<TagValue> mViewProperties = new ArrayList<TagValue>();
	protected List<RFDataProvider> mAppDataProviders = new ArrayList<RFDataProvider>();
	protected List<RFDataProvider> mViewDataProviders = new ArrayList<RFDataProvider>();
	protected RFMLMenu mMenu = new RFMLMenu();
	
	public RFAppParserSAX(Activity app, InputSource inputSource, String sourceName) {
		mRootWidget = null;
		mInputSource = inputSource;
		mActivity = app;
		mSourceName = sourceName;
	}
		
	/**
	 * A SAXException from the parse passes through unchanged, while an IOException is logged and
	 * rethrown as RFMLParseException with the source name.
	 */
	public void doParse(int viewIndex) throws SAXParseException, SAXException, RFMLParseException {
		
		mViewIndex = viewIndex;
		mCurrentViewIndex = 0;
		
		try {		
			mParser = createXMLReader();
			mParser.setContentHandler(this);
			mParser.setErrorHandler(this);		
			mParser.parse(mInputSource);
		} catch (IOException ioex) {
			Utility.LogException(TAG, ioex);
			throw new RFMLParseException("IOException in " + mSourceName + " BaseXmlParser.doParse " + ioex.getMessage());
		}
	}
	
	/**
	 * Uses RFMLWidgetListParser as the root content handler but keeps this object as the error
	 * handler, so XML errors still land in mErrorList.
	 */
	public List<RFWidget> doParseWidgetList(RFWidget parentWidget, InputSource widgetInputSource, int viewIndex) throws RFMLParseException {
		
		mViewIndex = viewIndex;
		mCurrentViewIndex = 0;
		
		try {			
			RFMLWidgetListParser handler = new RFMLWidgetListParser(this, parentWidget);
			mParser = createXMLReader();
			mParser.setContentHandler(handler);
			mParser.setErrorHandler(this);
			mParser.parse(widgetInputSource);	
			
			// on success the handler has collected the widget list
			return handler.getWidgetList();
			
		} catch (SAXException saxex) {
			Utility.LogException(TAG, saxex);
			throw new RFMLParseException("SAXException in " + mSourceName + " BaseXmlParser.doParseWidget " + saxex.getMessage());
		} catch (IOException ioex) {
			Utility.LogException(TAG, ioex);
			throw new RFMLParseException("IOException in " + mSourceName + " BaseXmlParser.doParseWidget " + ioex.getMessage());
		}		
	}
	
	/**
	 * With namespace awareness on, startElement receives the local name in its name argument, and
	 * the element checks there compare against that name.
	 */
	protected XMLReader createXMLReader() throws SAXException {
		
		XMLReader xmlReader = null;
		
        try {

        	SAXParserFactory spf = SAXParserFactory.newInstance();
        	spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            xmlReader = sp.getXMLReader();   
            // don't resolve external entities
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        
        } catch (Exception e) {
			// On any failure the stack trace is printed and null is returned, so callers get no
			// reader.
			e.printStackTrace();
		}

        
		return xmlReader;
	}
	
	public void addError(String anError) {
		mErrorList.add(anError);
	}
	
	/**
	 * Only records the problem; because nothing is rethrown, the reader carries on after an error
	 * or warning.
	 */
	@Override
	public void error(SAXParseException ex) throws SAXException {		
		addError("Xml Error (" + ex.getMessage() + "): line=" + ex.getLineNumber() + ", column=" + ex.getColumnNumber());
	}
		
	public void fatalError(SAXParseException ex) throws SAXException {		
		addError("Xml FatalError (" + ex.getMessage() + "): line=" + ex.getLineNumber() + ", column=" + ex.getColumnNumber());
	}
	
	public void warning(SAXParseException ex) throws SAXException {		
		addError("Xml Warning (" + ex.getMessage() + "): line=" + ex.getLineNumber() + ", column=" + ex.getColumnNumber());
	}
	
	/**
	 * The pushed handler receives every following event until it calls popHandler, usually on its
	 * own end tag.
	 */
	public void pushHandler(DefaultHandler handler) {
		mPath.push(handler);	
		mParser.setContentHandler(handler);
	}
	
	/**
	 * Restores the handler beneath the popped one, or this parser when the stack is empty, so
	 * nested handlers can stack several levels deep.
	 */
	public void popHandler() {
		
		mPath.pop();
		
		if (!mPath.isEmpty()) {
			DefaultHandler handler = mPath.peek();
			mParser.setContentHandler(handler);
		}
		else
			mParser.setContentHandler(this);
		
		
	}
	
	/**
	 * Reached only for elements seen while no nested handler is active, which means the root and
	 * its direct children.
	 */
	@Override
	public void startElement(String uri, String name, String qName, Attributes atts) {
				
		if (name.equals("rfapp") || name.equals("app")) {
			String appCode = atts.getValue("id");
			if (appCode != null) {
				LoadView.setAppCode(appCode);
			}
			
			String appKey = atts.getValue("appkey");
			if (appKey != null) {
				LoadView.setAppKey(appKey);
			}
		} else if (name.equals("property")) {			
			// Null is returned when the property's device doesn't match or its if clause fails to
			// parse; the pushed handler then collects no text but still pops itself at the closing
			// property tag.
			TagValue tagValue = RFMLParseProperties.parsePropertyAttributes(null, atts);				
			pushHandler(new RFMLParseProperties(this, tagValue, mProperties));
		} else if (name.equals("datasources")) {
			pushHandler(new RFMLDataProviderParser(this, mAppDataProviders));		
		}else if (name.equals("view")) {
			// The last argument is true only for the view whose position equals mViewIndex; with
			// index 2, the third view is built. The counter rises after construction, so the first
			// view is 0.
			pushHandler(new RFMLViewParser(this, mRootWidget, mCurrentViewIndex == mViewIndex));
			mCurrentViewIndex++;
		} else if (!name.equals("views")) {
			pushHandler(new IgnoreHandler(this, name));
		} 
	}	
	
	// implementation of RFParserInterface
	@Override
	public void setRootWidget (RFWidget rootWidget) {
		mRootWidget = rootWidget;
	}
	
	@Override
	public RFWidget getRootWidget() {
		return mRootWidget;
	}
	
	@Override
	public List<RFDataProvider> getAppDataProviders() {
		return mAppDataProviders;
	}
	
	@Override
	public List<RFDataProvider> getViewDataProviders() {
		return mViewDataProviders;
	}
	
	@Override
	public List<TagValue> getProperties() {
		return mProperties;
	}
	
	@Override
	public List<TagValue> getViewProperties () {
		return mViewProperties;
	}
	
	@Override
	public void setViewProperties(List<TagValue> properties) {
		mViewProperties = properties;
	}
	
	@Override
	public RFMLMenu getMenu() {
		return mMenu;
	}
	
	@Override
	public void addMenu(String title, String iconName) {
		mMenu.add(title, iconName);		
	}
	
	@Override
	public Activity getActivity() {
		return mActivity;
	}
	
}
