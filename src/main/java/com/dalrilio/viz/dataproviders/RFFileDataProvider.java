package com.dalrilio.viz.dataproviders;

import android.app.Activity;

import com.dalrilio.viz.exceptions.RFDataProviderException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A data source that stores what it loads as a file at its save-to-location (docs://, cache://), for
 * extract and delete-file to work on.
 */
public class RFFileDataProvider extends RFDataProvider {

	public RFFileDataProvider(Activity activity, String elementName) {
		super(activity, elementName);
	}

	public void handleBinaryData(InputStream is) throws Exception {
		String location = getStringProperty("save-to-location", null);
		if (location == null) {
			throw new RFDataProviderException("file data source " + getId() + " has no save-to-location");
		}
		saveToLocation(location, is);
	}

	@Override
	public void handleData(String data) throws Exception {
		handleBinaryData(new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)));
	}
}
