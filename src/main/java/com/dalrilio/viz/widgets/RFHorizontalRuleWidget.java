/*
 * Draws a horizontal rule as a widget whose color property fills its view's background and whose
 * preferred height is one unit.
 */
package com.dalrilio.viz.widgets;

import android.app.Activity;
import android.content.Context;

import com.dalrilio.viz.RFSandbox;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.exceptions.RFShortcodeException;
import com.dalrilio.viz.util.Utility;
import com.dalrilio.viz.views.RFHorizontalRuleView;

import java.util.ArrayList;
import java.util.List;

public class RFHorizontalRuleWidget extends RFWidget {

	public RFHorizontalRuleWidget(Activity activity, boolean fAssignTagValues, String widgetName) {
		super(activity, widgetName);
		// The view exists only when tag values are assigned, and the color handling below calls
		// mView directly.
		if(fAssignTagValues)
			createView(activity);
	}
	
	public void createView(Context context) {
		mView = new RFHorizontalRuleView(this, context);
	}
	
	//********************************************************************************************************
	//OVERRIDES
	//********************************************************************************************************
	public List<TagValue> setPropertiesInternal(List<TagValue> tagValues, RFSandbox sandbox) throws RFShortcodeException {
		List<TagValue> unprocessedTagValues;
		tagValues = super.setPropertiesInternal(tagValues, sandbox);
		
		//allow hr to receive color style property
		int colorAndAlpha;
		TagValue tagValue;
		unprocessedTagValues = new ArrayList<TagValue>();
		for(int iProp = 0; iProp < tagValues.size(); iProp++) {
			tagValue = tagValues.get(iProp);
			if(tagValue.mTag.equals("color"))	{
				// The hex value carries alpha as well as color, so a translucent color string
				// gives a translucent line; each color tag repaints the background, and the last
				// one wins.
				colorAndAlpha = Utility.getColorHexValue(tagValue.mValue);
				mView.setBackgroundColor(colorAndAlpha);
			}
			else
				unprocessedTagValues.add(tagValue);
		}
		return unprocessedTagValues;
	}

    @Override
    public CGSize getPreferredSizeForLayoutSize(CGSize rfSize)
    {
        //the hairline size
        CGSize hairline = new CGSize(rfSize.width, 1);

        // Keeps the offered width and asks the superclass to size for a height of 1; for a
        // 300-wide slot, it passes 300 by 1.
        return super.getPreferredSizeForLayoutSize(hairline);
    }

}
