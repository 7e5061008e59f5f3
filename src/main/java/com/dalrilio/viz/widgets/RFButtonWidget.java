/*
 * Turns the text widget into a tappable button view with fixed padding, white text and a tinted
 * background. Properties run through the text superclass first; the style tag is then dropped and
 * the rest returned. After that, the current background color is applied as a multiply filter on
 * the button's drawable. Alpha changes act on both the view and the alpha byte of the text color.
 */
package com.dalrilio.viz.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.dalrilio.viz.RFSandbox;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.exceptions.RFShortcodeException;
import com.dalrilio.viz.listeners.ButtonOnTouchListener;
import com.dalrilio.viz.views.RFButton;

import java.util.ArrayList;
import java.util.List;

public class RFButtonWidget extends RFTextWidget {
	
	//********************************************************************************************************
	//CONSTANTS
	//********************************************************************************************************
	//fixed padding for buttons
    protected final int HORIZONTAL_PADDING = 0;
    protected final int VERTICAL_PADDING = 0;
    /**
     * Only the bottom gets space, 5 units; left, top and right padding are zero.
     */
    protected final int BOTTOM_PADDING = 5;
	
	//********************************************************************************************************
	//CONSTRUCTORS
	//********************************************************************************************************
	public RFButtonWidget(Activity activity, String widgetName) {
		// This constructor skips the color, view and padding setup done by the three-argument
		// constructor.
		super(activity, widgetName);
	}
	
	public RFButtonWidget(Activity activity, boolean fAssignTagValues, String widgetName) {
		super(activity, widgetName);
        // The default text color is set before the view is created and before any properties
        // arrive.
        mColor = "#FFFFFF";
        
        if(fAssignTagValues)
        	this.createView(activity);
        
        //padding
        layoutInfo.leftPadding = HORIZONTAL_PADDING;
        layoutInfo.topPadding = VERTICAL_PADDING;
        layoutInfo.rightPadding = HORIZONTAL_PADDING;
        layoutInfo.bottomPadding = BOTTOM_PADDING;
	}
	
	public void createView(Context context) {
		mView = new RFButton(this, context);
	}
	
	@Override
	public String getFormValue() {
        RFButton button = (RFButton)mView;
		// mView must be an RFButton; the form value is its current label text.
		return button.getText().toString();
	}

	//********************************************************************************************************
	//OVERRIDES
	//********************************************************************************************************
	
	//the style property is dropped, everything else is returned as unprocessed
	@Override
	public List<TagValue> setPropertiesInternal(List<TagValue> tagValues, RFSandbox sandbox) throws RFShortcodeException {
		List<TagValue> unprocessedTagValues;
		
		tagValues = super.setPropertiesInternal(tagValues, sandbox);

		unprocessedTagValues = new ArrayList<TagValue>();
		TagValue tagValue;
		for (int iProp = 0; iProp < tagValues.size(); iProp++) {
			tagValue = tagValues.get(iProp);
			if (tagValue.mTag.equals("style"))	{
				//skip, we don't pass the style property on
			}
			else
				unprocessedTagValues.add(tagValue);
		}
		
		//apply the background color after all properties are processed, tagValues is not in any guaranteed order
		this.applyBackgroundColor(mBackgroundColor);
		
		return unprocessedTagValues;
	}

    public void applyBackgroundColor(int backgroundColor) {
        RFButton button = (RFButton)mView;
        // MULTIPLY scales each channel of the drawable by the color, so white leaves the
        // background as it is and darker colors darken it.
        button.getBackground().setColorFilter(new PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY));
    }

    @Override
    public int applyAlphaToView(float alpha) {
        // Maps 0.0–1.0 to 0–255 with truncation, e.g. 0.5 gives 127; the value is returned even
        // when there is no view.
        int intAlpha = (int)(alpha * 255);

        if(mView != null)
        {
            RFWidget.applyAlphaToView(mView, alpha); //for background

            RFButton button = (RFButton)mView;
            int color = button.getCurrentTextColor();
            //set alpha channel to hex value of 0-255 using alpha float
            color = color & 0x00FFFFFF; //zero out alpha
            // Example: text color 0xFF336699 with alpha 0.5 becomes 0x7F336699.
            color = color | (intAlpha << 24);
            button.setTextColor(color);
        }
        return intAlpha;
    }

	//********************************************************************************************************
	//TOUCH
	//********************************************************************************************************
	public void setOnTouchListener(){
    	// Touch handling for buttons comes from ButtonOnTouchListener, installed through the
    	// widget's own listener setter.
    	this.setOnTouchListener(new ButtonOnTouchListener());
    }
	
}
