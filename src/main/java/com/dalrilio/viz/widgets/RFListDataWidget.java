package com.dalrilio.viz.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.RFConstants;
import com.dalrilio.viz.RFObject;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.dataproviders.RFDataProvider;
import com.dalrilio.viz.exceptions.RFShortcodeException;
import com.dalrilio.viz.interfaces.RFObjectMethod;
import com.dalrilio.viz.interfaces.RFWidgetContainer;
import com.dalrilio.viz.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for widgets that show one row per element of a data source list (row-data-id, row-data-path):
 * the child widgets are the row template, copied into a layout for each row.
 */
public abstract class RFListDataWidget extends RFDataWidget implements RFWidgetContainer {

	//********************************************************************************************************
	//CONSTANTS
	//********************************************************************************************************
	protected static final String TAG = "RFListDataWidget";

	//********************************************************************************************************
	//MEMBER VARIABLES
	//********************************************************************************************************
	protected List<RFWidget> mTemplate = new ArrayList<RFWidget>();	// the child widgets, copied for each row
	protected List<RFWidget> mRows = new ArrayList<RFWidget>();		// one layout widget per row

	//********************************************************************************************************
	//CONSTRUCTORS
	//********************************************************************************************************
	public RFListDataWidget(Activity activity, boolean fAssignTagValues, String widgetName) {
		super(activity, widgetName);
	}

	//********************************************************************************************************
	//ROWS
	//********************************************************************************************************

	// a child widget of the list, as the parser hands it on: part of the row template
	public void addSubview(RFWidget child) {
		// A child handed on more than once (equal by equals) stays in the template once.
		if (!mTemplate.contains(child))
			mTemplate.add(child);
	}

	/**
	 * These are the row layouts, not the template widgets. Indexes among subwidgets are row
	 * indexes.
	 */
	public RFWidget[] getSubwidgets() {
		return mRows.toArray(new RFWidget[mRows.size()]);
	}

	/**
	 * The list data widget a widget of a row is in; null when it is in none.
	 */
	public static RFListDataWidget getParentListData(RFWidget widget) {
		// Goes up by getParent, so a widget in a row reaches the list through its RFListRow. With
		// nested lists the nearest one is returned.
		for (RFWidget parent = widget.getParent(); parent != null; parent = parent.getParent()) {
			if (parent instanceof RFListDataWidget)
				return (RFListDataWidget)parent;
		}
		return null;
	}

	/**
	 * The index of the row a widget is in; -1 when it is in no list.
	 */
	public static int getListDataIndex(RFWidget widget) {
		RFWidget row = widget;
		RFWidget parent = widget.getParent();
		// Climbs to the ancestor directly under the nearest list. That ancestor is the row layout,
		// and its place in mRows is the index: widget, row 2, list gives 2.
		while (parent != null && !(parent instanceof RFListDataWidget)) {
			row = parent;
			parent = parent.getParent();
		}
		// indexOf also gives -1 when that ancestor is not one of the current rows.
		return (parent == null ? -1 : ((RFListDataWidget)parent).mRows.indexOf(row));
	}

	/**
	 * Makes the rows again from the data source; a source not ready yet leaves no rows.
	 */
	protected void loadRows(Context context) throws Exception {
		((ViewGroup)mView).removeAllViews();
		// The old rows are dropped before the provider is asked. If the provider call throws, the
		// list is left empty rather than with stale rows.
		mRows.clear();

		RFDataProvider provider = getSandbox(false).getDataProviderById(getRowDataId());
		// A missing provider gives -1: no rows, and the finished-loading actions below are not
		// run.
		int count = (provider == null ? -1 : provider.getCount(getRowDataPath()));
		for (int iRow = 0; iRow < count; iRow++) {
			// Each row gets fresh copies of the template, so the template widgets themselves are
			// never realized and hold no row's state.
			RFLayoutWidget row = new RFListRow(mActivity, this);
			// The row layout has no properties of its own.
			row.setTagValues(new ArrayList<TagValue>());
			for (RFWidget template : mTemplate)
				row.addSubview(template.copy());
			// the row is in the list before its widgets evaluate their row shortcodes
			mRows.add(row);
			row.realizeView(context);
			((ViewGroup)mView).addView(row.getView());
		}

		// The list and its rows are marked for layout, and the list is handed to the load view as
		// the top refresh widget.
		setLayoutFlag(true);
		getLoadView().setTopLevelRefreshWidget(this, null);
		// Only a found provider runs these. An empty source (count 0) still runs them.
		if (count >= 0)
			executeMatchingActions(RFConstants.FINISHED_LOADING_ROWS);
	}

	/**
	 * Runs the did-select actions of the row's widgets, then the list's own.
	 */
	public void setSelectedItem(int position) {
		// The index is set before any action runs, so the actions can read selected-row-index. An
		// out-of-range position is still stored, but only the list's own actions then run.
		setProperty(RFConstants.SELECTED_ROW_INDEX, Integer.toString(position));
		if (position >= 0 && position < mRows.size()) {
			// The row's did-select actions run before the list's.
			LoadView.applyMethodToObjects(mRows.get(position), new RFObjectMethod() {
				@Override
				public void run(RFObject target) {
					target.executeMatchingActions(RFConstants.DID_SELECT);
				}
			});
		}
		executeMatchingActions(RFConstants.DID_SELECT);
	}

	/**
	 * The layout holding a row's copies of the template; its parent is the list.
	 */
	protected static class RFListRow extends RFLayoutWidget {
		protected RFListDataWidget mList;

		public RFListRow(Activity activity, RFListDataWidget list) {
			super(activity, false, RFConstants.VANILLA_LAYOUT_WIDGET);
			mList = list;
		}

		@Override
		public RFWidget getParent() {
			// The row reports the list as its parent. Without this, the getParent walks
			// (getParentListData, getListDataIndex, actions in the hierarchy) would not reach the
			// list.
			return mList;
		}
	}

	//********************************************************************************************************
	//OVERRIDES
	//********************************************************************************************************

	@Override
	public RFWidget copy() throws RFShortcodeException {
		// The copy gets its own copies of the template but no rows; it makes them when it is
		// realized.
		RFListDataWidget that = (RFListDataWidget)super.copy();
		for (RFWidget template : mTemplate)
			that.addSubview(template.copy());
		return that;
	}

	@Override
	public void realizeView(Context context) {
		super.realizeView(context);
		try {
			// A failure is logged, and the list keeps whatever rows were made before it.
			loadRows(context);
		} catch (Exception ex) {
			Utility.LogException(TAG, ex);
		}
	}

	// the data source's refresh makes the rows again
	@Override
	public boolean execute(RFObject callerObject) throws Exception {
		// Always rebuilds every row from the source and reports true.
		loadRows(mActivity);
		return true;
	}
}
