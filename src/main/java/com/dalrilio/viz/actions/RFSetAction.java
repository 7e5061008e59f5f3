/*
 * Session values shared by every set action: execute stores each tag and value of the action's
 * values in one static table, removing the tag when its value is the null shortcode. It then
 * updates each object in its child list so those objects re-read the values. getSessionValue reads
 * the table.
 */
package com.dalrilio.viz.actions;

import com.dalrilio.viz.RFConstants;
import com.dalrilio.viz.RFObject;
import com.dalrilio.viz.RFSandbox;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.exceptions.RFActionException;
import com.dalrilio.viz.exceptions.RFShortcodeException;
import com.dalrilio.viz.shortcode.RFShortcode;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Sets session values from its values block; the objects whose shortcodes read them (its child
 * list) are then updated.
 */
public class RFSetAction extends RFAction
{
	protected static Hashtable<String, String> sSessionValues = new Hashtable<String, String>();

	public RFSetAction(String onOperation, String conditional) throws RFActionException
	{
		super(onOperation, conditional);
	}

	public String getName()
	{
		return RFConstants.SET;
	}

	public static String getSessionValue(String name)
	{
		// A null name gives null without reaching the Hashtable, which rejects null keys.
		return (name != null) ? sSessionValues.get(name) : null;
	}

	@Override
	public boolean execute(RFObject rfObject, RFSandbox sandbox) throws RFActionException, RFShortcodeException, Exception
	{
		if (!super.execute(rfObject, sandbox)) {
			return false;
		}
		for (TagValue tagValue : getValues().toTagValues()) {
			// [null] clears the session value
			if (RFShortcode.isNullShortcode(tagValue.mValue)) {
				sSessionValues.remove(tagValue.mTag);
			}
			else {
				sSessionValues.put(tagValue.mTag, tagValue.mValue);
			}
		}
		// The loop runs over a copy, so an update that changes the child list cannot break it.
		for (RFObject child : new ArrayList<RFObject>(getChildList())) {
			child.update();
		}
		return true;
	}
}
