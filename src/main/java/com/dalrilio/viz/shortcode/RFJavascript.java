package com.dalrilio.viz.shortcode;

import com.dalrilio.viz.util.StringUtil;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class RFJavascript {
    /**
     * Shared by all instances: each constructor call replaces the static context and scope that
     * evaluateJavascript uses.
     */
    protected static Context sContext = null;
    protected static Scriptable sScope = null;

	protected static String TAG = "RFJavascript";

	protected String JAVASCRIPT_HEADER  = "<script type=\"text/javascript\">";
	protected String JAVASCRIPT_TRAILER  = "</script>";

	public RFJavascript() {
		// rhino setup
		sContext = Context.enter();
		// Level -1 runs scripts interpreted instead of compiling them to bytecode.
		sContext.setOptimizationLevel(-1);
		// This only queries the feature; its result is discarded and nothing is enabled.
		sContext.hasFeature(Context.FEATURE_DYNAMIC_SCOPE);

		// Initialize the standard objects (Object, Function, etc.)
		// This must be done before scripts can be executed. Returns
		// a scope object that we use in later calls.
		sScope = sContext.initStandardObjects();
	}

	/**
	 * Returns null for an undefined or null result. Doubles with no fractional part that fit in an int
	 * print without ".0", e.g. 3.0 gives "3" and 2.5 gives "2.5". Fails if no RFJavascript has
	 * been constructed yet.
	 */
	public static String evaluateJavascript(String text, String sourceName, int lineNumber) {
		String output = null;

		Object result = sContext.evaluateString(sScope, text, sourceName, lineNumber, null);
        if ((result == null) || (result instanceof Undefined))
            return output;

        // whole numbers are returned without a fractional part
        if (result instanceof Double) {
            Double x = (Double)result;
            int i = x.intValue();
            if ((double)i == x.doubleValue())
                output = Integer.toString(i);
            else
                output = Double.toString(x);
        }

        else if (result instanceof String) {
            output = (String)result;
        }
        else if (result instanceof Integer) {
            Integer i = (Integer)result;
            output = Integer.toString(i);
        }

        else
            output = result.toString();

		return output;
	}


	/**
	 * Runs the application's script includes once, with any surrounding script tag removed, so
	 * later evaluations can see their definitions.
	 */
	public void init(String applicationJavascriptIncludes, String sourceName, int lineNumber) {
		// run initialization javascript
		if (applicationJavascriptIncludes != null) {
			String rawJavascript = StringUtil.stripHeaderAndTrailerSoftly(applicationJavascriptIncludes, JAVASCRIPT_HEADER, JAVASCRIPT_TRAILER);
			evaluateJavascript(rawJavascript, sourceName, lineNumber);
		}
	}

}
