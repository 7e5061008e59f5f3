package com.dalrilio.viz.parser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Swallows an element the parsers don't know, with everything inside it, then pops itself.
 */
public class IgnoreHandler extends DefaultHandler {
	protected RFAppParserSAX mParser;
	
	// the element being skipped, and how many elements of the same name are open inside it
	protected String mElementName;
	protected int mDepth;
	
	public IgnoreHandler(RFAppParserSAX parser, String elementName) {
		mParser = parser;
		mElementName = elementName;
		mDepth = 0;
	}
	
	@Override
	public void startElement(String uri, String name, String qName, Attributes atts) {
		// Only elements with the same name are counted. No other element can close the skipped
		// one, so their nesting needs no tracking.
		if (name.equals(mElementName))
			mDepth++;
	}
	
	@Override
	public void endElement(String namespaceURI, String name, String qName) {
		if (name.equals(mElementName)) {
			// Depth 0 means this end tag closes the element the handler was pushed for.
			if (mDepth == 0)
				mParser.popHandler();
			else
				mDepth--;
		}
	}
}
