/*
 * Turns RFML element names into new action, data source and widget objects by testing the name
 * against fixed constants, one branch per class. Widget and data source names each match either of
 * two spellings through is(), and the matched name is passed on to the constructor unchanged.
 * Action names match exactly one constant, and the event and if clause go to the action's
 * constructor as given. Any name that matches nothing gives null, so callers must check the
 * result. The class keeps no state between calls.
 */
package com.dalrilio.viz;

import android.app.Activity;

import com.dalrilio.viz.actions.RFAction;
import com.dalrilio.viz.actions.RFCreateWidgetAction;
import com.dalrilio.viz.actions.RFFunctionAction;
import com.dalrilio.viz.actions.RFLogAction;
import com.dalrilio.viz.actions.RFModifyAction;
import com.dalrilio.viz.actions.RFNavigateAction;
import com.dalrilio.viz.actions.RFSetAction;
import com.dalrilio.viz.dataproviders.RFDataProvider;
import com.dalrilio.viz.dataproviders.RFFileDataProvider;
import com.dalrilio.viz.dataproviders.RFReferenceDataProvider;
import com.dalrilio.viz.dataproviders.RFXMLDataProvider;
import com.dalrilio.viz.exceptions.RFActionException;
import com.dalrilio.viz.exceptions.RFShortcodeException;
import com.dalrilio.viz.util.Utility;
import com.dalrilio.viz.widgets.RFActivityIndicatorWidget;
import com.dalrilio.viz.widgets.RFAdWidget;
import com.dalrilio.viz.widgets.RFButtonWidget;
import com.dalrilio.viz.widgets.RFCheckboxWidget;
import com.dalrilio.viz.widgets.RFEmailWidget;
import com.dalrilio.viz.widgets.RFHorizontalRuleWidget;
import com.dalrilio.viz.widgets.RFHtmlWidget;
import com.dalrilio.viz.widgets.RFImageWidget;
import com.dalrilio.viz.widgets.RFLayoutWidget;
import com.dalrilio.viz.widgets.RFMapWidget;
import com.dalrilio.viz.widgets.RFRepeaterWidget;
import com.dalrilio.viz.widgets.RFSelectorWidget;
import com.dalrilio.viz.widgets.RFTextWidget;
import com.dalrilio.viz.widgets.RFUserWidget;
import com.dalrilio.viz.widgets.RFWidget;

/**
 * Makes the action, data source and widget objects for their RFML names; a name with no class
 * behind it gives null.
 */
public class RFObjectFactory {
	/**
	 * Log tag for the one exception this class catches and logs itself, in createWidget.
	 */
	protected static final String TAG = "RFObjectFactory";

	/**
	 * Calls name.equals first, so a null name throws NullPointerException here, unlike the other
	 * two factories, which use is(). Matching is exact and case-sensitive, so "Navigate" differs
	 * from the NAVIGATE constant.
	 */
	public static RFAction createAction(String name, String onEvent, String ifClause) throws RFActionException {
		if (name.equals(RFConstants.NAVIGATE)) {
			return new RFNavigateAction(onEvent, ifClause);
		} else if (name.equals(RFConstants.MODIFY)) {
			return new RFModifyAction(onEvent, ifClause);
		} else if (name.equals(RFConstants.SET)) {
			return new RFSetAction(onEvent, ifClause);
		} else if (name.equals(RFConstants.LOG)) {
			return new RFLogAction(onEvent, ifClause);
		} else if (name.equals(RFConstants.CREATE_WIDGET)) {
			return new RFCreateWidgetAction(onEvent, ifClause);
		} else if (name.equals(RFConstants.FUNCTION)) {
			return new RFFunctionAction(onEvent, ifClause);
		}
		// No action class for the name; nothing is logged, and the caller gets null.
		return null;
	}

	/**
	 * A null name reaches only is(), which returns false for it, so the result is null rather than
	 * an exception.
	 */
	public static RFDataProvider createDataProvider(Activity activity, String name) throws RFShortcodeException {
		if (is(name, RFConstants.XML_DATA_PROVIDER, RFConstants.VANILLA_XML_DATA_PROVIDER)) {
			return new RFXMLDataProvider(activity, name);
		} else if (is(name, RFConstants.FILE_DATA_PROVIDER, RFConstants.VANILLA_FILE_DATA_PROVIDER)) {
			return new RFFileDataProvider(activity, name);
		} else if (is(name, RFConstants.REFERENCE_DATA_PROVIDER, RFConstants.VANILLA_REFERENCE_DATA_PROVIDER)) {
			return new RFReferenceDataProvider(activity, name);
		}
		return null;
	}

	// the widget for an RFML type name, its Android view not made yet
	public static RFWidget createWidget(Activity activity, String typeName) {
		if (is(typeName, RFConstants.RF_WIDGET, RFConstants.VANILLA_WIDGET)) {
			// Every widget made here gets false as its second constructor argument.
			return new RFWidget(activity, false, typeName);
		} else if (is(typeName, RFConstants.RF_LAYOUT_WIDGET, RFConstants.VANILLA_LAYOUT_WIDGET)
				|| is(typeName, RFConstants.RF_VERTICAL_LAYOUT_WIDGET, RFConstants.VANILLA_VERTICAL_LAYOUT_WIDGET)
				|| is(typeName, RFConstants.RF_HORIZONTAL_LAYOUT_WIDGET, RFConstants.VANILLA_HORIZONTAL_LAYOUT_WIDGET)) {
			// Six names, three pairs for plain, vertical and horizontal layouts, all give the same
			// class; typeName is what tells them apart afterwards.
			return new RFLayoutWidget(activity, false, typeName);
		} else if (is(typeName, RFConstants.RF_TEXT_WIDGET, RFConstants.VANILLA_TEXT_WIDGET)
				|| is(typeName, RFConstants.RF_TEXT_LABEL, RFConstants.VANILLA_TEXT_LABEL)) {
			// A text widget and a text label are the same class, distinguished only by typeName.
			return new RFTextWidget(activity, false, typeName);
		} else if (is(typeName, RFConstants.RF_IMAGE_WIDGET, RFConstants.VANILLA_IMAGE_WIDGET)) {
			return new RFImageWidget(activity, false, typeName);
		} else if (is(typeName, RFConstants.RF_HTML_WIDGET, RFConstants.VANILLA_HTML_WIDGET)) {
			return new RFHtmlWidget(activity, false, typeName);
		} else if (is(typeName, RFConstants.RF_AD_WIDGET, RFConstants.VANILLA_AD_WIDGET)) {
			return new RFAdWidget(activity, false, typeName);
		} else if (is(typeName, RFConstants.RF_REPEATER_WIDGET, RFConstants.VANILLA_REPEATER_WIDGET)) {
			return new RFRepeaterWidget(activity, false, typeName);
		} else if (is(typeName, RFConstants.RF_MAP_WIDGET, RFConstants.VANILLA_MAP_WIDGET)) {
			return new RFMapWidget(activity, false, typeName);
		} else if (is(typeName, RFConstants.RF_USER_WIDGET, RFConstants.VANILLA_USER_WIDGET)) {
			return new RFUserWidget(activity, false, typeName);
		} else if (is(typeName, RFConstants.RF_ACTIVITY_INDICATOR_WIDGET, RFConstants.VANILLA_ACTIVITY_INDICATOR_WIDGET)) {
			return new RFActivityIndicatorWidget(activity, false, typeName);
		} else if (is(typeName, RFConstants.RF_BUTTON_WIDGET, RFConstants.VANILLA_BUTTON_WIDGET)) {
			return new RFButtonWidget(activity, false, typeName);
		} else if (is(typeName, RFConstants.RF_CHECKBOX_WIDGET, RFConstants.VANILLA_CHECKBOX_WIDGET)) {
			return new RFCheckboxWidget(activity, false, typeName);
		} else if (is(typeName, RFConstants.RF_EMAIL_WIDGET, RFConstants.VANILLA_EMAIL_WIDGET)) {
			// This is the only constructor here that declares RFShortcodeException. When it
			// throws, the exception is logged and control leaves the chain, so the method returns
			// null as it does for an unknown name.
			try {
				return new RFEmailWidget(activity, false, typeName);
			} catch (RFShortcodeException ex) {
				Utility.LogException(TAG, ex);
			}
		} else if (is(typeName, RFConstants.RF_HORIZONTALRULE_WIDGET, RFConstants.VANILLA_HORIZONTALRULE_WIDGET)) {
			return new RFHorizontalRuleWidget(activity, false, typeName);
		} else if (is(typeName, RFConstants.RF_SELECTOR_WIDGET, RFConstants.VANILLA_SELECTOR_WIDGET)) {
			return new RFSelectorWidget(activity, false, typeName);
		}
		// Reached for an unknown type name and also after a failed email widget constructor.
		return null;
	}

	// whether name is one of the pair of names (RF… and short form)
	protected static boolean is(String name, String rfName, String vanillaName) {
		// The constants are the receivers of equals, so a null name gives false instead of
		// throwing. For example, is(null, RF_WIDGET, VANILLA_WIDGET) evaluates
		// RF_WIDGET.equals(null), which is false.
		return rfName.equals(name) || vanillaName.equals(name);
	}
}
