package com.dalrilio.viz.dataproviders;

import android.app.Activity;

import com.dalrilio.viz.RFObject;
import com.dalrilio.viz.RFSandbox;
import com.dalrilio.viz.exceptions.RFDataProviderException;

/**
 * A data source that refers by reference-id to another one: it serves that source's XML under its own
 * id, its actions run when that source's events fire, and its dependents update when that source
 * refreshes.
 */
public class RFReferenceDataProvider extends RFDataProvider {

	public RFReferenceDataProvider(Activity activity, String elementName) {
		super(activity, elementName);
	}

	/**
	 * The referenced source, found in this source's scope; this source registers with it so its
	 * events and refreshes reach this one.
	 */
	public RFDataProvider getReferencedProvider() {
		String referenceId = getStringProperty("reference-id", null);
		RFSandbox sandbox = getSandbox(false);
		RFDataProvider provider = (referenceId == null || sandbox == null) ? null : sandbox.getDataProviderById(referenceId);
		// A source referring to itself is refused; otherwise getXMLData would call itself without
		// end.
		if (provider != null && provider != this) {
			// Registration happens on every lookup, so each getXMLData call registers again.
			provider.addReferenceProvider(this);
			return provider;
		}
		return null;
	}

	@Override
	public long getXMLData() {
		RFDataProvider provider = getReferencedProvider();
		// 0 means no data, whether the reference is missing or the source holds nothing.
		return provider == null ? 0 : provider.getXMLData();
	}

	@Override
	public boolean execute(RFObject callerObject) throws Exception {
		// Without data, dependents are left untouched and false tells the caller nothing ran.
		if (getXMLData() == 0) {
			return false;
		}
		updateDependentTargets();
		return true;
	}

	/**
	 * Never reached (execute doesn't load data): a reference source holds no data of its own.
	 */
	@Override
	public void handleData(String data) throws Exception {
		throw new RFDataProviderException("reference data source " + getId() + " holds no data of its own");
	}
}
