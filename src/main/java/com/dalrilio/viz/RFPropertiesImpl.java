package com.dalrilio.viz;

import com.dalrilio.viz.exceptions.RFShortcodeException;
import com.dalrilio.viz.shortcode.RFShortcode;
import com.dalrilio.viz.shortcode.ShortcodeExpr;
import com.dalrilio.viz.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A table of named string properties, kept in the order they were first set.
 */
public class RFPropertiesImpl {
	/**
	 * Single calls are synchronized, but iterating must hold the map's lock, as toTagValues does.
	 * Replacing a value keeps the key's first position.
	 */
	protected Map<String, RFPropertiesImpl.Property> mPropertyTable = Collections.synchronizedMap(new LinkedHashMap<String, RFPropertiesImpl.Property>());

	public RFPropertiesImpl() {
	}

	public void clear() {
		mPropertyTable.clear();
	}

	// the property read by Utility.getBoolean, or defaultValue when it isn't set
	public boolean getBooleanProperty(String name, boolean defaultValue) {
		String value = getStringProperty(name, null);
		return value == null ? defaultValue : Utility.getBoolean(value);
	}

	public String getStringProperty(String name, String defaultValue) {
		Property property = mPropertyTable.get(name);
		return property == null ? defaultValue : property.mValue;
	}

	// the property, a shortcode in it evaluated against rfObject and sandbox; defaultValue when it isn't set
	public String getStringProperty(String name, RFObject rfObject, String defaultValue, RFSandbox sandbox) throws RFShortcodeException {
		String value = getStringProperty(name, null);
		if (value == null) {
			return defaultValue;
		}
		// A shortcode is evaluated on every read; the stored text is never replaced by its result.
		if (RFShortcode.isShortcode(value)) {
			value = ShortcodeExpr.parseSubstitution(value).eval(rfObject, sandbox);
		}
		return value;
	}

	// sets a property; a null value removes it
	public void setStringProperty(String name, String value) {
		if (value == null) {
			mPropertyTable.remove(name);
		} else {
			mPropertyTable.put(name, new Property(value));
		}
	}

	// the properties as new tag values, in table order
	public List<TagValue> toTagValues() {
		// The size is read outside the lock and serves only as a capacity hint.
		List<TagValue> tagValues = new ArrayList<TagValue>(mPropertyTable.size());
		synchronized (mPropertyTable) {
			for (Map.Entry<String, Property> entry : mPropertyTable.entrySet()) {
				tagValues.add(new TagValue(entry.getKey(), entry.getValue().mValue));
			}
		}
		return tagValues;
	}

	/**
	 * One property value.
	 */
	public static class Property {
		protected String mValue;

		public Property(String value) {
			mValue = value;
		}

		public String toString() {
			return mValue;
		}
	}
}
