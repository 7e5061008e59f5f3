package com.dalrilio.viz.dataproviders;

import android.app.Activity;

import com.dalrilio.viz.exceptions.RFDataProviderException;

import java.io.InputStream;

/**
 * A data source whose caller stores what it loads as a file at its save-to-location (docs://,
 * cache://), for extract and delete-file to work on.
 */
public class RFFileDataProvider extends RFDataProvider {

	public RFFileDataProvider(Activity activity, String elementName) {
		super(activity, elementName);
	}

	// the stream is left to the caller, which saves it at the save-to-location
	public void handleBinaryData(InputStream is) throws Exception {
		// Only the presence of save-to-location is checked; its value isn't read here.
		if (getStringProperty("save-to-location", null) == null) {
			throw new RFDataProviderException("file data source " + getId() + " has no save-to-location");
		}
	}

	@Override
	public void handleData(String data) throws Exception {
		// Text data goes through the same check. Nothing is stored by this class.
		handleBinaryData(null);
	}
}
