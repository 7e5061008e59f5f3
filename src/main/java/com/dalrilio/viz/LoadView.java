/*
 * Drives the screens of an RFML app inside its activity. onCreate seeds or restores a static stack
 * of RFMLView entries. openView loads the top entry's document from the assets, the text cache or
 * a web request, and buildView parses it into a new widget tree under mMainWidget, lays it out and
 * runs its load and appeared actions. Navigation pushes, replaces or pops entries; each screen's
 * form values are recorded before it goes and applied after a rebuild. Pending action refreshes
 * are counted under sActionWaitObject and a relayout runs when the count returns to zero.
 */
package com.dalrilio.viz;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.dalrilio.viz.actions.RFLogAction;
import com.dalrilio.viz.dataproviders.RFDataProvider;
import com.dalrilio.viz.exceptions.RFMapActivityException;
import com.dalrilio.viz.handlers.DocumentHandler;
import com.dalrilio.viz.handlers.DownloadAppHandler;
import com.dalrilio.viz.handlers.RFMLActivityHandler;
import com.dalrilio.viz.interfaces.RFActivityInterface;
import com.dalrilio.viz.interfaces.RFIntentResultRequestInterface;
import com.dalrilio.viz.interfaces.RFObjectMethod;
import com.dalrilio.viz.interfaces.RFWidgetContainer;
import com.dalrilio.viz.network.WebService;
import com.dalrilio.viz.parser.RFMLParser;
import com.dalrilio.viz.util.Utility;
import com.dalrilio.viz.widgets.CGRect;
import com.dalrilio.viz.widgets.CGSize;
import com.dalrilio.viz.widgets.RFEmailWidget;
import com.dalrilio.viz.widgets.RFDataWidget;
import com.dalrilio.viz.widgets.RFLayoutWidget;
import com.dalrilio.viz.widgets.RFUserWidget;
import com.dalrilio.viz.widgets.RFWidget;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Pattern;

import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * Builds the views of an RFML app in its activity and keeps the stack of views the user navigated
 * through. Both activities hand every callback to their LoadView; the stack is static, so it
 * outlives a recreated activity.
 */
public class LoadView {
	public static final String TAG_TIME = "LoadView";
	protected static final String TAG = "LoadView";
	/** Intent extra: the started activity shows the current view of the stack. */
	protected static final String EXTRA_KEEP_VIEWS = "com.dalrilio.viz.keep-views";
	/**
	 * Finds a type attribute naming Map, RFMap, MapWidget or RFMapWidget in single or double
	 * quotes, with optional spaces around the equals sign; for example type = 'RFMapWidget'
	 * matches.
	 */
	protected static final Pattern MAP_WIDGET_PATTERN = Pattern.compile("type\\s*=\\s*[\"'](RF)?Map(Widget)?[\"']");

	/**
	 * The top entry is the shown view. Pops never remove the last entry: navigate leaves the app
	 * instead.
	 */
	protected static Stack<RFMLView> sViewStack = new Stack<RFMLView>();
	/**
	 * The Application that Config was last set up for; a new process has a new one, so Config.init
	 * runs again there.
	 */
	protected static Application sConfigApplication = null;
	/**
	 * Set by every onCreate; null means there is no map activity to switch to.
	 */
	protected static Class<? extends Activity> sMapActivityClass;
	/**
	 * Used only at start, to download the app when its file is not in the assets.
	 */
	protected static String sAppCode = null;
	protected static String sAppKey = null;
	protected static boolean sfAllowCaching = true;
	protected static boolean sfInParseView = false;
	/**
	 * False while buildView runs and true once it ends, whether it succeeded or not.
	 */
	protected static boolean sfPageLoaded = false;
	protected static final Object sParseWaitObject = new Object();
	protected static final Object sActionWaitObject = new Object();
	/** The content area, in pixels, the display was last set to. */
	protected static int sContentWidth = 0;
	/**
	 * Compared with new layout sizes in watchContentSize to decide whether a relayout is needed.
	 */
	protected static int sContentHeight = 0;

	protected Activity mActivity;
	/**
	 * Replaced on each build, so a screen's expressions never see the previous screen's data.
	 */
	protected RFSandbox mSandbox = new RFSandbox();
	protected RFLayoutWidget mMainWidget;
	protected RFMLView mShownView;
	/**
	 * The entry a REPLACE took off the stack in the last navigate call, kept so viewNotRead can
	 * put it back; null after pushes and pops.
	 */
	protected RFMLView mReplacedView;
	protected List<RFDataProvider> mDataProviders = new ArrayList<RFDataProvider>();
	/**
	 * Pending action refreshes per key; mRefreshCount is their sum. Both change only under
	 * sActionWaitObject.
	 */
	protected Hashtable<String, Integer> mRefreshCounts = new Hashtable<String, Integer>();
	protected int mRefreshCount = 0;
	protected List<RFWidget> mRefreshWidgets = new ArrayList<RFWidget>();
	/**
	 * Compares by identity, so two objects that are equal but distinct each get their own appeared
	 * actions.
	 */
	protected Set<RFObject> mAppeared = Collections.newSetFromMap(new IdentityHashMap<RFObject, Boolean>());
	/**
	 * Bound to the main looper, so work posted here runs on the UI thread whichever thread posts
	 * it.
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Keeps at most one initRefresh runnable waiting in the queue.
	 */
	protected boolean mfRefreshPosted = false;

	public LoadView() {
	}

	// ------------------------------------------------------------------------
	// Start and lifecycle
	// ------------------------------------------------------------------------

	public void onCreate(Activity activity, Class<? extends Activity> activityClass, Class<? extends Activity> mapActivityClass, Bundle savedInstanceState, String appXmlFile, String appXmlRoot) {
		mActivity = activity;
		sMapActivityClass = mapActivityClass;
		// once per process: one Application lives in a process
		if (sConfigApplication != activity.getApplication()) {
			// Runs before anything reads Config, including the view built below.
			Config.init(activity);
			sConfigApplication = activity.getApplication();
		}
		WebService.setAppServerUrl(activity.getString(R.string.app_server_url));

		// a fresh start begins at the app file; a recreated activity, or one started to carry the
		// views over, shows the current view again
		boolean fKeepViews = (savedInstanceState != null) || activity.getIntent().getBooleanExtra(EXTRA_KEEP_VIEWS, false);
		// A fresh launch drops whatever an earlier activity in this process left on the stack.
		if (!fKeepViews) {
			sViewStack.clear();
		}
		// The saved bundle is used only when the static stack is empty, as in a new process; a
		// surviving stack takes precedence over the bundle.
		if (sViewStack.isEmpty() && savedInstanceState != null) {
			restoreViewStack(savedInstanceState);
		}
		// With nothing to show, the app file is pushed at index 0 with no credentials, and fStart
		// lets openView fetch it when needed.
		boolean fStart = sViewStack.isEmpty();
		if (fStart) {
			sViewStack.push(new RFMLView(appXmlFile, appXmlRoot, null, null, 0));
		}
		RFMLView view = getCurrentView();

		// the dialogs that were up come back
		List<RFMLView.DialogID> dialogs = new ArrayList<RFMLView.DialogID>(view.mDialogIDs);
		view.mDialogIDs.clear();
		for (RFMLView.DialogID d : dialogs) {
			showDialog(activity, d.mID);
		}
		// The result is not checked here; a failed start shows a toast from openView and leaves
		// the stack as it is.
		openView(activity, view, fStart);
	}

	public void onPause(Activity activity) {
		fireEvent(RFConstants.PAUSE);
	}

	public void onResume(Activity activity) {
		fireEvent(RFConstants.RESUME);
	}

	public void onStop(Activity activity) {
		fireEvent(RFConstants.DISAPPEARED);
	}

	public void onRestart(Activity activity) {
		fireEvent(RFConstants.APPEARED);
	}

	public void onUserLeaveHint(Activity activity) {
		RFLogAction.logRemote(activity, "app.background");
	}

	/**
	 * Does nothing before the first build. An Exception from any action is logged and not passed
	 * on to the lifecycle callback.
	 */
	protected void fireEvent(String eventName) {
		if (mMainWidget != null) {
			try {
				executeAllActions(mMainWidget, eventName);
			} catch (Exception ex) {
				Utility.LogException(TAG, ex);
			}
		}
	}

	public void onSaveInstanceState(Activity activity, Bundle bundle) {
		RFMLView current = getCurrentView();
		// The shown screen's inputs go into its entry first, so saveInstanceState writes them with
		// the rest.
		if (current != null && mMainWidget != null) {
			recordFormValues(current);
		}
		// Keys are "views" for the count and "view.N" for each entry, bottom first;
		// restoreViewStack reads the same keys, so the two must change together.
		bundle.putInt("views", sViewStack.size());
		for (int i = 0; i < sViewStack.size(); i++) {
			RFMLView view = sViewStack.get(i);
			Bundle b = new Bundle();
			b.putString("path", view.mRFMLPath);
			b.putString("root", view.mRFMLRoot);
			b.putString("username", view.mUsername);
			b.putString("password", view.mPassword);
			b.putInt("index", view.mViewIndex);
			view.saveInstanceState(b);
			bundle.putBundle("view." + i, b);
		}
	}

	public void onRestoreInstanceState(Activity activity, Bundle bundle) {
		if (bundle == null) {
			return;
		}
		// Bundles are matched to stack entries by position, so this assumes the stack is the one
		// that was saved; an entry with no bundle is left alone.
		for (int i = 0; i < sViewStack.size(); i++) {
			Bundle b = bundle.getBundle("view." + i);
			if (b != null) {
				sViewStack.get(i).restoreInstanceState(b);
			}
		}
		// Restored values are pushed into the widgets already built for the shown view.
		if (mMainWidget != null && mShownView != null) {
			applyFormValues(mShownView);
		}
	}

	protected static void restoreViewStack(Bundle bundle) {
		int count = bundle.getInt("views", 0);
		// Entries are pushed in saved order, so view.0 ends at the bottom; a missing sub-bundle is
		// skipped and the stack comes out shorter.
		for (int i = 0; i < count; i++) {
			Bundle b = bundle.getBundle("view." + i);
			if (b != null) {
				RFMLView view = new RFMLView(b.getString("path"), b.getString("root"), b.getString("username"), b.getString("password"), b.getInt("index"));
				view.restoreInstanceState(b);
				sViewStack.push(view);
			}
		}
	}

	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
		boolean fLandscape = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
		// Nothing happens for an orientation the app does not allow or before the first build.
		if ((fLandscape ? Config.getAllowLandscape() : Config.getAllowPortrait()) && mMainWidget != null) {
			// orientation-specific properties apply again, then the view is laid out anew
			applyMethodToObjects(mMainWidget, new RFObjectMethod() {
				public void run(RFObject target) {
					if (target instanceof RFWidget) {
						target.update();
					}
				}
			});
			refresh();
		}
	}

	/**
	 * Every object in the tree sees the result whatever its requestCode. Email widgets get the raw
	 * codes and are checked first, so they never reach the interface branch; other requesters see
	 * success only for RESULT_OK and a cancel for anything else.
	 */
	public void onActivityResult(Activity activity, final int requestCode, final int resultCode, final Intent data) {
		if (mMainWidget != null) {
			applyMethodToObjects(mMainWidget, new RFObjectMethod() {
				public void run(RFObject target) {
					if (target instanceof RFEmailWidget) {
						((RFEmailWidget) target).handleActivityResult(requestCode, resultCode, data);
					} else if (target instanceof RFIntentResultRequestInterface) {
						if (resultCode == Activity.RESULT_OK) {
							((RFIntentResultRequestInterface) target).intentRequestSucceeded(data);
						} else {
							((RFIntentResultRequestInterface) target).intentRequestCancelled();
						}
					}
				}
			});
		}
	}

	// ------------------------------------------------------------------------
	// The view stack and navigation
	// ------------------------------------------------------------------------

	public static boolean isEmpty() {
		return sViewStack.isEmpty();
	}

	public static int viewStackDepth() {
		return sViewStack.size();
	}

	public static boolean isRootView() {
		// Also true when the stack is empty.
		return sViewStack.size() <= 1;
	}

	public static RFMLView getCurrentView() {
		return sViewStack.isEmpty() ? null : sViewStack.peek();
	}

	public static String getCurrentViewName() {
		RFMLView view = getCurrentView();
		return (view != null) ? view.getAssetName() : null;
	}

	/**
	 * Opens view (for a pop: the view under the current one) by the stack type: RFConstants.PUSH,
	 * REPLACE, POP or POP_TO_ROOT. A pop from the first view leaves the app.
	 */
	public void navigate(Activity activity, RFMLView view, String stackType) {
		RFMLView current = getCurrentView();
		// Inputs are stored before the screen goes, so coming back to this entry restores them.
		if (current != null && mMainWidget != null) {
			recordFormValues(current);
		}
		// Cleared so viewNotRead only puts back an entry that this call replaced.
		mReplacedView = null;
		if (RFConstants.POP.equals(stackType) || RFConstants.POP_TO_ROOT.equals(stackType)) {
			// Popping from the only entry, or an empty stack, finishes the activity.
			if (sViewStack.size() <= 1) {
				leave(activity);
				return;
			}
			// POP removes one entry; POP_TO_ROOT keeps popping until one remains, so a stack of 4
			// loses 3.
			do {
				sViewStack.pop();
			} while (RFConstants.POP_TO_ROOT.equals(stackType) && sViewStack.size() > 1);
			openView(activity, getCurrentView(), false);
		} else {
			// REPLACE on an empty stack acts as a push.
			if (RFConstants.REPLACE.equals(stackType) && !sViewStack.isEmpty()) {
				mReplacedView = sViewStack.pop();
			}
			sViewStack.push(view);
			// openView returns false only for a failure it sees at once; requests still in flight
			// return true and report failure later.
			if (!openView(activity, view, false)) {
				viewNotRead(activity, view, false);
			}
		}
	}

	/**
	 * The view could not be read: the stack stays as it was before it was asked for. A screen
	 * already torn down shows the view that was shown again (the first view leaves the app).
	 */
	public void viewNotRead(Activity activity, RFMLView view, boolean fTornDown) {
		if (fTornDown) {
			// The arguments are read before navigate clears mReplacedView. REPLACE takes the
			// failed entry off and reopens the replaced one; POP drops it and reopens the entry
			// under it, or leaves the app when it was the only one.
			navigate(activity, mReplacedView, (mReplacedView != null) ? RFConstants.REPLACE : RFConstants.POP);
		} else if (view == getCurrentView() && (mReplacedView != null || sViewStack.size() > 1)) {
			sViewStack.pop();
			if (mReplacedView != null) {
				sViewStack.push(mReplacedView);
			}
		}
	}

	public void onBackPressed(Activity activity) {
		navigate(activity, null, RFConstants.POP);
	}

	protected void leave(Activity activity) {
		// Cleared so a later start in this process begins again at the app file.
		sViewStack.clear();
		RFLogAction.logRemote(activity, "app.ended");
		activity.finish();
	}

	/**
	 * Opens the document of view: from the assets, the text cache or its URL (the reply builds it
	 * later). An app file missing from the assets is asked for by its app code. Returns false when
	 * the view could not be read.
	 */
	protected boolean openView(Activity activity, RFMLView view, boolean fStart) {
		mActivity = activity;
		try {
			// A URL document comes from the text cache when present and is built at once;
			// otherwise a request is made and true is returned before any text arrives.
			if (view.mIsURL) {
				String url = view.mRFMLPath;
				String text = Config.getTextCache().getXmlText(url);
				if (text != null) {
					oldScreenStuff(activity);
					parseRFMLFromString(activity, text, view);
				} else if (fStart) {
					// At start the reply goes to RFMLActivityHandler, later to DocumentHandler;
					// both get this LoadView and the entry.
					WebService.makeRequest(url, getUsername(), getPassword(), false, null, null, new RFMLActivityHandler(activity, this, view));
				} else {
					WebService.makeRequest(url, getUsername(), getPassword(), false, null, null, new DocumentHandler(activity, this, view));
				}
				return true;
			}
			InputStream is;
			try {
				is = activity.getAssets().open(view.getAssetName());
			} catch (IOException ioex) {
				// Only at start and with an app code: the app is requested from app_server_url
				// followed by "app/" and the code.
				if (fStart && sAppCode != null) {
					String url = activity.getString(R.string.app_server_url) + "app/" + sAppCode;
					WebService.makeRequest(url, getUsername(), getPassword(), false, null, null, new DownloadAppHandler(activity, this, view));
					return true;
				}
				// Rethrown so the outer catch shows the toast and returns false.
				throw ioex;
			}
			// The stream is closed even when the build throws.
			try {
				oldScreenStuff(activity);
				buildRFML(activity, is, view);
			} finally {
				is.close();
			}
			return true;
		} catch (Exception ex) {
			Utility.LogException(TAG, ex);
			Toast.makeText(activity, activity.getString(R.string.parse_failed) + " " + ex.getMessage(), Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	// ------------------------------------------------------------------------
	// Building a view
	// ------------------------------------------------------------------------

	public void buildRFML(Activity activity, InputStream is, RFMLView view) throws Exception {
		InputSource src = new InputSource(is);
		// The byte stream is read as UTF-8.
		src.setEncoding("utf-8");
		buildView(activity, src, view);
	}

	public void parseRFMLFromString(Activity activity, String rfml, RFMLView view) throws Exception {
		buildView(activity, new InputSource(new StringReader(rfml)), view);
	}

	protected void buildView(Activity activity, InputSource src, RFMLView view) throws Exception {
		mActivity = activity;
		// Stays false until the finally block, so isPageLoaded reports a build in progress.
		sfPageLoaded = false;
		mSandbox = new RFSandbox();
		mDataProviders = new ArrayList<RFDataProvider>();
		mAppeared.clear();
		// The new root becomes mMainWidget before parsing, so evaluate and the parser's callbacks
		// see the new tree.
		RFLayoutWidget root = (RFLayoutWidget) RFObjectFactory.createWidget(activity, RFConstants.VANILLA_LAYOUT_WIDGET);
		root.setId(RFConstants.RF_VIEW);
		mMainWidget = root;
		mShownView = view;
		try {
			RFMLParser parser = new RFMLParser(activity, this);
			setInParseView(true);
			try {
				parser.saxParse(root, src, view.getAssetName(), view.mViewIndex);
			} catch (SAXParseException saxpex) {
				// The parser wraps RFMapActivityException in a SAXParseException. After switching
				// activity the finally block still clears the parse flag and wakes waiters.
				if (saxpex.getException() instanceof RFMapActivityException) {
					startMapActivity(activity);
					return;
				}
				throw saxpex;
			}
			view.setMenu(parser.getMenu());
			// Makes the system ask for the options menu again, so createMenu reads the new menu.
			activity.invalidateOptionsMenu();
			// App properties go first, since they set Config and orientation before the view's
			// size is worked out.
			applyAppProperties(activity, view, parser.getProperties());
			// View properties set the virtual display size before realization; the tags left over
			// become the root's own tag values.
			root.setTagValues(applyViewProperties(activity, view, parser.getViewProperties()));

			// View data sources come before app ones in mDataProviders, which sets the order of
			// later runs and traversals.
			mDataProviders.addAll(parser.getViewDataProviders());
			mDataProviders.addAll(parser.getAppDataProviders());
			mSandbox.addDataProviderList(mDataProviders, false);
			// The root is realized and made the content view, then laid out once while the parse
			// flag is still set.
			root.realizeView(activity);
			View rootView = root.getView();
			activity.setContentView(rootView);
			watchContentSize(rootView);
			layoutImmediate(root);
			setInParseView(false);

			// These steps need the realized tree: references and shortcodes are linked, saved
			// inputs restored, then data sources and load actions run.
			RFDataWidget.addReferences(root);
			RFMLParser.setReferencesForAllShortcodes(root);
			applyFormValues(view);
			RFMLParser.executeDataProviderList(mDataProviders);
			RFMLParser.executeOnLoadWidgets(root);
			// Appeared actions run last, then a second layout takes in whatever they and the data
			// sources changed.
			executeDeferredActions(root);
			layoutImmediate(root);
		} finally {
			setInParseView(false);
			sfPageLoaded = true;
			// Waiters on sParseWaitObject wake whether the build succeeded or not.
			synchronized (sParseWaitObject) {
				sParseWaitObject.notifyAll();
			}
		}
	}

	/**
	 * The app's properties that set up Config; the address and the record file only when they
	 * change, since setting them opens a connection or a file.
	 */
	protected void applyAppProperties(Activity activity, RFMLView view, List<TagValue> properties) {
		// Both default to true, so a missing tag allows that orientation; when a tag appears
		// twice, the later one wins.
		boolean fAllowPortrait = true;
		boolean fAllowLandscape = true;
		// Only tags whose condition holds are applied.
		for (TagValue tagValue : evaluate(properties)) {
			String value = tagValue.mValue;
			if (tagValue.isTag(RFConstants.RECORD_FILE)) {
				// Unchanged values are skipped, since setting them opens a file or a connection.
				if (value != null && !value.equals(Config.getRecordFile())) {
					Config.setRecordFile(value);
				}
			} else if (tagValue.isTag(RFConstants.DEBUGGER_ADDRESS)) {
				if (value != null && !value.equals(Config.getDebuggerAddress())) {
					Config.setDebuggerAddress(activity, value);
				}
			} else if (tagValue.isTag(RFConstants.ENABLE_LAYOUT_DEBUGGING)) {
				Config.setLayoutDebugging(Utility.getBoolean(value));
			} else if (tagValue.isTag(RFConstants.ENABLE_TOUCH_DEBUGGING)) {
				Config.setTouchDebugging(Utility.getBoolean(value));
			} else if (tagValue.isTag(RFConstants.ALLOW_PORTRAIT_ORIENTATION)) {
				fAllowPortrait = Utility.getBoolean(value);
			} else if (tagValue.isTag(RFConstants.ALLOW_LANDSCAPE_ORIENTATION)) {
				fAllowLandscape = Utility.getBoolean(value);
			} else if (tagValue.isTag(RFConstants.ALLOW_CACHE)) {
				setAllowCaching(Utility.getBoolean(value));
			} else if (tagValue.isTag(RFConstants.EVAL_JAVASCRIPT_INCLUDES)) {
				Config.getJavascriptProcessor().init(value, view.getAssetName(), 1);
			}
		}
		Config.setAllowPortrait(fAllowPortrait);
		Config.setAllowLandscape(fAllowLandscape);
		// Exactly one allowed orientation locks the screen to it; both allowed or both refused
		// leaves it unspecified.
		if (fAllowPortrait != fAllowLandscape) {
			activity.setRequestedOrientation(fAllowPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	/**
	 * The view's size, scale type and title; returns the rest, which the main widget takes.
	 */
	protected List<TagValue> applyViewProperties(Activity activity, RFMLView view, List<TagValue> properties) {
		List<TagValue> rest = new ArrayList<TagValue>();
		view.addProperties(evaluate(properties));
		for (TagValue tagValue : properties) {
			if (!tagValue.isTag(RFConstants.SCREEN_WIDTH) && !tagValue.isTag(RFConstants.SCREEN_HEIGHT)
					&& !tagValue.isTag(RFConstants.SCALE_TYPE) && !tagValue.isTag(RFConstants.TITLE)) {
				rest.add(tagValue);
			}
		}
		// The entry's current values are the defaults that the properties override.
		float width = view.mVirtualDisplayWidth;
		float height = view.mVirtualDisplayHeight;
		int scaleType = view.mScaleType;
		if (view.getProperty(RFConstants.SCREEN_WIDTH) != null) {
			width = Utility.parseFloat(view.getProperty(RFConstants.SCREEN_WIDTH));
		}
		if (view.getProperty(RFConstants.SCREEN_HEIGHT) != null) {
			height = Utility.parseFloat(view.getProperty(RFConstants.SCREEN_HEIGHT));
		}
		String scale = view.getProperty(RFConstants.SCALE_TYPE);
		// An unknown scale type leaves the entry's current one.
		if (RFConstants.STRETCH.equals(scale)) {
			scaleType = RFMLView.SCALE_STRETCH;
		} else if (RFConstants.PRESERVE_ASPECT.equals(scale)) {
			scaleType = RFMLView.SCALE_PRESERVE_ASPECT;
		} else if (RFConstants.NONE.equals(scale)) {
			scaleType = RFMLView.SCALE_NONE;
		}
		view.setDimensions(width, height, scaleType);
		// The global virtual size is what layoutImmediate uses as the main widget's rectangle.
		RFConstants.VIRTUAL_DEVICE_WIDTH = width;
		RFConstants.VIRTUAL_DEVICE_HEIGHT = height;

		View content = activity.findViewById(android.R.id.content);
		// Before the window is laid out the content has no size, so the full display metrics are
		// used; watchContentSize corrects this after layout.
		if (content != null && content.getWidth() > 0 && content.getHeight() > 0) {
			setContentSize(content.getWidth(), content.getHeight());
		} else {
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			setContentSize(dm.widthPixels, dm.heightPixels);
		}
		String title = view.getProperty(RFConstants.TITLE);
		if (title != null) {
			activity.setTitle(title);
		}
		return rest;
	}

	/**
	 * Evaluates the tags in place and returns those whose condition holds.
	 */
	protected List<TagValue> evaluate(List<TagValue> properties) {
		List<TagValue> list = new ArrayList<TagValue>();
		if (properties != null) {
			for (TagValue tagValue : properties) {
				try {
					// Tags are evaluated against the current tree and sandbox. A tag with no
					// condition always passes; one that throws is logged and dropped while the
					// rest go on.
					tagValue.tryEvaluate(mMainWidget, mSandbox);
					if (tagValue.mConditionExpr == null || Utility.getBoolean(tagValue.mCondition)) {
						list.add(tagValue);
					}
				} catch (Exception ex) {
					Utility.LogException(TAG, ex);
				}
			}
		}
		return list;
	}

	protected static void setContentSize(int width, int height) {
		sContentWidth = width;
		sContentHeight = height;
		RFMLView view = getCurrentView();
		// Uses the shown entry's scale type, or preserve-aspect when the stack is empty.
		CGSize.setDisplay(width, height, (view != null) ? view.mScaleType : RFMLView.SCALE_PRESERVE_ASPECT);
	}

	/**
	 * Lays the view out again when its content area gets another size (the first layout of the
	 * window, a rotation); a height that alone shrinks is the keyboard, which RFLayout reports.
	 */
	protected void watchContentSize(View rootView) {
		rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				final int width = right - left;
				final int height = bottom - top;
				// A new width, or a taller height, triggers a relayout; a height that only shrinks
				// is ignored. For 1080x1920, a change to 1080x1200 is skipped and one to 1920x1080
				// lays out again.
				if (width > 0 && height > 0 && (width != sContentWidth || height > sContentHeight)) {
					// Posted so setContentSize and refresh run after the current layout pass and
					// not inside it.
					mHandler.post(new Runnable() {
						public void run() {
							setContentSize(width, height);
							refresh();
						}
					});
				}
			}
		});
	}

	/**
	 * Clears the screen being replaced: its disappeared actions, timers, pending refreshes and
	 * dialogs.
	 */
	public void oldScreenStuff(Activity activity) {
		// Fired while mMainWidget is still the old tree, so the old screen's actions run.
		fireEvent(RFConstants.DISAPPEARED);
		Config.killTimer();
		// Counts drop to zero and waiters on sActionWaitObject wake, so threads waiting on the old
		// screen's actions do not block on it.
		synchronized (sActionWaitObject) {
			mRefreshCounts.clear();
			mRefreshCount = 0;
			sActionWaitObject.notifyAll();
		}
		mRefreshWidgets.clear();
		if (mShownView != null) {
			// The ids are copied and cleared at once; each dismissal runs later on the UI thread.
			List<RFMLView.DialogID> dialogs = new ArrayList<RFMLView.DialogID>(mShownView.mDialogIDs);
			for (RFMLView.DialogID d : dialogs) {
				removeDialog(activity, d.mID);
			}
			mShownView.mDialogIDs.clear();
		}
	}

	// ------------------------------------------------------------------------
	// Form values
	// ------------------------------------------------------------------------

	protected void recordFormValues(final RFMLView view) {
		applyMethodToObjects(mMainWidget, new RFObjectMethod() {
			public void run(RFObject target) {
				// Only widgets with an id are kept, keyed by id; when two widgets share an id, the
				// last one visited wins.
				if (target instanceof RFWidget && target.getId() != null) {
					view.addFormValue(target.getId(), ((RFWidget) target).getFormValue());
				}
			}
		});
	}

	protected void applyFormValues(final RFMLView view) {
		applyMethodToObjects(mMainWidget, new RFObjectMethod() {
			public void run(RFObject target) {
				if (target instanceof RFWidget && target.getId() != null) {
					String value = view.getFormValue(target.getId());
					// A widget with no stored value keeps what the build gave it.
					if (value != null) {
						((RFWidget) target).setFormValue(value);
					}
				}
			}
		});
	}

	// ------------------------------------------------------------------------
	// Layout, refresh and events
	// ------------------------------------------------------------------------

	public RFWidget getMainWidget() {
		return mMainWidget;
	}

	public RFSandbox getSandbox() {
		return mSandbox;
	}

	/**
	 * Lays out the main widget in the virtual display, or another widget in its own frame.
	 */
	public static void layoutImmediate(RFWidget widget) throws Exception {
		if (widget == null) {
			return;
		}
		CGRect rect = widget.getFrame();
		// The main widget always gets the full virtual display, even when it has a frame of its
		// own.
		if (rect == null || widget == widget.getLoadView().getMainWidget()) {
			rect = new CGRect(0, 0, RFConstants.VIRTUAL_DEVICE_WIDTH, RFConstants.VIRTUAL_DEVICE_HEIGHT);
		}
		widget.setLayoutFlag(true);
		// A new rectangle is passed, so the widget's frame object is not handed to the layout.
		widget.layoutWidgetContentsInRect(new CGRect(rect));
		widget.applyLayout();
	}

	public void incrementActionRefreshCount(String id, String key) {
		// Only key is counted here; id is unused in this method.
		synchronized (sActionWaitObject) {
			Integer count = mRefreshCounts.get(key);
			mRefreshCounts.put(key, (count == null) ? 1 : count + 1);
			mRefreshCount++;
		}
	}

	public void decrementActionRefreshCount(String id, String key) {
		boolean fZero;
		synchronized (sActionWaitObject) {
			Integer count = mRefreshCounts.get(key);
			// An unknown key is logged and changes no count.
			if (count == null) {
				Log.e(TAG, "refresh count for " + id + " has no key " + key);
				return;
			}
			// For a key at 2 the count drops to 1; at 1 the key is removed.
			if (count <= 1) {
				mRefreshCounts.remove(key);
			} else {
				mRefreshCounts.put(key, count - 1);
			}
			mRefreshCount--;
			fZero = (mRefreshCount == 0);
		}
		// The relayout runs outside the lock, on whichever thread made the last decrement.
		if (fZero) {
			refresh();
		}
	}

	public int getActionRefreshCount() {
		synchronized (sActionWaitObject) {
			return mRefreshCount;
		}
	}

	public static Object getActionWaitObject() {
		return sActionWaitObject;
	}

	/**
	 * Records a widget whose layout must be redone at the next refresh; with tag values, the ones
	 * that changed its size.
	 */
	public void setTopLevelRefreshWidget(RFWidget widget, List<TagValue> tagValues) {
		if (tagValues != null) {
			widget.setLayoutFlagResize(true, tagValues);
		} else {
			widget.setLayoutFlag(true);
		}
		// Duplicates are checked with contains; refresh and oldScreenStuff empty the list.
		if (!mRefreshWidgets.contains(widget)) {
			mRefreshWidgets.add(widget);
		}
	}

	/**
	 * Asks for the view to be laid out again once the actions now starting are done: at once after
	 * them when nothing is pending, else when the pending count returns to zero.
	 */
	public void initRefresh(String reason) {
		// Calls made before the posted runnable runs collapse into one; reason is not used here.
		if (!mfRefreshPosted) {
			mfRefreshPosted = true;
			mHandler.post(new Runnable() {
				public void run() {
					mfRefreshPosted = false;
					// With actions still pending nothing happens here; the decrement that reaches
					// zero does the relayout.
					if (getActionRefreshCount() == 0) {
						refresh();
					}
				}
			});
		}
	}

	protected void refresh() {
		// The whole tree is laid out again, not only the widgets in mRefreshWidgets.
		if (mMainWidget != null && mMainWidget.getView() != null) {
			try {
				layoutImmediate(mMainWidget);
				mMainWidget.getView().invalidate();
			} catch (Exception ex) {
				Utility.LogException(TAG, ex);
			}
		}
		// The list is cleared and waiters are woken even when no view has been built.
		mRefreshWidgets.clear();
		synchronized (sActionWaitObject) {
			sActionWaitObject.notifyAll();
		}
	}

	/**
	 * Runs method on root, every widget under it and the data sources they (or the view) hold.
	 */
	public static void applyMethodToObjects(RFObject root, RFObjectMethod method) {
		if (root == null) {
			return;
		}
		// The traversal is depth-first: each object, then its data sources, then its children.
		method.run(root);
		if (root instanceof RFUserWidget) {
			// A user widget's own sandbox sources are visited, except those it imported.
			Iterator<RFSandbox.DataProviderImported> iter = ((RFUserWidget) root).getSandbox().getDataProviderIterator();
			while (iter.hasNext()) {
				RFSandbox.DataProviderImported provider = iter.next();
				if (!provider.mfImported) {
					method.run(provider.mRFDataProvider);
				}
			}
		} else if (root instanceof RFWidget && root.getActivity() instanceof RFActivityInterface) {
			LoadView loadView = root.getLoadView();
			if (loadView != null && loadView.mMainWidget == root) {
				// Only the main widget of an RFActivityInterface activity carries the view's
				// sources; the loop runs over a copy, so changes to the list during method do not
				// disturb it.
				for (RFDataProvider provider : new ArrayList<RFDataProvider>(loadView.mDataProviders)) {
					method.run(provider);
				}
			}
		}
		if (root instanceof RFWidgetContainer) {
			for (RFWidget child : ((RFWidgetContainer) root).getSubwidgets()) {
				applyMethodToObjects(child, method);
			}
		}
	}

	public void executeAllActions(RFWidget root, final String eventName) throws Exception {
		applyMethodToObjects(root, new RFObjectMethod() {
			public void run(RFObject target) {
				target.executeMatchingActions(eventName);
			}
		});
	}

	/**
	 * Runs the appeared actions of the objects under widget that have not appeared on this screen
	 * yet (a built view, created widgets, a user widget whose content arrived).
	 */
	public static void executeDeferredActions(RFWidget widget) throws Exception {
		final LoadView loadView = widget.getLoadView();
		applyMethodToObjects(widget, new RFObjectMethod() {
			public void run(RFObject target) {
				// add returns false for an object already seen, so each object's appeared actions
				// run once per screen until buildView clears the set.
				if (loadView.mAppeared.add(target)) {
					target.executeMatchingActions(RFConstants.APPEARED);
				}
			}
		});
	}

	public static boolean inParseView() {
		return sfInParseView;
	}

	public static void setInParseView(boolean f) {
		sfInParseView = f;
	}

	public static boolean isPageLoaded() {
		return sfPageLoaded;
	}

	public static Object getParseWaitObject() {
		return sParseWaitObject;
	}

	// ------------------------------------------------------------------------
	// Menu and dialogs
	// ------------------------------------------------------------------------

	public static boolean createMenu(Menu menu) {
		RFMLView view = getCurrentView();
		if (view == null || view.mMenu == null) {
			return false;
		}
		try {
			return view.mMenu.createMenu(menu);
		} catch (Exception ex) {
			Utility.LogException(TAG, ex);
			return false;
		}
	}

	/**
	 * A menu item opens the view of the app whose index is the item's id.
	 */
	public static boolean onOptionsItemSelected(Activity activity, MenuItem item) {
		RFMLView current = getCurrentView();
		if (current == null) {
			return false;
		}
		// A new entry with the same document, root and credentials, whose index is the item id, is
		// pushed.
		RFMLView view = new RFMLView(current.mRFMLPath, current.mRFMLRoot, current.mUsername, current.mPassword, item.getItemId());
		((RFActivityInterface) activity).getLoadView().navigate(activity, view, RFConstants.PUSH);
		return true;
	}

	/**
	 * Shows and removes dialogs on the UI thread: data sources call from their reply's thread.
	 */
	public static void showDialog(final Activity activity, final int id) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				RFMLView view = getCurrentView();
				// Shows the dialog when addDialogId returns true, or when no view exists to record
				// it.
				if (view == null || view.addDialogId(id)) {
					activity.showDialog(id);
				}
			}
		});
	}

	public static void removeDialog(final Activity activity, final int id) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				RFMLView view = getCurrentView();
				if (view != null) {
					view.removeDialogId(id);
				}
				try {
					activity.dismissDialog(id);
				} catch (IllegalArgumentException ex) {
					// it was never shown
				}
				// Dropping the cached dialog makes the next show build it again through
				// onCreateDialog.
				activity.removeDialog(id);
			}
		});
	}

	public static Dialog onCreateDialog(Activity activity, int id) {
		// Only the progress dialog is built here; any other id gets null.
		if (id != RFConstants.DIALOG_PROGRESS) {
			return null;
		}
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getString(R.string.loading));
		dialog.setIndeterminate(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				RFMLView view = getCurrentView();
				if (view != null) {
					// A cancelled dialog is taken off the current view's records.
					view.removeDialog(d);
				}
			}
		});
		RFMLView view = getCurrentView();
		if (view != null) {
			view.setDialogID(id, dialog);
		}
		return dialog;
	}

	// ------------------------------------------------------------------------
	// The map activity
	// ------------------------------------------------------------------------

	/**
	 * True when the document holds a map widget that this activity can't show but the map
	 * activity can.
	 */
	public static boolean shouldRestartMapActivity(Activity activity, String rfml) {
		// All three must hold: a map activity exists, this is not it, and the text names a map
		// widget.
		return sMapActivityClass != null && !sMapActivityClass.isInstance(activity) && MAP_WIDGET_PATTERN.matcher(rfml).find();
	}

	/**
	 * Continues in the map activity with the current view; without a map activity the view can't
	 * be shown.
	 */
	public static void startMapActivity(Activity activity) {
		if (sMapActivityClass == null) {
			Log.e(TAG, "a map widget needs the map activity, which this device lacks");
			return;
		}
		// Already in the map activity, nothing happens. The extra makes the new activity keep the
		// stack, and this one finishes.
		if (!sMapActivityClass.isInstance(activity)) {
			Intent intent = new Intent(activity, sMapActivityClass);
			intent.putExtra(EXTRA_KEEP_VIEWS, true);
			activity.startActivity(intent);
			activity.finish();
		}
	}

	// ------------------------------------------------------------------------
	// Settings and identity
	// ------------------------------------------------------------------------

	public static void setAllowCaching(boolean f) {
		sfAllowCaching = f;
	}

	public static boolean getAllowCaching() {
		return sfAllowCaching;
	}

	public static String getAppCode() {
		return sAppCode;
	}

	public static void setAppCode(String appCode) {
		sAppCode = appCode;
	}

	public static String getAppKey() {
		return sAppKey;
	}

	public static void setAppKey(String appKey) {
		sAppKey = appKey;
	}

	public static String getUsername() {
		RFMLView view = getCurrentView();
		// Credentials come from the top entry, so requests use those of the shown view.
		return (view != null) ? view.mUsername : null;
	}

	public static String getPassword() {
		RFMLView view = getCurrentView();
		return (view != null) ? view.mPassword : null;
	}

	/**
	 * An absolute URL as it is; a relative path against the current view's root when that is a
	 * URL.
	 */
	public static String getDownloadUrl(RFObject rfObject, String path) {
		RFMLView view = getCurrentView();
		// A null path, an empty stack, or a path starting with RFConstants.HTTP is returned
		// unchanged.
		if (path == null || view == null || path.startsWith(RFConstants.HTTP)) {
			return path;
		}
		String root = view.getRootPath();
		if (root != null && root.startsWith(RFConstants.HTTP)) {
			// A relative path is joined to a web root; under a local root it is returned as it is.
			return Utility.combinePath(root, path);
		}
		return path;
	}

	/**
	 * A tablet's screen holds the tablet's virtual display in density-independent pixels.
	 */
	public static boolean isTablet() {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		// Pixels divided by density give dp: 1200x1920 at density 2 is 600x960.
		float width = dm.widthPixels / dm.density;
		float height = dm.heightPixels / dm.density;
		// The shorter side is compared with the tablet width and the longer with the tablet
		// height, so either orientation counts.
		return Math.min(width, height) >= RFConstants.VIRTUAL_DEVICE_WIDTH_TABLET
				&& Math.max(width, height) >= RFConstants.VIRTUAL_DEVICE_HEIGHT_TABLET;
	}
}
