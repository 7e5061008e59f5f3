package com.dalrilio.viz.actions;

import android.app.Activity;
import android.util.Log;

import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.RFObject;
import com.dalrilio.viz.RFSandbox;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.exceptions.RFActionException;
import com.dalrilio.viz.exceptions.RFShortcodeException;
import com.dalrilio.viz.interfaces.RFActivityInterface;
import com.dalrilio.viz.interfaces.RFWidgetContainer;
import com.dalrilio.viz.parser.RFMLParser;
import com.dalrilio.viz.widgets.RFLayoutWidget;
import com.dalrilio.viz.widgets.RFWidget;

import java.io.StringReader;
import java.util.List;

import org.xml.sax.InputSource;

/**
 * Parses raw widget-config markup and adds the resulting widgets under a parent layout widget.
 */
public class RFCreateWidgetAction extends RFAction
{
    public RFCreateWidgetAction(String onOperation, String conditional) throws RFActionException
	{
        super(onOperation, conditional);
    }

	@Override
	public String getName()
	{
		return("create_widget");
	}

	// the execute for this action
	@Override
    public boolean execute(RFObject rfObject, RFSandbox sandbox) throws RFActionException, RFShortcodeException, Exception
	{
		boolean fSuccess = false;

		// call our base class to do common action preprocessing
		if (super.execute(rfObject, sandbox)) {

			// get the raw widget configuration XML
            TagValue propTagValueConfig = TagValue.find("widget-config", getTagValues());
			// The raw, unevaluated value is used, so shortcodes in the markup are left for the
			// parser and the created widgets.
			if (propTagValueConfig == null) {
				throw(new RFActionException("create_widget: widget-config not specified"));
			}
            String widgetConfig = propTagValueConfig.getRawValue();

            // Wrapping the markup lets the config hold several sibling widgets under one root
            // element.
            widgetConfig = "<widgets>" + widgetConfig + "</widgets>";

            // get any parent-widget-id that was specified
            String parentWidgetId = getProperties().getStringProperty("parent-widget-id", null);

            RFLayoutWidget rfParent;
            // The cast fails with ClassCastException if the id names a non-layout widget. A
            // missing id is logged and the action fails without parsing.
            if (parentWidgetId == null) {
                // get the root layout widget that contains this object
                rfParent = rfObject.findParentUserWidgetOrRoot(sandbox.isCallerScope(rfObject));
            }
            else {
                // make sure the parent-widget-id refers to a layout widget
                rfParent = (RFLayoutWidget)sandbox.findWidgetById(parentWidgetId);
                if (rfParent == null) {
                    Log.e(TAG, "failed to find parent-widget-id " + parentWidgetId);
                    return(fSuccess);
                }
            }

            // look up any position override (the value is not used)
            getProperties().getStringProperty("position", null);

            // creates and initializes the parser
            StringReader sr = new StringReader(widgetConfig);
            InputSource src = new InputSource(sr);
            src.setEncoding("utf-8");

            parseRFML(rfParent, src, LoadView.getCurrentViewName(), rfObject.getActivity());

			fSuccess = true;
		}

		return(fSuccess);
	}

    /**
     * Depth-first. A parent's on-load action runs before any of its children's.
     */
    public static void executeOnLoadRecursively(RFWidget rfWidget) throws Exception
    {
        if (rfWidget.executeOnLoad()) {
            rfWidget.execute(rfWidget);
        }

        if (rfWidget instanceof RFWidgetContainer) {
            for (RFWidget child : ((RFWidgetContainer) rfWidget).getSubwidgets()) {
                executeOnLoadRecursively(child);
            }
        }
    }

    public void parseRFML(RFLayoutWidget rfParent, InputSource src, String sourceName, Activity activity) throws Exception
    {
        // remember if we are already in the parse view()
        boolean fAlreadyInParseView = LoadView.inParseView();

        // get LoadView instance from activity
        RFActivityInterface rfActivityInterface = (RFActivityInterface) activity;
        LoadView loadView = rfActivityInterface.getLoadView();

        // create the RFML parser instance
        RFMLParser parser = new RFMLParser(activity, loadView);

        // do the parse
        List<RFWidget> widgetList = parser.doParseWidgetListSAX(rfParent, src, sourceName, 0);

        // if we were not in parse, we actually added the widget to the RFML
        if (!fAlreadyInParseView) {
            // do the realizeView() on the widget and all its subwidgets
            for (RFWidget rfWidget : widgetList) {
                rfWidget.realizeView(activity);
                rfParent.addSubview(rfWidget);  // add the widget to the parent's view hierarchy

                // register the widget as a top-level refresh widget
                rfWidget.getLoadView().setTopLevelRefreshWidget(rfWidget, null);

                // see if there is an on-load action on this widget or child - if so - execute it
                executeOnLoadRecursively(rfWidget);
            }

            // set the parent's layout flag
            rfParent.setLayoutFlag(true);

            // layout the widget and contents (setting values for all sizes based on current, current margin, etc.)
            LoadView.layoutImmediate(loadView.getMainWidget());

            // set the dirty flag for the view to force an invalidate cycle
            loadView.getMainWidget().getView().invalidate();

            // do the deferred actions for the view
            LoadView.executeDeferredActions(loadView.getMainWidget());
        }
    }
}
