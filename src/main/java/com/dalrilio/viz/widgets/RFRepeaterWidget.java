/*
 * Lays the rows made by the list base class out as a grid of equal cells, and answers the
 * questions a scrolling container is asked. Properties set the orientation and the cell size.
 * layoutWidgetContentsInRect works out the grid's row and column counts, hands them and the cell
 * size in device pixels to the RFRepeaterView, and gives each row widget a frame in points. The
 * scrolling and paging methods read those grid numbers back from the view, so they reflect the
 * last layout.
 */
package com.dalrilio.viz.widgets;

import android.app.Activity;
import android.content.Context;

import com.dalrilio.viz.RFConstants;
import com.dalrilio.viz.RFSandbox;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.exceptions.RFShortcodeException;
import com.dalrilio.viz.interfaces.RFScrollingContainer;
import com.dalrilio.viz.listeners.TouchInterceptor;
import com.dalrilio.viz.util.Utility;
import com.dalrilio.viz.views.RFRepeaterView;

import java.util.ArrayList;
import java.util.List;

/**
 * Repeats its child widgets for each row of a data source, in cells of item-width x item-height laid
 * out in rows and columns (orientation horizontal or vertical), scrolled or paged by touch.
 */
public class RFRepeaterWidget extends RFListDataWidget implements RFScrollingContainer {

	//********************************************************************************************************
	//CONSTANTS
	//********************************************************************************************************
	protected static final String TAG = "RFRepeaterWidget";

	//********************************************************************************************************
	//MEMBER VARIABLES
	//********************************************************************************************************
	protected int mOrientation = RFConstants.ORIENTATION_VERTICAL;
	protected float mItemWidth = 0f;	// in points; 0 is the repeater's width
	protected float mItemHeight = 0f;	// in points; 0 is the repeater's height

	//********************************************************************************************************
	//CONSTRUCTORS
	//********************************************************************************************************
	public RFRepeaterWidget(Activity activity, boolean fAssignTagValues, String widgetName) {
		super(activity, fAssignTagValues, widgetName);
		if (fAssignTagValues)
			createView(activity);
	}

	/**
	 * The constructor calls this only when fAssignTagValues is set; otherwise realizeView makes
	 * the view. Every cast of mView in this class expects an RFRepeaterView.
	 */
	public void createView(Context context) {
		mView = new RFRepeaterView(this, context);
	}

	//********************************************************************************************************
	//LAYOUT
	//********************************************************************************************************

	@Override
	public void layoutWidgetContentsInRect(CGRect rect) {
		super.layoutWidgetContentsInRect(rect);
		// When handed its own frame, the cells are placed in the internal layout rect for that
		// frame instead, so they start inside it.
		if (rect.equals(mFrame))
			rect = RFLayoutWidget.getInternalLayoutRectForWidget(this, mFrame);

		// An item size of 0 or less takes the whole rect along that axis, so by default each row
		// fills the repeater.
		float itemWidth = (mItemWidth > 0 ? mItemWidth : rect.size.width);
		float itemHeight = (mItemHeight > 0 ? mItemHeight : rect.size.height);
		int count = mRows.size();
		int numRows, numColumns;
		// A horizontal grid fixes the number of rows by how many cells fit in the height and adds
		// columns for the rest; a vertical grid fixes the columns by the width. Example, vertical:
		// width 320 and item width 100 give 3 columns, and 7 data rows need (7 + 2) / 3 = 3 grid
		// rows. Math.max keeps at least one line of cells when the rect is smaller than one item;
		// with no data the other count ends at 0.
		if (mOrientation == RFConstants.ORIENTATION_HORIZONTAL) {
			numRows = Math.max(1, (int)(rect.size.height / itemHeight));
			numColumns = (count + numRows - 1) / numRows;
		} else {
			numColumns = Math.max(1, (int)(rect.size.width / itemWidth));
			numRows = (count + numColumns - 1) / numColumns;
		}
		((RFRepeaterView)mView).setGrid(numRows, numColumns, Math.round(CGSize.heightToDevice(itemHeight)), Math.round(CGSize.widthToDevice(itemWidth)));

		// Data rows fill the grid column by column when horizontal and row by row when vertical.
		// Example, horizontal with 3 grid rows: data row 4 goes to grid row 4 % 3 = 1, column 4 /
		// 3 = 1. Each frame is in points, offset by rect's origin, and each row then lays out its
		// contents in its own cell's coordinates.
		for (int iRow = 0; iRow < count; iRow++) {
			int row = (mOrientation == RFConstants.ORIENTATION_HORIZONTAL ? iRow % numRows : iRow / numColumns);
			int column = (mOrientation == RFConstants.ORIENTATION_HORIZONTAL ? iRow / numRows : iRow % numColumns);
			RFWidget rowWidget = mRows.get(iRow);
			rowWidget.setFrame(new CGRect(rect.origin.x + column * itemWidth, rect.origin.y + row * itemHeight, itemWidth, itemHeight));
			rowWidget.setLayoutFlag(true);
			rowWidget.layoutWidgetContentsInRect(new CGRect(0, 0, itemWidth, itemHeight));
		}
	}

	// the view lays the rows out at their frames when it is laid out (RFRepeaterView.onLayout)
	@Override
	public void applyLayout() {
		// forceLayout makes the view run its own layout on the next pass, so the row views move to
		// their new frames; the base class then measures and places the repeater itself.
		if (mView != null)
			mView.forceLayout();
		super.applyLayout();
	}

	//********************************************************************************************************
	//SCROLLING
	//********************************************************************************************************

	public int getOrientation() {
		return mOrientation;
	}

	public int getScrollOrientation() {
		return mOrientation;
	}

	/**
	 * In device pixels, from the grid the last layout set, so it compares directly with the view's
	 * width in canScroll.
	 */
	public int getContentsWidth() {
		RFRepeaterView repeaterView = (RFRepeaterView)mView;
		return repeaterView.getNumColumns() * repeaterView.getColumnWidth();
	}

	public int getContentsHeight() {
		RFRepeaterView repeaterView = (RFRepeaterView)mView;
		return repeaterView.getNumRows() * repeaterView.getRowHeight();
	}

	// the rows reach past the repeater in its orientation
	public boolean canScroll() {
		if (mOrientation == RFConstants.ORIENTATION_HORIZONTAL)
			return getContentsWidth() > mView.getWidth();
		return getContentsHeight() > mView.getHeight();
	}

	@Override
	public boolean willScroll(int delX, int delY) {
		// A drag counts only when the content overflows and the drag has a component along the
		// orientation; a vertical repeater ignores a purely sideways drag.
		return canScroll() && (mOrientation == RFConstants.ORIENTATION_HORIZONTAL ? delX != 0 : delY != 0);
	}

	public boolean isPageScrolling() {
		return getBooleanProperty(RFConstants.ENABLE_PAGING, false);
	}

	// a page is a column of a horizontal repeater, a row of a vertical one
	public int getPageSize() {
		RFRepeaterView repeaterView = (RFRepeaterView)mView;
		return (mOrientation == RFConstants.ORIENTATION_HORIZONTAL ? repeaterView.getColumnWidth() : repeaterView.getRowHeight());
	}

	public int getCurrentPageIndex() {
		int pageSize = getPageSize();
		// A page size of 0, before any grid is set, gives page 0 rather than a division by zero.
		// Otherwise whole pages are counted, rounding down: scrollY 250 with a row height of 100
		// is page 2.
		if (pageSize == 0)
			return 0;
		return (mOrientation == RFConstants.ORIENTATION_HORIZONTAL ? mView.getScrollX() : mView.getScrollY()) / pageSize;
	}

	public TouchInterceptor getTouchInterceptor() {
		return ((RFRepeaterView)mView).getTouchInterceptor();
	}

	public void handleBounds(boolean fHBeforeStart, boolean fHPastEnd, boolean fVBeforeStart, boolean fVPastEnd) {
		// The horizontal and vertical flags map to the same events, and one call can run both.
		if (fHBeforeStart || fVBeforeStart)
			executeMatchingActions(RFConstants.SCROLLED_BEFORE_START);
		if (fHPastEnd || fVPastEnd)
			executeMatchingActions(RFConstants.SCROLLED_PAST_END);
	}

	//********************************************************************************************************
	//OVERRIDES
	//********************************************************************************************************
	@Override
	public List<TagValue> setPropertiesInternal(List<TagValue> tagValues, RFSandbox sandbox) throws RFShortcodeException {
		List<TagValue> unprocessedTagValues;
		tagValues = super.setPropertiesInternal(tagValues, sandbox);

		TagValue tagValue;
		unprocessedTagValues = new ArrayList<TagValue>();
		for (int iProp = 0; iProp < tagValues.size(); iProp++) {
			tagValue = tagValues.get(iProp);
			if (tagValue.mTag.equals(RFConstants.ORIENTATION)) {
				// Only the horizontal constant or "1" chooses horizontal; any other value sets
				// vertical.
				mOrientation = (tagValue.mValue.equals(RFConstants.HORIZONTAL) || tagValue.mValue.equals("1")) ?
						RFConstants.ORIENTATION_HORIZONTAL : RFConstants.ORIENTATION_VERTICAL;
			}
			else if (tagValue.mTag.equals(RFConstants.ITEM_WIDTH)) {
				mItemWidth = Utility.parseFloat(tagValue.mValue);
			}
			else if (tagValue.mTag.equals(RFConstants.ITEM_HEIGHT)) {
				mItemHeight = Utility.parseFloat(tagValue.mValue);
			}
			else
				unprocessedTagValues.add(tagValue);
		}
		return unprocessedTagValues;
	}
}
