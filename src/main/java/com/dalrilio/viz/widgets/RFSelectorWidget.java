/*
 * Holds item texts and item values in two lists matched by position, and shows the texts through
 * an ArrayAdapter on an RFSelector spinner. setPropertiesInternal gathers the items from the tags,
 * stores the values, hands the texts to setItems, and only then applies a selected index.
 * getPropertiesInternal and the form value methods read the spinner's selection back and map its
 * position to a text or a value.
 */
package com.dalrilio.viz.widgets;

import android.app.Activity;
import android.content.Context;
import android.widget.ArrayAdapter;

import com.dalrilio.viz.R;
import com.dalrilio.viz.RFConstants;
import com.dalrilio.viz.RFSandbox;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.exceptions.RFShortcodeException;
import com.dalrilio.viz.views.RFSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of items: each "item-text" property adds an item (with the "item-value" of the same
 * position), or "values" gives the item texts as a comma separated list. Its form value is the
 * selected item's text; choosing an item runs the item-selected actions (RFSelector).
 */
public class RFSelectorWidget extends RFWidget {

	//********************************************************************************************************
	//CONSTANTS
	//********************************************************************************************************
	protected static final String TAG = "RFSelectorWidget";

	//********************************************************************************************************
	//MEMBER VARIABLES
	//********************************************************************************************************
	protected List<String> mItemTexts = new ArrayList<String>();
	protected List<String> mItemValues = new ArrayList<String>();

	//********************************************************************************************************
	//CONSTRUCTORS
	//********************************************************************************************************
	public RFSelectorWidget(Activity activity, boolean fAssignTagValues, String widgetName) {
		super(activity, widgetName);
		if (fAssignTagValues)
			createView(activity);
	}

	/**
	 * setItems takes its context from mView, so the view has to exist first; the empty list shows
	 * until properties give items.
	 */
	public void createView(Context context) {
		mView = new RFSelector(this, context);
		setItems(mItemTexts);
	}

	//********************************************************************************************************
	//APPLICATION LOGIC
	//********************************************************************************************************

	// shows the items, each row in the spinnertextview layout; the first one is selected
	protected void setItems(List<String> itemTexts) {
		// The adapter is built on mItemTexts itself, so the spinner's rows and mItemTexts share
		// positions, which setFormValue and getPropertiesInternal rely on.
		mItemTexts = itemTexts;
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mView.getContext(), R.layout.spinnertextview, mItemTexts);
		adapter.setDropDownViewResource(R.layout.spinnertextview);
		((RFSelector)mView).setAdapter(adapter);
	}

	@Override
	public String getFormValue() {
		// An empty spinner has no selected item, so the form value is "" rather than null.
		Object item = ((RFSelector)mView).getSelectedItem();
		return (item == null ? "" : item.toString());
	}

	@Override
	public void setFormValue(String value) {
		// Selects the first item with exactly that text; a text not in the list leaves the
		// selection as it is.
		int position = mItemTexts.indexOf(value);
		if (position >= 0)
			((RFSelector)mView).setSelection(position);
	}

	//********************************************************************************************************
	//OVERRIDES
	//********************************************************************************************************
	@Override
	public List<TagValue> setPropertiesInternal(List<TagValue> tagValues, RFSandbox sandbox) throws RFShortcodeException {
		List<TagValue> unprocessedTagValues;
		tagValues = super.setPropertiesInternal(tagValues, sandbox);

		List<String> itemTexts = null;
		List<String> itemValues = null;
		String selectedIndex = null;
		TagValue tagValue;
		unprocessedTagValues = new ArrayList<TagValue>();
		for (int iProp = 0; iProp < tagValues.size(); iProp++) {
			tagValue = tagValues.get(iProp);
			// Each item-text appends, in tag order, to a list started by the first one. item-value
			// builds its own list the same way, and the two are matched only by position.
			if (tagValue.mTag.equals(RFConstants.ITEM_TEXT)) {
				if (itemTexts == null)
					itemTexts = new ArrayList<String>();
				itemTexts.add(tagValue.mValue);
			}
			else if (tagValue.mTag.equals(RFConstants.ITEM_VALUE)) {
				if (itemValues == null)
					itemValues = new ArrayList<String>();
				itemValues.add(tagValue.mValue);
			}
			else if (tagValue.mTag.equals(RFConstants.VALUES)) {
				// values starts a new list, so item-text tags before it are dropped and later ones
				// are added after its entries. Example: "Red, Green ,Blue" gives Red, Green and
				// Blue, each trimmed.
				itemTexts = new ArrayList<String>();
				for (String itemText : tagValue.mValue.split(","))
					itemTexts.add(itemText.trim());
			}
			else if (tagValue.mTag.equals(RFConstants.SELECTED_ITEM_INDEX)) {
				selectedIndex = tagValue.mValue;
			}
			else
				unprocessedTagValues.add(tagValue);
		}

		// A list is replaced only when its tags were present, so an update that sets other
		// properties keeps the items.
		if (itemValues != null)
			mItemValues = itemValues;
		if (itemTexts != null)
			setItems(itemTexts);
		// Applied after the items are set, so the index selects within the new list.
		if (selectedIndex != null)
			((RFSelector)mView).setSelection(Integer.parseInt(selectedIndex.trim()));

		return unprocessedTagValues;
	}

	@Override
	public List<TagValue> getPropertiesInternal(List<TagValue> tagValues) {
		List<TagValue> unprocessedTagValues;
		tagValues = super.getPropertiesInternal(tagValues);

		int position = ((RFSelector)mView).getSelectedItemPosition();
		TagValue tagValue;
		unprocessedTagValues = new ArrayList<TagValue>();
		for (int iProp = 0; iProp < tagValues.size(); iProp++) {
			tagValue = tagValues.get(iProp);
			// The spinner gives -1 when nothing is selected, and the index tag then reports -1.
			// The value tag looks the position up in mItemValues and gets "" when there is no
			// selection or there are fewer values than items.
			if (tagValue.mTag.equals(RFConstants.SELECTED_ITEM_INDEX))
				tagValue.mValue = Integer.toString(position);
			else if (tagValue.mTag.equals(RFConstants.SELECTED_ITEM_TEXT))
				tagValue.mValue = getFormValue();
			else if (tagValue.mTag.equals(RFConstants.SELECTED_ITEM_VALUE))
				tagValue.mValue = (position >= 0 && position < mItemValues.size()) ? mItemValues.get(position) : "";
			else
				unprocessedTagValues.add(tagValue);
		}
		return unprocessedTagValues;
	}

	// the spinner handles its own touches (opening the list)
	@Override
	public boolean handlesEvents() {
		return true;
	}
}
