package com.dalrilio.viz.actions;

import com.dalrilio.viz.RFObject;
import com.dalrilio.viz.RFPropertiesImpl;
import com.dalrilio.viz.RFSandbox;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.exceptions.RFActionException;
import com.dalrilio.viz.exceptions.RFShortcodeException;
import com.dalrilio.viz.shortcode.ShortcodeExpr;
import com.dalrilio.viz.util.StringUtil;
import com.dalrilio.viz.util.Utility;
import com.dalrilio.viz.widgets.RFUserWidget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base for all actions. A subclass supplies getName() and overrides execute(), calling
 * super.execute() first and doing its own work only when that returns true.
 */
public abstract class RFAction
{
	protected static final String TAG = "RFAction";
	protected String mOnOperation;
	protected List<TagValue> mTagValues;
	protected ShortcodeExpr mConditionExpr = null;
	protected String mCondition = null;
	protected List<RFObject> mChildList;		// the widget/children that this action belongs to
	protected boolean mfExecuted;		// true if this action has been executed (for on-load/added actions)
	protected boolean mfCallerScope = false;	// when evaluating variables for this action, set true for caller's scope (from begin-sub)
	protected RFPropertiesImpl mProperties = new RFPropertiesImpl();	// property values (things like type, id, target, etc.)
	protected RFPropertiesImpl mValues = new RFPropertiesImpl();	    // parameter values (for play, restore, begin-sub, etc.)
	
	/**
	 * A condition that fails to parse is rethrown as RFActionException, so a bad condition stops
	 * construction instead of surfacing later at execute time.
	 */
	public RFAction(String onOperation, String conditional) throws RFActionException {
		mOnOperation = onOperation;
		mChildList = new ArrayList<RFObject>();
		
		// parse the condition, if present
		if (conditional != null) {
			mCondition = conditional;
			try {
				mConditionExpr = ShortcodeExpr.parseCondition(conditional);
			}
			catch (RFShortcodeException rfsex) {
				throw new RFActionException(rfsex.getMessage());
			}
		}
    }

    @Override
    public String toString()
    {
		// mTagValues is only set through setTagValues(), so calling this before that throws a
		// NullPointerException.
		return (mCondition != null ?
			getName() + " " + mOnOperation + " if " + mCondition + " properties: " + mTagValues.toString() :
            getName() + " " + mOnOperation + " properties: " + mTagValues.toString()
       );
    }

    public List<TagValue> getTagValues()
    {
        return (mTagValues);
    }

    public void setTagValues(List<TagValue> list)
    {
        mTagValues = list;
    }

    public String getOnOperation()
    {
        return (mOnOperation);
    }

    public abstract String getName();      // subclass return the action name

	public String getConditional()
	{
		return(mCondition);
	}

	public void setCallerScope(boolean f)
	{
		mfCallerScope = f;
	}

	public boolean getCallerScope()
	{
		return(mfCallerScope);
	}

	// return the properties list
	public RFPropertiesImpl getProperties()
	{
		return(mProperties);
	}
	
	// return the values list
	public RFPropertiesImpl getValues()
	{
		return(mValues);
	}
	
	// return the children that this action belongs to
	public List<RFObject> getChildList()
	{
		return(mChildList);
	}
	
	// add a child to this action
	public void addChild(RFObject child)
	{
		mChildList.add(child);
	}

	// remove a child from this action
	public void removeChild(RFObject child)
	{
		mChildList.remove(child);
	}

	// get a string value property from the values list
	public String getValueProperty(String name)
	{
		return(mValues.getStringProperty(name, null));
	}
	
	// set the properties and values from the properties specified
	public void setProperties(RFObject rfObject, List<TagValue> tagValueList, 
                              RFSandbox sandbox) throws RFShortcodeException
	{
		// A tag is applied only if it evaluates and its own condition, if any, is true. Value tags
		// go to mValues under their value property name, and all others go to mProperties under
		// the tag name. A later tag with the same name overwrites an earlier one.
		for (Iterator iter = tagValueList.iterator(); iter.hasNext(); )
		{
			TagValue tagValue = (TagValue)iter.next();
			if (tagValue.tryEvaluate(rfObject, sandbox)) {
                // mCondition holds the evaluated condition result here, not the expression text,
                // so it is read as a boolean.
                if (tagValue.mConditionExpr == null || Utility.getBoolean(tagValue.mCondition)) {
                    if (tagValue.isValueTag())
                    {
                        String propName = tagValue.getValuePropName();
                        mValues.setStringProperty(propName, tagValue.mValue);
                    }
                    else
                    {
                        mProperties.setStringProperty(tagValue.mTag, tagValue.mValue);
                    }
                }
			}
		}
	}

	// get the target RFObject (single object) from specified datasource-id, widget-id or id property
	public static RFObject getTarget(RFObject rfObject, RFObject target, RFSandbox sandbox,
                                     RFPropertiesImpl properties) throws RFActionException, RFShortcodeException
	{
		// Lookups run in order. An id or widget-id, when given, replaces a datasource-id match, so
		// the last match found wins. Returns null if no id property is set at all. The target
		// parameter is not read.
		RFObject rfTarget = null;
		String id;
		
		// see if a datasource-id was specified
		id = properties.getStringProperty("datasource-id", rfObject, null, sandbox);
		if (id != null) {
			rfTarget = sandbox.getDataProviderById(id);
			if (rfTarget == null) {
				throw(new RFActionException("Action failed trying to find data source ID " + id + " from " + rfObject.getId()));
			}
		}
		
		// see if a widget-id or id was specified
		id = properties.getStringProperty("widget-id", rfObject, null, sandbox);
		if (id == null) id = properties.getStringProperty("id", rfObject, null, sandbox);
		if (id != null) {
			// "user-widget" is a reserved id meaning the nearest enclosing user widget, resolved
			// in the caller's scope when the sandbox says so.
			if (id.equals("user-widget")) {
				RFUserWidget rfUserWidget = rfObject.findParentUserWidget(sandbox.isCallerScope(rfObject));
				if (rfUserWidget == null) {
					throw(new RFActionException("Action failed trying to find widget ID " + id + " from " + rfObject.getId()));
				}
				rfTarget = rfUserWidget;
			}
			else {
                rfTarget = sandbox.findObjectById(id);
                if (rfTarget == null) {
                    throw(new RFActionException("Action failed trying to find ID " + id));
                }
			}
		}
		return(rfTarget);
	}

    // get the list of target RFObjects from specified datasource-id, widget-id or id property
    public static List<RFObject> getTargetList(RFObject rfObject, RFObject target, RFSandbox sandbox,
                                               RFPropertiesImpl properties) throws RFActionException, RFShortcodeException
    {
        RFObject rfTarget = null;
        List<RFObject> returnList = null;
        String id;

        // see if a datasource-id was specified
        id = properties.getStringProperty("datasource-id", rfObject, null, sandbox);
        // Unlike getTarget, a datasource-id here excludes the widget-id and id lookup entirely.
        // The result is null when none of the three properties is set.
        if (id != null) {
            returnList = new ArrayList<RFObject>(1);
            rfTarget = sandbox.getDataProviderById(id);
            if (rfTarget == null) {
                throw(new RFActionException("Action failed trying to find data source ID " + id + " from " + rfObject.getId()));
            }
            // The list was just created empty, so this check always passes. The result holds
            // exactly one element.
            if (!returnList.contains(rfTarget)) {
                returnList.add(rfTarget);
            }
        }
        else {
            // see if a widget-id or id was specified
            id = properties.getStringProperty("widget-id", rfObject, null, sandbox);
            if (id == null) id = properties.getStringProperty("id", rfObject, null, sandbox);
            if (id != null) {
                if (id.equals("user-widget")) {
                    RFUserWidget rfUserWidget = rfObject.findParentUserWidget(sandbox.isCallerScope(rfObject));
                    if (rfUserWidget == null) {
                        throw(new RFActionException("Action failed trying to find widget ID " + id + " from " + rfObject.getId()));
                    }
                    returnList = new ArrayList<RFObject>(1);
                    if (!returnList.contains(rfUserWidget)) {
                        returnList.add(rfUserWidget);
                    }
                }
                else {
                    // An id can match several objects, so the sandbox list is returned as is.
                    returnList = sandbox.findObjectListById(id);
                    if (returnList == null) {
                        throw(new RFActionException("Action failed trying to find ID " + id));
                    }
                }
            }
        }
        return(returnList);
    }

    // the main execute
    public boolean execute(RFObject rfObject, RFSandbox sandbox) throws RFActionException, RFShortcodeException, Exception
	{
	    // see if evaluate the condition expression
        if (mConditionExpr != null) {
            // Returns false without touching properties when the condition is false, so subclasses
            // must check the result before acting. Shortcode errors are rethrown as
            // RFActionException.
            boolean fCondition;
            try {
                // evaluate the condition as a shortcode expression
                String strValue = mConditionExpr.eval(rfObject, sandbox);
                fCondition = Utility.getBoolean(strValue);
            }
            catch (RFShortcodeException rfsex) {
                throw(new RFActionException(rfsex.getMessage()));
            }

            // if the conditional is false, just get out now.
            if (!fCondition) {
                return false;
            }
        }

		// clear the property lists and evaluate all tag values and set properties and values
		List<TagValue> tagValueList = getTagValues();
		// Results from the previous run are cleared first, so properties whose tags are now
		// skipped by their conditions do not carry over from an earlier execution.
		TagValue.clear(tagValueList);
		mProperties.clear();
		mValues.clear();
		setProperties(rfObject, tagValueList, sandbox);

		// note: subclass should then do its processing.
		return true;
	}

	// get the XML for this action
	public String toXML(int level, boolean fEvalShortcodes)
	{
		StringBuffer sb = new StringBuffer();

		sb.append(StringUtil.indent(level));
		// Properties are written before one <values> block, regardless of their original
		// interleaving, and value tags are emitted only inside that block.
		sb.append("<" + this.getName() + " on=\"" + mOnOperation + "\">\n");	// action and target/on

		// iterate for regular properties we have set.
		boolean fHasValues = false;
		Iterator propIter = mTagValues.iterator();
		while (propIter.hasNext()) {
			TagValue tagValue = (TagValue) propIter.next();
			if (!tagValue.isValueTag()) {
				sb.append(StringUtil.indent(level + 1) + tagValue.toXML(fEvalShortcodes) + "\n");
			}
			else {
				fHasValues = true;
			}
		}

		// emit the values tags if there are any
		if (fHasValues) {
			sb.append(StringUtil.indent(level + 1) + "<values>\n");
			propIter = mTagValues.iterator();
			while (propIter.hasNext()) {
				TagValue tagValue = (TagValue) propIter.next();
				if (tagValue.isValueTag()) {
					sb.append(StringUtil.indent(level + 2) + tagValue.toXML(fEvalShortcodes) + "\n");
				}
			}
			sb.append(StringUtil.indent(level + 1) + "</values>\n");
		}
		sb.append(StringUtil.indent(level) + "</" + this.getName() + ">\n");	// end of action
		return(sb.toString());
	}
}
