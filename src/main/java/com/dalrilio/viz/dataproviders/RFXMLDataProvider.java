package com.dalrilio.viz.dataproviders;

import android.app.Activity;

import com.dalrilio.viz.exceptions.RFDataProviderException;
import com.dalrilio.viz.xpath.XPath;

/**
 * The XML data source: the data it loads is parsed into an XPath document, which serves [data:...]
 * shortcodes, list rows and map items.
 */
public class RFXMLDataProvider extends RFDataProvider {

	protected long mXMLData = 0;

	public RFXMLDataProvider(Activity activity, String elementName) {
		super(activity, elementName);
	}

	@Override
	public void handleData(String data) throws Exception {
		long xmlData = XPath.parseDocument(data);
		// 0 is the parse-failure handle. The previous document stays in place and still serves.
		if (xmlData == 0) {
			throw new RFDataProviderException("the data of " + getId() + " is not XML");
		}
		// The new handle is stored before the old one is disposed, so mXMLData never holds a
		// disposed document.
		long oldData = mXMLData;
		mXMLData = xmlData;
		if (oldData != 0) {
			XPath.disposeDocument(oldData);
		}
	}

	@Override
	public long getXMLData() {
		return mXMLData;
	}
}
