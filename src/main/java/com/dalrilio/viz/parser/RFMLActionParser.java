/*
 * Handles the children of an "actions" element once it is pushed onto RFAppParserSAX. Each child
 * other than "property" or "values" becomes an action through RFObjectFactory, using its "on" and
 * "if" attributes. Nested property elements are delegated to RFMLParseProperties, which fills the
 * current action's list. At the action's end tag that list is attached and the action is appended
 * to mActionList, and the closing "actions" tag pops this handler.
 */
package com.dalrilio.viz.parser;

import android.util.Log;

import com.dalrilio.viz.RFObjectFactory;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.actions.RFAction;
import com.dalrilio.viz.exceptions.RFActionException;
import com.dalrilio.viz.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class RFMLActionParser extends DefaultHandler {
	
	protected final String TAG = "RFMLActionParser";
	protected RFAppParserSAX mParser;

	// the current action being assembled
	protected RFAction mCurrentAction;
	
	// the list that parsed actions are added to
	protected List<RFAction> mActionList;
	
	// the current prefix to append to name="value" properties.
	protected String mCurrentPrefix;
	
	// the element name that ends the current action
	protected String mEndTag;
		
	// the properties of the current action
	protected List<TagValue> mTagValues;
		
	public RFMLActionParser(RFAppParserSAX parser, List<RFAction> actionList) {
		mParser = parser;
		mActionList = actionList;
		mCurrentPrefix = null;		
	}
	
	@Override
	public void startElement(String uri, String name, String qName, Attributes atts) {
		
		if (name.equals("property")) {
			
			// Inside "values" the prefix turns name="x" into the tag "values.x". A property seen
			// before any action has no list yet, so RFMLParseProperties adds it nowhere.
			TagValue tagValue = RFMLParseProperties.parsePropertyAttributes(mCurrentPrefix, atts);				
			mParser.pushHandler(new RFMLParseProperties(mParser, tagValue, mTagValues));
			
		} else if (name.equals("values")) {
			
			mCurrentPrefix = "values";
			
		} else {
						
			String actionEvent = atts.getValue("on");
			String ifClause = atts.getValue("if");
			
			try {
				RFAction action = RFObjectFactory.createAction(name, actionEvent, ifClause);
								
				if (action != null) {
					mCurrentAction = action;
					// The action ends at the next end tag with this name, so a nested child
					// element with the same name would close it early.
					mEndTag = name;
					// A fresh list per action means properties never carry over from one action to
					// the next.
					mTagValues = new ArrayList<TagValue>();
					
				} else {
					Log.e(TAG, "failed to create action " + name);
				}
				
			} catch (RFActionException rfaex) {				
				Utility.LogException(TAG, rfaex);				
			}
		}
	}	
	
	@Override
	public void endElement(String namespaceURI, String name, String qName) {
		
		// Checked before "actions", so this handler pops itself only at an end tag that doesn't
		// close the current action.
		if (name.equals(mEndTag)) {
			
			if (mActionList != null) {
				if (mCurrentAction != null && mTagValues != null) {
					mCurrentAction.setTagValues(mTagValues);
					mActionList.add(mCurrentAction);
				}
				else
					Log.e(TAG, "action or tag-values is null");
			}
			
			// Clearing these means properties that follow before the next action starts have no
			// list to join.
			mCurrentAction = null;
			mTagValues = null;
					
		} else if (name.equals("actions")) {
			
			mParser.popHandler();
			
		} else if (name.equals("values")) {
			
			mCurrentPrefix = null;
			
		}
		
	}


}
