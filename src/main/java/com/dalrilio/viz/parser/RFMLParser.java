package com.dalrilio.viz.parser;

import android.app.Activity;

import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.RFMLMenu;
import com.dalrilio.viz.RFObject;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.actions.RFCreateWidgetAction;
import com.dalrilio.viz.dataproviders.RFDataProvider;
import com.dalrilio.viz.dataproviders.RFReferenceDataProvider;
import com.dalrilio.viz.interfaces.RFActivityInterface;
import com.dalrilio.viz.interfaces.RFObjectMethod;
import com.dalrilio.viz.shortcode.RFShortcode;
import com.dalrilio.viz.widgets.RFLayoutWidget;
import com.dalrilio.viz.widgets.RFWidget;

import java.util.List;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Front end of the RFML parsers: builds a view or a widget list through RFAppParserSAX and keeps
 * what the parse found (data sources, properties, menu); also the passes run over a built tree.
 */
public class RFMLParser {
	protected static final String TAG = "RFMLParser";
	
	// user widgets whose content is still being downloaded
	protected static int sUserWidgetCount = 0;
	
	protected Activity mActivity;
	
	// the parser of the last document parsed
	protected RFAppParserSAX mParserSAX;
	
	public RFMLParser(Activity activity, LoadView loadView) {
		mActivity = activity;
	}
	
	// -----------------------------------------------------------------------------------------
	
	/**
	 * Builds view number viewIndex of the document under parent.  Malformed XML throws the
	 * parser's SAXParseException; a map widget outside the map activity throws a
	 * SAXParseException around an RFMapActivityException.
	 */
	public void saxParse(RFWidget parent, InputSource src, String sourceName, int viewIndex) throws SAXException, Exception {
		mParserSAX = new RFAppParserSAX(mActivity, src, sourceName);
		mParserSAX.setRootWidget(parent);
		mParserSAX.doParse(viewIndex);
	}
	
	/**
	 * Builds the widgets of a "widgets" list under parent and returns the outermost ones.
	 */
	public List<RFWidget> doParseWidgetListSAX(RFLayoutWidget parent, InputSource src, String sourceName, int viewIndex) throws Exception {
		mParserSAX = new RFAppParserSAX(mActivity, src, sourceName);
		return mParserSAX.doParseWidgetList(parent, src, viewIndex);
	}
	
	/**
	 * Each parse replaces mParserSAX, so these getters report only the latest document, and they
	 * need one parse to have run.
	 */
	public List<RFDataProvider> getAppDataProviders() {
		return mParserSAX.getAppDataProviders();
	}
	
	public List<RFDataProvider> getViewDataProviders() {
		return mParserSAX.getViewDataProviders();
	}
	
	public List<TagValue> getViewProperties() {
		return mParserSAX.getViewProperties();
	}
	
	public List<TagValue> getProperties() {
		return mParserSAX.getProperties();
	}
	
	public RFMLMenu getMenu() {
		return mParserSAX.getMenu();
	}
	
	// -----------------------------------------------------------------------------------------
	
	/**
	 * Makes every object under root a dependent of the sources its shortcode values and conditions
	 * refer to. Its actions read theirs when they run.
	 */
	public static void setReferencesForAllShortcodes(RFWidget root) {
		LoadView.applyMethodToObjects(root, new RFObjectMethod() {
			@Override
			public void run(RFObject target) {
				addReferences(target.getTagValues(), target);
			}
		});
	}
	
	protected static void addReferences(List<TagValue> tagValues, RFObject target) {
		// An object without properties refers to no source.
		if (tagValues == null)
			return;
		
		for (TagValue tagValue : tagValues) {
			// The value and the condition of a property can both name sources, and each is
			// registered separately.
			if (tagValue.mValueExpr != null)
				RFShortcode.addReferences(tagValue.mValueExpr, target);
			if (tagValue.mConditionExpr != null)
				RFShortcode.addReferences(tagValue.mConditionExpr, target);
		}
	}
	
	/**
	 * Applies each data source's properties and runs those that load on start.
	 */
	public static void executeDataProviderList(List<RFDataProvider> providers) throws Exception {
		// A null list means there are no sources.
		if (providers == null)
			return;
		
		// a reference joins its source before any source runs, so it has all of that source's events
		for (RFDataProvider provider : providers) {
			if (provider instanceof RFReferenceDataProvider) {
				provider.setProperties(provider.getTagValues(), provider.getSandbox(false));
				((RFReferenceDataProvider)provider).getReferencedProvider();
			}
		}
		for (RFDataProvider provider : providers) {
			// Reference sources get their properties set a second time here, so setProperties has
			// to bear being called twice.
			provider.setProperties(provider.getTagValues(), provider.getSandbox(false));
			// Sources run in list order, and a later source's properties are not yet set when an
			// earlier one runs.
			if (provider.executeOnLoad())
				provider.execute(provider);
		}
	}
	
	/**
	 * Runs the widgets under root (root first, depth first) that execute on load.
	 */
	public static void executeOnLoadWidgets(RFWidget root) throws Exception {
		RFCreateWidgetAction.executeOnLoadRecursively(root);
	}
	
	// -----------------------------------------------------------------------------------------
	
	public static synchronized void incrementUserWidgetCount() {
		sUserWidgetCount++;
	}
	
	/**
	 * When the last downloading user widget is in, the page is loaded: LoadView lays it out again.
	 */
	public static synchronized void decrementUserWidgetCount(Activity activity) {
		// The activity must implement RFActivityInterface. The count is clamped at 0, and every
		// decrement at or below 0 triggers a refresh.
		if (--sUserWidgetCount <= 0) {
			sUserWidgetCount = 0;
			((RFActivityInterface)activity).getLoadView().initRefresh("user widgets loaded");
		}
	}
}
