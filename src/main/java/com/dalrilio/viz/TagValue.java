package com.dalrilio.viz;

import android.text.TextUtils;

import com.dalrilio.viz.exceptions.RFShortcodeException;
import com.dalrilio.viz.shortcode.ShortcodeExpr;
import com.dalrilio.viz.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * One property of an RFML element: its name, its value (plain, or a shortcode expression evaluated
 * against an object and a sandbox), its "if" condition and the orientation it applies in.
 */
public class TagValue {
	protected static final String TAG = "TagValue";
	protected static final String VALUES_PREFIX = RFConstants.VALUES + ".";

	public String mTag;
	public String mValue;				// the plain value, or the last value mValueExpr evaluated to
	public String mCondition;			// YES or NO once mConditionExpr is evaluated
	public ShortcodeExpr mConditionExpr;
	public ShortcodeExpr mValueExpr;
	public TagValue.TriState mtLandscape = TriState.undefinedState;	// trueState: landscape only, falseState: portrait only

	public TagValue() {
	}

	public TagValue(String tag, String value) {
		mTag = tag;
		mValue = value;
	}

	/**
	 * The expressions are shared, not copied. Evaluating the copy writes only the copy's mValue
	 * and mCondition.
	 */
	public TagValue(TagValue that) {
		mTag = that.mTag;
		mValue = that.mValue;
		mCondition = that.mCondition;
		mConditionExpr = that.mConditionExpr;
		mValueExpr = that.mValueExpr;
		mtLandscape = that.mtLandscape;
	}

	// forgets the results of evaluation, so the next tryEvaluate starts afresh
	public static void clear(List<TagValue> tagValues) {
		for (TagValue tagValue : tagValues) {
			// Plain values have no expression to recompute them from, so they are kept.
			if (tagValue.mValueExpr != null) {
				tagValue.mValue = null;
			}
			if (tagValue.mConditionExpr != null) {
				tagValue.mCondition = null;
			}
		}
	}

	public static List<TagValue> copy(List<TagValue> tagValues) {
		if (tagValues == null) {
			return null;
		}
		List<TagValue> copies = new ArrayList<TagValue>(tagValues.size());
		for (TagValue tagValue : tagValues) {
			copies.add(new TagValue(tagValue));
		}
		return copies;
	}

	/**
	 * Whether a property's device selector fits this device: none and "android" fit every Android
	 * device, "handheld" and "tablet" fit by LoadView.isTablet(), other devices don't.
	 */
	public static boolean deviceMatch(String deviceSelector) {
		// An empty selector counts the same as none.
		if (deviceSelector == null || deviceSelector.length() == 0 || deviceSelector.equals(RFConstants.ANDROID)) {
			return true;
		}
		if (deviceSelector.equals(RFConstants.HANDHELD)) {
			return !LoadView.isTablet();
		}
		if (deviceSelector.equals(RFConstants.TABLET)) {
			return LoadView.isTablet();
		}
		return false;
	}

	// evaluated copies of the tag values, leaving out those that fail or whose condition is false
	public static List<TagValue> evaluateList(RFObject rfObject, List<TagValue> tagValues, RFSandbox sandbox) throws RFShortcodeException {
		List<TagValue> evaluated = new ArrayList<TagValue>(tagValues.size());
		for (TagValue tagValue : tagValues) {
			// Copies are evaluated, leaving the input untouched, unlike setPropertiesInternal,
			// which evaluates in place.
			TagValue copy = new TagValue(tagValue);
			if (copy.tryEvaluate(rfObject, sandbox) && copy.isConditionTrue()) {
				evaluated.add(copy);
			}
		}
		return evaluated;
	}

	public static TagValue find(String tag, List<TagValue> tagValues) {
		if (tagValues != null) {
			for (TagValue tagValue : tagValues) {
				// The first tag value with the tag wins; later ones are ignored.
				if (tagValue.isTag(tag)) {
					return tagValue;
				}
			}
		}
		return null;
	}

	public static TagValue findAny(String[] tags, List<TagValue> tagValues) {
		if (tagValues != null) {
			for (TagValue tagValue : tagValues) {
				if (tagValue.isTag(tags)) {
					return tagValue;
				}
			}
		}
		return null;
	}

	public static String findString(String tag, List<TagValue> tagValues) {
		TagValue tagValue = find(tag, tagValues);
		return tagValue == null ? null : tagValue.mValue;
	}

	// the value as written: a shortcode value's source text, unevaluated
	public String getRawValue() {
		return mValueExpr != null ? mValueExpr.getText() : mValue;
	}

	// the parameter name of a tag of a values block: "values.x" gives "x"
	public String getValuePropName() {
		// This holds only when isValueTag() is true. A tag shorter than the prefix throws
		// StringIndexOutOfBoundsException.
		return mTag.substring(VALUES_PREFIX.length());
	}

	// a numeric or colour property, which a modify action animates
	public boolean isInterpolatableTag() {
		return isTag(RFConstants.VERTICAL_TAGS) || isTag(RFConstants.HORIZONTAL_TAGS)
				|| isTag(RFConstants.OTHER_NUMERIC_TAGS) || isTag(RFConstants.COLOR_TAGS);
	}

	public boolean isTag(String tag) {
		return mTag != null && mTag.equals(tag);
	}

	public boolean isTag(String[] tags) {
		for (String tag : tags) {
			if (isTag(tag)) {
				return true;
			}
		}
		return false;
	}

	public boolean isValueTag() {
		return mTag != null && mTag.startsWith(VALUES_PREFIX);
	}

	// true unless an evaluated condition said NO
	public boolean isConditionTrue() {
		return mConditionExpr == null || Utility.getBoolean(mCondition);
	}

	/**
	 * A property element as RFML writes it (a values tag under its parameter name), with the
	 * evaluated value or the value as written.
	 */
	public String toXML(boolean fEvalShortcodes) {
		StringBuilder sb = new StringBuilder("<property name=\"");
		// Names and values are HTML-encoded so quotes and angle brackets can't break the element.
		sb.append(TextUtils.htmlEncode(isValueTag() ? getValuePropName() : mTag)).append('"');
		if (mtLandscape != TriState.undefinedState) {
			sb.append(" orientation=\"").append(mtLandscape == TriState.trueState ? RFConstants.LANDSCAPE : RFConstants.PORTRAIT).append('"');
		}
		if (mConditionExpr != null) {
			sb.append(" if=\"").append(TextUtils.htmlEncode(mConditionExpr.getText())).append('"');
		}
		// An evaluated value not yet computed is null and is written as an empty element.
		String value = fEvalShortcodes ? mValue : getRawValue();
		sb.append('>').append(value == null ? "" : TextUtils.htmlEncode(value)).append("</property>");
		return sb.toString();
	}

	/**
	 * Evaluates in place: mCondition gets YES or NO from mConditionExpr and, unless that is NO, mValue
	 * gets the value of mValueExpr. False when an expression fails (logged).
	 */
	public boolean tryEvaluate(RFObject rfObject, RFSandbox sandbox) throws RFShortcodeException {
		try {
			if (mConditionExpr != null) {
				// The condition is normalised to YES or NO so isConditionTrue can read it back
				// with getBoolean.
				mCondition = Utility.toYesNo(Utility.getBoolean(mConditionExpr.eval(rfObject, sandbox)));
			}
			// Under a false condition the value is not evaluated and keeps its previous value.
			if (mValueExpr != null && isConditionTrue()) {
				mValue = mValueExpr.eval(rfObject, sandbox);
			}
			return true;
		} catch (RFShortcodeException ex) {
			Utility.LogException(TAG, ex);
			return false;
		}
	}

	@Override
	public String toString() {
		return mTag + "=" + getRawValue();
	}

	public static enum TriState {
		undefinedState, falseState, trueState;
	}
}
