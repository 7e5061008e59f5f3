package com.dalrilio.viz;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Looper;

import com.dalrilio.viz.actions.RFAction;
import com.dalrilio.viz.exceptions.RFShortcodeException;
import com.dalrilio.viz.interfaces.RFActivityInterface;
import com.dalrilio.viz.util.Utility;
import com.dalrilio.viz.widgets.RFLayoutWidget;
import com.dalrilio.viz.widgets.RFUserWidget;
import com.dalrilio.viz.widgets.RFWidget;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of widgets and data sources: an RFML element with an id, its properties (tag values), its
 * actions, and the objects to update when it changes.
 */
public abstract class RFObject extends RFPropertiesImpl {
	protected static final String TAG = "RFObject";

	protected Activity mActivity;
	protected String mElementName;
	protected String mId;
	protected List<RFAction> mActionList = new ArrayList<RFAction>();
	protected List<RFObject> mNotifyChildList = new ArrayList<RFObject>();	// updated when this object changes
	protected RFObject mUpdateParent;		// the object whose changes update this one
	protected List<TagValue> mTagValues = new ArrayList<TagValue>();

	public RFObject(Activity activity, String elementName) {
		super();
		mActivity = activity;
		mElementName = elementName;
	}

	// ------------------------------------------------------------------------
	// identity

	public Activity getActivity() {
		return mActivity;
	}

	public String getName() {
		return mElementName;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public LoadView getLoadView() {
		// The activity given to the constructor must implement RFActivityInterface, or this cast
		// throws ClassCastException.
		return ((RFActivityInterface) getActivity()).getLoadView();
	}

	// opens an asset relative to the current view's root; a leading '/' means from the asset root
	public InputStream openAsset(String path) throws IOException {
		String assetPath;
		RFMLView view = LoadView.getCurrentView();
		// A leading '/' is stripped because AssetManager paths are relative to the asset root.
		// Without a current view, a relative path is used as it stands.
		if (path.startsWith("/")) {
			assetPath = path.substring(1);
		} else {
			assetPath = view == null ? path : Utility.combinePath(view.getRootPath(), path);
		}
		return mActivity.getAssets().open(assetPath);
	}

	// ------------------------------------------------------------------------
	// properties

	public List<TagValue> getTagValues() {
		return mTagValues;
	}

	public void setTagValues(List<TagValue> tagValues) {
		mTagValues = tagValues;
	}

	// a later value replaces the same tag in the object's tag values; a new tag is added
	public void mergeTagValues(List<TagValue> tagValues) {
		for (TagValue tagValue : tagValues) {
			// A copy is stored, so evaluation in place of the object's tag values never writes
			// into the caller's list.
			TagValue copy = new TagValue(tagValue);
			boolean fReplaced = false;
			// The first entry with the tag is replaced where it stands, and later duplicates are
			// removed. The index only advances when nothing is removed. Merging a' into [a, b, a]
			// gives [a', b].
			for (int i = 0; i < mTagValues.size(); ) {
				if (!mTagValues.get(i).isTag(tagValue.mTag)) {
					i++;
				} else if (fReplaced) {
					mTagValues.remove(i);
				} else {
					mTagValues.set(i++, copy);
					fReplaced = true;
				}
			}
			if (!fReplaced) {
				mTagValues.add(copy);
			}
		}
	}

	/**
	 * Applies tag values: setPropertiesInternal consumes those the object knows and set() stores
	 * the rest in the property table. Returns the rest.
	 */
	public List<TagValue> setProperties(List<TagValue> tagValues, RFSandbox sandbox) {
		try {
			// Only the tags the override did not consume reach the property table. If evaluation
			// throws, the input list is returned unchanged.
			tagValues = setPropertiesInternal(tagValues, sandbox);
			set(tagValues);
		} catch (RFShortcodeException ex) {
			Utility.LogException(TAG, ex);
		}
		return tagValues;
	}

	/**
	 * Base of every override: evaluates each tag value in place and returns, as a new list, those
	 * whose condition holds and whose orientation is the current one. Overrides call this first,
	 * consume the tags they know and return the others.
	 */
	public List<TagValue> setPropertiesInternal(List<TagValue> tagValues, RFSandbox sandbox) throws RFShortcodeException {
		boolean fLandscape = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		List<TagValue> rest = new ArrayList<TagValue>(tagValues.size());
		for (TagValue tagValue : tagValues) {
			// A tag value restricted to one orientation is skipped in the other. An undefined
			// orientation applies in both.
			if (tagValue.mtLandscape != TagValue.TriState.undefinedState
					&& (tagValue.mtLandscape == TagValue.TriState.trueState) != fLandscape) {
				continue;
			}
			// This evaluates the caller's own objects, which are the object's stored tag values
			// when called from update(). A tag whose expression fails is dropped.
			if (tagValue.tryEvaluate(this, sandbox) && tagValue.isConditionTrue()) {
				rest.add(tagValue);
			}
		}
		return rest;
	}

	// stores each tag value in the property table
	public void set(List<TagValue> tagValues) {
		for (TagValue tagValue : tagValues) {
			setStringProperty(tagValue.mTag, tagValue.mValue);
		}
	}

	public void setProperty(String name, String value) {
		List<TagValue> tagValues = new ArrayList<TagValue>(1);
		tagValues.add(new TagValue(name, value));
		// This goes through setProperties, so overrides see a single property like any other,
		// evaluated in the object's own scope.
		setProperties(tagValues, getSandbox(false));
	}

	// fills mValue of the given tag values: the live state first, then the property table
	public void getProperties(List<TagValue> tagValues) {
		get(getPropertiesInternal(tagValues));
	}

	// overrides fill the tags they know and return the others
	public List<TagValue> getPropertiesInternal(List<TagValue> tagValues) {
		// This is a shallow copy: the same TagValue objects, so get() fills the caller's tag
		// values.
		return new ArrayList<TagValue>(tagValues);
	}

	// fills each tag value that the property table holds
	public void get(List<TagValue> tagValues) {
		for (TagValue tagValue : tagValues) {
			// A tag the table doesn't hold keeps its current mValue.
			String value = getStringProperty(tagValue.mTag, null);
			if (value != null) {
				tagValue.mValue = value;
			}
		}
	}

	// re-applies the object's own tag values
	public void update() {
		setProperties(getTagValues(), getSandbox(false));
	}

	// ------------------------------------------------------------------------
	// dependents

	public void addUpdateChild(RFObject child) {
		// Adding a child twice keeps one entry. The child records only the last parent that added
		// it.
		if (!mNotifyChildList.contains(child)) {
			mNotifyChildList.add(child);
		}
		child.mUpdateParent = this;
	}

	public void removeUpdateChild(RFObject child) {
		mNotifyChildList.remove(child);
		// The back reference is cleared only when this is still the child's recorded parent.
		if (child.mUpdateParent == this) {
			child.mUpdateParent = null;
		}
	}

	// updates each dependent object, and executes those that execute on an update
	public void updateDependentTargets() throws Exception {
		// A copy is iterated, so an update that adds or removes dependents can't disturb the loop.
		// An exception from execute stops the remaining dependents.
		for (RFObject target : new ArrayList<RFObject>(mNotifyChildList)) {
			target.update();
			if (target.autoExecute(target.getTagValues())) {
				target.execute(target);
			}
		}
	}

	// ------------------------------------------------------------------------
	// actions and execution; the defaults have nothing to do

	public List<RFAction> getActions() {
		return mActionList;
	}

	// runs the actions on eventName
	public void executeMatchingActions(String eventName) {
		List<RFAction> matching = new ArrayList<RFAction>();
		for (RFAction action : getActions()) {
			// eventName must not be null. An action with no on-operation never matches.
			if (eventName.equals(action.getOnOperation())) {
				matching.add(action);
			}
		}
		executeActions(matching);
	}

	/**
	 * Runs each action on this object in its scope; a failure is logged and the others still run.
	 * Actions change widgets, so called off the UI thread (a data source's response) they are posted to it.
	 */
	public void executeActions(final List<RFAction> actions) {
		// Off the main thread, the same call is posted to the UI thread and this returns at once;
		// the actions run later.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					executeActions(actions);
				}
			});
			return;
		}
		for (RFAction action : new ArrayList<RFAction>(actions)) {
			try {
				// Each action chooses its scope: the caller's scope when getCallerScope() is true,
				// else the object's own.
				action.execute(this, getSandbox(action.getCallerScope()));
			} catch (Exception ex) {
				Utility.LogException(TAG, ex);
			}
		}
	}

	public boolean execute(RFObject callerObject) throws Exception {
		return false;
	}

	// whether an update of the object with these tag values executes it
	public boolean autoExecute(List<TagValue> tagValues) {
		return false;
	}

	public boolean executeOnLoad() {
		return false;
	}

	// true when the object handled the function
	public boolean applyFunction(String functionName, RFPropertiesImpl argProperties) throws Exception {
		return false;
	}

	// ------------------------------------------------------------------------
	// scopes

	/**
	 * The nearest user widget around this object (a user widget is its own); with fCallerScope, the
	 * one around that. Null at the view's level.
	 */
	public RFUserWidget findParentUserWidget(boolean fCallerScope) {
		RFUserWidget userWidget = this instanceof RFUserWidget ? (RFUserWidget) this : enclosingUserWidget(this);
		if (fCallerScope && userWidget != null) {
			userWidget = enclosingUserWidget(userWidget);
		}
		return userWidget;
	}

	// the user widget that findParentUserWidget gives, or else the view's main widget
	public RFLayoutWidget findParentUserWidgetOrRoot(boolean fCallerScope) {
		RFUserWidget userWidget = findParentUserWidget(fCallerScope);
		// The view's main widget must be an RFLayoutWidget for this cast.
		return userWidget != null ? userWidget : (RFLayoutWidget) getLoadView().getMainWidget();
	}

	/**
	 * The scope the object's ids and shortcodes are found in: a user widget's own scope, else the
	 * scope of the user widget around it (for a data source, its parent widget's) or the view's;
	 * with fCallerScope, the scope around that one.
	 */
	public RFSandbox getSandbox(boolean fCallerScope) {
		RFUserWidget userWidget = this instanceof RFUserWidget ? (RFUserWidget) this : findParentUserWidget(false);
		if (fCallerScope && userWidget != null) {
			userWidget = userWidget.findParentUserWidget(true);
		}
		return userWidget != null ? userWidget.getSandbox() : getLoadView().getSandbox();
	}

	// the nearest user widget strictly above a widget
	protected static RFUserWidget enclosingUserWidget(RFObject rfObject) {
		// Only widgets are walked up their parent chain. Any other object gives null.
		if (rfObject instanceof RFWidget) {
			for (RFWidget parent = ((RFWidget) rfObject).getParent(); parent != null; parent = parent.getParent()) {
				if (parent instanceof RFUserWidget) {
					return (RFUserWidget) parent;
				}
			}
		}
		return null;
	}
}
