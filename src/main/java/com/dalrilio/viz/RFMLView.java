/*
 * Holds the state of one loaded RFML view: its path and root, whether the path is an absolute URI,
 * the virtual display size and scale mode, tag properties, the menu, registered dialogs and form
 * values. getAssetName derives the asset to load from the path and root. Dialogs are tracked as
 * id/object pairs: an id is registered first and its dialog object is attached or removed later.
 * Form values are written to a Bundle under a "form." prefix by saveInstanceState and read back by
 * restoreInstanceState, which skips every key without that prefix.
 */
package com.dalrilio.viz;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.dalrilio.viz.util.Utility;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The RFMLView class holds the data associated
 * with an RFML instance.
 *
 *
 */
public class RFMLView {
	/*
	 * Whether the RFML path is an absolute URL
	 */
	public boolean mIsURL;
	public String mRFMLPath;
	public String mRFMLRoot;
	final protected String TAG = "RFMLView";

	public final static int SCALE_NONE = 1;
	public final static int SCALE_STRETCH = 2;
	public final static int SCALE_PRESERVE_ASPECT = 3;


	public float mVirtualDisplayWidth = RFConstants.VIRTUAL_DEVICE_WIDTH_HANDHELD;
	public float mVirtualDisplayHeight = RFConstants.VIRTUAL_DEVICE_HEIGHT_HANDHELD;
	public int mScaleType = SCALE_PRESERVE_ASPECT;

	public Hashtable<String, TagValue> mProperties;
	public RFMLMenu mMenu;
	protected Hashtable<String, String> mFormValues = new Hashtable<String, String>();


	/**
	 * Saved state
	 */
	public String mUsername;
	public String mPassword;
	public List<DialogID> mDialogIDs;
	public int mViewIndex;

	public RFMLView(String RFMLAssetOrURL, String RFMLRoot, String username, String password, int ix) {
		mUsername = username;
		mPassword = password;
		mViewIndex = ix;
		setPathAndRoot(RFMLAssetOrURL, RFMLRoot);
		mDialogIDs = new ArrayList<DialogID>();
	}
	public void setPathAndRoot(String RFMLAssetOrURL, String RFMLRoot) {
		mRFMLPath = RFMLAssetOrURL;
		mRFMLRoot = RFMLRoot;
		Uri uri = Uri.parse(mRFMLPath);
		mIsURL = uri.isAbsolute();
	}
	public void setDimensions(float width, float height, int scaleType) {
		mVirtualDisplayWidth = width;
		mVirtualDisplayHeight = height;
		mScaleType = scaleType;
	}
	public void setProperties(Hashtable<String, TagValue> properties) {
		mProperties = properties;
	}
	public String getProperty(String propertyName) {
		String value = null;
		if ((mProperties != null) && (propertyName != null)) {
			TagValue val = mProperties.get(propertyName);
			if (val != null) {
				value = val.mValue;
			}
		}
		return value;
	}
	/**
	 * Properties are keyed by tag, so a later entry with the same tag replaces an earlier one; the
	 * table is created on first use, and the list itself must not be null.
	 */
	public void addProperties(List<TagValue> properties) {
		if (mProperties == null) {
			mProperties = new Hashtable<String, TagValue>();
		}
		Iterator<TagValue> i = properties.iterator();
		while (i.hasNext()) {
			TagValue t = i.next();
			mProperties.put(t.mTag, t);
		}
	}
	public void setMenu(RFMLMenu menu) {
		mMenu = menu;
	}

	/**
	 * An empty path is logged and has no asset name (null).
	 */
	public String getAssetName() {
		if ((mRFMLPath == null) || mRFMLPath.equals("")) {
    		Log.e(TAG, "rfmlPath is empty!");
    		return null;
		}
		String assetName = null;
		if (mIsURL) {
			if ((mRFMLRoot != null) && !mRFMLRoot.equals("")) {
				// The path is cut at the root's length without checking, so the root is expected
				// to be a prefix of the path.
				assetName = mRFMLPath.substring(mRFMLRoot.length());
			}
			else {
				int ichLastSlash = mRFMLPath.lastIndexOf('/');
				assetName = mRFMLPath.substring(ichLastSlash + 1);
			}
		}
		else {
			// A leading slash marks a path taken as is, so "/a.xml" gives "a.xml"; any other
			// relative path is joined to the root.
			if (mRFMLPath.charAt(0) == '/') {
				assetName = mRFMLPath.substring(1);
			}
			else {
				assetName = Utility.combinePath(mRFMLRoot, mRFMLPath);
			}
		}
		return assetName;
	}
	public String getRootPath() {
		return mRFMLRoot;
	}
	public String getViewPath() {
		return mRFMLPath;
	}
	public boolean sameRoot(RFMLView that) {
		String thisRFMLRoot = this.getRootPath();
		String thatRFMLRoot = that.getRootPath();
		boolean same = false;
		// Two null roots count as the same root, while a single null root never matches.
		if ((thisRFMLRoot == null) || (thatRFMLRoot == null)) {
			same = (thisRFMLRoot == thatRFMLRoot);
		}
		else {
			same = thisRFMLRoot.equals(thatRFMLRoot);
		}
		return same;
	}
	/**
	 * Pairs a dialog id with its dialog object; the object stays null from addDialogId until
	 * setDialogID attaches one.
	 */
	public class DialogID {
		public Object mDialog;
		public int mID;
		public DialogID(int id, Object oDialog) {
			mDialog = oDialog;
			mID = id;
		}
	}
	/**
	 * findDialogID - return an instance of the DialogID that has
	 * the specified dialog id.
	 */
	public DialogID findDialogID(int id) {
		for (DialogID d : mDialogIDs) {
			if (d.mID == id) {
				return d;
			}
		}
		return null;
	}
	public DialogID findDialog(Object oDialog) {
		for (DialogID d : mDialogIDs) {
			// Dialogs are matched by identity, not by equals.
			if (d.mDialog == oDialog) {
				return d;
			}
		}
		return null;
	}
	
	/**
	 * An id already present is not added again, and false is returned.
	 */
	public boolean addDialogId(int id) {
		DialogID d = findDialogID(id);
		boolean fAdded = false;
		if (d == null) {
			d = new DialogID(id, null);
			mDialogIDs.add(d);
			fAdded = true;
		}
		return fAdded;
	}
	/**
	 * Only ids already registered through addDialogId are updated; an unknown id leaves the list
	 * unchanged and gives false.
	 */
	public boolean setDialogID(int id, Object o) {
		DialogID d = findDialogID(id);
		boolean fFound = false;
		if (d != null) {
			d.mDialog = o;
			fFound = true;
		}
		return fFound;
	}
	/**
	 * removeDialogId - delete the specified dialog from the list of dialogs
	 */
	public boolean removeDialogId(int id) {
		DialogID d = findDialogID(id);
		boolean fRemoved = false;
		if (d != null) {
			fRemoved = mDialogIDs.remove(d);
		}
		return fRemoved;
	}
	public boolean removeDialog(Object oDialog) {
		DialogID d = findDialog(oDialog);
		boolean fRemoved = false;
		if (d != null) {
			fRemoved = mDialogIDs.remove(d);
		}
		return fRemoved;
	}
	
	public void setFormValues(ArrayList<String> ids, ArrayList<String> values) {
		if ((ids != null) && (values != null)) {
			// The two lists are paired by index, so values must be at least as long as ids; null
			// values are skipped because a Hashtable cannot hold them.
			for (int i = 0; i < ids.size(); i += 1) {
				String id = ids.get(i);
				String value = values.get(i);
				if (value != null) {
					mFormValues.put(id, value);
				}
			}
		}
	}
	public void addFormValue(String id, String value) {
		// Hashtable rejects null values, so a null value is ignored and any existing entry for the
		// id is kept.
		if (value != null) {
			mFormValues.put(id, value);
		}
	}
	public String getFormValue(String id) {
		return mFormValues.get(id);
	}
	/**
	 * saveInstanceState - store the
	 *  form values, so that we'll
	 *  be able to re-enter them once the user
	 *  resumes the app.
	 */
	public void saveInstanceState(Bundle bundle) {
		Set<Map.Entry<String, String>> values = mFormValues.entrySet();
		for (Map.Entry<String, String> entry : values) {
			String value = entry.getValue();
			String key = entry.getKey();
			// The "form." prefix separates these entries from anything else stored in the same
			// Bundle and is how restoreInstanceState finds them again.
			bundle.putString("form."+key, value);
		}
	}
	public void restoreInstanceState(Bundle bundle) {
		Set<String> keys = bundle.keySet();
		String prefix = "form.";
		int prefixlength = prefix.length();
		for (String key : keys) {
			if (key.startsWith(prefix)) {
				// Removing the prefix turns "form.email" back into "email".
				String nonPrefixedKey = key.substring(prefixlength);
				String value = bundle.getString(key);
				addFormValue(nonPrefixedKey, value);
			}
		}
	}
}
