/*
 * A text view that draws its widget's text itself. After the base drawing, it paints the text in
 * the current text color, on one line when the measured width fits inside the padding or wrapped
 * otherwise, and then lets the widget draw on top.
 */
package com.dalrilio.viz.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.TextView;

import com.dalrilio.viz.interfaces.RFWidgetHolder;
import com.dalrilio.viz.util.PaintUtilities;
import com.dalrilio.viz.widgets.RFTextWidget;
import com.dalrilio.viz.widgets.RFWidget;

//////////////////////////////////////////////////////////////////////////////////
// RFTextView Support a text view that can be dynamically sized.                //
//////////////////////////////////////////////////////////////////////////////////
public class RFTextView extends TextView implements RFWidgetHolder
{
	protected final String TAG = "RFTextView";

	public RFTextView(RFWidget rfWidget, Context context)
	{
		super(context);

		// Set the widget
		setTag(rfWidget);

		// Set the gravity
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	public RFWidget getWidget()
	{
	    RFWidget rfWidget = (RFWidget)getTag();
		return (rfWidget);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		RFTextWidget rfTextWidget = (RFTextWidget)getWidget();

		Paint paint = getPaint();

		// Set the paint color
		int color = getCurrentTextColor();
		// The TextView's own paint is reused, so its color is set to the current text color before
		// the custom text calls use it.
		paint.setColor(color);

		float width = getWidth() - (getPaddingRight()+getPaddingLeft());
		float textWidth = rfTextWidget.getTextWidth();


		if (rfTextWidget.getText() != null)
		{
			// Example: a width of 200 with padding of 10 on each side gives 180. Text measuring
			// 150 draws on one line; text of 180 or more wraps within 180, up to the widget's max
			// lines.
			if (textWidth < width)
			{
				PaintUtilities.drawSingleLineText(this, getGravity(), canvas, paint, rfTextWidget.getText(), textWidth);
			}
			else
			{
				PaintUtilities.drawWrappedText(this, getGravity(), canvas, paint, rfTextWidget.getText(), width, rfTextWidget.getCharWidths(), rfTextWidget.getMaxLines());
			}
		}

		rfTextWidget.draw(canvas);
	}
}
