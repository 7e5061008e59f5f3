package com.dalrilio.viz.parser;

import android.app.*;
import android.content.*;
import android.content.res.Configuration;
import android.database.sqlite.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.location.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import java.io.*;
import java.util.*;
import org.apache.http.*;
import org.apache.http.client.methods.*;
import org.xml.sax.*;
import org.xml.sax.helpers.DefaultHandler;
import com.dalrilio.viz.*;
import com.dalrilio.viz.actions.*;
import com.dalrilio.viz.cache.*;
import com.dalrilio.viz.dataproviders.*;
import com.dalrilio.viz.exceptions.*;
import com.dalrilio.viz.interfaces.*;
import com.dalrilio.viz.listeners.*;
import com.dalrilio.viz.network.*;
import com.dalrilio.viz.parser.*;
import com.dalrilio.viz.shortcode.*;
import com.dalrilio.viz.util.*;
import com.dalrilio.viz.views.*;
import com.dalrilio.viz.widgets.*;
import com.dalrilio.viz.xpath.*;
import com.google.android.maps.*;
import com.google.ads.*;

public class RFMLParser {
	public RFMLParser(Activity activity, LoadView loadView) {  }
	public static void decrementUserWidgetCount(Activity activity) {  }
	public static void executeDataProviderList(List<RFDataProvider> providers) throws Exception {  }
	public static void executeOnLoadWidgets(RFWidget root) throws Exception {  }
	public static void incrementUserWidgetCount() {  }
	public static void setReferencesForAllShortcodes(RFWidget root) {  }
	public List<RFWidget> doParseWidgetListSAX(RFLayoutWidget parent, InputSource src, String sourceName, int viewIndex) throws Exception { return null; }
	public List<RFDataProvider> getAppDataProviders() { return null; }
	public List<RFDataProvider> getViewDataProviders() { return null; }
	public List<TagValue> getViewProperties() { return null; }
	public void saxParse(RFWidget parent, InputSource src, String sourceName, int viewIndex) throws SAXException, Exception {  }
	public List<TagValue> getProperties() { return null; }
	public RFMLMenu getMenu() { return null; }
}
