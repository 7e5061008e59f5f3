/*
 * Answers a "get" shortcode by finding a target object from the source name and reading one
 * property from it. The lookup tries the object's getProperties first, then its stored tag values,
 * and finally its string property with "" as the default.
 */
package com.dalrilio.viz.shortcode;

import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.RFObject;
import com.dalrilio.viz.RFSandbox;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.exceptions.RFShortcodeException;
import com.dalrilio.viz.interfaces.RFActivityInterface;

import java.util.ArrayList;
import java.util.List;

public class RFGetShortcode extends RFShortcode {

	protected final static String TAG = "RFGetShortcode";

    public RFGetShortcode() {
	}

	/**
	 * A null source returns null without any lookup.
	 */
	public String execute(String source, String property, RFObject rfObject, RFSandbox sandbox) throws RFShortcodeException {

        String value = null;

        if (source != null) {
            RFObject targetObject = null;
		    if (source.equals("view")) {
                // property must be non-null on this path, since equals is called on it.
                if (property.equals("is-root")) {
                    return LoadView.isRootView() ? "YES" : "NO";
                } else {
                    // The activity must implement RFActivityInterface, or the cast throws
                    // ClassCastException.
                    RFActivityInterface rfActivityInterface = (RFActivityInterface)rfObject.getActivity();
                    LoadView loadView = rfActivityInterface.getLoadView();
                    targetObject = loadView.getMainWidget();
                }
            } else if (source.equals("user-widget") || source == null || source.equals("")) {
                targetObject = rfObject.findParentUserWidget(sandbox.isCallerScope(rfObject));
            } else {
                targetObject = sandbox.findObjectById(source);
            }

            if (targetObject == null) {
                throw new RFShortcodeException("get shortcode source = " + source + " not found");
            }

            // The TagValue starts with a null value and serves as an out-parameter: getProperties
            // fills mValue only for properties it handles, so null means the next fallbacks apply.
            TagValue getTagValue = new TagValue(property, null);
            List<TagValue> tagValueList = new ArrayList<TagValue>(1);
            tagValueList.add(getTagValue);

            targetObject.getProperties(tagValueList);
            if (getTagValue.mValue != null)
                value = getTagValue.mValue;

            else {
                TagValue tagValue = TagValue.find(property, targetObject.getTagValues());
                if (tagValue != null)
                    value = tagValue.mValue;
                else
                    value = targetObject.getStringProperty(property, "");
            }
        }

		return value;
	}

}
