/*
 * Keeps a text's content, colour, font and justification from its properties and puts them on an
 * Android TextView each time properties are set. Sizes are kept in points and turned into device
 * pixels only when applied. applyFontSize does this, and applyLayout and the measuring code call
 * it again before they use the paint. setSizeFromTextAndPadding measures the text with the view's
 * paint, wraps it when it doesn't fit, and fixes the view's measured size;
 * getPreferredSizeForLayoutSize turns that measurement back into points.
 */
package com.dalrilio.viz.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.dalrilio.viz.RFConstants;
import com.dalrilio.viz.RFSandbox;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.exceptions.RFShortcodeException;
import com.dalrilio.viz.util.PaintUtilities;
import com.dalrilio.viz.util.Utility;
import com.dalrilio.viz.views.RFTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A text ("Text", "TextLabel"): its text, colour, font and justification, on one line or wrapped
 * (up to max-lines), with auto-height to fit the wrapped text. An RFTextView draws it; the
 * subclasses' views (a button, a checkbox) show it as their own text.
 */
public class RFTextWidget extends RFWidget {
	/**
	 * In points, like any size given by a font or font-size property.
	 */
	protected static final float DEFAULT_FONT_SIZE = 16f;

	protected String mText;
	protected String mColor;
	/**
	 * While null, applyText leaves the view's typeface alone; a null mJustification likewise
	 * leaves its gravity.
	 */
	protected String mFontName = null;
	protected float mFontSize = DEFAULT_FONT_SIZE;
	protected int mMaxLines = 0;
	protected String mJustification = null;

	public RFTextWidget(Activity activity, String widgetName) {
		super(activity, widgetName);
		mColor = RFConstants.BLACK;
	}

	public RFTextWidget(Activity activity, boolean fAssignTagValues, String widgetName) {
		this(activity, widgetName);
		if (fAssignTagValues) {
			createView(activity);
		}
	}

	@Override
	public void createView(Context context) {
		mView = new RFTextView(this, context);
	}

	//********************************************************************************
	// Properties
	//********************************************************************************
	@Override
	public List<TagValue> setPropertiesInternal(List<TagValue> tagValues, RFSandbox sandbox) throws RFShortcodeException {
		// Every tag is read first and applyText runs once at the end. Because of this, whichever
		// of font "name:size" and font-size comes later in tag order sets the size.
		List<TagValue> rest = super.setPropertiesInternal(tagValues, sandbox);
		List<TagValue> unprocessedTagValues = new ArrayList<TagValue>();
		for (TagValue tagValue : rest) {
			String tag = tagValue.mTag;
			if (tag.equals(RFConstants.TEXT)) {
				mText = tagValue.mValue;
			} else if (tag.equals(RFConstants.COLOR)) {
				mColor = tagValue.mValue;
			} else if (tag.equals(RFConstants.FONT)) {
				parseFont(tagValue.mValue);
			} else if (tag.equals("font-size")) {
				mFontSize = Utility.parseFloat(tagValue.mValue);
			} else if (tag.equals(RFConstants.JUSTIFICATION)) {
				mJustification = tagValue.mValue;
			} else if (tag.equals(RFConstants.MAX_LINES)) {
				// Rounded to a whole count and passed to wrapLines when the text is measured.
				mMaxLines = Math.round(Utility.parseFloat(tagValue.mValue));
			} else if (tag.equals(RFConstants.AUTO_HEIGHT)) {
				layoutInfo.fAutoHeight = Utility.getBoolean(tagValue.mValue);
			} else {
				unprocessedTagValues.add(tagValue);
			}
		}
		applyText();
		return unprocessedTagValues;
	}

	/**
	 * A font is "name" or "name:size" (size in points).
	 */
	protected void parseFont(String value) {
		if (value == null) {
			return;
		}
		int colon = value.indexOf(':');
		// Example: "Serif-Bold:14" gives the name "Serif-Bold" and size 14; without a colon the
		// size stays what it was.
		mFontName = (colon >= 0) ? value.substring(0, colon).trim() : value.trim();
		if (colon >= 0) {
			mFontSize = Utility.parseFloat(value.substring(colon + 1));
		}
	}

	@Override
	public List<TagValue> getPropertiesInternal(List<TagValue> tagValues) {
		List<TagValue> rest = super.getPropertiesInternal(tagValues);
		List<TagValue> unprocessedTagValues = new ArrayList<TagValue>();
		for (TagValue tagValue : rest) {
			String tag = tagValue.mTag;
			if (tag.equals(RFConstants.TEXT)) {
				// Only text, color, font-size and max-lines are answered here; the size is written
				// by formatNumber, so 16 rather than 16.0.
				tagValue.mValue = mText;
			} else if (tag.equals(RFConstants.COLOR)) {
				tagValue.mValue = mColor;
			} else if (tag.equals("font-size")) {
				tagValue.mValue = formatNumber(mFontSize);
			} else if (tag.equals(RFConstants.MAX_LINES)) {
				tagValue.mValue = Integer.toString(mMaxLines);
			} else {
				unprocessedTagValues.add(tagValue);
			}
		}
		return unprocessedTagValues;
	}

	/**
	 * Puts the text, colour (with the widget's alpha), font and justification on the view.
	 */
	protected void applyText() {
		if (!(mView instanceof TextView)) {
			return;
		}
		TextView textView = (TextView) mView;
		// An RFTextView is not handed the text; the TextViews of subclasses are.
		if (!(mView instanceof RFTextView)) {
			textView.setText(mText);
		}
		int color = Utility.getColorHexValue(mColor);
		// The widget's alpha scales the colour's own alpha, and the RGB bits are kept: an opaque
		// colour at alpha 0.5 gets round(255 × 0.5) = 128 in its top byte.
		int alpha = Math.round(Color.alpha(color) * mAlpha);
		textView.setTextColor((color & 0x00FFFFFF) | (alpha << 24));
		if (mFontName != null) {
			// The style is taken from the name: "Bold" gives bold, "Italic" or "Oblique" gives
			// italic, and both together give bold italic.
			int style = (mFontName.contains("Bold") ? Typeface.BOLD : 0) | (mFontName.contains("Italic") || mFontName.contains("Oblique") ? Typeface.ITALIC : 0);
			textView.setTypeface(Typeface.create(mFontName, style));
		}
		applyFontSize();
		if (mJustification != null) {
			// Any justification other than center or right means left; the vertical gravity bits
			// already on the view are kept.
			int gravity = Gravity.LEFT;
			if (RFConstants.CENTER.equals(mJustification)) {
				gravity = Gravity.CENTER_HORIZONTAL;
			} else if (RFConstants.RIGHT.equals(mJustification)) {
				gravity = Gravity.RIGHT;
			}
			textView.setGravity(gravity | (textView.getGravity() & Gravity.VERTICAL_GRAVITY_MASK));
		}
		textView.invalidate();
	}

	// The font size in points scaled to device pixels like the frames
	protected void applyFontSize() {
		// COMPLEX_UNIT_PX keeps Android from applying its own density scaling on top of
		// heightToDevice.
		if (mView instanceof TextView) {
			((TextView) mView).setTextSize(TypedValue.COMPLEX_UNIT_PX, CGSize.heightToDevice(mFontSize));
		}
	}

	@Override
	public void applyLayout() {
		// The font size is set again before the view is measured and placed, so it follows the
		// current conversion to device pixels.
		applyFontSize();
		super.applyLayout();
	}

	//********************************************************************************
	// Text
	//********************************************************************************
	public String getText() {
		return mText;
	}

	public int getMaxLines() {
		return mMaxLines;
	}

	/**
	 * The width of the text on one line, in device pixels.
	 */
	public float getTextWidth() {
		if (mText == null || !(mView instanceof TextView)) {
			return 0f;
		}
		return ((TextView) mView).getPaint().measureText(mText);
	}

	/**
	 * The width of each character of the text, in device pixels.
	 */
	public float[] getCharWidths() {
		if (mText == null || !(mView instanceof TextView)) {
			return new float[0];
		}
		float[] widths = new float[mText.length()];
		((TextView) mView).getPaint().getTextWidths(mText, widths);
		return widths;
	}

	/**
	 * Measures the view to fit the text and the padding within size (points): as wide as the text
	 * on one line or the width given, as high as its lines.
	 */
	public void setSizeFromTextAndPadding(CGSize size, String text) {
		if (!(mView instanceof TextView)) {
			return;
		}
		applyFontSize();
		TextView textView = (TextView) mView;
		CGSize deviceSize = size.sizeToDevice();
		int horizontalPadding = Math.round(CGSize.widthToDevice(layoutInfo.leftPadding + layoutInfo.rightPadding));
		int verticalPadding = Math.round(CGSize.heightToDevice(layoutInfo.topPadding + layoutInfo.bottomPadding));
		// Null text is measured as empty: the width is the padding alone and the height is one
		// line plus padding.
		String measured = (text != null) ? text : "";
		float textWidth = textView.getPaint().measureText(measured);
		// The room for text is the width less the padding, never below 0.
		float room = Math.max(0, deviceSize.width - horizontalPadding);
		int lines = 1;
		// Lines are wrapped only when the text reaches the room, and an equal width counts as not
		// fitting. Example: with room 380, text 500 pixels wide that wraps to 2 lines gets width
		// 380 + padding and height ceil(2 × font spacing) + padding; text 200 wide stays on one
		// line at 200 + padding.
		if (textWidth >= room && measured.length() > 0) {
			float[] widths = new float[measured.length()];
			textView.getPaint().getTextWidths(measured, widths);
			lines = Math.max(1, PaintUtilities.wrapLines(measured, room, widths, mMaxLines).size());
		}
		int width = Math.min((int) Math.ceil(textWidth), (int) room) + horizontalPadding;
		int height = (int) Math.ceil(lines * textView.getPaint().getFontSpacing()) + verticalPadding;
		textView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	/**
	 * A text wants the size of its text with its padding.
	 */
	@Override
	public CGSize getPreferredSizeForLayoutSize(CGSize size) {
		if (!(mView instanceof TextView)) {
			return super.getPreferredSizeForLayoutSize(size);
		}
		setSizeFromTextAndPadding(size, mText);
		// The measured size is in device pixels and goes back to points for the layout.
		return new CGSize(mView.getMeasuredWidth(), mView.getMeasuredHeight()).sizeFromDevice();
	}
}
