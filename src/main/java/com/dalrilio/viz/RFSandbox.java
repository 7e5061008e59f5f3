package com.dalrilio.viz;

import com.dalrilio.viz.dataproviders.RFDataProvider;
import com.dalrilio.viz.widgets.RFWidget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One scope: the widgets and data sources that ids are looked up in, for a view or for the content
 * of a user widget. Ids are read when looked up, and several objects may share one.
 */
public class RFSandbox {
	/**
	 * Copy-on-write lists let lookups iterate a snapshot while widgets or data sources are added.
	 */
	protected List<RFWidget> mWidgetList = new CopyOnWriteArrayList<RFWidget>();
	protected List<DataProviderImported> mDataProviderList = new CopyOnWriteArrayList<DataProviderImported>();

	public RFSandbox() {
	}

	// adds a data source, imported from the caller's scope or local to this one
	public void addDataProvider(RFDataProvider provider, boolean fImported) {
		for (DataProviderImported entry : mDataProviderList) {
			// Identity is compared, so adding the same provider again keeps its first fImported
			// flag.
			if (entry.mRFDataProvider == provider) {
				return;
			}
		}
		mDataProviderList.add(new DataProviderImported(provider, fImported));
	}

	public void addDataProviderList(List<RFDataProvider> providers, boolean fImported) {
		for (RFDataProvider provider : providers) {
			addDataProvider(provider, fImported);
		}
	}

	public void addWidget(RFWidget widget) {
		if (!mWidgetList.contains(widget)) {
			mWidgetList.add(widget);
		}
	}

	public void addWidgetList(List<RFWidget> widgets) {
		for (RFWidget widget : widgets) {
			addWidget(widget);
		}
	}

	// the first widget with the id, else the first data source with it
	public RFObject findObjectById(String id) {
		RFWidget widget = findWidgetById(id);
		// A widget wins over a data source with the same id.
		return widget != null ? widget : getDataProviderById(id);
	}

	// every widget and data source with the id, or null when there is none
	public List<RFObject> findObjectListById(String id) {
		List<RFObject> list = new ArrayList<RFObject>();
		for (RFWidget widget : mWidgetList) {
			if (sameId(id, widget)) {
				list.add(widget);
			}
		}
		for (DataProviderImported entry : mDataProviderList) {
			if (sameId(id, entry.mRFDataProvider)) {
				list.add(entry.mRFDataProvider);
			}
		}
		// An id with no match gives null, not an empty list.
		return list.isEmpty() ? null : list;
	}

	public RFWidget findWidgetById(String id) {
		for (RFWidget widget : mWidgetList) {
			if (sameId(id, widget)) {
				return widget;
			}
		}
		return null;
	}

	public RFDataProvider getDataProviderById(String id) {
		for (DataProviderImported entry : mDataProviderList) {
			if (sameId(id, entry.mRFDataProvider)) {
				return entry.mRFDataProvider;
			}
		}
		return null;
	}

	public Iterator<RFSandbox.DataProviderImported> getDataProviderIterator() {
		return mDataProviderList.iterator();
	}

	// true when this is not the object's own scope, i.e. ids are looked up in the scope that called it
	public boolean isCallerScope(RFObject rfObject) {
		// The object's own scope is looked up on every call and compared by identity.
		return this != rfObject.getSandbox(false);
	}

	protected static boolean sameId(String id, RFObject rfObject) {
		// A null id never matches, not even an object whose id is null.
		return id != null && id.equals(rfObject.getId());
	}

	/**
	 * A data source of the scope, and whether it was imported from the caller's scope.
	 */
	public class DataProviderImported {
		public RFDataProvider mRFDataProvider;
		public boolean mfImported;

		public DataProviderImported(RFDataProvider provider, boolean fImported) {
			mRFDataProvider = provider;
			mfImported = fImported;
		}
	}
}
