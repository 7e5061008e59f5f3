/*
 * Extends the button widget with a checkbox view whose checked state is the form value, reported
 * as "YES" or "NO". On input, the "selected" property sets the check state; on output, it is
 * filled in from the view. setFormValue and retainValue send a stored value back through the same
 * property. Sizing measures text and padding first, then enlarges the height to fit the checkmark
 * image. Alpha and background tinting repeat the button logic against the checkbox view.
 */
package com.dalrilio.viz.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;

import com.dalrilio.viz.R;
import com.dalrilio.viz.RFSandbox;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.exceptions.RFShortcodeException;
import com.dalrilio.viz.listeners.CheckboxOnTouchListener;
import com.dalrilio.viz.util.Utility;
import com.dalrilio.viz.views.RFCheckbox;

import java.util.ArrayList;
import java.util.List;

public class RFCheckboxWidget extends RFButtonWidget {

	//********************************************************************************************************
	//CONSTANTS
	//********************************************************************************************************
	protected final int CHECKBOX_HORIZONTAL_PADDING = 40;
    /**
     * CHECKBOX_HORIZONTAL_PADDING (40) becomes the left padding in createView, leaving room for
     * the check image.
     */
    protected final int CHECKBOX_VERTICAL_PADDING = 4;
	//********************************************************************************************************
	//CONSTRUCTORS
	//********************************************************************************************************
	public RFCheckboxWidget(Activity activity, boolean fAssignTagValues, String widgetName) {
		// The button constructor already calls the overridden createView, but it then resets left
		// padding to 0; calling createView again here rebuilds the checkbox and restores the
		// 40-unit left padding.
		super(activity, fAssignTagValues, widgetName);
		if(fAssignTagValues)
			createView(activity);
	}

	public void createView(Context context) {
		mView = new RFCheckbox(this, context);
        ((RFCheckbox)mView).setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		layoutInfo.leftPadding = CHECKBOX_HORIZONTAL_PADDING;
	}

	//********************************************************************************************************
	//APPLICATION LOGIC
	//********************************************************************************************************
	
	@Override
	public String getFormValue() {
        RFCheckbox check = (RFCheckbox)mView;
		return (check.isChecked() ? "YES" : "NO");
	}

	//fixed width of the check drawable
	protected int getCheckboxWidth() {
		return 53;
	} 
	
	//********************************************************************************************************
	//OVERRIDES
	//********************************************************************************************************
	@Override
	public List<TagValue> setPropertiesInternal(List<TagValue> tagValues, RFSandbox sandbox) throws RFShortcodeException {
		List<TagValue> unprocessedTagValues;
		// Button processing runs first, which drops style and applies the background tint before
		// selected is handled here.
		tagValues = super.setPropertiesInternal(tagValues, sandbox);

        RFCheckbox check = (RFCheckbox)mView;
		
		unprocessedTagValues = new ArrayList<TagValue>();
		TagValue tagValue;
		for (int iProp = 0; iProp < tagValues.size(); iProp++) {
			tagValue = tagValues.get(iProp);
			//selected
			if (tagValue.mTag.equals("selected"))	{
				// Utility.getBoolean parses the value; with several selected tags in one list, the
				// last one wins.
				boolean fChecked = Utility.getBoolean(tagValue.mValue);
				check.setChecked(fChecked);
			}
			else
				unprocessedTagValues.add(tagValue);
		}
		
		return unprocessedTagValues;
	}

	@Override
	public List<TagValue> getPropertiesInternal(List<TagValue> tagValues) {
		List<TagValue> unprocessedTagValues;
		// On the output path, the superclass chain handles its own tags first; a requested
		// selected tag is then filled from the live view and consumed.
		tagValues = super.getPropertiesInternal(tagValues);
		unprocessedTagValues = new ArrayList<TagValue>();
		TagValue tagValue;
        RFCheckbox checkBox = (RFCheckbox)mView;

		for(int iProp = 0; iProp < tagValues.size(); iProp++) {
			tagValue = tagValues.get(iProp);
			//selected
			if (tagValue.mTag.equals("selected")) {
                boolean fChecked = checkBox.isChecked();
				// Writes the live check state into the tag object itself through Utility.toYesNo.
				tagValue.mValue = Utility.toYesNo(fChecked);
			}
			else
				unprocessedTagValues.add(tagValue);
		}
		return unprocessedTagValues;
	}

    @Override
    public CGSize getPreferredSizeForLayoutSize(CGSize rfSize)
    {
        //measure the contents and compare it to the checkmark drawable size, the larger one wins
        //to prevent text clipping
        setSizeFromTextAndPadding(rfSize, mText);

        // The target height is the checked image's intrinsic height plus 40 pixels; the drawable
        // must be a BitmapDrawable or the cast fails.
        BitmapDrawable checkmark = (BitmapDrawable)mView.getContext().getResources().getDrawable(R.drawable.btn_check_on);

        int height = checkmark.getIntrinsicHeight() + 40;
        // Only a shorter measure is corrected, re-measuring at the current width and the target
        // height. For example, a 48-pixel image gives 88, so a 60-pixel measure becomes 88 while a
        // 100-pixel one is kept.
        if(mView.getMeasuredHeight() < height)
        {
            int width = mView.getMeasuredWidth();
            width |= View.MeasureSpec.EXACTLY;
            height |= View.MeasureSpec.EXACTLY;
            mView.measure(width, height);
        }

        CGSize size = new CGSize(mView.getMeasuredWidth(), mView.getMeasuredHeight());
        // The measured size is in device pixels and is converted back to layout units for the
        // caller.
        return size.sizeFromDevice();
    }

    @Override
    public int applyAlphaToView(float alpha) {
        int intAlpha = (int)(alpha * 255);

        if(mView != null)
        {
            RFWidget.applyAlphaToView(mView, alpha); //for background

            RFCheckbox checkbox = (RFCheckbox)mView;
            int color = checkbox.getCurrentTextColor();
            //set alpha channel to hex value of 0-255 using alpha float
            color = color & 0x00FFFFFF; //zero out alpha
            color = color | (intAlpha << 24);
            checkbox.setTextColor(color);
        }
        return intAlpha;
    }

    /**
     * The same multiply tint as the button, applied to the checkbox's background drawable.
     */
    public void applyBackgroundColor(int backgroundColor) {

        RFCheckbox checkbox = (RFCheckbox)mView;
        checkbox.getBackground().setColorFilter(new PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY));
    }

    @Override
    public void retainValue()
    {
        // Stores the current check state as a selected tag on the widget so it can be reapplied
        // later.
        TagValue tagValue = new TagValue("selected", (((RFCheckbox)mView).isChecked() ? "YES" : "NO"));
        addTagValue(tagValue);
    }

    @Override
    public void setFormValue(String value)
    {
        // a kept form value goes back as the check state
        List<TagValue> tagValues = new ArrayList<TagValue>();
        tagValues.add(new TagValue("selected", value));
        // Goes through the full setProperties path instead of setChecked, so the value is parsed
        // the same way as the selected property.
        setProperties(tagValues, getSandbox(false));
    }

    @Override
    public void setOnTouchListener(){
        this.setOnTouchListener(new CheckboxOnTouchListener());
    }
}
