package com.dalrilio.viz.parser;

import com.dalrilio.viz.RFConstants;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.widgets.RFWidget;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handles one "view" element. The view to load gets its widgets built under the root widget,
 * and its properties and data sources handed to the parser; any other view is read past. Every
 * view adds its title and icon to the app menu, so menu item i is view i.
 */
public class RFMLViewParser extends RFMLWidgetListParser {
	
	// true if this is the view to build
	protected boolean mfLoadView;
	
	// the view's own properties
	protected List<TagValue> mViewProperties = new ArrayList<TagValue>();
	
	public RFMLViewParser(RFAppParserSAX parser, RFWidget rootWidget, boolean fLoadView) {
		super(parser, rootWidget);
		mfLoadView = fLoadView;
	}
	
	@Override
	public void startElement(String uri, String name, String qName, Attributes atts) throws SAXException {
		// A view that isn't loaded builds no widgets: each of its elements goes through
		// startOuterElement, where only properties are kept.
		if (mfLoadView)
			super.startElement(uri, name, qName, atts);
		else
			startOuterElement(name, atts);
	}
	
	@Override
	protected void startOuterElement(String name, Attributes atts) {
		if (name.equals("property")) {
			TagValue tagValue = RFMLParseProperties.parsePropertyAttributes(null, atts);
			mParser.pushHandler(new RFMLParseProperties(mParser, tagValue, mViewProperties));
		} else if (mfLoadView && name.equals("datasources")) {
			// Data sources of other views are skipped, so only the loaded view's sources reach the
			// parser.
			mParser.pushHandler(new RFMLDataProviderParser(mParser, mParser.getViewDataProviders()));
		} else {
			mParser.pushHandler(new IgnoreHandler(mParser, name));
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String name, String qName) {
		// The empty widget stack tells the view's own end tag apart from a "view" element nested
		// inside a widget.
		if (name.equals("view") && mWidgetStack.isEmpty()) {
			if (mfLoadView)
				mParser.setViewProperties(mViewProperties);
			// This runs for skipped views too. Leaving out one view would shift every menu item
			// after it.
			mParser.addMenu(TagValue.findString(RFConstants.TITLE, mViewProperties), TagValue.findString(RFConstants.ICON, mViewProperties));
			mParser.popHandler();
		} else {
			super.endElement(namespaceURI, name, qName);
		}
	}
}
