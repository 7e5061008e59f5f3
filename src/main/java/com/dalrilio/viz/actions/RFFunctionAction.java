package com.dalrilio.viz.actions;

import com.dalrilio.viz.RFConstants;
import com.dalrilio.viz.RFObject;
import com.dalrilio.viz.RFSandbox;
import com.dalrilio.viz.exceptions.RFActionException;
import com.dalrilio.viz.exceptions.RFShortcodeException;

import java.util.List;

/**
 * Applies the function its function-name gives (a data source's refresh, extract, delete-file; an
 * html widget's go-back, go-forward) to each target, with its values as the arguments.
 */
public class RFFunctionAction extends RFAction
{
	public RFFunctionAction(String onOperation, String conditional) throws RFActionException
	{
		super(onOperation, conditional);
	}

	public String getName()
	{
		return RFConstants.FUNCTION;
	}

	@Override
	public boolean execute(RFObject rfObject, RFSandbox sandbox) throws RFActionException, RFShortcodeException, Exception
	{
		// A false from the base check ends the action before any property is read or any function
		// applied.
		if (!super.execute(rfObject, sandbox)) {
			return false;
		}
		String functionName = getProperties().getStringProperty(RFConstants.FUNCTION_NAME, null);
		List<RFObject> targetList = getTargetList(rfObject, rfObject, sandbox, getProperties());
		// A missing function-name or target list is an error rather than a quiet false, so a
		// misconfigured action is reported with the owning object's id.
		if (functionName == null || targetList == null) {
			throw new RFActionException("function action of " + rfObject.getId() + " has no function-name or target");
		}
		boolean fSuccess = true;
		for (RFObject target : targetList) {
			// &= does not short-circuit, so every target gets the function even after one fails.
			// The result is true only when all succeed, and true for an empty list.
			fSuccess &= target.applyFunction(functionName, getValues());
		}
		return fSuccess;
	}
}
