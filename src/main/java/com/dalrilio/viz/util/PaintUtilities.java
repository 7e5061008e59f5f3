package com.dalrilio.viz.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dalrilio.viz.RFConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws text in a view with a given paint: one line, or wrapped at the view's width by the widths
 * of the characters. The gravity places the text within the view's padded area.
 */
public class PaintUtilities {

	public static void drawSingleLineText(TextView view, int gravity, Canvas canvas, Paint paint, String text, float textWidth) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// getTop gives the top of the text; font ascent is negative, so subtracting it moves down
		// to the baseline.
		float baseline = getTop(view, gravity, paint.getFontSpacing()) - fm.ascent;
		canvas.drawText(text, getLeft(view, gravity, textWidth), baseline, paint);
	}

	public static void drawWrappedText(TextView view, int gravity, Canvas canvas, Paint paint, String text, float width, float[] charWidths, int maxLines) {
		List<int[]> lines = wrapLines(text, width, charWidths, maxLines);
		Paint.FontMetrics fm = paint.getFontMetrics();
		float lineHeight = paint.getFontSpacing();
		// The block is lines.size() font spacings high, so gravity places all the lines together.
		float baseline = getTop(view, gravity, lines.size() * lineHeight) - fm.ascent;
		for (int[] line : lines) {
			float lineWidth = 0;
			// charWidths needs one width for each character of text, indexed as in text.
			for (int i = line[0]; i < line[1]; i++) {
				lineWidth += charWidths[i];
			}
			canvas.drawText(text, line[0], line[1], getLeft(view, gravity, lineWidth), baseline, paint);
			baseline += lineHeight;
		}
	}

	/**
	 * Breaks text into lines no wider than width: at a space or tab when the line has one, else
	 * between characters, and always at a newline. Each line is {start, end} (end exclusive); at
	 * most maxLines lines (0: no limit).
	 */
	public static List<int[]> wrapLines(String text, float width, float[] charWidths, int maxLines) {
		List<int[]> lines = new ArrayList<int[]>();
		int length = text.length();
		int start = 0;
		while (start < length && (maxLines <= 0 || lines.size() < maxLines)) {
			float lineWidth = 0;
			int lastBreak = -1;
			int i = start;
			while (i < length && text.charAt(i) != RFConstants.NEWLINE) {
				// i > start keeps at least one character on a line, so a character wider than
				// width still gets a line and the loop always advances.
				if (lineWidth + charWidths[i] > width && i > start) {
					break;
				}
				if (RFConstants.LINE_BREAK_DELIMITERS.indexOf(text.charAt(i)) >= 0) {
					lastBreak = i;
				}
				lineWidth += charWidths[i];
				i++;
			}
			// The last space or tab is used only when the line was cut for width; lastBreak >
			// start keeps a leading delimiter from giving an empty line.
			int end = (i < length && text.charAt(i) != RFConstants.NEWLINE && lastBreak > start) ? lastBreak : i;
			lines.add(new int[] { start, end });
			start = end;
			// A newline ends its line and is skipped; otherwise the delimiters at the break are
			// skipped so the next line doesn't start with them.
			if (start < length && text.charAt(start) == RFConstants.NEWLINE) {
				start++;
			} else {
				while (start < length && RFConstants.LINE_BREAK_DELIMITERS.indexOf(text.charAt(start)) >= 0 && text.charAt(start) != RFConstants.NEWLINE) {
					start++;
				}
			}
		}
		return lines;
	}

	// The x of text of the given width: left, centred or right in the padded width
	protected static float getLeft(View view, int gravity, float textWidth) {
		// START and END resolve as for left-to-right text; any other horizontal gravity counts as
		// left.
		int horizontalGravity = Gravity.getAbsoluteGravity(gravity, View.LAYOUT_DIRECTION_LTR) & Gravity.HORIZONTAL_GRAVITY_MASK;
		float left = view.getPaddingLeft();
		float room = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
		if (horizontalGravity == Gravity.CENTER_HORIZONTAL) {
			// Text wider than the room gives a negative offset, so it spills on both sides.
			left += (room - textWidth) / 2;
		} else if (horizontalGravity == Gravity.RIGHT) {
			left += room - textWidth;
		}
		return left;
	}

	// The y of text of the given height: top, centred or bottom in the padded height
	protected static float getTop(View view, int gravity, float textHeight) {
		// Any vertical gravity other than centre or bottom counts as top.
		int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
		float top = view.getPaddingTop();
		float room = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
		if (verticalGravity == Gravity.CENTER_VERTICAL) {
			top += (room - textHeight) / 2;
		} else if (verticalGravity == Gravity.BOTTOM) {
			top += room - textHeight;
		}
		return top;
	}
}
