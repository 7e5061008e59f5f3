package com.dalrilio.viz.parser;

import android.util.Log;

import com.dalrilio.viz.RFObjectFactory;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.dataproviders.RFDataProvider;
import com.dalrilio.viz.exceptions.RFShortcodeException;
import com.dalrilio.viz.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handles a "datasources" element: each child element is a data source of the type its name
 * gives, with an id, properties and actions; it pops itself when "datasources" ends.
 */
public class RFMLDataProviderParser extends DefaultHandler {
	protected static final String TAG = "RFMLDataProviderParser";
	protected RFAppParserSAX mParser;
	
	// the list the parsed data sources are added to
	protected List<RFDataProvider> mProviders;
	
	// the data source being built, the element name that ends it, and its properties
	protected RFDataProvider mCurrentProvider;
	protected String mEndTag;
	protected List<TagValue> mTagValues;
	
	public RFMLDataProviderParser(RFAppParserSAX parser, List<RFDataProvider> providers) {
		mParser = parser;
		mProviders = providers;
	}
	
	@Override
	public void startElement(String uri, String name, String qName, Attributes atts) {
		// Outside a data source, every element starts a new one, and its name is taken as the
		// type.
		if (mCurrentProvider == null) {
			RFDataProvider provider = null;
			try {
				provider = RFObjectFactory.createDataProvider(mParser.getActivity(), name);
			} catch (RFShortcodeException rfsex) {
				Utility.LogException(TAG, rfsex);
			}
			
			// An unknown type is skipped whole, so its children never reach this handler.
			if (provider == null) {
				Log.e(TAG, "failed to create data source " + name);
				mParser.pushHandler(new IgnoreHandler(mParser, name));
			} else {
				String id = atts.getValue("id");
				if (id != null)
					provider.setId(id);
				mCurrentProvider = provider;
				mEndTag = name;
				mTagValues = new ArrayList<TagValue>();
			}
		} else if (name.equals("property")) {
			// Properties collect in mTagValues and are set on the provider only when its end tag
			// arrives.
			TagValue tagValue = RFMLParseProperties.parsePropertyAttributes(null, atts);
			mParser.pushHandler(new RFMLParseProperties(mParser, tagValue, mTagValues));
		} else if (name.equals("actions")) {
			mParser.pushHandler(new RFMLActionParser(mParser, mCurrentProvider.getActions()));
		} else {
			mParser.pushHandler(new IgnoreHandler(mParser, name));
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String name, String qName) {
		if (mCurrentProvider != null) {
			// Only the tag that started the source ends it. Nested end tags go to the handlers
			// pushed for them.
			if (name.equals(mEndTag)) {
				mCurrentProvider.setTagValues(mTagValues);
				mProviders.add(mCurrentProvider);
				mCurrentProvider = null;
				mTagValues = null;
			}
		} else if (name.equals("datasources")) {
			// The datasources end tag is handled only while no source is open.
			mParser.popHandler();
		}
	}
}
