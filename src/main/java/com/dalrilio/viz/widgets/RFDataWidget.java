/*
 * Base for widgets bound to a data provider through a row data id and path. Its properties pass
 * moves the row-data-id and row-data-path values into fields and drops every tag whose value is
 * null. Either tag being present makes the widget auto-execute. addReferences walks a container's
 * objects; for each data widget, it asks the sandbox for the provider with the widget's id and
 * registers the widget as an update child of that provider, logging an error when none matches.
 */
package com.dalrilio.viz.widgets;

import android.app.Activity;
import android.util.Log;

import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.RFObject;
import com.dalrilio.viz.RFSandbox;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.exceptions.RFShortcodeException;
import com.dalrilio.viz.interfaces.RFObjectMethod;

import java.util.ArrayList;
import java.util.List;

public abstract class RFDataWidget extends RFWidget {
	//********************************************************************************************************
	//CONSTANTS
	//********************************************************************************************************
	protected static final String TAG = "RFDataWidget";
    /**
     * autoExecute checks for the presence of either tag through TagValue.findAny.
     */
    private final String[] LIST_DATA_AUTOEXEC_TAGS = {"row-data-id", "row-data-path"};
	//********************************************************************************************************
	//MEMBER VARIABLES
	//********************************************************************************************************
	protected String mRowDataId = null;
    protected String mRowDataPath = null;
    //********************************************************************************************************
	//CONSTRUCTORS
	//********************************************************************************************************
    public RFDataWidget(Activity activity, String widgetName) {
        super(activity, widgetName);
    }
	//********************************************************************************************************
	//APPLICATION LOGIC
	//********************************************************************************************************
    
    public String getRowDataId() {
    	//NOTE: if mRowDataId has not been set yet, try to look it up in the tag values
    	return mRowDataId == null ? TagValue.findString("row-data-id", mTagValues) : mRowDataId;
    }
    
    public String getRowDataPath() {
    	// The same fallback as getRowDataId: the field wins once set; otherwise the stored
    	// row-data-path tag is searched, and that tag may itself be absent.
    	return mRowDataPath == null ? TagValue.findString("row-data-path", mTagValues) : mRowDataPath;
    }

    //********************************************************************************************************
	//OVERRIDES
	//********************************************************************************************************
    
    //auto-execute when a row data id or path is given
    @Override
    public boolean autoExecute(List<TagValue> tagValues) {
        return TagValue.findAny(LIST_DATA_AUTOEXEC_TAGS, tagValues) != null;
    }
    
	@Override
	public List<TagValue> setPropertiesInternal(List<TagValue> tagValues, RFSandbox sandbox) throws RFShortcodeException {
		List<TagValue> unprocessedTagValues;
		tagValues = super.setPropertiesInternal(tagValues, sandbox);
		
		//ONLY process Tags w/ values at this point, tags with a null value are dropped
		TagValue tagValue;
		unprocessedTagValues = new ArrayList<TagValue>();
		for(int iProp = 0; iProp < tagValues.size(); iProp++) {
			tagValue = tagValues.get(iProp);
			// A tag with a null value is neither applied nor returned, so the caller never sees
			// it; e.g. row-data-id with null leaves mRowDataId unchanged.
			if(tagValue.mValue != null) {
				if(tagValue.mTag.equals("row-data-id")) {
	                mRowDataId = tagValue.mValue;
				}
	            else if(tagValue.mTag.equals("row-data-path")) {
	                mRowDataPath = tagValue.mValue;
				}
				else {
					unprocessedTagValues.add(tagValue);
				}
			}
		}
		return unprocessedTagValues;
	}
	
	//********************************************************************************************************
	//DATA REFERENCES
	//********************************************************************************************************
	
	public static boolean isDataReference(String id) {
		// Matches exactly "row" or "row-index"; a null id throws NullPointerException.
		return id.equals("row") || id.equals("row-index");
	}
	
    //resolves all datasource widgets in a container
    public static void addReferences(RFObject container) {

            // Each object passed by LoadView.applyMethodToObjects is checked, and objects that are
            // not data widgets are ignored.
            LoadView.applyMethodToObjects(container, new RFObjectMethod() {
                @Override
                public void run(RFObject target) {
                    if(target instanceof RFDataWidget)
                    {
                        //ask sandbox
                        RFDataWidget widget = ((RFDataWidget) target);
                        // The lookup uses getRowDataId, so a widget whose properties were never
                        // processed still resolves through its stored row-data-id tag.
                        RFObject dataProvider = widget.getSandbox(false).getDataProviderById(widget.getRowDataId());
                        if(dataProvider == null)
                        {
                            Log.e(TAG, "failed to find datasource " + widget.getRowDataId() + " referered to by " + widget.getId());
                        }
                        else
                        {
                            //add data reference
                            dataProvider.addUpdateChild(widget);
                        }
                    }
                }
            });
    }
	
}
