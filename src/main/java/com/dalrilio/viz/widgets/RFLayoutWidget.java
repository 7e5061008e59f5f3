package com.dalrilio.viz.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.dalrilio.viz.RFConstants;
import com.dalrilio.viz.RFSandbox;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.exceptions.RFShortcodeException;
import com.dalrilio.viz.interfaces.RFScrollingContainer;
import com.dalrilio.viz.interfaces.RFWidgetContainer;
import com.dalrilio.viz.listeners.TouchInterceptor;
import com.dalrilio.viz.util.Utility;
import com.dalrilio.viz.views.RFFloatLayout;
import com.dalrilio.viz.views.RFFrameView;
import com.dalrilio.viz.views.RFLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A widget holding other widgets ("Layout", "VerticalLayout", "HorizontalLayout"). Its view is an
 * RFFrameView holding the scrolling RFLayout with the children's views and, once a child is
 * float-positioned, an RFFloatLayout above it that doesn't scroll. Children are placed at their
 * positions, or stacked one after the other by layout-type; a size not given follows the children.
 */
public class RFLayoutWidget extends RFWidget implements RFWidgetContainer, RFScrollingContainer {
	protected List<RFWidget> mSubwidgets = new ArrayList<RFWidget>();
	protected RFLayout mScrollingLayout;
	protected RFFloatLayout mFloatLayout;
	protected String mLayoutType = RFConstants.LAYOUT_ABSOLUTE;
	protected boolean mfScrollEnabled = true;
	protected boolean mfPaging = false;
	protected int mPageIndex = 0;

	public RFLayoutWidget(Activity activity, boolean fAssignTagValues, String widgetName) {
		super(activity, widgetName);
		// Vertical and horizontal widgets start out stacked; a layout-type property can change
		// this later.
		if (RFConstants.RF_VERTICAL_LAYOUT_WIDGET.equals(widgetName) || RFConstants.VANILLA_VERTICAL_LAYOUT_WIDGET.equals(widgetName)) {
			mLayoutType = RFConstants.VERTICAL;
		} else if (RFConstants.RF_HORIZONTAL_LAYOUT_WIDGET.equals(widgetName) || RFConstants.VANILLA_HORIZONTAL_LAYOUT_WIDGET.equals(widgetName)) {
			mLayoutType = RFConstants.HORIZONTAL;
		}
		if (fAssignTagValues) {
			createView(activity);
		}
	}

	//********************************************************************************
	// Views
	//********************************************************************************
	public void createView(Context context) {
		RFFrameView frameView = new RFFrameView(this, context);
		// A ViewGroup skips its own drawing by default; this makes the frame view draw.
		frameView.setWillNotDraw(false);
		mScrollingLayout = new RFLayout(this, context, false);
		frameView.addView(mScrollingLayout);
		// The float layer is made only when first needed, by getOrCreateFloatLayout.
		mFloatLayout = null;
		mView = frameView;
	}

	/**
	 * Realizes the layout and then each child, attaching the child's view.
	 */
	@Override
	public void realizeView(Context context) {
		super.realizeView(context);
		// This iterates a copy, because addSubview may add to mSubwidgets.
		for (RFWidget child : getSubwidgets()) {
			child.realizeView(context);
			addSubview(child);
		}
	}

	/**
	 * Adds the child to the widgets of this layout (once), and its view, when it has one, to the
	 * scrolling layout, or to the float layer when the child is float-positioned.
	 */
	public void addSubview(RFWidget child) {
		// A child already held keeps its place in the order that the stacked layout follows.
		if (!mSubwidgets.contains(child)) {
			mSubwidgets.add(child);
			child.mParent = this;
		}
		View childView = child.getView();
		// Before createView, views aren't attached; realizeView attaches them later.
		if (childView != null && mScrollingLayout != null) {
			ViewGroup target = child.isFloatPositioned() ? getOrCreateFloatLayout() : mScrollingLayout;
			// The view moves when its float state changed or it is held elsewhere, because a view
			// can have only one parent.
			if (childView.getParent() != target) {
				if (childView.getParent() != null) {
					((ViewGroup) childView.getParent()).removeView(childView);
				}
				target.addView(childView);
			}
		}
	}

	protected RFFloatLayout getOrCreateFloatLayout() {
		if (mFloatLayout == null) {
			mFloatLayout = new RFFloatLayout(this, mView.getContext());
			((ViewGroup) mView).addView(mFloatLayout);
		}
		return mFloatLayout;
	}

	public RFWidget[] getSubwidgets() {
		// This returns a copy, so changing the array doesn't change the layout's children.
		return mSubwidgets.toArray(new RFWidget[mSubwidgets.size()]);
	}

	public RFLayout getScrollingLayout() {
		return mScrollingLayout;
	}

	public boolean hasFloatLayout() {
		return mFloatLayout != null;
	}

	public RFFloatLayout getFloatLayout() {
		return mFloatLayout;
	}

	@Override
	public RFWidget copy() throws RFShortcodeException {
		RFLayoutWidget that = (RFLayoutWidget) super.copy();
		that.mLayoutType = mLayoutType;
		for (RFWidget child : mSubwidgets) {
			// Each child is copied and attached to the copy, so the two layouts hold separate
			// widgets.
			that.addSubview(child.copy());
		}
		return that;
	}

	//********************************************************************************
	// Properties
	//********************************************************************************
	@Override
	public List<TagValue> setPropertiesInternal(List<TagValue> tagValues, RFSandbox sandbox) throws RFShortcodeException {
		List<TagValue> rest = super.setPropertiesInternal(tagValues, sandbox);
		List<TagValue> unprocessedTagValues = new ArrayList<TagValue>();
		for (TagValue tagValue : rest) {
			String tag = tagValue.mTag;
			if (tag.equals(RFConstants.LAYOUT_TYPE)) {
				// A missing value means absolute. The value is trimmed so that stray spaces still
				// match; any value that is neither vertical nor horizontal never stacks.
				mLayoutType = (tagValue.mValue == null) ? RFConstants.LAYOUT_ABSOLUTE : tagValue.mValue.trim();
			} else if (tag.equals(RFConstants.ENABLE_SCROLLING) || tag.equals(RFConstants.ALLOW_SCROLL)) {
				mfScrollEnabled = Utility.getBoolean(tagValue.mValue);
			} else if (tag.equals(RFConstants.ENABLE_HORIZONTAL_SCROLL) && mScrollingLayout != null) {
				mScrollingLayout.setEnableHorizontalScroll(Utility.getBoolean(tagValue.mValue));
			} else if (tag.equals(RFConstants.ENABLE_VERTICAL_SCROLL) && mScrollingLayout != null) {
				mScrollingLayout.setEnableVerticalScroll(Utility.getBoolean(tagValue.mValue));
			} else if (tag.equals(RFConstants.ENABLE_PAGING)) {
				mfPaging = Utility.getBoolean(tagValue.mValue);
			} else {
				// the zoom limits are also kept as properties, like enable-zoom that RFLayout reads
				if (tag.equals(RFConstants.MIN_ZOOM) && mScrollingLayout != null) {
					mScrollingLayout.setMinZoom(Utility.parseFloat(tagValue.mValue));
				} else if (tag.equals(RFConstants.MAX_ZOOM) && mScrollingLayout != null) {
					mScrollingLayout.setMaxZoom(Utility.parseFloat(tagValue.mValue));
				}
				// The zoom limits are applied and still passed on, unlike the tags above.
				unprocessedTagValues.add(tagValue);
			}
		}
		return unprocessedTagValues;
	}

	@Override
	public List<TagValue> getPropertiesInternal(List<TagValue> tagValues) {
		List<TagValue> rest = super.getPropertiesInternal(tagValues);
		List<TagValue> unprocessedTagValues = new ArrayList<TagValue>();
		for (TagValue tagValue : rest) {
			if (tagValue.mTag.equals(RFConstants.LAYOUT_TYPE)) {
				tagValue.mValue = mLayoutType;
			} else if (tagValue.mTag.equals(RFConstants.CURRENT_PAGE_INDEX)) {
				// The page index is read from the live scroll position, not from the page last
				// reported by handleBounds.
				tagValue.mValue = Integer.toString(getCurrentPageIndex());
			} else {
				unprocessedTagValues.add(tagValue);
			}
		}
		return unprocessedTagValues;
	}

	//********************************************************************************
	// Layout
	//********************************************************************************
	/**
	 * A frame computed for a child, and where the next child of a stacked layout starts.
	 */
	public static class RFFrameWithOffset {
		public CGRect frame;
		public float xOffset;
		public float yOffset;

		public RFFrameWithOffset(CGRect frame, float xOffset, float yOffset) {
			this.frame = frame;
			this.xOffset = xOffset;
			this.yOffset = yOffset;
		}
	}

	/**
	 * The rect a widget with the given frame lays its children out in: its own coordinates less
	 * its padding.
	 */
	public static CGRect getInternalLayoutRectForWidget(RFWidget widget, CGRect rect) {
		LayoutInfo li = widget.layoutInfo;
		// Padding is taken off the width and height, clamped at 0; margins are applied by the
		// parent. A width of 100 with left padding 10 and right padding 5 gives an inner width of
		// 85 starting at 10.
		return new CGRect(li.leftPadding, li.topPadding,
				Math.max(0, rect.size.width - li.leftPadding - li.rightPadding),
				Math.max(0, rect.size.height - li.topPadding - li.bottomPadding));
	}

	public CGRect getBounds() {
		return new CGRect(0, 0, mFrame.size.width, mFrame.size.height);
	}

	protected boolean isStacked(RFWidget child, String layoutType) {
		// A float-positioned child is never stacked, even in a vertical or horizontal layout.
		return mLayoutType.equals(layoutType) && !child.isFloatPositioned();
	}

	/**
	 * Computes a child's frame in layoutRect. In a stacked layout xOffset/yOffset say where the
	 * child starts (from the rect's origin) and the result says where the next one does.
	 * fSetFrame: give the child the frame and lay out its contents. fForce: compute the size even
	 * when the child isn't marked for layout (otherwise it keeps its size).
	 */
	public RFFrameWithOffset getWidgetFrame(RFWidget child, CGRect layoutRect, float xOffset, float yOffset, boolean fSetFrame, boolean fForce) {
		LayoutInfo li = child.layoutInfo;
		boolean fStackVertical = isStacked(child, RFConstants.VERTICAL);
		boolean fStackHorizontal = isStacked(child, RFConstants.HORIZONTAL);
		// Stacking takes room only along its own axis. Width 300 with margins of 10 on each side
		// and xOffset 100 leaves 180 for a horizontally stacked child.
		float availableWidth = layoutRect.size.width - li.leftMargin - li.rightMargin - (fStackHorizontal ? xOffset : 0);
		float availableHeight = layoutRect.size.height - li.topMargin - li.bottomMargin - (fStackVertical ? yOffset : 0);

		// the size: as given, or what the child wants in the room it has
		float width = li.width;
		float height = li.height;
		// fAutoHeight asks for the preferred height even when a height is given.
		if (!isSpecified(width) || !isSpecified(height) || li.fAutoHeight) {
			CGSize requested = new CGSize(isSpecified(width) ? width : Math.max(0, availableWidth),
					(isSpecified(height) && !li.fAutoHeight) ? height : Math.max(0, availableHeight));
			// Without fForce, a child not marked for layout keeps its present size.
			CGSize preferred = (fForce || child.fNeedsLayout) ? child.getPreferredSizeForLayoutSize(requested) : child.getFrame().size;
			if (!isSpecified(width)) {
				width = preferred.width;
			}
			if (!isSpecified(height) || li.fAutoHeight) {
				height = preferred.height;
			}
		}
		// The max sizes cap given sizes too, after the preferred size is taken.
		if (isSpecified(li.maxWidth)) {
			width = Math.min(width, li.maxWidth);
		}
		if (isSpecified(li.maxHeight)) {
			height = Math.min(height, li.maxHeight);
		}

		// the position: stacked after the previous child, as given, or by alignment
		float x = layoutRect.origin.x + li.leftMargin;
		if (fStackHorizontal) {
			// In a stack, left and top add to the running offset instead of replacing it, and
			// alignment is ignored on the stacking axis.
			x += xOffset + (isSpecified(li.left) ? li.left : 0);
		} else if (isSpecified(li.left)) {
			x += li.left;
		} else if (RFConstants.CENTER.equals(li.horizontalAlignment)) {
			// Alignment works in the room left after the margins: room 180 and width 100 add 40
			// when centered.
			x += (availableWidth - width) / 2;
		} else if (RFConstants.RIGHT.equals(li.horizontalAlignment)) {
			x += availableWidth - width;
		}
		float y = layoutRect.origin.y + li.topMargin;
		if (fStackVertical) {
			y += yOffset + (isSpecified(li.top) ? li.top : 0);
		} else if (isSpecified(li.top)) {
			y += li.top;
		} else if (RFConstants.CENTER.equals(li.verticalAlignment) || RFConstants.MIDDLE.equals(li.verticalAlignment)) {
			y += (availableHeight - height) / 2;
		} else if (RFConstants.BOTTOM.equals(li.verticalAlignment)) {
			y += availableHeight - height;
		}

		CGRect frame = new CGRect(x, y, width, height);
		if (fSetFrame) {
			child.setFrame(frame);
			child.layoutWidgetContentsInRect(getInternalLayoutRectForWidget(child, frame));
		}
		// The next offset includes this child's far margin, and the next child adds its own near
		// margin, so margins add up rather than overlap. A child that isn't stacked passes the
		// offsets on unchanged.
		float nextX = fStackHorizontal ? (x + width + li.rightMargin - layoutRect.origin.x) : xOffset;
		float nextY = fStackVertical ? (y + height + li.bottomMargin - layoutRect.origin.y) : yOffset;
		return new RFFrameWithOffset(frame, nextX, nextY);
	}

	/**
	 * Lays the children out in rect; the rect may also be given as the layout's own frame, then
	 * its padded inside is used.
	 */
	@Override
	public void layoutWidgetContentsInRect(CGRect rect) {
		super.layoutWidgetContentsInRect(rect);
		// The rect is compared by value, so any rect equal to mFrame is treated as the frame and
		// padded; any other rect is used as given.
		CGRect contentRect = rect.equals(mFrame) ? getInternalLayoutRectForWidget(this, mFrame) : rect;
		layoutChildren(contentRect, true);
	}

	/**
	 * Computes the children's frames in rect (setting them when fSetFrame); returns the extent of
	 * those that count for the auto-size, from the rect's origin.
	 */
	protected CGSize layoutChildren(CGRect rect, boolean fSetFrame) {
		float xOffset = 0;
		float yOffset = 0;
		float right = 0;
		float bottom = 0;
		for (RFWidget child : mSubwidgets) {
			// a child with no view (an interstitial ad) takes no room
			if (child.getView() == null || (child.isHidden() && (isStacked(child, RFConstants.VERTICAL) || isStacked(child, RFConstants.HORIZONTAL)))) {
				continue;
			}
			// fForce is true here, so sizes are always recomputed, whatever fNeedsLayout says.
			RFFrameWithOffset frameWithOffset = getWidgetFrame(child, rect, xOffset, yOffset, fSetFrame, true);
			xOffset = frameWithOffset.xOffset;
			yOffset = frameWithOffset.yOffset;
			// Hidden, floating or excluded children still get frames but don't widen the
			// auto-size.
			if (!child.isHidden() && !child.isFloatPositioned() && child.isIncludeParentAutoSize()) {
				CGRect frame = frameWithOffset.frame;
				// The extent is measured from the rect's origin and includes the margin. With the
				// origin at 10, a child at x 20 with width 50 and right margin 5 reaches 65.
				right = Math.max(right, frame.origin.x + frame.size.width + child.layoutInfo.rightMargin - rect.origin.x);
				bottom = Math.max(bottom, frame.origin.y + frame.size.height + child.layoutInfo.bottomMargin - rect.origin.y);
			}
		}
		return new CGSize(right, bottom);
	}

	/**
	 * A layout wants the size of its children (with its padding) laid out in the given size.
	 */
	@Override
	public CGSize getPreferredSizeForLayoutSize(CGSize size) {
		CGRect rect = getInternalLayoutRectForWidget(this, new CGRect(0, 0, size.width, size.height));
		// With fSetFrame false, sizes are only computed and no child's frame changes.
		CGSize extent = layoutChildren(rect, false);
		// The extent starts at the padded origin, so all the padding is added back: an extent of
		// 65 with paddings of 10 and 10 gives 85.
		return new CGSize(extent.width + layoutInfo.leftPadding + layoutInfo.rightPadding,
				extent.height + layoutInfo.topPadding + layoutInfo.bottomPadding);
	}

	@Override
	public void setLayoutFlag(boolean f) {
		super.setLayoutFlag(f);
		for (RFWidget child : mSubwidgets) {
			child.setLayoutFlag(f);
		}
	}

	@Override
	public void setChildLayoutFlag() {
		// Every descendant is marked directly, not through setLayoutFlag.
		super.setChildLayoutFlag();
		for (RFWidget child : mSubwidgets) {
			child.fNeedsLayout = true;
			child.setChildLayoutFlag();
		}
	}

	@Override
	public void savePreviousFrame() {
		super.savePreviousFrame();
		for (RFWidget child : mSubwidgets) {
			child.savePreviousFrame();
		}
	}

	/**
	 * Places the layout's view, its scrolling layout and float layer at the frame, then each child
	 * marked for layout.
	 */
	@Override
	public void applyLayout() {
		if (mScrollingLayout != null) {
			mScrollingLayout.setContentSize(new CGSize(mFrame.size.width, mFrame.size.height));
		}
		// This is read before super.applyLayout runs, so the children see the value from before
		// that call.
		boolean fChildren = fChildrenNeedLayout;
		super.applyLayout();
		for (RFWidget child : mSubwidgets) {
			if (fChildren || child.fNeedsLayout || child.fChildrenNeedLayout) {
				child.applyLayout();
			}
		}
		// The flag is cleared only after every child that needed it has been laid out.
		fChildrenNeedLayout = false;
	}

	//********************************************************************************
	// Scrolling
	//********************************************************************************
	/**
	 * The extent of the children that count for the auto-size, with margins and the right and
	 * bottom padding, in device pixels.
	 */
	public Rect getChildExtents() {
		int right = 0;
		int bottom = 0;
		for (RFWidget child : mSubwidgets) {
			if (child.isHidden() || child.isFloatPositioned() || !child.isIncludeParentAutoSize()) {
				continue;
			}
			// Each frame is converted and rounded, and the margins are taken from getRightMargin
			// and getBottomMargin, not from the fields used in point layout.
			CGRect frame = child.getFrame().sizeToDevice();
			right = Math.max(right, Math.round(frame.origin.x + frame.size.width) + child.layoutInfo.getRightMargin());
			bottom = Math.max(bottom, Math.round(frame.origin.y + frame.size.height) + child.layoutInfo.getBottomMargin());
		}
		right += Math.round(CGSize.widthToDevice(layoutInfo.rightPadding));
		bottom += Math.round(CGSize.heightToDevice(layoutInfo.bottomPadding));
		// Left and top padding aren't added, because the frames already start after them.
		return new Rect(0, 0, right, bottom);
	}

	public int getContentsWidth() {
		return getChildExtents().width();
	}

	public int getContentsHeight() {
		return getChildExtents().height();
	}

	/**
	 * Scrolls when scrolling is on and the children reach past the view in a direction that
	 * scrolls.
	 */
	public boolean canScroll() {
		if (!mfScrollEnabled || mScrollingLayout == null || mView == null) {
			return false;
		}
		Rect extents = getChildExtents();
		// Extents equal to the view's size don't scroll; they must reach past it.
		return (mScrollingLayout.getEnableHorizontalScroll() && extents.right > mView.getWidth())
				|| (mScrollingLayout.getEnableVerticalScroll() && extents.bottom > mView.getHeight());
	}

	@Override
	public boolean willScroll(int delX, int delY) {
		if (!canScroll()) {
			return false;
		}
		Rect extents = getChildExtents();
		int scrollX = mScrollingLayout.getScrollX();
		int scrollY = mScrollingLayout.getScrollY();
		boolean fXScrolls = mScrollingLayout.getEnableHorizontalScroll()
				&& ((delX < 0 && scrollX > 0) || (delX > 0 && scrollX + mView.getWidth() < extents.right));
		boolean fYScrolls = mScrollingLayout.getEnableVerticalScroll()
				&& ((delY < 0 && scrollY > 0) || (delY > 0 && scrollY + mView.getHeight() < extents.bottom));
		// the axis that dominates the drag (more than twice the other) decides
		if (Math.abs(delX) > RFConstants.SCROLL_ORIENTATION_FACTOR * Math.abs(delY)) {
			return fXScrolls;
		}
		if (Math.abs(delY) > RFConstants.SCROLL_ORIENTATION_FACTOR * Math.abs(delX)) {
			return fYScrolls;
		}
		// When neither axis dominates, either axis that can scroll is enough.
		return fXScrolls || fYScrolls;
	}

	@Override
	public int getScrollX() {
		return (mScrollingLayout != null) ? mScrollingLayout.getScrollX() : 0;
	}

	@Override
	public int getScrollY() {
		return (mScrollingLayout != null) ? mScrollingLayout.getScrollY() : 0;
	}

	public boolean isPageScrolling() {
		return mfPaging;
	}

	/**
	 * 1 horizontal, 2 vertical, 3 both, as scrolling is enabled.
	 */
	public int getScrollOrientation() {
		if (mScrollingLayout == null) {
			// This is 0 with no scrolling layout, so no orientation is reported.
			return 0;
		}
		return (mScrollingLayout.getEnableHorizontalScroll() ? RFConstants.ORIENTATION_HORIZONTAL : 0)
				| (mScrollingLayout.getEnableVerticalScroll() ? RFConstants.ORIENTATION_VERTICAL : 0);
	}

	/**
	 * A page is the view's width when paging across, else its height, in device pixels.
	 */
	public int getPageSize() {
		if (mView == null) {
			return 1;
		}
		// Only purely horizontal scrolling pages by width; both axes, or neither, page by height.
		int size = (getScrollOrientation() == RFConstants.ORIENTATION_HORIZONTAL) ? mView.getWidth() : mView.getHeight();
		// The page size is at least 1, so getCurrentPageIndex never divides by zero, even before
		// the view is measured.
		return Math.max(1, size);
	}

	public int getCurrentPageIndex() {
		int scroll = (getScrollOrientation() == RFConstants.ORIENTATION_HORIZONTAL) ? getScrollX() : getScrollY();
		// Integer division counts a page only once it is fully reached: a scroll of 1500 with a
		// page of 1000 is page 1.
		return scroll / getPageSize();
	}

	public TouchInterceptor getTouchInterceptor() {
		return (mScrollingLayout != null) ? mScrollingLayout.getTouchInterceptor() : null;
	}

	/**
	 * At the end of a drag: runs scrolled-before-start or scrolled-past-end when the drag went past
	 * an edge, and page-changed when paging landed on another page.
	 */
	public void handleBounds(boolean fHBeforeStart, boolean fHPastEnd, boolean fVBeforeStart, boolean fVPastEnd) {
		// Before-start runs ahead of past-end, and one drag can fire both.
		if (fHBeforeStart || fVBeforeStart) {
			executeMatchingActions(RFConstants.SCROLLED_BEFORE_START);
		}
		if (fHPastEnd || fVPastEnd) {
			executeMatchingActions(RFConstants.SCROLLED_PAST_END);
		}
		if (mfPaging) {
			int pageIndex = getCurrentPageIndex();
			// mPageIndex changes only here, so page-changed fires once for each new page, not for
			// each drag.
			if (pageIndex != mPageIndex) {
				mPageIndex = pageIndex;
				executeMatchingActions(RFConstants.PAGE_CHANGED);
			}
		}
	}
}
