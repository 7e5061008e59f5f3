package com.dalrilio.viz.actions;

import android.app.Activity;

import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.RFConstants;
import com.dalrilio.viz.RFMLView;
import com.dalrilio.viz.RFObject;
import com.dalrilio.viz.RFSandbox;
import com.dalrilio.viz.exceptions.RFActionException;
import com.dalrilio.viz.exceptions.RFShortcodeException;
import com.dalrilio.viz.interfaces.RFActivityInterface;
import com.dalrilio.viz.util.StringUtil;
import com.dalrilio.viz.util.Utility;

/**
 * Opens another view: one of the same document (view-index) or of another RFML file or URL (url or
 * rfml-file, relative to the current root), pushed on the view stack or replacing/popping by the
 * navigation-stack-type.
 */
public class RFNavigateAction extends RFAction
{
	/**
	 * True while a navigation runs; touches are ignored meanwhile.
	 */
	protected static boolean sfInNavigation = false;

	public RFNavigateAction(String onOperation, String conditional) throws RFActionException
	{
		super(onOperation, conditional);
	}

	public static boolean inNavigation()
	{
		return sfInNavigation;
	}

	@Override
	public boolean execute(RFObject rfObject, RFSandbox sandbox) throws RFActionException, RFShortcodeException, Exception
	{
		if (!super.execute(rfObject, sandbox)) {
			return false;
		}
		// Without navigation-stack-type the new view is pushed.
		String stackType = getProperties().getStringProperty(RFConstants.NAVIGATION_STACK_TYPE, RFConstants.PUSH);
		// url wins over rfml-file when both are given.
		String path = getProperties().getStringProperty(RFConstants.URL, null);
		if (path == null) {
			path = getProperties().getStringProperty(RFConstants.RFML_FILE, null);
		}
		// The index may be written as a float and is truncated toward zero, e.g. "2.7" gives 2. A
		// missing index means the first view, 0.
		int viewIndex = (int) Utility.parseFloat(getProperties().getStringProperty(RFConstants.VIEW_INDEX, "0"));

		RFMLView current = LoadView.getCurrentView();
		RFMLView view;
		// With no path, this is another view of the current document, opened with the same root
		// and credentials.
		if (path == null) {
			view = new RFMLView(current.mRFMLPath, current.mRFMLRoot, current.mUsername, current.mPassword, viewIndex);
		}
		else if (path.startsWith(RFConstants.HTTP)) {
			// An absolute HTTP path brings its own root, derived from the path.
			view = new RFMLView(path, StringUtil.getRootPath(path), current.mUsername, current.mPassword, viewIndex);
		}
		else if (current.mRFMLRoot != null && current.mRFMLRoot.startsWith(RFConstants.HTTP)) {
			// a file beside a remote document is remote too
			view = new RFMLView(Utility.combinePath(current.mRFMLRoot, path), current.mRFMLRoot, current.mUsername, current.mPassword, viewIndex);
		}
		else {
			// A local path keeps the current root.
			view = new RFMLView(path, current.mRFMLRoot, current.mUsername, current.mPassword, viewIndex);
		}

		// The cast requires the hosting activity to implement RFActivityInterface; any other
		// activity throws ClassCastException here.
		Activity activity = rfObject.getActivity();
		// The flag is cleared in finally, so an exception from navigate can't leave touches
		// ignored for good.
		sfInNavigation = true;
		try {
			((RFActivityInterface) activity).getLoadView().navigate(activity, view, stackType);
		}
		finally {
			sfInNavigation = false;
		}
		return true;
	}

	public String getName()
	{
		return RFConstants.NAVIGATE;
	}
}
