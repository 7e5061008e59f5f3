/*
 * Lays out a user widget whose contents come from separate RFML markup named by its "load-from"
 * tag. Loading tries an embedded asset, then the text cache, then an asynchronous download whose
 * reply is parsed in the inner handler. Parsing sets up data providers, the markup's own layout
 * tag values and the loaded flag, and waking threads blocked in copy() depends on that flag. Each
 * instance owns a sandbox holding its own providers plus ones imported by name from the caller's
 * scope. The markup's tag values are applied before the caller's, and subviews are built either in
 * realizeView (already loaded) or in expandUserWidget (after a download).
 */
package com.dalrilio.viz.widgets;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalrilio.viz.Config;
import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.RFSandbox;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.actions.RFAction;
import com.dalrilio.viz.dataproviders.RFDataProvider;
import com.dalrilio.viz.exceptions.RFMapActivityException;
import com.dalrilio.viz.exceptions.RFShortcodeException;
import com.dalrilio.viz.interfaces.RFActivityInterface;
import com.dalrilio.viz.network.WebRequest;
import com.dalrilio.viz.network.WebService;
import com.dalrilio.viz.parser.RFMLParser;
import com.dalrilio.viz.util.FileUtility;
import com.dalrilio.viz.util.StringUtil;
import com.dalrilio.viz.util.Utility;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public class RFUserWidget extends RFLayoutWidget {
	/**
	 * Trimmed value of the last applied "load-from" tag; a differing value starts a new load.
	 */
	protected String mLoadFrom = null;
	/**
	 * Location actually read: the asset path, the download URL, or the URL reported by the
	 * finished request; returned by getLoadPath.
	 */
	protected String mLoadFromReally = null;
	/**
	 * Names split from the "import-datasources" tag; set to null when the tag value is null, which
	 * does not remove providers already added to the sandbox.
	 */
	protected String[] mImportDatasources = null;
	protected String[] mImportWidgets = null;
	/**
	 * Set only by setProperties after the markup's layout tags are applied once; update() never
	 * sets it, so update reapplies them on every call.
	 */
	protected boolean mfInternalTagsSet = false;
	/**
	 * Becomes true when parsing ends, whether it succeeds or fails; copy() blocks until then and
	 * realizeView builds subviews only when it is true.
	 */
	protected boolean mfWidgetLoaded = false;
	/**
	 * View properties read from the loaded markup, applied before the caller's own tag values.
	 */
	protected List<TagValue> mLayoutTagValues;
	/**
	 * View and app providers from the parser, each parented to this widget; null until a parse
	 * succeeds.
	 */
	protected List<RFDataProvider> mDataProviders;
	/**
	 * This widget's own scope, returned by getSandbox() and separate from the caller's scope.
	 */
	protected RFSandbox mScope;

	// ------------------------------------------------------------------------
	
	public RFUserWidget(Activity activity, boolean fAssignTagValues, String name) {
		super(activity, fAssignTagValues, name);

		setUserWidget(true);
		mDefaultTagValues = new ArrayList<TagValue>();
		mDataProviders = null;
		// Each instance starts with an empty scope; loading and imports fill it.
		mScope = new RFSandbox();
	}

	// ------------------------------------------------------------------------------
	
	public void createView(Context context) {
		super.createView(context);
	}
	
	// ------------------------------------------------------------------------------
	
	@Override
	public RFWidget copy() throws RFShortcodeException {
		// The flag is tested and waited on under the same lock, so a notifyAll() that lands
		// before the wait is not missed.
		try {
			synchronized (this) {
				while (!mfWidgetLoaded)
					wait();
			}
		} catch (InterruptedException e) {
		}
		
		// The superclass copy is taken only after loading ends, so it sees the parsed subwidgets.
		RFUserWidget that = (RFUserWidget)super.copy();
		
		// Only providers flagged as imported are carried into the copy's scope here; the widget's
		// own providers are re-added from mDataProviders below with their parent reset to the
		// copy.
		Iterator<RFSandbox.DataProviderImported> iterProviderImported = mScope.getDataProviderIterator();
		while (iterProviderImported.hasNext()) {
			RFSandbox.DataProviderImported thisProviderImported = iterProviderImported.next();
			RFDataProvider thatProvider = thisProviderImported.mRFDataProvider.copy();
			if (thisProviderImported.mfImported)
				that.mScope.addDataProvider(thatProvider, true);
		}
		
		if (mDataProviders != null) {
			that.mDataProviders = new ArrayList<RFDataProvider>();
			Iterator<RFDataProvider> iterProvider = mDataProviders.iterator();
			while (iterProvider.hasNext()) {
				RFDataProvider thisProvider = iterProvider.next();
				RFDataProvider thatProvider = thisProvider.copy();
				thatProvider.setParentWidget(that);
				that.mDataProviders.add(thatProvider);
				that.mScope.addDataProvider(thatProvider, false);
			}
		}
		
		that.mLoadFrom = this.mLoadFrom;
		that.mLoadFromReally = this.mLoadFromReally;
		// The copy is marked loaded so a later copy() on it does not block.
		that.mfWidgetLoaded = true;
		
		return that;
	}
	
	// ------------------------------------------------------------------------------
	
	@Override
	public List<TagValue> setPropertiesInternal(List<TagValue> tagValueList, RFSandbox sandbox) throws RFShortcodeException {
		// Consumes "load-from", "import-datasources" and "import-widgets" from what the superclass
		// left, returning the rest in order. For example [load-from=" a.xml ", x=1] sets mLoadFrom
		// to "a.xml", returns [x=1] and then loads. The load runs after the loop, so imports in
		// the same list are already in the scope.
		List<TagValue> list = super.setPropertiesInternal(tagValueList, sandbox);

		boolean fLoad = false;		
		ArrayList<TagValue> unprocessedTagValues = new ArrayList<TagValue>();
		
		for (int iProp = 0; iProp < list.size(); iProp++) {
			TagValue tagValue = list.get(iProp);
			
			if (tagValue.mTag.equals("load-from")) {
				// A reload is triggered only when load-from is first set or changes. The stored
				// value is trimmed and compared with the trimmed tag value.
				if (mLoadFrom==null || !mLoadFrom.equals(tagValue.mValue.trim())) {
					mLoadFrom = tagValue.mValue.trim();
					fLoad = true;
				}
			} else if (tagValue.mTag.equals("import-datasources")) {
				if (tagValue.mValue == null) {
					mImportDatasources = null;
				} else {
					// The split on "," drops the whitespace around each name, so "a, b" looks up
					// "a" and "b". Each name is resolved in the caller's sandbox and added as
					// imported into this widget's scope.
					mImportDatasources = tagValue.mValue.trim().split("\\s*,\\s*");
					List<RFDataProvider> importedDatasources = getImportedDataSources(mImportDatasources);
					// Names that are not found are logged and skipped by getImportedDataSources,
					// so fewer providers than names may be added.
					getSandbox(false).addDataProviderList(importedDatasources, true);
				}
			} else if (tagValue.mTag.equals("import-widgets")) {
				if (tagValue.mValue == null) {
					mImportWidgets = null;
				} else {
					mImportWidgets = tagValue.mValue.trim().split("\\s*,\\s*");
					List<RFWidget> importedWidgets = getImportedWidgets(mImportWidgets);
					getSandbox(false).addWidgetList(importedWidgets);
				}
			} else {
				unprocessedTagValues.add(tagValue);
			}
		}
		
		if (fLoad)
			this.loadUserWidget();
		
		return unprocessedTagValues;
	}
	
	// ------------------------------------------------------------------------------
	
	public void update() {
		// Tags are applied in two passes: the markup's layout tags against getSandbox(false), then
		// the caller's tags against getSandbox(true), with leftovers passed to set(). Any
		// exception is logged with both lists and stops the remaining steps.
		try {
			if (!mfInternalTagsSet && mLayoutTagValues != null) {
				setPropertiesInternal(mLayoutTagValues, getSandbox(false));
			}
			
			List<TagValue> unprocessedTagValues = setPropertiesInternal(mTagValues, getSandbox(true));
			set(unprocessedTagValues);
		} catch (Exception ex) {
			Utility.LogException("RFLayoutWidget", ex);
			
			Log.e("RFLayoutWidget", "threw exception while parsing tags for " + getId());
			Log.e("RFLayoutWidget", "internal tags = " + mLayoutTagValues);
			Log.e("RFLayoutWidget", "caller tags = " + mTagValues);
		}
	}
	
	// ------------------------------------------------------------------------------
	
	public List<TagValue> setProperties(List<TagValue> tagValueList, RFSandbox sandbox) {
		// Applies the markup's layout tags once, against the given sandbox, before the caller's
		// tags, which always go against getSandbox(true) rather than the argument. The returned
		// list is the unprocessed remainder, or the input list if an exception came before it was
		// replaced.
		try {
			if (!mfInternalTagsSet && mLayoutTagValues != null) {
				List<TagValue> unassignedTagValues = this.setPropertiesInternal(mLayoutTagValues, sandbox);
				set(unassignedTagValues);
				mfInternalTagsSet = true;
			}
			tagValueList = setPropertiesInternal(tagValueList, getSandbox(true));
			set(tagValueList);
		} catch (Exception ex) {
			Utility.LogException("RFLayoutWidget", ex);
			
			Log.e("RFLayoutWidget", "threw exception while parsing tags for " + getId());
			Log.e("RFLayoutWidget", "tags = " + tagValueList);
		}
		
		return tagValueList;
	}
	
	// ------------------------------------------------------------------------------
		
	public List<TagValue> getTagValues() {
		// Builds a new list with the markup's tags first and the caller's after, so when applied
		// in order a caller value for the same tag is set last.
		List<TagValue> compositeTagValueList = new ArrayList<TagValue>();
		
		if (mLayoutTagValues != null) {
			Iterator<TagValue> iter = mLayoutTagValues.iterator();
			while (iter.hasNext()) {
				TagValue tagValue = iter.next();
				compositeTagValueList.add(tagValue);
			}
		}
		
		Iterator<TagValue> iter = mTagValues.iterator();
		while (iter.hasNext()) {
			TagValue tagValue = iter.next();
			compositeTagValueList.add(tagValue);
		}
		
		return compositeTagValueList;
	}

	// ------------------------------------------------------------------------------
	
	public void loadUserWidget() {
		// Registers this widget in its own scope so the loaded markup can find it by id.
		mScope.addWidget(this);
		
		Iterator<RFAction> iterAction = getActions().iterator();
		while (iterAction.hasNext()) {
			RFAction rfAction = iterAction.next();
			// Actions are marked to run in the caller's scope rather than the widget's own.
			rfAction.setCallerScope(true);
		}
		
		boolean fLocal = false;
		String localRoot = getAssetPrefix();
		
		try {
			// Loading tries the embedded asset first. It falls back to the text cache, then to an
			// asynchronous download. The load actions run here only once the asset is loaded, and
			// an exception from them leaves the asset loaded.
			fLocal = this.parseUserWidgetFromEmbeddedAsset(getActivity(), mLoadFrom, localRoot);
			if (fLocal)
				executeMatchingActions("load");			
		} catch (Exception ex) {
			// a missing asset leaves fLocal false; a failing load action leaves it as parsed
		}
		
		if (!fLocal) {
			mLoadFromReally = LoadView.getDownloadUrl(this, mLoadFrom);
			String rootUrl = this.getDownloadPrefix();
			
			// The cache holds markup from earlier successful downloads, added by the handler under
			// the request URL.
			InputSource src = Config.getTextCache().getInputSource(mLoadFromReally);
			if (src != null) {
				try {
					// Unlike the handler's call, this parse is not deferred, and load actions run
					// right away instead of through expandUserWidget.
					parseRFML(false, src, rootUrl, mLoadFromReally, mActivity);
					executeMatchingActions("load");
				} catch (Exception ex) {
					Utility.LogException("RFLayoutWidget", ex);
				}
			} else {
				// This counter is balanced by decrementUserWidgetCount in the handler, whether the
				// request succeeds or fails.
				RFMLParser.incrementUserWidgetCount();
				WebService.makeRequest(mLoadFromReally, LoadView.getUsername(), LoadView.getPassword(), false, null, null, new RFUserWidgetHandler());
			}
		}
	}
	
	// ------------------------------------------------------------------------------
	
	public boolean parseUserWidgetFromEmbeddedAsset(Activity activity, String xmlAssetFile, String rootPath) throws Exception {
		// Returns true only when the asset opens and parseRFML returns a parser; parse exceptions
		// are logged and give false, while exceptions from openAsset propagate to loadUserWidget.
		// mLoadFromReally is set to the asset path even when the load fails, and loadUserWidget
		// then overwrites it with the download URL.
		InputStream is = null;
		mLoadFromReally = getAssetPath(xmlAssetFile);
		
		boolean loaded = false;
		
		try {
			is = openAsset(xmlAssetFile);
			if (is != null) {
				try {
					InputSource src = new InputSource(is);
					src.setEncoding("utf-8");
					RFMLParser parser = this.parseRFML(false, src, rootPath, xmlAssetFile, mActivity);
					if (parser != null)
						loaded = true;
				} catch (Exception ex) {
					loaded = false;
					Utility.LogException("RFLayoutWidget", ex);
				}
			}
		} finally {
			if (is != null) {
	            try {
	                is.close();
	            } catch (Exception e) {
	            }
	        }			
		}
		
		return loaded;
	}
	
	// -----------------------------------------------------------------------------------------------------------------
	
	public RFMLParser parseRFML(boolean fDeferred, InputSource src, String rootPath, String sourceName, Activity activity) throws Exception {
		// The activity must implement RFActivityInterface; otherwise the cast fails, the error is
		// logged, and null is returned before any parsing.
		RFMLParser parser = null;
		
		try {
			RFActivityInterface rfActivityInterface = (RFActivityInterface)activity;
			LoadView loadView = rfActivityInterface.getLoadView();
			parser = new RFMLParser(activity, loadView);
		} catch (Exception ex) {
			Utility.LogException("RFLayoutWidget", ex);
			return parser;
		}

		try {
			try {
				// A SAXParseException that wraps RFMapActivityException switches to the map
				// activity and returns null, so callers treat the load as not done. Any other
				// SAXParseException fails the load below.
				parser.saxParse(this, src, sourceName, 0);
			} catch (SAXParseException saxpex) {
				Throwable innerException = saxpex.getException();
				if (innerException != null) {
					if (innerException instanceof RFMapActivityException) {
						LoadView.startMapActivity(activity);		// kick off map activity
						return null;
					}
				}
				throw saxpex;
			}
			
			mDataProviders = parser.getViewDataProviders();
			List<RFDataProvider> appDataProviders = parser.getAppDataProviders();
			// App providers are appended to the view providers list, so one list holds both for
			// parenting, the scope and later execution.
			mDataProviders.addAll(appDataProviders);

			Iterator<RFDataProvider> iterProviders = mDataProviders.iterator();
			while (iterProviders.hasNext()) {
				RFDataProvider provider = iterProviders.next();
				provider.setParentWidget(this);
			}

			RFSandbox sandbox = this.getSandbox();
			// Providers from the markup enter this widget's scope as not imported, which copy()
			// relies on when it separates them from imported ones.
			sandbox.addDataProviderList(mDataProviders, false);

			mLayoutTagValues = parser.getViewProperties();
			// Layout tags go through this class's tag handling with the widget's own scope, so
			// markup tags like "import-widgets" are resolved here too.
			this.setPropertiesInternal(mLayoutTagValues, this.getSandbox());
			
			mfWidgetLoaded = true;
			
			// just in case somebody is waiting to find out if the user widget has been loaded yet
			synchronized (this) {
				// This wakes every thread waiting in copy().
				notifyAll();
			}
		} catch (Exception ex) {
			Utility.LogException("RFLayoutWidget", ex);
			// The load failed: callers see null, and waiters in copy() go on with what was loaded.
			parser = null;
			synchronized (this) {
				mfWidgetLoaded = true;
				notifyAll();
			}
		}
		
		return parser;
	}
	
	// ------------------------------------------------------------------------------
	
	List<RFDataProvider> getImportedDataSources(String[] importDatasourceNames) {
		// Names are looked up in getSandbox(true); a null array gives an empty list, and a name
		// listed twice is added twice.
		List<RFDataProvider> importedDatasources = new ArrayList<RFDataProvider>();
		
		if (importDatasourceNames != null) {
			RFSandbox sandbox = getSandbox(true);
			
			for (int i = 0; i < importDatasourceNames.length; i++) {
				RFDataProvider dataProvider = sandbox.getDataProviderById(importDatasourceNames[i]);
				if (dataProvider != null)
					importedDatasources.add(dataProvider);
				else {
					Log.e("RFLayoutWidget", "UserWidget " + getId() + " tried to import a non-existent dataProvider " + importDatasourceNames[i]);
				}
			}
		}
		
		return importedDatasources;
	}
	
	// ------------------------------------------------------------------------------
	
	List<RFWidget> getImportedWidgets(String[] importWidgetNames) {
		// Same lookup as for data sources, but by widget id; missing widgets are logged and
		// skipped.
		List<RFWidget> importedWidgets = new ArrayList<RFWidget>();
		
		if (importWidgetNames != null) {
			RFSandbox sandbox = getSandbox(true);
			
			for (int i = 0; i < importWidgetNames.length; i++) {
				RFWidget widget = sandbox.findWidgetById(importWidgetNames[i]);
				if (widget != null)
					importedWidgets.add(widget);
				else {
					Log.e("RFLayoutWidget", "UserWidget " + getId() + " tried to import a non-existent widget " + importWidgetNames[i]);
				}
			}
		}
		
		return importedWidgets;
	}
	
	// ------------------------------------------------------------------------------
	
	protected void createSubviewsAndDataProviders(Context context) throws Exception {
		// Order matters: children are realized and added first so the reference passes can resolve
		// them, and providers run last, after the parse-view flag is cleared.
		setOnTouchListener();
		
		RFWidget[] children = getSubwidgets();

		for (RFWidget child : children) {
			child.realizeView(context);
			addSubview(child);
		}

		RFDataWidget.addReferences(this);
		RFMLParser.setReferencesForAllShortcodes(this);
		
		LoadView.setInParseView(false);
		RFMLParser.executeDataProviderList(mDataProviders);
	}
	
	// ------------------------------------------------------------------------------
	
	@Override
	public void realizeView(Context context) {
		// When the markup is not yet loaded, subviews are skipped here and built later by
		// expandUserWidget from the download handler.
		try {
			createView(context);
			
			RFSandbox sandbox = this.getSandbox(true);		// look in the caller's scope to find RFWidget

			// Registration comes before setProperties so imports and children looked up during tag
			// handling can reach this widget.
			sandbox.addWidget(this);			// add this widget to the caller's scope so children can find it
			setProperties(getTagValues(), sandbox);
			
			if (mfWidgetLoaded)
				createSubviewsAndDataProviders(context);
			
		} catch (Exception ex) {
			Utility.LogException("RFLayoutWidget", ex);
		}
	}
	
	// ------------------------------------------------------------------------------
	
	public void expandUserWidget(Activity activity) {
		// Called after a downloaded widget parses. The activity must implement
		// RFActivityInterface; otherwise the cast failure is logged and nothing is built.
		try {
			RFActivityInterface rfActivityInterface = (RFActivityInterface)activity;
			LoadView loadView = rfActivityInterface.getLoadView();

			// wait until the page has loaded, then
			// rerun layout on entire page so userwidget's layout properties get set up
			
			// If the page is not yet loaded, this waits on the shared parse object, testing the
			// flag under its lock so LoadView's notifyAll is not missed.
			synchronized (LoadView.getParseWaitObject()) {
				while (!LoadView.isPageLoaded())
					LoadView.getParseWaitObject().wait();
			}
			
			createSubviewsAndDataProviders(activity);
			// A whole-page layout is then run so the new subviews get positions, followed by
			// deferred actions, on-load widgets and this widget's load actions.
			getLoadView().setTopLevelRefreshWidget(this, getTagValues());
			LoadView.layoutImmediate(loadView.getMainWidget());

			LoadView.executeDeferredActions(this);
			
			RFMLParser.executeOnLoadWidgets(this);
			executeMatchingActions("load");		

		} catch (Exception ex) {
			Utility.LogException("RFLayoutWidget", ex);
		}
	}

	// ---------------------------------------------------------------------------------------------------------------------
	
	public boolean isImportedDatasource(RFDataProvider provider) {
		// Checks the provider id against the names from the "import-datasources" tag.
		return StringUtil.inStringArray(provider.getId(), mImportDatasources);
	}
	
	// ------------------------------------------------------------------------------

	public void applyLayout() {
		// Layout is skipped until createView has given this widget a view.
		if (getView() != null)
			super.applyLayout();
	}
	
	// ***************************************************************************************************************************************************
	
	protected class RFUserWidgetHandler extends Handler {
		
		/**
		 * The no-argument Handler constructor binds to the Looper of the creating thread, so
		 * replies are handled on the thread that called loadUserWidget.
		 */
		public RFUserWidgetHandler() {
			super();
		}
		
		public void handleMessage(Message msg) {		
			// 0: request data arrived
			if (msg.what == 0) {
				WebRequest webRequest = (WebRequest)msg.obj;
				HttpEntity httpEntity = webRequest.getHttpEntity(); 
				InputStream is = null;
				
				mLoadFromReally = webRequest.getURL();
				
				try {
					try {
						is = webRequest.getInputStream();
						String xmlData;
						// An unknown length is reported as -1, so it and 0 both read to the end of
						// the stream; a positive length reads exactly that many.
						int contentLength = (int)httpEntity.getContentLength();
							if (contentLength > 0)
								xmlData = FileUtility.readToFixedSizeString(is, contentLength);
							else
								xmlData = FileUtility.readToString(is);
						
						StringReader sr = new StringReader(xmlData);
						InputSource src = new InputSource(sr);						
						src.setEncoding("utf-8");
						String rootPath = Utility.getRootPath(webRequest.getURL());
						RFMLParser parser = parseRFML(true, src, rootPath, webRequest.getURL(), mActivity);
		
						// Expansion and caching happen only when parsing succeeded, so a failed
						// download is not cached and a later load of that URL downloads again.
						if (parser != null) {
							expandUserWidget(mActivity);
							Config.getTextCache().addText(webRequest.getURL(), xmlData);
						}
					} catch (Exception ex) {
						Utility.LogException("RFLayoutWidget", ex);
					}
				} finally {
					if (is != null) {
	                    try {
	                        is.close();
	                    } catch (Exception e) {
	                    }
	                }
					// In finally, so the count drops even when reading or parsing throws.
					RFMLParser.decrementUserWidgetCount(mActivity);
				}
			}
			// 1: request failed
			if (msg.what == 1) {
				// For a failed request the message carries the exception instead of a WebRequest.
				Exception ex = (Exception)msg.obj;
				Utility.LogException("RFLayoutWidget", ex);
				RFMLParser.decrementUserWidgetCount(mActivity);
			}
		}
	}
	
	// ------------------------------------------------------------------------------
	
	public String getLoadPath() { return mLoadFromReally; }
	
	/**
	 * Unlike getSandbox(boolean), this always returns the widget's own scope.
	 */
	public RFSandbox getSandbox() { return mScope; }
	
	/**
	 * Lookup covers both the widget's own and imported providers in its scope.
	 */
	public RFDataProvider findDataProviderById(String id) { return mScope.getDataProviderById(id); }

}
